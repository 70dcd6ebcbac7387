/*
 * Plain holder filled through the Builder's chained setters. builder() returns the same instance
 * the Builder keeps changing, so setter calls made afterwards still alter that config. Unset
 * fields keep the Java defaults, null and 0.
 */
package com.melberix.yuntie.socketclient;

import android.content.Context;

/**
 * Address and settings of the socket link, built by ConnectionThread.
 */
public class ConnectionConfig {

    /**
     * Stored exactly as passed to the Builder, not turned into the application context.
     */
    private Context context;
    private String ip;
    private int port;
    private int readBufferSize;
    private long connectionTimeout;

    public Context getContext() {
        return context;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public int getReadBufferSize() {
        return readBufferSize;
    }

    public static class Builder {
        private ConnectionConfig config = new ConnectionConfig();

        public Builder(Context context) {
            config.context = context;
        }

        public Builder setIp(String ip) {
            config.ip = ip;
            return this;
        }

        public Builder setPort(int port) {
            config.port = port;
            return this;
        }

        public Builder setReadBufferSize(int readBufferSize) {
            config.readBufferSize = readBufferSize;
            return this;
        }

        public Builder setConnectionTimeout(long connectionTimeout) {
            config.connectionTimeout = connectionTimeout;
            return this;
        }

        /**
         * Creates nothing new; every call returns the one config this Builder holds.
         */
        public ConnectionConfig builder() {
            return config;
        }
    }
}
