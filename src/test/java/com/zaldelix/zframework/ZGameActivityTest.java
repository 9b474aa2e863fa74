package com.zaldelix.zframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.zf3.core.CoreRegistry;
import com.zf3.core.events.GameActivityOnCreateCalled;
import com.zf3.core.events.GameActivityOnResumeCalled;
import com.zf3.core.events.GameActivityOnStartCalled;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZGameActivityTest {
    public static class Recorder {
        final List<Class<?>> events = new ArrayList<>();

        @Subscribe
        public void onEvent(Object event) {
            events.add(event.getClass());
        }
    }

    @Test
    public void launchShowsTheGameFullScreenAndPostsItsStart() throws Exception {
        final Field main = ZActivity.class.getDeclaredField("main");
        main.setAccessible(true);
        main.setBoolean(null, false);

        assertTrue(RuntimeEnvironment.getApplication() instanceof ZApplication);

        final Recorder recorder = new Recorder();
        final EventBus bus = CoreRegistry.getInstance().getEventBus();
        bus.register(recorder);
        final ZGameActivity activity;
        try {
            activity = Robolectric.buildActivity(ZGameActivity.class).setup().get();
        } finally {
            bus.unregister(recorder);
        }

        assertEquals(Arrays.asList(GameActivityOnCreateCalled.class, GameActivityOnStartCalled.class,
                GameActivityOnResumeCalled.class), recorder.events);
        final ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertSame(activity.view, root.getChildAt(0));
        final int immersive = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        assertEquals(immersive, activity.getWindow().getDecorView().getSystemUiVisibility() & immersive);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }
}
