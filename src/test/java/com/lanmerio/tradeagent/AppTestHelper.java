package com.lanmerio.tradeagent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Shared set-up: AsyncTasks run at once on the calling thread, and the server setting points at
 * this machine.
 */
public class AppTestHelper {

    public static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The server setting points at a closed port on this machine: no answer. */
    public static void offline() {
        useServer("http://127.0.0.1:9/sync_android.php");
    }

    public static void useServer(String url) {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        context().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("server_url", url).commit();
    }

    /** The screen the app asked to open last, or null. */
    public static Intent nextScreen() {
        return shadowOf(context()).getNextStartedActivity();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the launcher screen, as the app's icon does. */
    public static WareListActivity start() {
        WareListActivity activity = Robolectric.buildActivity(WareListActivity.class).setup().get();
        idle();
        return activity;
    }
}
