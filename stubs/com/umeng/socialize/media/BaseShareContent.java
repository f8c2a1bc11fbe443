// Stand-in for the old Umeng social API's BaseShareContent, the base of the per-platform share contents.
package com.umeng.socialize.media;

public class BaseShareContent {
    public void setShareContent(String content) {}

    public void setTitle(String title) {}

    public void setTargetUrl(String url) {}

    public void setShareImage(UMImage image) {}
}
