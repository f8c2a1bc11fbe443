/*
 * Builds Universal Image Loader display options. The plain option caches in memory and on disk.
 * The avatar option also shows the default avatar while loading, for an empty address or on
 * failure.
 */
package com.dordero.shunguang.base.util;

import com.dordero.shunguang.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageLoaderUtils {

    public static DisplayImageOptions getImageOption() {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    }

    /** 头像：加载中、无地址或失败时显示默认头像 */
    public static DisplayImageOptions getAvatarOption() {
        return new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_avatar_demo)
                .showImageForEmptyUri(R.drawable.ic_avatar_demo).showImageOnFail(R.drawable.ic_avatar_demo)
                .cacheInMemory(true).cacheOnDisk(true).build();
    }
}
