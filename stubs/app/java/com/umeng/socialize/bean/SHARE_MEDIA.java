/* Stand-in for the Umeng social SDK (not served, needs its service): the platforms the app signs in with. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA, QQ, WEIXIN
}
