/*
 * Callbacks that an object implements to follow resume, pause and destroy steps.
 */
package com.zaldelix.zframework;

public interface ZLifecycle {
    void zOnResume();

    void zOnPause();

    void zOnDestroy();
}
