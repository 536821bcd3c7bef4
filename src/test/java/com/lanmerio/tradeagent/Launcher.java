/*
 * Starts the manifest's launcher activity against a local or given sync server. It then prints to
 * standard output the text of each visible text view on that first screen, followed by the visible
 * items of its toolbar menu when that toolbar is present.
 */
package com.lanmerio.tradeagent;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.syncserver.SyncServer;

/**
 * The README's start command (not part of the test run): starts the manifest's launcher activity
 * in Robolectric as a device would, and prints what the first screen shows. The server setting
 * points at the sync server stand-in (stubs/sync-server), started here on 127.0.0.1, or at
 * -Dserver.url when given.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void launch() throws Exception {
        // The server.url system property wins. Otherwise a SyncServer is started from the data
        // file and the address returned by start is used.
        String url = System.getProperty("server.url");
        if (url == null) url = new SyncServer("stubs/sync-server/data.json").start(0);
        AppTestHelper.useServer(url);
        // The intent matches this package's MAIN/LAUNCHER activities. The first match is taken,
        // and the same intent is handed to it so it starts as it would from the icon.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(AppTestHelper.context().getPackageName());
        ResolveInfo launcher = AppTestHelper.context().getPackageManager().queryIntentActivities(main, 0).get(0);
        main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        // The activity class is known only by its manifest name at run time, so the cast is
        // unchecked.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        Activity activity = Robolectric.buildActivity(screen, main).setup().get();
        AppTestHelper.idle();

        System.out.println("=== " + screen.getSimpleName() + ": " + activity.getTitle() + " ===");
        print(activity.getWindow().getDecorView(), "");
        // Only screens with the ware list toolbar get a menu line. Elsewhere findViewById returns
        // null and the line is skipped.
        Toolbar toolbar = activity.findViewById(R.id.activity_ware_list_toolbar);
        if (toolbar != null) {
            Menu menu = toolbar.getMenu();
            StringBuilder items = new StringBuilder("menu:");
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).isVisible()) items.append(" [").append(menu.getItem(i).getTitle()).append("]");
            }
            System.out.println(items);
        }
    }

    /**
     * Walks the view tree depth first, adding one space of indent per level. A view that is not
     * VISIBLE is skipped along with all its children, and a TextView with empty text prints
     * nothing.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + " ");
        }
    }
}
