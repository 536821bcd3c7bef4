/*
 * Checks the very first start with no sync server reachable. The main activity opens order number
 * 1 on four named tabs. The database then holds that new order and exactly one settings row with a
 * generated user uuid. The start-up sync still stamps its time but leaves the online flag off.
 */
package com.lanmerio.tradeagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import androidx.viewpager.widget.ViewPager;

import com.lanmerio.tradeagent.data.ConfigSettings;
import com.lanmerio.tradeagent.data.Order;
import com.lanmerio.tradeagent.data.SchemaHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        // offline() runs before start() so that the sync made during start finds no server.
        AppTestHelper.offline();
    }

    @Test
    public void firstStartOpensOrderOneOnItsTabsAndStoresDefaultSettings() {
        WareListActivity activity = AppTestHelper.start();

        assertEquals("Заказ №1", activity.getTitle().toString());
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("Каталог", pager.getAdapter().getPageTitle(0));
        assertEquals("Заказ", pager.getAdapter().getPageTitle(1));
        assertEquals("Реквизиты", pager.getAdapter().getPageTitle(2));
        assertEquals("История продаж", pager.getAdapter().getPageTitle(3));

        SchemaHelper db = WareListActivity.getDb();
        Order order = db.getNewOrder();
        assertNotNull(order);
        assertEquals("1", order.getOrderNumber());
        // A single config_settings row is expected, so the first start must create the settings
        // exactly once.
        assertEquals(1, db.getReadableDatabase().rawQuery("SELECT * FROM config_settings", null).getCount());
        ConfigSettings settings = db.getConfigSettings();
        // 36 characters is the text length of a UUID: 32 hex digits plus 4 hyphens.
        assertEquals(36, settings.getUserUuid().length());
        assertEquals("dd6bfa77-d7e9-11d9-bfbc-00112f3000a2", order.getPriceTypeUuid());
        // the sync ran on start: no server answered, so the time is stamped and the flag is off
        assertNotEquals("1980-01-01", settings.getLastTimeSync());
        assertEquals(false, settings.isOnline());
    }
}
