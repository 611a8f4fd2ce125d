// Stands in, for the tests only, for the SDK 36 class that Robolectric 4.18.1's ShadowWallpaperManager names in
// its method signatures: SDK 35's android-all lacks it, so WallpaperManager cannot load without this empty class.
package android.app.wallpaper;

public final class WallpaperDescription {
}
