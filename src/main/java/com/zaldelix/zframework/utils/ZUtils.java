/*
 * Builds thread pools with an unbounded queue, so extra tasks wait there while the core threads
 * are busy.
 */
package com.zaldelix.zframework.utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ZUtils {
    public static ThreadPoolExecutor executor(int core, int max) {
        return new ThreadPoolExecutor(core, max, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    }
}
