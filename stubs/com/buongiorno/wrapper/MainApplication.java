/*
 * Stand-in for the wrapper library's application class, which no registry serves: a plain
 * Application, so that ZApplication runs.
 */
package com.buongiorno.wrapper;

import android.app.Application;

public class MainApplication extends Application {
}
