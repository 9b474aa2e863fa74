/*
 * Robolectric checks of the game activity from launch to teardown: lifecycle events on the shared
 * bus, full-screen and keep-screen-on flags, the always-finish warning, push data, second
 * launches, keys, activity results, and state save and restore. Engine calls are observed as
 * messages under the ZEngine tag. engine() first drains the GL queue with finishJobs, so calls
 * queued through ZView are in the log before they are compared. setMain resets the process-wide
 * main flag before each launch, so every launch behaves as the first game activity.
 */
package com.zaldelix.zframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.zaldelix.zframework.pushes.ZPushes;
import com.zf3.core.CoreRegistry;
import com.zf3.core.events.GameActivityOnCreateCalled;
import com.zf3.core.events.GameActivityOnDestroyCalled;
import com.zf3.core.events.GameActivityOnPauseCalled;
import com.zf3.core.events.GameActivityOnResumeCalled;
import com.zf3.core.events.GameActivityOnStartCalled;
import com.zf3.core.events.GameActivityOnStopCalled;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ZGameActivityTest {
    /**
     * Mask of the three immersive flags; immersiveFlags ANDs the decor visibility with it, so
     * other bits never affect the comparisons.
     */
    private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    /**
     * Subscribes to Object, so with EventBus's default event inheritance it records the class of
     * every event posted on the shared bus, in order.
     */
    public static class Recorder {
        final List<Class<?>> events = new ArrayList<>();

        @Subscribe
        public void onEvent(Object event) {
            events.add(event.getClass());
        }
    }

    /** Counts the calls that reach Application.onCreate, where the parent setup ends. */
    @Implements(Application.class)
    public static class CountingApplication extends ShadowApplication {
        /**
         * Counts onCreate calls that reach the shadow; the launch test expects exactly 1.
         */
        int creates;

        @Implementation
        protected void onCreate() {
            creates++;
        }
    }

    /**
     * The bus is the process-wide one from CoreRegistry, so each registered recorder must be
     * unregistered in tearDown. Otherwise an old recorder would keep collecting events from later
     * tests.
     */
    private final Recorder recorder = new Recorder();
    private final EventBus bus = CoreRegistry.getInstance().getEventBus();

    @After
    public void tearDown() {
        bus.unregister(recorder);
    }

    /** Sets ZActivity's process-wide main flag, which the app itself never clears. */
    private static void setMain(boolean value) throws Exception {
        // The flag is private and static, so it is set by reflection with a null receiver.
        final Field main = ZActivity.class.getDeclaredField("main");
        main.setAccessible(true);
        main.setBoolean(null, value);
    }

    /** Starts a new main ZGameActivity, as the launcher does. */
    private static ActivityController<ZGameActivity> launch(Intent intent) throws Exception {
        // Clearing the flag first makes the new activity act as the main game rather than a second
        // launch; see the second-launch test.
        setMain(false);
        return Robolectric.buildActivity(ZGameActivity.class, intent).setup();
    }

    /** The engine's calls once the GL thread has run all that was queued, without call numbers. */
    private static List<String> engine(ZView view) {
        // Blocks until the GL thread has run everything queued so far, so queued engine calls are
        // logged before they are read.
        view.finishJobs();
        return logged();
    }

    private static List<String> logged() {
        final List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ZEngine"))
            calls.add(item.msg.replaceAll(" \\(call \\d+\\)", ""));
        return calls;
    }

    private static int immersiveFlags(ZActivity activity) {
        return activity.getWindow().getDecorView().getSystemUiVisibility() & IMMERSIVE;
    }

    @Test
    @Config(shadows = CountingApplication.class)
    public void launchShowsTheGameFullScreenAndPostsItsStart() throws Exception {
        // The test application must be ZApplication, and its onCreate must have been reached
        // exactly once before any activity starts.
        assertTrue(RuntimeEnvironment.getApplication() instanceof ZApplication);
        assertEquals(1, ((CountingApplication) Shadow.extract(RuntimeEnvironment.getApplication())).creates);

        // Registered before the launch so that the create, start and resume events are all
        // captured.
        bus.register(recorder);
        final ZGameActivity activity = launch(null).get();

        assertEquals(Arrays.asList(GameActivityOnCreateCalled.class, GameActivityOnStartCalled.class,
                GameActivityOnResumeCalled.class), recorder.events);
        final ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The game view must be the first child of the layout inside the content frame.
        assertSame(activity.view, root.getChildAt(0));
        assertEquals(IMMERSIVE, immersiveFlags(activity));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Without the always-finish setting no warning dialog may appear.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void alwaysFinishActivitiesShowsAWarningInTheDeviceLanguage() throws Exception {
        // With ALWAYS_FINISH_ACTIVITIES set to 1, every launch shows a warning titled in the
        // device language. The pt-BR and he cases match the keys ZSystemInfo.getLocaleStatic
        // yields, "br" and "he". Swedish, which has no listed title, gets the English "Warning".
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Global.ALWAYS_FINISH_ACTIVITIES, 1);
        final String[][] cases = {{"ru", "Внимание"}, {"pt-BR", "Aviso"}, {"he", "אזהרה"}, {"sv", "Warning"}};
        for (String[] languageAndTitle : cases) {
            Locale.setDefault(Locale.forLanguageTag(languageAndTitle[0]));
            launch(null);
            assertEquals(languageAndTitle[1], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        }
    }

    @Test
    public void pushDataComesFromAPushIntentOrOnceFromAStoredUnhandledPush() throws Exception {
        // A launch with isPush copies type 2, the requestCode 7 as push id, title "T" and message
        // "M". A later intent without the flag resets all four to None, -1, "" and "", even though
        // it carries pushType 3.
        final ActivityController<ZGameActivity> pushed = launch(push("isPush", 2, "T"));
        assertEquals(Arrays.asList(2, 7, "T", "M"), pushes());
        pushed.newIntent(new Intent().putExtra("pushType", 3));
        assertEquals(Arrays.asList(ZPushes.PushType.None.ordinal(), -1, "", ""), pushes());

        // A stored unhandled push (type 4, "U") wins over the next push intent once. The second
        // push intent (type 5, "N") is then taken as usual.
        final ActivityController<ZGameActivity> stored = launch(push("hasUnhandledPush", 4, "U"));
        stored.newIntent(push("isPush", 5, "N"));
        assertEquals(Arrays.asList(4, 7, "U", "M"), pushes());
        stored.newIntent(push("isPush", 5, "N"));
        assertEquals(Arrays.asList(5, 7, "N", "M"), pushes());
    }

    /**
     * Builds a push intent whose id travels as "requestCode"; the flag name picks between a live
     * push and a stored unhandled one.
     */
    private static Intent push(String flag, int type, String title) {
        return new Intent().putExtra(flag, true).putExtra("pushType", type).putExtra("requestCode", 7)
                .putExtra("title", title).putExtra("message", "M");
    }

    private static List<Object> pushes() {
        return Arrays.asList(ZPushes.pushType, ZPushes.pushId, ZPushes.pushTitle, ZPushes.pushMessage);
    }

    @Test
    public void aSecondLaunchOnlyMarksTheShopOrEndsTheProcess() throws Exception {
        // With the main flag already set, this launch counts as a second launch.
        setMain(true);
        ZView.openShop = false;
        bus.register(recorder);

        // A shop key of exactly "true" sets ZView.openShop and finishes the new activity, and
        // destroying that activity must not end the process.
        final ActivityController<ZGameActivity> shop = Robolectric.buildActivity(ZGameActivity.class,
                new Intent().putExtra(ZActivity.SHOP_KEY, "true")).create();
        assertTrue(ZView.openShop);
        assertTrue(shop.get().isFinishing());
        shop.destroy();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        ZView.openShop = false;
        // Any other shop value, here "yes", leaves openShop false and ends the process. Neither
        // second launch may post a lifecycle event.
        Robolectric.buildActivity(ZGameActivity.class, new Intent().putExtra(ZActivity.SHOP_KEY, "yes")).create();
        assertFalse(ZView.openShop);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(new ArrayList<>(), recorder.events);
    }

    @Test
    public void teardownPostsItsEventsAndEndsTheProcessAfterTheEngineIsDestroyed() throws Exception {
        final ActivityController<ZGameActivity> controller = launch(null);
        bus.register(recorder);
        // The 300 ms sleep keeps the GL thread busy. A logged nativeDestroy right after destroy
        // returns, read without draining the queue, shows that teardown waited for the engine
        // before the process ended.
        controller.get().view.queueEvent(() -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });

        controller.pause().stop().destroy();

        // Pause, stop and destroy must each post their event in that order, and nativeDestroy must
        // be the only engine call logged.
        assertEquals(Arrays.asList(GameActivityOnPauseCalled.class, GameActivityOnStopCalled.class,
                GameActivityOnDestroyCalled.class), recorder.events);
        assertEquals(Arrays.asList("nativeDestroy"), logged());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void backAndMenuReachTheEngineOnKeyUpKeyDownsAreConsumedAndVolumeRestoresFullScreen() throws Exception {
        final ZGameActivity activity = launch(null).get();
        // Key downs for back, menu and search must all return true, that is, be consumed; only the
        // key ups of back and menu reach the engine.
        for (int key : new int[] {KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_SEARCH})
            assertTrue(activity.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key)));
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));

        assertEquals(Arrays.asList("nativeBackPressed", "nativeMenuPressed"), engine(activity.view));

        // After the bars are shown, a volume-up key down must bring full screen back within 500 ms
        // of main-looper time.
        clearFullScreen(activity);
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(IMMERSIVE, immersiveFlags(activity));
    }

    @Test
    public void aReturningVideoFinishesPlaybackAndOtherResultsOnlyReachTheEngine() throws Exception {
        final ZGameActivity activity = launch(null).get();
        // Request code 0 counts as a returning video: it calls nativePlaybackFinished first and is
        // then passed on like any other result. Code 3 only reaches the engine, with the result
        // codes unchanged.
        activity.onActivityResult(0, 5, null);
        activity.onActivityResult(3, 1, null);

        assertEquals(Arrays.asList("nativePlaybackFinished", "nativeActivityResult 0 5", "nativeActivityResult 3 1"),
                engine(activity.view));
    }

    @Test
    public void saveKeepsOnlyTheEngineStateAndRestoreHandsItBackUnlessEmpty() throws Exception {
        final ActivityController<ZGameActivity> controller = launch(null);
        final Bundle state = new Bundle();
        // The bundle must hold exactly one entry, the engine state. Its first ZEngine log line,
        // reduced to digits, identifies the saved bytes.
        controller.saveInstanceState(state);
        assertEquals(1, state.size());
        final String saved = ShadowLog.getLogsForTag("ZEngine").get(0).msg.replaceAll("\\D", "");

        // Restoring from an empty bundle must not call the engine. The full bundle must hand back
        // the same saved state.
        controller.restoreInstanceState(new Bundle());
        controller.restoreInstanceState(state);

        assertEquals(Arrays.asList("nativeSaveState", "nativeRestoreState " + saved), engine(controller.get().view));
    }

    @Test
    public void fullScreenComesBackWhenTheBarsReturnOnFocusAndAfterADismissedDialog() throws Exception {
        final ZGameActivity activity = launch(null).get();
        // With the listener still installed, clearing the flags schedules their return, which
        // appears once the main looper idles.
        activity.getWindow().getDecorView().setSystemUiVisibility(0);
        assertEquals(0, immersiveFlags(activity));
        ShadowLooper.idleMainLooper();
        assertEquals(IMMERSIVE, immersiveFlags(activity));

        clearFullScreen(activity);
        // Gaining focus restores full screen at once, without any looper time.
        activity.onWindowFocusChanged(true);
        assertEquals(IMMERSIVE, immersiveFlags(activity));

        clearFullScreen(activity);
        // After a dismissed dialog the flags return after exactly 500 ms: still 0 at 499 ms,
        // restored at 500 ms.
        activity.onDialogDismiss();
        ShadowLooper.idleMainLooper(499, TimeUnit.MILLISECONDS);
        assertEquals(0, immersiveFlags(activity));
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(IMMERSIVE, immersiveFlags(activity));
    }

    /** Shows the system bars without the listener that brings full screen back at once. */
    private static void clearFullScreen(ZActivity activity) {
        // The listener is removed first, because it would otherwise restore full screen and the
        // check for 0 would fail.
        final View decor = activity.getWindow().getDecorView();
        decor.setOnSystemUiVisibilityChangeListener(null);
        decor.setSystemUiVisibility(0);
        assertEquals(0, immersiveFlags(activity));
    }
}
