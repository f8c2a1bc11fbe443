// Stand-in for Umeng social 6.x UMWeb.
package com.umeng.socialize.media;

public class UMWeb {
    public UMWeb(String url) {}

    public void setTitle(String title) {}

    public void setThumb(UMImage thumb) {}

    public void setDescription(String description) {}
}
