/*
 * Stand-in for the wrapper library's utilities, which no registry serves: only exit, which ends
 * the app's own process.
 */
package com.buongiorno.wrapper.util;

import android.os.Process;

public class Utils {
    public static void exit(int code) {
        Process.killProcess(Process.myPid());
    }
}
