/*
 * Robolectric tests of the launcher screen's navigation drawer. They cover the header after a
 * sync, the screen each item opens, and the exit item, which clears the user so the next start
 * goes to login.
 */
package com.lanmerio.tradeagent;

import static com.lanmerio.tradeagent.AppTestHelper.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.lanmerio.tradeagent.data.ConfigSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest extends WithSyncServer {

    @Test
    public void headerShowsSyncUserAndOnlineAndItemsOpenTheirScreens() {
        AppTestHelper.start(); // the first start syncs; the header shows it from the next screen on
        // The settings are read after the first start has synced, so the expected text uses the
        // sync time that start stored.
        ConfigSettings settings = WareListActivity.getDb().getConfigSettings();
        WareListActivity activity = AppTestHelper.start();
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        View header = drawer.getHeaderView(0);
        assertEquals("Синхронизация: " + settings.getLastTimeSync(), ((TextView) header.findViewById(R.id.tvSyncData)).getText().toString());
        assertEquals("Торговый агент", ((TextView) header.findViewById(R.id.tvUserName)).getText().toString());
        // The online icon is checked through the resource id its background drawable was created
        // from.
        assertEquals(R.drawable.presence_online,
                shadowOf(((ImageView) header.findViewById(R.id.ivIsOnline)).getBackground()).getCreatedFromResId());

        Menu menu = drawer.getMenu();
        int[] items = {R.id.nav_main_menu_wares, R.id.nav_main_menu_clients, R.id.nav_main_menu_orders, R.id.nav_main_menu_settings};
        Class<?>[] screens = {WareListActivity.class, ContractorListActivity.class, OrderListActivity.class, SettingsActivity.class};
        // items and screens are parallel arrays. Each item must return true and start the screen
        // at the same index.
        for (int i = 0; i < items.length; i++) {
            assertTrue(activity.onNavigationItemSelected(menu.findItem(items[i])));
            assertEquals(screens[i].getName(), nextScreen().getComponent().getClassName());
        }
    }

    @Test
    public void exitClearsTheUserAndTheNextStartGoesToLogin() {
        WareListActivity activity = AppTestHelper.start();
        // Exit must empty the stored user uuid and open the login screen.
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_main_menu_exit));
        assertEquals("", WareListActivity.getDb().getConfigSettings().getUserUuid());
        assertEquals(LoginActivity.class.getName(), nextScreen().getComponent().getClassName());

        // A launcher screen started with no user must start login and finish itself.
        WareListActivity next = Robolectric.buildActivity(WareListActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertTrue(next.isFinishing());
    }
}
