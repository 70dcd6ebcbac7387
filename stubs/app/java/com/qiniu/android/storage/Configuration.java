/* Stand-in for the Qiniu upload SDK (its uploads go only to its maker's hosts): the upload settings. */
package com.qiniu.android.storage;

import com.qiniu.android.common.Zone;

public final class Configuration {

    private Configuration() {
    }

    public static class Builder {
        public Builder zone(Zone zone) {
            return this;
        }

        public Configuration build() {
            return new Configuration();
        }
    }
}
