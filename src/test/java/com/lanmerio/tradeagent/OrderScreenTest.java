package com.lanmerio.tradeagent;

import static com.lanmerio.tradeagent.AppTestHelper.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.lanmerio.tradeagent.data.Order;
import com.lanmerio.tradeagent.data.OrderItem;
import com.lanmerio.tradeagent.data.SchemaHelper;
import com.lanmerio.tradeagent.data.Ware;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stub.syncserver.SyncServer;

@RunWith(RobolectricTestRunner.class)
public class OrderScreenTest {
    private SyncServer server;
    private ActivityController<WareListActivity> controller;
    private WareListActivity activity;
    private SchemaHelper db;

    @Before
    public void setUp() throws Exception {
        server = AppTestHelper.server();
        controller = Robolectric.buildActivity(WareListActivity.class).setup();
        idle();
        activity = controller.get();
        db = WareListActivity.getDb();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Order order() {
        return db.getNewOrder();
    }

    private ListView catalog() {
        return activity.findViewById(R.id.ware_list_item);
    }

    private List<String> catalogNames() {
        List<String> names = new ArrayList<>();
        for (Ware ware : ((WareCatalogListAdapter) catalog().getAdapter()).getList()) names.add(ware.getName());
        return names;
    }

    private Menu menu() {
        activity.invalidateOptionsMenu();
        idle();
        return ((Toolbar) activity.findViewById(R.id.activity_ware_list_toolbar)).getMenu();
    }

    /** Types a count on the keypad dialog that is showing, then saves. */
    static void keypad(String digits) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (char digit : digits.toCharArray()) {
            dialog.findViewById(activity(dialog, "button_" + digit)).performClick();
        }
        dialog.findViewById(R.id.button_save).performClick();
        idle();
    }

    private static int activity(Dialog dialog, String idName) {
        return dialog.getContext().getResources().getIdentifier(idName, "id", dialog.getContext().getPackageName());
    }

    @Test
    public void catalogSearchFindsByNameOrArticleAndEmptyTextShowsTheTreeAgain() {
        SearchView search = (SearchView) menu().findItem(R.id.action_search_ware_1).getActionView();
        assertTrue(menu().findItem(R.id.action_search_ware_1).isVisible());

        search.setQuery("яблоч", false);
        idle();
        assertEquals(List.of("Сок яблочный 1 л"), catalogNames());
        search.setQuery("CH-10", false);
        idle();
        assertEquals(List.of("Шоколад молочный 100 г"), catalogNames());
        search.setQuery("", false);
        idle();
        assertEquals(List.of("Напитки", "Сладости"), catalogNames());

        Order sent = order();
        sent.setState(1);
        db.updateOrder(sent);
        assertFalse(menu().findItem(R.id.action_search_ware_1).isVisible());
    }

    @Test
    public void salesHistoryTabListsTheContractorsSalesAndTapSetsTheCount() {
        sentOrder(ROMASHKA, APPLE_JUICE, 10);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("История продаж", pager.getAdapter().getPageTitle(3));
        pager.setCurrentItem(3);
        idle();
        activity.updateContractorSaleListFragment(ROMASHKA);
        idle();

        ListView history = activity.findViewById(R.id.fragment_contractor_sale_list_item);
        assertEquals(2, history.getAdapter().getCount()); // this month, then its ware
        history.performItemClick(null, 1, 1);
        keypad("3");
        assertEquals(3, db.getWareCountInOrder(order().getUuid(), APPLE_JUICE));
    }

    @Test
    public void longPressOnGroupOpensPickerAndOrderTabShowsItsCounts() {
        catalog().performItemClick(null, 0, 0); // open "Напитки"
        idle();
        assertEquals("Соки", catalogNames().get(1));
        catalog().getOnItemLongClickListener().onItemLongClick(catalog(), null, 1, 1);
        Intent picker = nextScreen();
        assertEquals(SelectWareActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(JUICES, picker.getStringExtra("parentWareUuid"));
        assertEquals(order().getUuid(), picker.getStringExtra("orderUuid"));

        controller.pause().stop();
        SelectWareActivity select = Robolectric.buildActivity(SelectWareActivity.class, picker).setup().get();
        GridView grid = select.findViewById(R.id.gvMain);
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0); // "Сок яблочный 1 л"
        keypad("4");
        select.finish();
        controller.restart().resume();
        idle();

        assertEquals(4, db.getWareCountInOrder(order().getUuid(), APPLE_JUICE));
        ListView lines = activity.findViewById(R.id.order_details_ware_list_item);
        List<OrderItem> items = ((OrderDetailsWareListAdapter) lines.getAdapter()).getList();
        assertEquals("Соки", items.get(0).getWareName());
        assertEquals(4, items.get(1).getWareCount());
    }
}
