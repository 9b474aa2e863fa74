/*
 * Shows the static assertionText in a scrollable TextView on an otherwise empty layout.
 */
package com.zaldelix.zframework;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.buongiorno.wrapper.SuperStartActivity;

public class ZAssertActivity extends SuperStartActivity {
    /**
     * Read once in onCreate, so set it before the activity starts; later changes are not shown.
     */
    public static String assertionText = "";

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		final LinearLayout root = new LinearLayout(this);
		final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		setContentView(root);
        final TextView text = new TextView(this);
        // The movement method lets long assertion text scroll inside the TextView.
        text.setMovementMethod(ScrollingMovementMethod.getInstance());
        text.setText(assertionText);
        root.addView(text, params);
    }

    /**
     * Returning false keeps the system search UI from opening.
     */
    @Override
    public boolean onSearchRequested() {
        return false;
    }
}
