/*
 * Exercises the order list screen against a seeded database: setUp makes a draft for one
 * contractor, a recent sent order and a sent order moved to 91 days back, then starts
 * OrderListActivity. The first test checks which orders are listed, their order and what opening
 * an order or the add button passes on. The second test drives the filter dialog through
 * contractor search and selection, the reset button and a date period. shown() reads the adapter's
 * list and filter() opens the dialog, so both tests assert on data rather than on drawn rows.
 */
package com.lanmerio.tradeagent;

import static com.lanmerio.tradeagent.AppTestHelper.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lanmerio.tradeagent.data.Order;
import com.lanmerio.tradeagent.data.SchemaHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrderListTest extends WithSyncServer {
    private SchemaHelper db;
    private Order draft, sent, old;
    private OrderListActivity list;

    @Before
    public void setUp() throws Exception {
        // The app must be started and an agent logged in before getNewOrder, so the draft belongs
        // to that agent's session.
        AppTestHelper.start();
        db = WareListActivity.getDb();
        logInAgent();
        draft = db.getNewOrder();
        draft.setContractorUuid(UYUT);
        db.updateOrder(draft);
        db.setWareCountOrderItem(draft, db.getWareByUUID(CHOCOLATE), 1);
        sent = sentOrder(ROMASHKA, APPLE_JUICE, 2);
        old = sentOrder(ROMASHKA, APPLE_JUICE, 1);
        // Ninety-one days back puts this order just outside the 90-day window the first test
        // expects; at -90 the exclusion would no longer be proven.
        Calendar longAgo = Calendar.getInstance();
        longAgo.add(Calendar.DAY_OF_MONTH, -91);
        // The date is rewritten in SQL with the same yyyy-MM-dd HH:mm:ss text the orders table is
        // compared against, because the order API shown here has no setter for it.
        db.getWritableDatabase().execSQL("UPDATE orders SET order_date = ? WHERE uuid = ?",
                new Object[]{new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(longAgo.getTime()), old.getUuid()});
        // The activity is built only after all three orders exist, so its first load already sees
        // them.
        list = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        idle();
    }

    /**
     * Collects uuids from the adapter's full list, not from laid-out child views, so off-screen
     * rows still count.
     */
    private List<String> shown() {
        List<String> uuids = new ArrayList<>();
        ListView view = list.findViewById(R.id.order_list_view);
        for (Order order : ((OrderListAdapter) view.getAdapter()).getList()) uuids.add(order.getUuid());
        return uuids;
    }

    /**
     * Calls onOptionsItemSelected directly with the toolbar's filter item and returns whatever
     * dialog was shown last, which the callers treat as the filter dialog.
     */
    private Dialog filter() {
        list.onOptionsItemSelected(((Toolbar) list.findViewById(R.id.toolbar)).getMenu().findItem(R.id.filter));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void listsLast90DaysDraftsFirstAndOpensOrders() {
        assertEquals(draft.getUuid(), shown().get(0));
        assertTrue(shown().contains(sent.getUuid()));
        assertFalse(shown().contains(old.getUuid()));

        ((ListView) list.findViewById(R.id.order_list_view)).performItemClick(null, 0, 0);
        Intent open = nextScreen();
        assertEquals(WareListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(draft.getUuid(), open.getStringExtra("order_uuid"));
        // The add button opens the same screen without an order_uuid extra, which is how a new
        // order is requested.
        list.findViewById(R.id.activity_order_list_fab).performClick();
        assertNull(nextScreen().getStringExtra("order_uuid"));
    }

    @Test
    public void filterNarrowsByContractorsAndPeriodAndDefaultResets() {
        Dialog dialog = filter();
        ((SearchView) dialog.findViewById(R.id.dialog_filter_orders_search_view)).setQuery("уют", false);
        ListView contractors = dialog.findViewById(R.id.dialog_filter_orders_list_item);
        // Of the seeded contractors only Кафе Уют matches the query, leaving one row to tap.
        assertEquals(1, contractors.getAdapter().getCount());
        contractors.performItemClick(null, 0, 0);
        assertEquals("1", ((TextView) dialog.findViewById(R.id.dialog_filter_orders_tv_contractors_count)).getText().toString());
        // The runnables taken by holdBackgroundWork are run by finishHeld before the list is laid
        // out, so the result lands while the list is already showing.
        List<Runnable> held = holdBackgroundWork();
        dialog.findViewById(R.id.dialog_filter_orders_button_select).performClick();
        finishHeld(held);
        layOut(list.findViewById(R.id.order_list_view)); // the load ended while the list was on screen
        idle();
        // Only the draft belongs to Кафе Уют; both sent orders are for Магазин Ромашка.
        assertEquals(List.of(draft.getUuid()), shown());

        dialog = filter();
        // Reopening shows the count still at 1, so the selection outlives the dialog.
        assertEquals("1", ((TextView) dialog.findViewById(R.id.dialog_filter_orders_tv_contractors_count)).getText().toString());
        dialog.findViewById(R.id.dialog_filter_orders_button_default).performClick();
        idle();
        assertTrue(shown().containsAll(List.of(draft.getUuid(), sent.getUuid())));

        dialog = filter();
        dialog.findViewById(R.id.dialog_filter_orders_period_date).performClick();
        AlertDialog period = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) period.findViewById(R.id.startDate)).updateDate(2018, Calendar.JANUARY, 1);
        ((DatePicker) period.findViewById(R.id.endDate)).updateDate(2018, Calendar.DECEMBER, 31);
        period.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The period label joins both dates as yyyy.MM.dd with a spaced dash.
        assertEquals("2018.01.01 - 2018.12.31", ((TextView) dialog.findViewById(R.id.dialog_filter_orders_period_date)).getText().toString());
        dialog.findViewById(R.id.dialog_filter_orders_button_select).performClick();
        idle();
        // Every seeded order is dated within the last 91 days, so a 2018 period matches none of
        // them.
        assertEquals(List.of(), shown());
    }
}
