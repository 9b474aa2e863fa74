package com.zaldelix.zframework;

import android.app.Activity;

public class ZVideoActivity extends Activity {
    /**
     * Tells the engine that a video has returned.
     */
    public static native void nativePlaybackFinished();
}
