/*
 * Records the app's package name and the name of the package that installed it into static fields
 * once a base context is attached, then enables multidex. On creation it stores the application
 * context in a static field. It then starts the network manager, restores saved video-chat data,
 * creates the default notification channel and activates app-event logging.
 */
package com.chat.ruletka;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import kotlin.jvm.internal.Intrinsics;
import com.facebook.appevents.AppEventsLogger;
import com.lanritia.VideoChatData;
import com.syvitra.NotificationManager;
import com.telbelia.http.NetworkManager;

public final class MainApplication extends MultiDexApplication {
    public static Context appContext;
    /**
     * Both names keep the "unknow" placeholder if the lookup in attachBaseContext throws;
     * installerPackageName becomes null when the platform reports no installer.
     */
    public static String appPackageName = "unknow";
    public static String installerPackageName = "unknow";

    @Override
    public final void attachBaseContext(Context base) {
        Intrinsics.checkNotNullParameter(base, "base");
        super.attachBaseContext(base);
        // Any exception from the package manager is swallowed so that MultiDex.install below still
        // runs.
        try {
            String packageName = base.getPackageName();
            Intrinsics.checkNotNullExpressionValue(packageName, "base.packageName");
            appPackageName = packageName;
            installerPackageName = base.getPackageManager().getInstallerPackageName(base.getPackageName());
        } catch (Exception unused) {
        }
        MultiDex.install(this);
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        Context applicationContext = getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "applicationContext");
        // appContext is assigned only here, so it stays null for any code that runs before
        // onCreate.
        appContext = applicationContext;

        // NetworkManager is given the base context, while the three calls after it get the
        // application context.
        NetworkManager.shared().start(getBaseContext());
        VideoChatData.INSTANCE.restoreVideoChatData(applicationContext);
        NotificationManager.INSTANCE.createDefaultChannel(applicationContext);
        AppEventsLogger.Companion.activateApp(this);

    }
}
