// Stand-in for Umeng social's SHARE_MEDIA (both the old and the 6.x API).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, SINA, QQ, QZONE
}
