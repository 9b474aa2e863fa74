/*
 * Stand-in for the wrapper library's start activity, which no registry serves: a plain Activity,
 * so that ZAssertActivity runs.
 */
package com.buongiorno.wrapper;

import android.app.Activity;

public class SuperStartActivity extends Activity {
}
