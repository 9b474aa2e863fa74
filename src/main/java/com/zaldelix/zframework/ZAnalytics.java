/*
 * Base analytics class that only writes events and property changes to ZLog. Its constructor
 * builds a JSON object of device super-properties from ZSystemInfo, and getOption reads string
 * values from the given ZPreferences. The lifecycle hooks and trackPayment have empty bodies.
 */
package com.zaldelix.zframework;

import android.content.Context;

import com.zaldelix.zframework.utils.ZLog;
import com.zaldelix.zframework.utils.ZUtils;
import com.zf.ZPreferences;
import com.zf.modules.device.ZSystemInfo;

import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public class ZAnalytics implements ZLifecycle {
	protected String TAG = "Analytics";

	/**
	 * Filled once in the constructor with package, market, country code and device model.
	 */
	protected JSONObject superprops = new JSONObject();
	protected Context context;
	protected ZPreferences prefs;

	String getOption(String name) {
		return prefs.getStringForKey(name);
	}

	public ZAnalytics(Context context, ZSystemInfo sysInfo, ZPreferences prefs) {
		this.context = context;
		this.prefs = prefs;

		// If a put throws, the stack trace is printed and the remaining keys are not added.
		try {
			superprops.put("package", sysInfo.getPackageName());
			superprops.put("market", "google");
			superprops.put("mp_country_code", sysInfo.getCountryISOCode());
			superprops.put("mp_device_model", sysInfo.getModel());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private ThreadPoolExecutor longFunctionsExecutor = ZUtils.executor(1, 1);

	/**
	 * Stores two integer identifiers into FLURRY and MIXPANEL, which are 0 until this is called.
	 */
	public void initEnum(int _FLURRY, int _MIXPANEL) {
		FLURRY = _FLURRY;
		MIXPANEL = _MIXPANEL;
	}

	protected int FLURRY, MIXPANEL;

	/**
	 * Logs only the event name; nothing is sent anywhere.
	 */
	public void logEvent(String name, int which) {
		ZLog.i(TAG, "Event faired: " + name);
	}

	public void logEvent(String name, Map<String, String> attributes, int which) {
		ZLog.i(TAG, "Event logged (with params): " + name);
	}

	public void zOnResume() {
	}

	public void zOnPause() {
	}

	public void zOnDestroy() {
	}

	public void setProperty(String name, String value) {
		ZLog.i(TAG, "Property set: " + name + " = " + value);
	}

	public void incrementProperty(String name, int amount) {
		ZLog.i(TAG, "Property incremented: " + name + " += " + amount);
	}

	public void trackPayment(Map<String, String> order, Map<String, String> flags) {
	}
}
