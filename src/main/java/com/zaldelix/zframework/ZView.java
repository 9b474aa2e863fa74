/*
 * Hosts the native engine inside a GLSurfaceView. The renderer hands the surface size and every
 * frame to the engine on the GL thread. Back, menu, activity results and destroy are wrapped in
 * Runnables and queued onto that thread with queueEvent, so they reach the engine in the order
 * they were posted. saveState and restoreState call the engine directly on whatever thread calls
 * them. finishJobs lets a caller block until everything queued before it has run, for code that
 * depends on the engine having handled earlier events.
 */
package com.zaldelix.zframework;

import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import java.util.concurrent.CountDownLatch;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's view. The engine is native and runs on the GL thread, so every call into it but
 * save and restore is queued there.
 */
public class ZView extends GLSurfaceView {
    /**
     * The engine's state is kept as one byte array under this key, and restoreState reads it back
     * from the same key.
     */
    private static final String STATE_KEY = "ZViewState";

    /**
     * Set by a second ZActivity that was started to open the shop.
     */
    public static boolean openShop = false;

    public ZView(Context context) {
        super(context);
        // setRenderer starts the GL thread, and nativeResize and nativeRender only ever run there.
        // onSurfaceCreated does nothing, so the engine learns of a surface only through the first
        // onSurfaceChanged.
        setRenderer(new Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                nativeResize(width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                nativeRender();
            }
        });
    }

    public void onBackPressed() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeBackPressed();
            }
        });
    }

    public void onMenuPressed() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeMenuPressed();
            }
        });
    }

    /**
     * Only the two codes are captured by the Runnable; the data Intent never reaches the engine.
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeActivityResult(requestCode, resultCode);
            }
        });
    }

    public void saveState(final Bundle outState) {
        // This runs on the caller's thread rather than the GL queue, so events still queued may
        // not yet be reflected in the saved bytes.
        outState.putByteArray(STATE_KEY, nativeSaveState());
    }

    public void restoreState(final Bundle savedState) {
        nativeRestoreState(savedState.getByteArray(STATE_KEY));
    }

    public void onDestroy() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeDestroy();
            }
        });
    }

    /**
     * Returns once the GL thread has run everything queued before this call.
     */
    public void finishJobs() {
        // A one-count latch queued behind all earlier events. The GL thread runs its queue in
        // order, so the countdown means everything before it is done. Calling this from the GL
        // thread itself would wait forever, because the countdown could only run after the current
        // job returns.
        final CountDownLatch done = new CountDownLatch(1);
        queueEvent(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            // On interrupt the flag is set again and the method returns early, possibly before the
            // queued jobs have run.
            Thread.currentThread().interrupt();
        }
    }

    private native void nativeResize(int width, int height);

    private native void nativeRender();

    private native void nativeBackPressed();

    private native void nativeMenuPressed();

    private native void nativeActivityResult(int requestCode, int resultCode);

    private native byte[] nativeSaveState();

    private native void nativeRestoreState(byte[] state);

    private native void nativeDestroy();
}
