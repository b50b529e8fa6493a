/*
 * Static tables of bundled image resource ids shared across screens. SetWallpaperActivity looks up
 * wallpaperIds[AdConsentState.selectedIndex] for the full image, and SplashActivity opens
 * splashImageId.
 */
package com.calnerio.wallpaper;

import com.calnerio.marblequoteswallpapers.R;

public class WallpaperResources {

    /**
     * 35 entries; index i holds wallpaper_(i+1), so index 0 is wallpaper_1 and the last valid
     * index is 34.
     */
    public static int[] wallpaperIds = {R.raw.wallpaper_1, R.raw.wallpaper_2, R.raw.wallpaper_3,
            R.raw.wallpaper_4, R.raw.wallpaper_5, R.raw.wallpaper_6, R.raw.wallpaper_7,
            R.raw.wallpaper_8, R.raw.wallpaper_9, R.raw.wallpaper_10, R.raw.wallpaper_11,
            R.raw.wallpaper_12, R.raw.wallpaper_13, R.raw.wallpaper_14, R.raw.wallpaper_15,
            R.raw.wallpaper_16, R.raw.wallpaper_17, R.raw.wallpaper_18, R.raw.wallpaper_19,
            R.raw.wallpaper_20, R.raw.wallpaper_21, R.raw.wallpaper_22, R.raw.wallpaper_23,
            R.raw.wallpaper_24, R.raw.wallpaper_25, R.raw.wallpaper_26, R.raw.wallpaper_27,
            R.raw.wallpaper_28, R.raw.wallpaper_29, R.raw.wallpaper_30, R.raw.wallpaper_31,
            R.raw.wallpaper_32, R.raw.wallpaper_33, R.raw.wallpaper_34, R.raw.wallpaper_35};

    /**
     * Also 35 entries in the same order, with thumbnail_(i+1) at index i, matching wallpaperIds
     * position for position.
     */
    public static int[] thumbnailIds = {R.drawable.thumbnail_1, R.drawable.thumbnail_2,
            R.drawable.thumbnail_3, R.drawable.thumbnail_4, R.drawable.thumbnail_5,
            R.drawable.thumbnail_6, R.drawable.thumbnail_7, R.drawable.thumbnail_8,
            R.drawable.thumbnail_9, R.drawable.thumbnail_10, R.drawable.thumbnail_11,
            R.drawable.thumbnail_12, R.drawable.thumbnail_13, R.drawable.thumbnail_14,
            R.drawable.thumbnail_15, R.drawable.thumbnail_16, R.drawable.thumbnail_17,
            R.drawable.thumbnail_18, R.drawable.thumbnail_19, R.drawable.thumbnail_20,
            R.drawable.thumbnail_21, R.drawable.thumbnail_22, R.drawable.thumbnail_23,
            R.drawable.thumbnail_24, R.drawable.thumbnail_25, R.drawable.thumbnail_26,
            R.drawable.thumbnail_27, R.drawable.thumbnail_28, R.drawable.thumbnail_29,
            R.drawable.thumbnail_30, R.drawable.thumbnail_31, R.drawable.thumbnail_32,
            R.drawable.thumbnail_33, R.drawable.thumbnail_34, R.drawable.thumbnail_35};

    /**
     * Opened with openRawResource and decoded in SplashActivity.onCreate.
     */
    public static int splashImageId = R.drawable.splash;

}
