package com.zaldelix.zframework;

import android.widget.RelativeLayout;

/**
 * The game's start: loads the engine and hosts its view.
 */
public class ZGameActivity extends ZActivity {
    static {
        System.loadLibrary("zengine");
    }

    @Override
    protected ZView createView(final RelativeLayout root) {
        return new ZView(this);
    }
}
