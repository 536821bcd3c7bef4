/*
 * Drives the order screen, WareListActivity, through its catalog, order-lines, details and
 * sales-history pages and its menu, then checks results through the database helper. Each test
 * starts from the activity built in setUp on the current new order; tests that change the order's
 * contractor, price type or state first rebuild the activity so it loads the updated record. The
 * keypad, choose and keys helpers simulate the count keypad, single-choice dialogs and a barcode
 * scanner, and idle() is called after each step so queued UI work is done before asserting.
 * order() re-reads the new order each time, so asserts see the saved state rather than a stale
 * object.
 */
package com.lanmerio.tradeagent;

import static com.lanmerio.tradeagent.AppTestHelper.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.example.tscdll.TSCActivity;
import com.lanmerio.tradeagent.data.ConfigSettings;
import com.lanmerio.tradeagent.data.Order;
import com.lanmerio.tradeagent.data.OrderItem;
import com.lanmerio.tradeagent.data.SchemaHelper;
import com.lanmerio.tradeagent.data.Ware;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrderScreenTest extends WithSyncServer {
    /**
     * The controller is kept so a test can stop and restart the activity around another screen.
     */
    private ActivityController<WareListActivity> controller;
    private WareListActivity activity;
    private SchemaHelper db;

    @Before
    public void setUp() throws Exception {
        controller = Robolectric.buildActivity(WareListActivity.class).setup();
        idle();
        activity = controller.get();
        db = WareListActivity.getDb();
    }

    /**
     * Fetched afresh on each call; after the draft is saved as such, getNewOrder returns null, as
     * one test asserts.
     */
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

    /**
     * Invalidating and idling first makes item visibility reflect the current order, for instance
     * the search item after the order is sent.
     */
    private Menu menu() {
        activity.invalidateOptionsMenu();
        idle();
        return ((Toolbar) activity.findViewById(R.id.activity_ware_list_toolbar)).getMenu();
    }

    /** Types a count on the keypad dialog that is showing, then saves. */
    static void keypad(String digits) {
        // Button ids are found by name, button_0 to button_9, so only digit characters map to
        // keys; the count is saved with button_save.
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (char digit : digits.toCharArray()) {
            dialog.findViewById(idOf(dialog, "button_" + digit)).performClick();
        }
        dialog.findViewById(R.id.button_save).performClick();
        idle();
    }

    private static int idOf(Dialog dialog, String idName) {
        // Looks the id up through resources because the digit buttons are addressed by a name
        // built at run time.
        return dialog.getContext().getResources().getIdentifier(idName, "id", dialog.getContext().getPackageName());
    }

    @Test
    public void catalogSearchFindsByNameOrArticleAndEmptyTextShowsTheTreeAgain() {
        // The action view is read once; later menu() calls rebuild only item visibility.
        SearchView search = (SearchView) menu().findItem(R.id.action_search_ware_1).getActionView();
        assertTrue(menu().findItem(R.id.action_search_ware_1).isVisible());

        search.setQuery("яблоч", false);
        idle();
        // A partial name match finds the apple juice.
        assertEquals(List.of("Сок яблочный 1 л"), catalogNames());
        search.setQuery("CH-10", false);
        idle();
        // The article CH-10 also matches, so search covers the article as well as the name.
        assertEquals(List.of("Шоколад молочный 100 г"), catalogNames());
        search.setQuery("", false);
        idle();
        // Clearing the query brings back the top level of the tree, the two root groups.
        assertEquals(List.of("Напитки", "Сладости"), catalogNames());

        // State 1 marks the order as sent; the search item is then hidden.
        Order sent = order();
        sent.setState(1);
        db.updateOrder(sent);
        assertFalse(menu().findItem(R.id.action_search_ware_1).isVisible());
    }

    @Test
    public void salesHistoryTabListsTheContractorsSalesAndTapSetsTheCount() {
        sentOrder(UYUT, APPLE_JUICE, 10);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // The fourth page, index 3, is the sales history.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("История продаж", pager.getAdapter().getPageTitle(3));
        pager.setCurrentItem(3);
        idle();
        // The history loads for the contractor passed here, so the same contractor's sale made
        // above is listed.
        activity.updateContractorSaleListFragment(UYUT);
        idle();

        ListView history = activity.findViewById(R.id.fragment_contractor_sale_list_item);
        // Rows are grouped by month: one header row and then one row per ware sold in that month.
        assertEquals(2, history.getAdapter().getCount()); // this month, then its ware
        sentOrder(UYUT, CHOCOLATE, 1);
        List<Runnable> held = holdBackgroundWork();
        activity.updateContractorSaleListFragment(UYUT);
        finishHeld(held);
        // The held work finishes before layout so the new rows must appear in a list already on
        // screen.
        layOut(history); // the load ended while the list was on screen
        idle();
        assertEquals(3, history.getAdapter().getCount()); // the month, the chocolate, the apple juice
        // Row 2 is the apple juice, below the month header and the chocolate; tapping it opens the
        // keypad, and the count typed goes into the current new order.
        history.performItemClick(null, 2, 2);
        keypad("3");
        assertEquals(3, db.getWareCountInOrder(order().getUuid(), APPLE_JUICE));
    }

    @Test
    public void longPressOnGroupOpensPickerAndOrderTabShowsItsCounts() {
        // Tapping a group row expands it in place, so its child group Соки appears at index 1.
        catalog().performItemClick(null, 0, 0); // open "Напитки"
        idle();
        assertEquals("Соки", catalogNames().get(1));
        // A long press on a group opens the picker for that group's wares, passing the group and
        // the order uuid.
        catalog().getOnItemLongClickListener().onItemLongClick(catalog(), null, 1, 1);
        Intent picker = nextScreen();
        assertEquals(SelectWareActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(JUICES, picker.getStringExtra("parentWareUuid"));
        assertEquals(order().getUuid(), picker.getStringExtra("orderUuid"));

        // The order screen is paused and stopped as if the picker had covered it, then restarted
        // so it reloads the order.
        controller.pause().stop();
        SelectWareActivity select = Robolectric.buildActivity(SelectWareActivity.class, picker).setup().get();
        GridView grid = select.findViewById(R.id.gvMain);
        // The juices group holds two wares, shown in the grid.
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0); // "Сок яблочный 1 л"
        keypad("4");
        select.finish();
        controller.restart().resume();
        idle();

        assertEquals(4, db.getWareCountInOrder(order().getUuid(), APPLE_JUICE));
        ListView lines = activity.findViewById(R.id.order_details_ware_list_item);
        List<OrderItem> items = ((OrderDetailsWareListAdapter) lines.getAdapter()).getList();
        // The order tab shows a group header row first, then the ware row with the count set in
        // the picker.
        assertEquals("Соки", items.get(0).getWareName());
        assertEquals(4, items.get(1).getWareCount());
    }

    private void menuClick(int id) {
        activity.onOptionsItemSelected(menu().findItem(id));
        idle();
    }

    private ListView lines() {
        return activity.findViewById(R.id.order_details_ware_list_item);
    }

    private List<OrderItem> lineItems() {
        return ((OrderDetailsWareListAdapter) lines().getAdapter()).getList();
    }

    /**
     * Simulates a scanner: '\n' becomes Enter and each digit becomes KEYCODE_0 plus its value, so
     * '7' gives KEYCODE_7; any other character would give a wrong code. Focus is requested first
     * so the view takes the keys.
     */
    private static void keys(View view, String digits) {
        view.requestFocus();
        for (char digit : digits.toCharArray()) {
            int code = digit == '\n' ? KeyEvent.KEYCODE_ENTER : KeyEvent.KEYCODE_0 + (digit - '0');
            view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
        idle();
    }

    /** Picks a row of the single-choice dialog showing, then its positive button. */
    static void choose(int position) {
        // Works on the newest androidx AlertDialog; positions index its list, then the positive
        // button confirms.
        androidx.appcompat.app.AlertDialog dialog = latest(androidx.appcompat.app.AlertDialog.class);
        dialog.getListView().performItemClick(null, position, position);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void catalogOpensAndClosesGroupsWithStockAndPriceOfTheOrdersPriceType() {
        List<Runnable> held = holdBackgroundWork();
        catalog().performItemClick(null, 0, 0);
        finishHeld(held);
        layOut(catalog()); // the load ended while the list was on screen
        idle();
        // Expanding Напитки puts its child group and its own ware between it and the next root
        // group.
        assertEquals(List.of("Напитки", "Соки", "Вода минеральная 0,5 л", "Сладости"), catalogNames());
        View water = catalog().getAdapter().getView(2, null, catalog());
        // Row 2 is the mineral water; stock and price come from the order's price type, and the
        // price is formatted the way the app formats money so the decimal separator matches the
        // locale.
        assertEquals("120", ((TextView) water.findViewById(R.id.textViewRest)).getText().toString());
        assertEquals(new DecimalFormat("0.00").format(18), ((TextView) water.findViewById(R.id.textViewPrice)).getText().toString());

        // Tapping an open group collapses it back to the two root groups.
        catalog().performItemClick(null, 0, 0);
        idle();
        assertEquals(List.of("Напитки", "Сладости"), catalogNames());
    }

    @Test
    public void keypadAddsAWareAfterAskingThePriceTypeAndZeroRemovesIt() {
        Order order = order();
        // Without a price type, adding a ware first asks for one; the activity is rebuilt so it
        // loads the order with no price type.
        order.setPriceTypeUuid(null);
        db.updateOrder(order);
        activity = Robolectric.buildActivity(WareListActivity.class).setup().get();
        idle();
        catalog().performItemClick(null, 1, 1); // open "Сладости"
        idle();
        catalog().performItemClick(null, 2, 2); // "Шоколад молочный 100 г"
        // Price type names are sorted, so index 1 is Оптовая.
        choose(1); // "Оптовая" (names sorted)
        assertEquals(WHOLESALE, order().getPriceTypeUuid());

        catalog().performItemClick(null, 2, 2);
        keypad("5");
        assertEquals(5, db.getWareCountInOrder(order().getUuid(), CHOCOLATE));
        // Five bars at the wholesale price give 290, that is 58 each.
        assertEquals(290f, order().getOrderSum(), 0.01);
        catalog().performItemClick(null, 2, 2);
        // Entering 0 on the keypad removes the ware from the order.
        keypad("0");
        assertEquals(0, db.getWareCountInOrder(order().getUuid(), CHOCOLATE));
    }

    @Test
    public void barcodeThenEnterAddsOneUnitOnCatalogAndOrderTabAndUnknownCodeAlerts() {
        // Each scan of the apple juice barcode followed by Enter adds one unit, so two scans give
        // 2.
        keys(catalog(), "4820000000011\n");
        keys(catalog(), "4820000000011\n");
        assertEquals(2, db.getWareCountInOrder(order().getUuid(), APPLE_JUICE));
        // Row 1 of the order tab is the juice, under its group header at row 0.
        assertEquals(2, lineItems().get(1).getWareCount());
        // Scanning on the order tab adds a unit too, giving 3.
        keys(lines(), "4820000000011\n");
        assertEquals(3, db.getWareCountInOrder(order().getUuid(), APPLE_JUICE));
        assertEquals(3, lineItems().get(1).getWareCount());

        keys(lines(), "999\n");
        // An unknown code shows an alert titled with the code in square brackets, on either tab.
        assertEquals("Товара по штрихкоду [999] не найдено!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        keys(catalog(), "12\n");
        assertEquals("Товара по штрихкоду [12] не найдено!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void orderTabGroupsLinesWithTotalsAndEditsTheSelectedLine() {
        Order order = order();
        db.setWareCountOrderItem(order, db.getWareByUUID(APPLE_JUICE), 2);
        db.setWareCountOrderItem(order, db.getWareByUUID(CHOCOLATE), 1);
        activity.updateOrderItemsList();
        idle();
        List<OrderItem> items = lineItems();
        // Lines are grouped: a group header row, then each ware as article, comma, name.
        assertEquals(List.of("Соки", "SJ-01, Сок яблочный 1 л", "Сладости", "CH-10, Шоколад молочный 100 г"),
                List.of(items.get(0).getWareName(), items.get(1).getWareName(), items.get(2).getWareName(), items.get(3).getWareName()));
        // The Соки header sums its wares: 2 × 45.50 = 91.
        assertEquals(91f, items.get(0).getWareSum(), 0.01);
        // The total adds the chocolate to the juice: 91 + 64.20 = 155.20.
        assertEquals(new DecimalFormat("0.00").format(155.2), ((TextView) activity.findViewById(R.id.total_sum)).getText().toString());

        View panel = activity.findViewById(R.id.linearLayoutButtonPanel);
        // The edit panel stays hidden until a line is selected.
        assertEquals(View.GONE, panel.getVisibility());
        lines().performItemClick(null, 1, 1);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Plus and minus change the selected line by one unit: 2 + 1 = 3, then 3 − 2 = 1.
        activity.findViewById(R.id.button_plus).performClick();
        assertEquals(3, db.getWareCountInOrder(order.getUuid(), APPLE_JUICE));
        activity.findViewById(R.id.button_minus).performClick();
        activity.findViewById(R.id.button_minus).performClick();
        assertEquals(1, db.getWareCountInOrder(order.getUuid(), APPLE_JUICE));
        // This button opens the keypad for the selected line, which replaces the count with 7.
        activity.findViewById(R.id.button_plus_minus).performClick();
        keypad("7");
        assertEquals(7, db.getWareCountInOrder(order.getUuid(), APPLE_JUICE));
        // Row 3 is the chocolate, below Сладости at row 2; a long press opens the keypad, and 0
        // removes the line.
        lines().getOnItemLongClickListener().onItemLongClick(lines(), null, 3, 3);
        keypad("0");
        assertEquals(0, db.getWareCountInOrder(order.getUuid(), CHOCOLATE));
        // Removing the last ware of Сладости also removes its header, leaving the Соки header and
        // the juice.
        assertEquals(2, lineItems().size());
    }

    @Test
    public void removingALineNumbersTheRestFromOneInTheirOrder() throws Exception {
        Order order = order();
        db.setWareCountOrderItem(order, db.getWareByUUID(APPLE_JUICE), 1);
        db.setWareCountOrderItem(order, db.getWareByUUID(CHOCOLATE), 1);
        db.setWareCountOrderItem(order, db.getWareByUUID(ORANGE_JUICE), 1);
        activity.updateOrderItemsList();
        idle();
        // Row 1 is the apple juice, below the Соки header at row 0.
        lines().getOnItemLongClickListener().onItemLongClick(lines(), null, 1, 1); // the apple juice
        keypad("0");

        List<Integer> numbers = new ArrayList<>();
        for (OrderItem item : db.getOrderItemsByOrderUUID(order.getUuid())) numbers.add(item.getNumberString());
        // After removal the two remaining lines are renumbered from 1 in their previous order.
        assertEquals(List.of(1, 2), numbers);
    }

    @Test
    public void orderTabListsAWareOutsideAnyGroupAndSkipsOneGoneFromTheCatalog() throws Exception {
        // Adds a ware Пакет under a fixed uuid so it can be put into the order below.
        db.updateWare("a0000000-0000-4000-8000-000000000099", "Пакет", "Пакет", "", "", "шт", 0, 0, 0, 1, false, true,
                "", 99, "Пакет", 10, 10, "", "");
        Order order = order();
        db.setWareCountOrderItem(order, db.getWareByUUID(APPLE_JUICE), 2);
        db.setWareCountOrderItem(order, db.getWareByUUID("a0000000-0000-4000-8000-000000000099"), 1);
        // This line points at a ware uuid that is not in the catalog.
        db.addOrderItem(order.getUuid(), 3, "a0000000-0000-4000-8000-000000000098", "Снятый товар", 5, 1, 1, 5, 5);
        activity.updateOrderItemsList();
        idle();

        List<String> names = new ArrayList<>();
        for (OrderItem item : lineItems()) names.add(item.getWareName());
        // Пакет is listed on its own row without an article prefix and before the groups; the line
        // whose ware is missing from the catalog is left out.
        assertEquals(List.of("Пакет", "Соки", "SJ-01, Сок яблочный 1 л"), names);
    }

    @Test
    public void clearAsksFirstSaveDraftSendAndEditFollowTheirRules() {
        Order order = order();
        // Saving an empty order shows both error strings, each ending in a newline.
        menuClick(R.id.save_order_work);
        assertEquals(activity.getString(R.string.dialog_send_order_error_msg_empty_wares) + "\n"
                + activity.getString(R.string.dialog_send_order_error_msg) + "\n",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        db.setWareCountOrderItem(order, db.getWareByUUID(APPLE_JUICE), 2);
        menuClick(R.id.clear_order);
        // Clearing asks for confirmation first; only the positive button removes the lines.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, db.getWareCountInOrder(order.getUuid(), APPLE_JUICE));

        db.setWareCountOrderItem(order, db.getWareByUUID(APPLE_JUICE), 2);
        // Saving as draft goes to the order list, and afterwards getNewOrder returns null.
        menuClick(R.id.save_order_draft);
        assertEquals(OrderListActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertEquals(null, db.getNewOrder());

        order.setContractorUuid(ROMASHKA);
        db.updateOrder(order);
        // With a contractor set, saving for work puts the order in state 1 and goes to the order
        // list.
        menuClick(R.id.save_order_work);
        assertEquals(1, db.getOrderByUUID(order.getUuid()).getState());
        assertEquals(OrderListActivity.class.getName(), nextScreen().getComponent().getClassName());

        menuClick(R.id.clear_order);
        // A sent order refuses to be cleared, and its lines stay.
        assertEquals("Заказ уже выгружен. Удаление товаров недоступно.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(2, db.getWareCountInOrder(order.getUuid(), APPLE_JUICE));
        // Editing a state 1 order returns it to state 0.
        menuClick(R.id.edit_order);
        assertEquals(0, db.getOrderByUUID(order.getUuid()).getState());

        Order old = db.getOrderByUUID(order.getUuid());
        old.setState(2);
        db.updateOrder(old);
        // A state 2 order with an old date cannot be edited: a toast is shown and the state stays
        // 2.
        db.getWritableDatabase().execSQL("UPDATE orders SET order_date = '2018-12-05 10:00:00' WHERE uuid = ?", new Object[]{old.getUuid()});
        menuClick(R.id.edit_order);
        assertEquals("Редактирование запрещено.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, db.getOrderByUUID(order.getUuid()).getState());
    }

    @Test
    public void copyMakesANewOrderWithTheSameContractorPriceTypeAndLines() {
        Order order = order();
        order.setContractorUuid(ROMASHKA);
        order.setPriceTypeUuid(WHOLESALE);
        db.updateOrder(order);
        db.setWareCountOrderItem(order, db.getWareByUUID(APPLE_JUICE), 2);
        // Rebuilt so the activity loads the contractor and price type set above before copying.
        activity = Robolectric.buildActivity(WareListActivity.class).setup().get();
        idle();
        menuClick(R.id.copy_order);

        Order copy = db.getNewOrder();
        // The copy gets a new uuid and becomes the current new order, with the same contractor,
        // price type and lines.
        assertNotEquals(order.getUuid(), copy.getUuid());
        assertEquals(ROMASHKA, copy.getContractorUuid());
        assertEquals(WHOLESALE, copy.getPriceTypeUuid());
        assertEquals(2, db.getWareCountInOrder(copy.getUuid(), APPLE_JUICE));
        assertEquals(WareListActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void printSendsTheReceiptToTheLabelPrinterAndSendsANewOrder() {
        // Printing is offered only once AllowPrintTicket is on in the config settings.
        assertFalse(menu().findItem(R.id.print_order).isVisible());
        ConfigSettings settings = db.getConfigSettings();
        settings.setAllowPrintTicket(true);
        db.setConfigSettings(settings);
        Order order = order();
        db.setWareCountOrderItem(order, db.getWareByUUID(APPLE_JUICE), 2);
        db.setWareCountOrderItem(order, db.getWareByUUID(CHOCOLATE), 1);
        assertTrue(menu().findItem(R.id.print_order).isVisible());
        // Earlier labels are counted so that only the label printed here is examined.
        int printed = TSCActivity.getPrintedLabels().size();
        menuClick(R.id.print_order);

        List<String> label = TSCActivity.getPrintedLabels().get(printed);
        assertEquals("Товарный чек: 1 от " + order.getOrderDate().substring(0, 10), label.get(3));
        DecimalFormat money = new DecimalFormat("0.00");
        assertEquals("1.          2 \u0425 " + money.format(45.5) + " = " + money.format(91), label.get(5));
        assertEquals("(SJ-01) Сок яблочный 1 л", label.get(6));
        // The total is right-aligned in 23 characters after its label.
        assertTrue(label.contains("ИТОГО СУММА:" + String.format("%23s", money.format(155.2))));
        // Printing also sends the order, leaving it in state 1.
        assertEquals(1, db.getOrderByUUID(order.getUuid()).getState());

        // The printed order is no longer new, so a fresh activity starts the next order.
        activity = Robolectric.buildActivity(WareListActivity.class).setup().get(); // the next new order
        idle();
        Order next = order();
        db.setWareCountOrderItem(next, db.getWareByUUID(APPLE_JUICE), 1);
        db.addOrderItem(next.getUuid(), 2, "a0000000-0000-4000-8000-000000000098", "Снятый товар", 5, 1, 1, 5, 5);
        menuClick(R.id.print_order);
        // A line whose ware is missing from the catalog stops the receipt: no label is added and
        // an error toast is shown.
        assertEquals(printed + 1, TSCActivity.getPrintedLabels().size()); // no receipt without the line's ware
        assertEquals("Ошибка печати этикетки", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSentOrdersAddressCanNeitherBeTypedNorPicked() {
        Order order = order();
        order.setContractorUuid(ROMASHKA);
        order.setDeliveryType(0);
        order.setDeliveryAddress("г. Киев, ул. Шевченко, 5");
        order.setState(1);
        db.updateOrder(order);
        // The sent order is opened by its uuid through the order_uuid extra, and page 2 holds the
        // order details.
        activity = Robolectric.buildActivity(WareListActivity.class,
                new Intent(context(), WareListActivity.class).putExtra("order_uuid", order.getUuid())).setup().get();
        idle();
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(2);
        idle();

        // For a sent order neither typing into the address nor the address button changes the
        // saved address or shows a dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        activity.findViewById(R.id.fragment_order_description_delivery_address).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.findViewById(R.id.btn_select_address).performClick();
        assertEquals("г. Киев, ул. Шевченко, 5", db.getOrderByUUID(order.getUuid()).getDeliveryAddress());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void detailsTakeContractorPriceTypeDeliveryAddressAndComment() {
        Order order = order();
        db.setWareCountOrderItem(order, db.getWareByUUID(APPLE_JUICE), 2);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        pager.setCurrentItem(2);
        idle();

        activity.findViewById(R.id.doc_contractor).performClick();
        Dialog contractors = ShadowDialog.getLatestDialog();
        ((android.widget.SearchView) contractors.findViewById(R.id.dialog_select_contractor_search_view)).setQuery("ром", false);
        ListView found = contractors.findViewById(R.id.dialog_select_contractor_list_item);
        // Only Магазин Ромашка matches the query.
        assertEquals(1, found.getAdapter().getCount());
        found.performItemClick(null, 0, 0);
        idle();
        assertEquals("Магазин Ромашка", ((TextView) activity.findViewById(R.id.doc_contractor)).getText().toString());
        // Choosing the contractor fills in its delivery type, then offers its price type in a
        // dialog.
        assertEquals("Водитель", ((TextView) activity.findViewById(R.id.fragment_order_description_delivery_type)).getText().toString());
        androidx.appcompat.app.AlertDialog offer = latest(androidx.appcompat.app.AlertDialog.class);
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(ROMASHKA, order().getContractorUuid());
        assertEquals(WHOLESALE, order().getPriceTypeUuid());
        // Accepting the offer sets Оптовая and re-prices the lines: 2 × 39.90 = 79.80.
        assertEquals(79.8f, order().getOrderSum(), 0.01); // re-priced: 2 x 39.90

        activity.findViewById(R.id.doc_price_type).performClick();
        // Index 2 is Розничная, and a further dialog must be confirmed before it is applied.
        choose(2); // "Розничная"
        (latest(androidx.appcompat.app.AlertDialog.class)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(RETAIL, order().getPriceTypeUuid());
        // At the retail price the two juices cost 2 × 45.50 = 91.
        assertEquals(91f, order().getOrderSum(), 0.01);

        activity.findViewById(R.id.doc_delivery_date).performClick();
        android.app.AlertDialog date = ShadowAlertDialog.getLatestAlertDialog();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        ((DatePicker) date.findViewById(R.id.startDate)).updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The delivery date is stored as yyyy-MM-dd.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()), order().getDeliveryDate());

        View address = activity.findViewById(R.id.fragment_order_description_delivery_address);
        activity.findViewById(R.id.fragment_order_description_delivery_type).performClick();
        choose(2); // "Самовывоз"
        // Delivery type 2, Самовывоз, hides the address; type 1, Почта, shows it again.
        assertEquals(2, order().getDeliveryType());
        assertEquals(View.GONE, address.getVisibility());
        activity.findViewById(R.id.fragment_order_description_delivery_type).performClick();
        choose(1); // "Почта"
        assertEquals(View.VISIBLE, address.getVisibility());

        ((EditText) address).setText("Новая почта, отделение 3");
        // Typed text is saved to the order at once, with no separate save step.
        assertEquals("Новая почта, отделение 3", order().getDeliveryAddress());
        activity.findViewById(R.id.btn_select_address).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_select_address_list_item)).performItemClick(null, 0, 0);
        // The address dialog's first row replaces the typed address.
        assertEquals("г. Киев, ул. Шевченко, 5", order().getDeliveryAddress());

        activity.findViewById(R.id.btn_select_comment).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_select_comment_list_item)).performItemClick(null, 0, 0);
        assertEquals("После обеда", order().getComment());
        ((EditText) activity.findViewById(R.id.doc_comment)).setText("Позвонить заранее");
        // A comment can be picked from a list or typed, and typing saves it at once.
        assertEquals("Позвонить заранее", order().getComment());

        activity.findViewById(R.id.doc_contractor).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_select_contractor_list_item)).performItemClick(null, 0, 0); // "Кафе Уют"
        idle();
        assertEquals("", order().getDeliveryAddress());
        assertEquals("", ((EditText) address).getText().toString());
    }
}
