// Test-only stand-in: Robolectric 4.18.1's WallpaperManager shadow names this class, which only
// Android 16 has, so on SDK 35 WallpaperManager cannot load under Robolectric without it.
package android.app.wallpaper;

/**
 * Has no members; only the class name has to resolve when the shadow loads.
 */
public final class WallpaperDescription {
}
