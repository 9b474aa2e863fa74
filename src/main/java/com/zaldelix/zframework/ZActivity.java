/*
 * Hosts a game view that a subclass builds in createView, inside a full-screen, screen-on
 * activity. A static flag lets only the first instance act as the main one. A later instance
 * either sets ZView.openShop and finishes, or ends the process through forceFinish. The main
 * instance forwards lifecycle, key, result and state calls to its view and posts the matching
 * lifecycle events on the CoreRegistry event bus. Push data from the launching or new intent is
 * copied into the static fields of ZPushes. Immersive mode is reapplied through immersiveRunnable
 * whenever the system bars come back.
 */
package com.zaldelix.zframework;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.buongiorno.wrapper.util.Utils;
import com.zaldelix.zframework.pushes.ZPushes;
import com.zaldelix.zframework.utils.ZLog;
import com.zf.modules.device.ZSystemInfo;
import com.zf3.core.CoreRegistry;
import com.zf3.core.events.GameActivityOnCreateCalled;
import com.zf3.core.events.GameActivityOnDestroyCalled;
import com.zf3.core.events.GameActivityOnPauseCalled;
import com.zf3.core.events.GameActivityOnResumeCalled;
import com.zf3.core.events.GameActivityOnStartCalled;
import com.zf3.core.events.GameActivityOnStopCalled;

import java.util.Map;
import java.util.TreeMap;

public abstract class ZActivity extends FragmentActivity {
    private static final String TAG = "ZActivity";

    /**
     * Assigned only in onCreate of the main instance; a secondary instance returns before this, so
     * it stays null there.
     */
    public ZView view;
    // is it a call for an entirely new activity, or we just got a new intent?
    private boolean isMainActivity = false;
    /**
     * Shared by every instance in the process; set once by the first full onCreate and never
     * cleared in this class.
     */
    private static boolean main = false;

    abstract protected ZView createView(final RelativeLayout root);


    /**
     * Runs pending finalizers, then hands off to Utils.exit(0) rather than calling finish().
     */
    private void forceFinish() {
        System.runFinalization();
        Utils.exit(0);
    }

    /**
     * Picks the intent that carries push data. A stored intent flagged hasUnhandledPush wins if it
     * is a different object from newIntent. Otherwise newIntent is used when it has isPush.
     * Example: onNewIntent gets an isPush intent while getIntent() still holds one with
     * hasUnhandledPush=true, so the stored intent's data is read.
     */
    private void readIntentData(Intent newIntent) {
        final Intent  intent;
        boolean isPush = false;
        {
            final Intent storedIntent   = getIntent();

            // Reference comparison; from onCreate both are the same object, so only the isPush
            // test can select an intent.
            if((storedIntent != newIntent) && storedIntent.getBooleanExtra("hasUnhandledPush", false))
                intent = storedIntent;
            else if(newIntent.getBooleanExtra("isPush", false))
                intent = newIntent;
            else
                intent = null;
        }

        if(intent != null) {
            isPush = true;
            ZPushes.pushType    = intent.getIntExtra               ("pushType",  ZPushes.PushType.None.ordinal());
            ZPushes.pushId      = intent.getIntExtra               ("requestCode", -1);
            ZPushes.pushTitle   = intent.getStringExtra            ("title");
            ZPushes.pushMessage = intent.getStringExtra            ("message");
            // Clearing the flag stops the same stored intent from winning again on a later
            // onNewIntent.
            intent.putExtra("hasUnhandledPush", false);
        }

        // A non-push intent resets ZPushes to its defaults, so push data from an earlier intent
        // does not linger.
        if(!isPush) {
            ZPushes.pushType    = ZPushes.PushType.None.ordinal();
            ZPushes.pushId      = -1;
            ZPushes.pushTitle   = "";
            ZPushes.pushMessage = "";
        }
    }

    /**
     * Compared against the string "true", not read as a boolean extra.
     */
    public static final String SHOP_KEY = "openShop";

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ZLog.i(TAG, "blood-activity");


