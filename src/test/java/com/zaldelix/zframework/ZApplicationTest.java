/*
 * Robolectric checks of application-level behaviour. They cover the assertion screen built from a
 * static text, the low-memory warning written to the log, and analytics. For analytics they check
 * the super-properties drawn from ZSystemInfo, one log line per call, and options read through
 * ZPreferences. Results are read from the captured Android log and from the built views.
 */
package com.zaldelix.zframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;
import android.text.method.ScrollingMovementMethod;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zf.ZPreferences;
import com.zf.modules.device.ZSystemInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ZApplicationTest {
    /**
     * Collects the messages logged under one tag, oldest first, so assertions can compare whole
     * sequences.
     */
    private static List<String> logged(String tag) {
        final List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            messages.add(item.msg);
        return messages;
    }

    @Test
    public void theAssertionScreenShowsItsTextInAScrollingViewWithSearchOff() {
        // The text is set before the activity is built, because the activity takes it from this
        // static field as it sets up.
        ZAssertActivity.assertionText = "assert failed: x > 0";
        final ZAssertActivity activity = Robolectric.buildActivity(ZAssertActivity.class).setup().get();

        // The TextView is expected as the first child of the layout placed in the content frame.
        final ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        final TextView text = (TextView) root.getChildAt(0);
        assertEquals("assert failed: x > 0", text.getText().toString());
        assertTrue(text.getMovementMethod() instanceof ScrollingMovementMethod);
        // A false return shows that the search key cannot open search over the assertion screen.
        assertFalse(activity.onSearchRequested());
    }

    @Test
    public void lowMemoryIsLogged() {
        // Exactly one warning line is expected under the ZApplication tag; a second line would
        // fail the list comparison.
        RuntimeEnvironment.getApplication().onLowMemory();

        assertEquals(Arrays.asList("WARNING: MEMORY IS LOW"), logged("ZApplication"));
    }

    @Test
    public void analyticsDescribesTheDeviceLogsItsCallsAndReadsStoredOptions() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // Locale.CANADA yields the country code "CA", which must appear as mp_country_code below.
        // commit writes synchronously, so ZPreferences can read "server" at once.
        Locale.setDefault(Locale.CANADA);
        ShadowBuild.setModel("Pixel 9");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server", "local").commit();

        final ZAnalytics analytics = new ZAnalytics(app, new ZSystemInfo(app), new ZPreferences(app));
        analytics.logEvent("start", 0);
        analytics.logEvent("buy", Collections.singletonMap("item", "sword"), 0);
        analytics.setProperty("level", "3");
        analytics.incrementProperty("coins", 5);

        // The expected JSON is compared as one string, so the key order package, market, country
        // code, model is part of what is checked.
        assertEquals("{\"package\":\"" + app.getPackageName() + "\",\"market\":\"google\",\"mp_country_code\":\"CA\","
                + "\"mp_device_model\":\"Pixel 9\"}", analytics.superprops.toString());
        // Each of the four calls must add exactly one line under the Analytics tag, in call order.
        assertEquals(Arrays.asList("Event faired: start", "Event logged (with params): buy", "Property set: level = 3",
                "Property incremented: coins += 5"), logged("Analytics"));
        assertEquals("local", analytics.getOption("server"));
        // A key that was never stored comes back as an empty string, the default getStringForKey
        // passes to SharedPreferences.
        assertEquals("", analytics.getOption("missing"));
    }
}
