/*
 * Holds a log tag and a debug flag; its e method ignores its argument.
 */
package cn.calvito.socketmodule.utils;

public class Trace {
    public static String TAG = "---test---";

    public static void e(String o) {
    }

    public static boolean DEBUG;
}
