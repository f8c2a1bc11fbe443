// Stand-in for Umeng social 6.x ShareBoardConfig: the stand-in board has no looks to set.
package com.umeng.socialize.shareboard;

public class ShareBoardConfig {
    public static final int BG_SHAPE_NONE = 0;

    public void setMenuItemBackgroundShape(int shape) {}

    public void setIndicatorVisibility(boolean visible) {}

    public void setTitleVisibility(boolean visible) {}

    public void setCancelButtonVisibility(boolean visible) {}
}
