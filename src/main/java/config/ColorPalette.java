package config;

/**
 * App-wide constants the newer code reads (imported as c., colors., config. and theme.ColorPalette).
 */
public final class ColorPalette {
    /** This platform's key in the remote config's per-platform maps. */
    public static int platformId = 2;
    /** Version segment of the web pages' path. */
    public static int pagesVersion = 1;

    private ColorPalette() {
    }
}
