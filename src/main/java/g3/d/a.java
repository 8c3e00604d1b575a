package g3.d;

import android.util.Log;

/**
 * The renamed logger that the nv messaging worker calls: l sets the tag for the next message, then b
 * logs at debug, g at info, j at warn, d and e at error.
 */
public final class a {
    private static String tag = "App";

    private a() {
    }

    public static void l(String newTag) {
        tag = newTag;
    }

    public static void b(String message) {
        Log.d(tag, message);
    }

    public static void g(String message) {
        Log.i(tag, message);
    }

    public static void j(String message) {
        Log.w(tag, message);
    }

    public static void d(String message) {
        Log.e(tag, message);
    }

    public static void e(Throwable throwable, String message) {
        Log.e(tag, message, throwable);
    }
}