        // A second instance created while the main one exists never builds a view. With
        // openShop="true" only this instance finishes; any other value ends the process.
        if(main)
        {
            ZLog.i(TAG, "destroing half-blood-activity");


            if("true".equals(getIntent().getStringExtra(SHOP_KEY)))
            {
                ZView.openShop = true;
                finish();
            }
            else
                forceFinish();

            return;
        }
        else
            setFullScreen(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Visibility 0 means the system bars are showing again, so the stored flags are
            // reapplied to hide them.
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if (visibility == 0 && immersiveRunnable != null) {
                        immersiveRunnable.run();
                    }
                }
            });
        }

        // Runs on each new main instance, before the main flag is set.
        tryShowDontKeepActivitiesPopup();

        isMainActivity = true;
        main = true;

        final RelativeLayout root = new RelativeLayout(this);
        // The view is created before readIntentData runs, so ZPushes is filled only after
        // createView returns.
        root.addView(view = createView(root));

        readIntentData(getIntent());

        setContentView(root);

        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        CoreRegistry.getInstance().getEventBus().post(new GameActivityOnCreateCalled());
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Request code 0 is treated as the return from video playback, and the native callback is
        // queued through the view. Every result, including code 0, is then passed to the view.
        if(requestCode == 0) {
            view.queueEvent(new Runnable() {
                @Override
                public void run() {
                    ZVideoActivity.nativePlaybackFinished();
                }
            });
        }
        view.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Only the main instance tears down. It posts the destroy event before super.onDestroy,
        // then calls finishJobs and ends the process after it.
        if(isMainActivity)
        {
            ZLog.i(TAG, "blood-activity destroyed");
            view.onDestroy();
            CoreRegistry.getInstance().getEventBus().post(new GameActivityOnDestroyCalled());
        }
        super.onDestroy();

        if(isMainActivity)
        {
            view.finishJobs();

        forceFinish();
        }
    }

    /**
     * Stays null below Jelly Bean, so every reapply path does nothing there.
     */
    private Runnable immersiveRunnable = null;

    /**
     * Builds flags from the current visibility plus fullscreen; KitKat and later also hide
     * navigation with sticky immersive mode. Below Jelly Bean the window-flag fallback runs only
     * from onCreate, because onResume passes false.
     */
    private void setFullScreen(boolean fromOnCreate) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            final int uiOptions = getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_FULLSCREEN;
            final int newUiOptions;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                newUiOptions = uiOptions | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            } else {
                newUiOptions = uiOptions;
            }
            immersiveRunnable = new Runnable() {
                @Override
                public void run() {
                    getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
                }
            };
            immersiveRunnable.run();
        } else if (fromOnCreate) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Waits 500 ms before reapplying, so the flags are set after the dialog has gone.
     */
    public void onDialogDismiss() {
        if(immersiveRunnable != null) {
            getWindow().getDecorView().postDelayed(immersiveRunnable, 500);
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back, menu and search key-downs are consumed here and handled in onKeyUp. Volume keys
        // bring up system UI, so immersive mode is reapplied 500 ms later, but they still reach
        // super so the volume changes.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        } else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if(immersiveRunnable != null) {
                getWindow().getDecorView().postDelayed(immersiveRunnable, 500);
            }
        }


        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        // Back and menu releases go to the view; search is swallowed; other keys fall through to
        // super.
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            view.onBackPressed();
            return true;
        case KeyEvent.KEYCODE_MENU:
            view.onMenuPressed();
            return true;
        case KeyEvent.KEYCODE_SEARCH:
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus, for example after a dialog or a return from another app, reapplies the
        // immersive flags.
        if (hasFocus && immersiveRunnable != null) {
            immersiveRunnable.run();
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // getIntent() still returns the original intent because setIntent is not called, which
        // lets readIntentData prefer a stored unhandled push.
        readIntentData(intent);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // Only the view writes into outState; super is not called, so the framework adds none of
        // its own state.
        view.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        // An empty bundle holds no view state, so restoreState is skipped.
        if(savedInstanceState.isEmpty())
            return;

        view.restoreState(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        if(isMainActivity)
        {
            view.onPause();
            CoreRegistry.getInstance().getEventBus().post(new GameActivityOnPauseCalled());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including a secondary instance, before the main-only forwarding.
        setFullScreen(false);
        if(isMainActivity)
        {
            view.onResume();
            CoreRegistry.getInstance().getEventBus().post(new GameActivityOnResumeCalled());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if(isMainActivity)
        {
            CoreRegistry.getInstance().getEventBus().post(new GameActivityOnStartCalled());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(isMainActivity)
            CoreRegistry.getInstance().getEventBus().post(new GameActivityOnStopCalled());
    }

    @Override
    public boolean onSearchRequested() {
        // Returning false keeps the system search UI from opening.
        return false;
    }

    /**
     * Shows a localized warning when the developer setting that destroys activities on leave is
     * on. The language comes from ZSystemInfo; any code not in titledata, such as "pt", falls back
     * to "en". Both maps share the same keys, so the message lookup also finds an entry. The OK
     * button has no listener and only dismisses the dialog.
     */
    @SuppressLint({"InlinedApi", "NewApi"})
    private void tryShowDontKeepActivitiesPopup() {
        String defaultLanguage = "en";

        Map<String, String> titledata = new TreeMap<String, String>();
        titledata.put("en", "Warning");
        titledata.put("ru", "Внимание");
        titledata.put("fr", "Attention ");
        titledata.put("de", "Warnung");
        titledata.put("ko", "경고");
        titledata.put("zh", "警告");
        titledata.put("ja", "警告");
        titledata.put("es", "¡Advertencia!");
        titledata.put("it", "Attenzione");
        titledata.put("nl", "Let op");
        titledata.put("br", "Aviso");
        titledata.put("tr", "Uyarı");
        titledata.put("he", "אזהרה");
        titledata.put("ar", "تحذير");
        //Content data
        Map<String, String> contentdata = new TreeMap<String, String>();
        contentdata.put("en", "Please disable the \"Do not keep activities\" option in the device settings (Settings -> Developer options -> Do not keep activities).");
        contentdata.put("ru", "В настройках устройства выключите параметр «Не сохранять операции» (Настройки -> Параметры разработчика -> Не сохранять операции).");
        contentdata.put("fr", "Désactivez l\'option \"Ne pas garder les activités\" dans les paramètres de l\'appareil (Paramètres -> Options pour les développeurs -> Ne pas conserver activités).");
        contentdata.put("de", "Bitte deaktivieren Sie die \"Aktivitäten nicht beibehalten\"-Option in den Einstellungen des Geräts (Einstellungen -> Entwickleroptionen -> Aktionen nicht speichern).");
        contentdata.put("ko", "장치 설정에서 “액티비티 유지 안함” 옵션을 비활성화시키세요 (설정 -> 개발자 옵션 -> 액티비티 유지 안함)");
        contentdata.put("zh", "请在设备设置里取消“不要保存活动”选项 （设置－＞开发商选项－＞不要保存活动）。");
        contentdata.put("ja", "端末の設定の「アクティビティを保持しない」オプションを無効にしてください (「設定」→「開発者向けオプション」→「アクティビティを保持しない」)。");
        contentdata.put("es", "Deshabilita la opción \"No mantener actividades\" en los ajustes del dispositivo (Ajustes -> Opciones del desarrollo -> Destruir actividades).");
        contentdata.put("it", "Disattiva l\'opzione \"Non conservare le attività\" nelle impostazioni del dispositivo (Impostazioni -> Opzioni sviluppatore -> Non conservare attività).");
        contentdata.put("nl", "Schakel de optie \'Activiteiten niet opslaan\' uit in de apparaatinstellingen (Instellingen -> Opties voor ontwikkelaars -> Activiteiten niet opslaan).");
        contentdata.put("br", "Desative a opção \"Não manter atividades\" nas configurações do dispositivo (Configurações -> Opções do desenvolvedor -> Não manter atividades).");
        contentdata.put("tr", "Cihaz ayarlarında (Ayarlar -> Geliştirici seçenekleri -> Etkinlikleri saklama) \"Etkinlikleri saklama\" seçeneğini lütfen devre dışı bırakın.");
        contentdata.put("he", "בטל את האפשרות \"אל תשמור פעילויות\" בהגדרות המכשיר (הגדרות > אפשרויות מפתח > אל תשמור פעילויות).");
        contentdata.put("ar", "الرجاء تعطيل الخيار \"عدم الاحتفاظ بالأنشطة\" في إعدادات الجهاز (الإعدادات -> خيارات المطور -> عدم الاحتفاظ بالأنشطة).");
        //device locale
        String locale = ZSystemInfo.getLocaleStatic();
        if(!titledata.containsKey(locale)) {
            locale = defaultLanguage;
        }
        int alwaysFinish = 0;
        //check settings
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // The setting moved to Settings.Global in API 17; older releases read it from
            // Settings.System, and a missing value defaults to 0.
            alwaysFinish = Settings.Global.getInt(getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0);
        } else {
            alwaysFinish = Settings.System.getInt(getContentResolver(), Settings.System.ALWAYS_FINISH_ACTIVITIES, 0);
        }
        //Show warning
        if (alwaysFinish!=0) {
            new AlertDialog.Builder(ZActivity.this)
                .setTitle(titledata.get(locale))
                .setMessage(contentdata.get(locale))
                .setNeutralButton("Ok", null)
                .show();
        }
    }
}
