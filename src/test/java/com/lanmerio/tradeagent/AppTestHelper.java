package com.lanmerio.tradeagent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.lanmerio.tradeagent.data.ConfigSettings;
import com.lanmerio.tradeagent.data.Order;
import com.lanmerio.tradeagent.data.SchemaHelper;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import stub.syncserver.SyncServer;

/**
 * Shared set-up: AsyncTasks run at once on the calling thread, and the server setting points at
 * this machine.
 */
public class AppTestHelper {
    public static final String AGENT = "7d3a1c52-5b1e-4a8e-9f0a-1a2b3c4d5e01";
    public static final String RETAIL = "dd6bfa77-d7e9-11d9-bfbc-00112f3000a2";
    public static final String WHOLESALE = "3f6a2b10-8c4d-4e5f-a6b7-c8d9e0f1a202";
    public static final String DRINKS = "a0000000-0000-4000-8000-000000000001";
    public static final String JUICES = "a0000000-0000-4000-8000-000000000002";
    public static final String APPLE_JUICE = "a0000000-0000-4000-8000-000000000003";
    public static final String ORANGE_JUICE = "a0000000-0000-4000-8000-000000000004";
    public static final String CHOCOLATE = "a0000000-0000-4000-8000-000000000007";
    public static final String ROMASHKA = "c0000000-0000-4000-8000-000000000001";
    public static final String UYUT = "c0000000-0000-4000-8000-000000000002";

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

    /** Starts the sync server stand-in with its data file and points the app at it. */
    public static SyncServer server() throws Exception {
        SyncServer server = new SyncServer("stubs/sync-server/data.json");
        useServer(server.start(0));
        return server;
    }

    /** Logs the agent of the stand-in's data in, as the login screen stores it. */
    public static void logInAgent() {
        SchemaHelper db = WareListActivity.getDb();
        ConfigSettings settings = db.getConfigSettings();
        settings.setUserUuid(AGENT);
        settings.setUserName("Иванов Петр");
        db.setConfigSettings(settings);
    }

    /** A sent order (state 2) of today for the contractor, with one line. */
    public static Order sentOrder(String contractorUuid, String wareUuid, int count) {
        SchemaHelper db = WareListActivity.getDb();
        Order order = db.initNewOrder();
        order.setContractorUuid(contractorUuid);
        order.setState(2);
        db.updateOrder(order);
        db.saveNewOrder(order.getUuid());
        db.setWareCountOrderItem(order, db.getWareByUUID(wareUuid), count);
        return order;
    }

    /** The dialog of that class shown last (progress dialogs may come after it). */
    public static <T extends Dialog> T latest(Class<T> type) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (type.isInstance(shown.get(i))) return type.cast(shown.get(i));
        }
        return null;
    }

    /** The first view of the given class under root, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Background work (AsyncTask) waits in the list returned until the test runs it. */
    public static List<Runnable> holdBackgroundWork() {
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    /** Runs the held work, as a background thread finishing now does; later work runs at once. */
    public static void finishHeld(List<Runnable> held) {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        for (Runnable work : held) work.run();
    }

    /**
     * Lays the view out in a new frame without measuring it, as a change elsewhere on the screen
     * does; a list view throws if its adapter changed without telling it.
     */
    public static void layOut(View view) {
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom() + 1);
    }

    /** Starts the launcher screen, as the app's icon does. */
    public static WareListActivity start() {
        WareListActivity activity = Robolectric.buildActivity(WareListActivity.class).setup().get();
        idle();
        return activity;
    }
}
