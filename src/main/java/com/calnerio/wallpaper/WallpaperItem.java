/*
 * Holds one resource id, which WallpaperAdapter hands to Glide to load.
 */
package com.calnerio.wallpaper;

public class WallpaperItem {

    private int id;

    public WallpaperItem() {

    }

    public WallpaperItem(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
