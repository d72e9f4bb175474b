package com.gg.lovestory.moments;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.gg.lovestory.simstory.GameActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import reviewserver.ReviewServer;

/**
 * Starts the app as Start does (review server, providers, launcher activity) and reads what the app
 * sends to the game from the Unity stand-in's output.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    protected static ReviewServer server;
    protected ActivityController<GameActivity> controller;
    protected GameActivity game;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream originalOut;

    @Before
    public void startGame() throws Exception {
        if (server == null) {
            server = Start.startServer();
        }
        originalOut = System.out;
        final PrintStream original = originalOut;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                synchronized (printed) {
                    printed.write(b);
                }
                original.write(b);
            }
        }, true));
        launch(Start.launchIntent());
    }

    /**
     * Launches the game again with the given launcher intent, as Android would.
     */
    @SuppressWarnings("unchecked")
    protected void launch(Intent intent) throws Exception {
        controller = (ActivityController<GameActivity>) Start.launch(intent);
        game = controller.get();
    }

    @After
    public void restoreOut() {
        System.setOut(originalOut);
    }

    /**
     * Every message sent to the game's method so far, oldest first.
     */
    protected List<JSONObject> unity(String method) {
        List<JSONObject> messages = new ArrayList<>();
        String prefix = "UnitySendMessage SparkSDK." + method + " ";
        String text;
        synchronized (printed) {
            text = printed.toString();
        }
        for (String line : text.split("\n")) {
            if (line.startsWith(prefix)) {
                try {
                    messages.add(new JSONObject(line.substring(prefix.length())));
                } catch (JSONException e) {
                    throw new AssertionError(line, e);
                }
            }
        }
        return messages;
    }

    /**
     * Waits for the game's method to receive a message and returns the latest.
     */
    protected JSONObject lastUnity(String method) {
        waitFor("Unity " + method, () -> !unity(method).isEmpty());
        List<JSONObject> messages = unity(method);
        return messages.get(messages.size() - 1);
    }

    /**
     * Runs the main looper until the condition holds; fails after ten seconds.
     */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
