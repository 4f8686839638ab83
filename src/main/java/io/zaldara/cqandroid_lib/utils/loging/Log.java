package io.zaldara.cqandroid_lib.utils.loging;

/**
 * The network library's log.
 */
public class Log {
    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }
}
