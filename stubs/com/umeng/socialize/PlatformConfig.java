// Stand-in for Umeng social 6.x PlatformConfig: the keys are not needed by the stand-in.
package com.umeng.socialize;

public class PlatformConfig {
    public static void setWeixin(String appId, String appSecret) {}

    public static void setQQZone(String appId, String appKey) {}

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {}
}
