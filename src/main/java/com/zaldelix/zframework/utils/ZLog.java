/*
 * Forwards info messages to Android's Log under the caller's tag.
 */
package com.zaldelix.zframework.utils;

import android.util.Log;

public class ZLog {
    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
