package com.chat.ruletka;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.lanritia.VideoChatInteractor;
import com.utils.DeviceInfoUtil;

import java.util.Observable;

/**
 * The launcher: the main video-chat screen, built in code from the older views.
 */
public class MainActivity extends BaseActivity {
    public static boolean isTablet;
    /** Charset name of the translation cache file. */
    public static String ut8 = "UTF-8";
    /** RC4 key of the translation cache file. */
    public static String rc4Key = "ruletkaTranslations";
    private static final DataObserver dataObserver = new DataObserver();

    private FrameLayout mainLayout;

    public static DataObserver getDataObserver() {
        return dataObserver;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceInfoUtil.updateSreenParametres(this);
        VideoChatInteractor.Companion.shared().restoreTranslationState(this);
        PublicHeaderDef.resetParams();
        PublicHeaderDef.convertDpToPxs(this);
        mainLayout = new FrameLayout(this);
        mainLayout.setBackgroundColor(PublicHeaderDef.BACKGRUND_COLOR);
        setContentView(mainLayout);
    }

    /**
     * Tells its observers of a change of the chosen language.
     */
    public static class DataObserver extends Observable {
        public void updateCountryCode(String code) {
            VideoChatInteractor.Companion.shared().translationStateModel.setTranslateFrom(code);
            new com.syvitra.SharedPreferencesManager(MainApplication.appContext).storeTranslateFrom(code);
            setChanged();
            notifyObservers(code);
        }
    }
}
