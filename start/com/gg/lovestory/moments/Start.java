/*
 * Starts the app under Robolectric, playing Android's part and no more: it starts the review
 * replacement server and points the review and stats settings at it, sets up the content providers
 * that the manifest declares, and launches the manifest's launcher activity with its whole
 * start-up, optionally with a deep link (-Dstart.uri) and a notification extra (-Dstart.ext).
 * What the app sends to the game is printed by the Unity stand-in.
 */
package com.gg.lovestory.moments;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.facebook.internal.FacebookInitProvider;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import reviewserver.ReviewServer;

@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Starts the review server and points the app's review and stats addresses at it.
     */
    public static ReviewServer startServer() throws Exception {
        ReviewServer server = ReviewServer.start(0);
        System.setProperty("beldelin.review.url", server.reviewUrl());
        System.setProperty("spark.stats.url", server.statsUrl());
        return server;
    }

    /**
     * The launcher intent of the manifest, as Android builds it.
     */
    public static Intent launchIntent() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /**
     * Sets up the manifest's content providers, then creates, starts and resumes the activity
     * that the intent names.
     */
    public static ActivityController<? extends Activity> launch(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Offline, nothing answers Facebook's advertising-id lookup; the bind fails at once, as on
        // a device without Play services.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // Android creates a declared service when it is bound; Robolectric hands out a null binder
        // unless it is given the service's own.
        Class<? extends Service> sessions = Class.forName("com.google.firebase.sessions.SessionLifecycleService").asSubclass(Service.class);
        Intent bind = new Intent().setComponent(new ComponentName(app, sessions));
        shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(),
                Robolectric.buildService(sessions, bind).create().get().onBind(bind));
        Robolectric.setupContentProvider(FirebaseInitProvider.class, app.getPackageName() + ".firebaseinitprovider");
        Robolectric.setupContentProvider(FacebookInitProvider.class, app.getPackageName() + ".FacebookInitProvider");
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup();
    }

    /**
     * Runs the main looper for the given time, so that posted work and network replies land.
     */
    public static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() throws Exception {
        ReviewServer server = startServer();
        Intent intent = launchIntent();
        String uri = System.getProperty("start.uri", "");
        if (!uri.isEmpty()) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(uri));
        }
        String ext = System.getProperty("start.ext", "");
        if (!ext.isEmpty()) {
            intent.putExtra("ext", ext);
        }
        Activity game = launch(intent).get();
        idle(2000);
        System.out.println("App started: " + game.getClass().getName() + ", review server at " + server.baseUrl());
        for (String method : new String[]{"GetDeepLinkingData", "GetNotificationInfo"}) {
            System.out.println(method + " = \"" + game.getClass().getMethod(method).invoke(game) + "\"");
        }
        server.stop();
    }
}
