/*
 * Robolectric tests of the client screens: the client card (ContractorActivity) with its tabs and
 * menu, and the client list (ContractorListActivity) with its visit-day filter and search. Before
 * any test runs, setUp starts the launcher screen, takes its shared database helper and logs the
 * agent in. Because of this, clients and orders saved here carry AGENT as their user uuid. Tests
 * seed rows through the helper or plain SQL, drive views directly and run the main looper with
 * idle(). They then check both what the adapters show and what the database holds.
 */
package com.lanmerio.tradeagent;

import static com.lanmerio.tradeagent.AppTestHelper.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.lanmerio.tradeagent.data.ConfigSettings;
import com.lanmerio.tradeagent.data.Contractor;
import com.lanmerio.tradeagent.data.Order;
import com.lanmerio.tradeagent.data.SaleReport;
import com.lanmerio.tradeagent.data.SchemaHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClientTest extends WithSyncServer {
    /**
     * Database helper of the launcher screen started in setUp. Every test reads and writes through
     * it.
     */
    private SchemaHelper db;

    /**
     * Order matters here. The launcher screen must start first so its database exists, and
     * logInAgent writes into that database's settings.
     */
    @Before
    public void setUp() throws Exception {
        AppTestHelper.start();
        db = WareListActivity.getDb();
        logInAgent();
    }

    /**
     * Opens the card for the uuid passed as the contractor_uuid extra. An empty uuid gives the
     * new-client card. Running the looper afterwards lets work posted during setup finish before
     * the asserts.
     */
    private ContractorActivity card(String uuid) {
        ContractorActivity card = Robolectric.buildActivity(ContractorActivity.class,
                new Intent(context(), ContractorActivity.class).putExtra("contractor_uuid", uuid)).setup().get();
        idle();
        return card;
    }

    /**
     * Returns contractor names in adapter order. It casts the adapter, so the list must use
     * ContractorListAdapter.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (Contractor contractor : ((ContractorListAdapter) list.getAdapter()).getList()) names.add(contractor.getName());
        return names;
    }

    /**
     * One sent order of today gives the history tab two rows: a month header formatted yyyy-MM,
     * then the single ware line.
     */
    @Test
    public void cardHasSalesHistoryTabByMonthThenWare() {
        sentOrder(UYUT, APPLE_JUICE, 10);
        ContractorActivity card = card(UYUT);
        ViewPager pager = card.findViewById(R.id.contractor_activity_view_pager);
        // The card has three pages, and the history tab is the third, at index 2.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("История продаж", pager.getAdapter().getPageTitle(2));
        pager.setCurrentItem(2);
        idle();

        ListView history = card.findViewById(R.id.fragment_contractor_sale_list_item);
        assertEquals(2, history.getAdapter().getCount());
        assertEquals(new SimpleDateFormat("yyyy-MM").format(new Date()),
                ((TextView) history.getAdapter().getView(0, null, history).findViewById(R.id.fragment_contractor_contact_list_item_ware_name)).getText().toString());
    }

    /**
     * The user name is changed to one containing LCN. For such a user, the history is expected to
     * keep only orders whose user uuid is the logged-in agent.
     */
    @Test
    public void salesHistoryOfAnLcnUserCountsOnlyTheirOwnOrdersInMonthsAndWares() {
        ConfigSettings settings = db.getConfigSettings();
        settings.setUserName("Иванов LCN");
        db.setConfigSettings(settings);
        sentOrder(UYUT, APPLE_JUICE, 10);
        Order others = sentOrder(UYUT, CHOCOLATE, 1);
        // Moving the second order to another user uuid by SQL is what should keep CHOCOLATE out of
        // the history. That leaves the month header and APPLE_JUICE alone.
        db.getWritableDatabase().execSQL("UPDATE orders SET user_uuid = ? WHERE uuid = ?", new Object[]{"another-user", others.getUuid()});
        ContractorActivity card = card(UYUT);
        ((ViewPager) card.findViewById(R.id.contractor_activity_view_pager)).setCurrentItem(2);
        idle();

        ListView history = card.findViewById(R.id.fragment_contractor_sale_list_item);
        List<SaleReport> rows = ((ContractorSaleListAdapter) history.getAdapter()).getList();
        assertEquals(2, rows.size()); // the month, then the one ware of this user
        assertEquals(APPLE_JUICE, rows.get(1).getWareUuid());
    }

    /**
     * There is no assert in this test. It passes when firing a global layout on the window after
     * the details fragment is removed does not throw.
     */
    @Test
    public void cardDetailsTabGoneLeavesNoKeyboardWatchOnTheWindow() {
        ContractorActivity card = card(ROMASHKA);
        ViewPager pager = card.findViewById(R.id.contractor_activity_view_pager);
        pager.setCurrentItem(2); // the details tab's view goes
        idle();
        androidx.fragment.app.FragmentManager fragments = card.getSupportFragmentManager();
        for (androidx.fragment.app.Fragment tab : fragments.getFragments()) {
            // commitNow removes the fragment synchronously, so the layout dispatch below runs with
            // it already gone.
            if (tab instanceof ContractorDescriptionFragment) fragments.beginTransaction().remove(tab).commitNow();
        }
        card.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
    }

    @Test
    public void cardMenuAddsContactPerson() {
        ContractorActivity card = card(ROMASHKA);
        ListView contacts = card.findViewById(R.id.contractor_contact_list_item);
        int before = contacts.getAdapter().getCount();
        Menu menu = ((Toolbar) card.findViewById(R.id.activity_contractor_toolbar)).getMenu();
        card.onOptionsItemSelected(menu.findItem(R.id.add_contact_person));
        // The add dialog is the AndroidX AlertDialog, so the latest dialog is cast to that type
        // and not to the platform one.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText("Сергей Бондарь");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Two persons after one add means the fixture already holds one for ROMASHKA. Exported 0
        // shows that the contractor was marked as changed.
        assertEquals(2, db.getContactPersonsByParentUuid(ROMASHKA).size());
        assertEquals(0, db.getContractorByUuid(ROMASHKA).getExported());
        // The new person's name row starts at the old count, which makes it index before.
        assertEquals(before + 2, contacts.getAdapter().getCount()); // the name, then its one contact kind
        assertEquals("Сергей Бондарь", ((TextView) contacts.getAdapter().getView(before, null, contacts)
                .findViewById(R.id.fragment_contractor_contact_list_item_contact_name)).getText().toString());
    }

    @Test
    public void visitDayFilterListsTheClientsOfTheShownDate() {
        ContractorListActivity list = clientList();
        ListView clients = list.findViewById(R.id.activity_contractor_list_item);
        TextView date = list.findViewById(R.id.activity_contractor_list_tv_filter_date);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), date.getText().toString());
        assertEquals(List.of("Кафе Уют", "Магазин Ромашка"), names(clients));

        ((CheckBox) list.findViewById(R.id.activity_contractor_list_check_box_visit_date)).setChecked(true);
        idle();
        // The expected list depends on today's weekday. UYUT is expected on Tuesday and Thursday,
        // ROMASHKA on Monday, Wednesday and Friday, and on weekends the list is empty.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        List<String> expected = new ArrayList<>();
        if (today == Calendar.TUESDAY || today == Calendar.THURSDAY) expected.add("Кафе Уют");
        if (today == Calendar.MONDAY || today == Calendar.WEDNESDAY || today == Calendar.FRIDAY) expected.add("Магазин Ромашка");
        assertEquals(expected, names(clients));

        date.performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) picker.findViewById(R.id.startDate)).updateDate(2026, Calendar.DECEMBER, 15); // a Tuesday
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("2026-12-15", date.getText().toString());
        // Picking a date re-filters the list by that date's weekday, so only the Tuesday client
        // stays.
        assertEquals(List.of("Кафе Уют"), names(clients));

        ((CheckBox) list.findViewById(R.id.activity_contractor_list_check_box_visit_date)).setChecked(false);
        idle();
        assertEquals(List.of("Кафе Уют", "Магазин Ромашка"), names(clients));
    }

    /**
     * Builds the client list and runs the looper so the first load is already in the adapter.
     */
    private ContractorListActivity clientList() {
        ContractorListActivity list = Robolectric.buildActivity(ContractorListActivity.class).setup().get();
        idle();
        return list;
    }

    @Test
    public void clientSearchStartsFromThreeLettersAndTapOpensTheCard() {
        ContractorListActivity list = clientList();
        ListView clients = list.findViewById(R.id.activity_contractor_list_item);
        androidx.appcompat.widget.SearchView search = (androidx.appcompat.widget.SearchView)
                ((Toolbar) list.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        // A two-letter query does not filter yet: both clients stay.
        search.setQuery("Ро", false);
        idle();
        assertEquals(2, clients.getAdapter().getCount());
        // Holding background work means the three-letter query's load only lands when finishHeld
        // runs. The adapter then changes while the list is already on screen, which is the case
        // layOut checks.
        List<Runnable> held = holdBackgroundWork();
        search.setQuery("Ром", false);
        finishHeld(held);
        layOut(clients); // the load ended while the list was on screen
        idle();
        assertEquals(List.of("Магазин Ромашка"), names(clients));
        View row = clients.getAdapter().getView(0, null, clients);
        assertEquals("2026-12-02", ((TextView) row.findViewById(R.id.activity_contractor_list_item_tv_last_order_date)).getText().toString());
        assertEquals("г. Киев, ул. Шевченко, 5", ((TextView) row.findViewById(R.id.activity_contractor_list_item_tv_contractor_address)).getText().toString());
        // Clearing the query brings back the full list.
        search.setQuery("", false);
        idle();
        assertEquals(2, clients.getAdapter().getCount());

        // Position 1 in the unfiltered list is ROMASHKA. The tap must start ContractorActivity
        // with that uuid as contractor_uuid.
        clients.performItemClick(null, 1, 1);
        Intent open = nextScreen();
        assertEquals(ContractorActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(ROMASHKA, open.getStringExtra("contractor_uuid"));
    }

    @Test
    public void newClientNeedsANameAndSavesItsTermsForExport() {
        ContractorActivity card = card("");
        assertEquals("Новый клиент", card.getTitle().toString());
        Menu menu = ((Toolbar) card.findViewById(R.id.activity_contractor_toolbar)).getMenu();
        card.onOptionsItemSelected(menu.findItem(R.id.save_contractor));
        // Saving before a name is entered is refused with a toast.
        assertEquals("Клиент не сохранен. Укажите имя", ShadowToast.getTextOfLatestToast());

        ((EditText) card.findViewById(R.id.fragment_contractor_params_contractor_name)).setText("Аптека Здоровье");
        // Each selector opens a choice dialog, and choose(1) picks its second entry. Those picks
        // are asserted below as WHOLESALE, delivery type 1 and payment type 1.
        card.findViewById(R.id.fragment_contractor_params_price_type).performClick();
        OrderScreenTest.choose(1); // "Оптовая"
        card.findViewById(R.id.fragment_contractor_params_delivery_type).performClick();
        OrderScreenTest.choose(1); // "Почта"
        card.findViewById(R.id.fragment_contractor_params_payment_type).performClick();
        OrderScreenTest.choose(1); // "Безналичными"
        ((CheckBox) card.findViewById(R.id.fragment_contractor_params_ch_friday)).setChecked(true);
        ((EditText) card.findViewById(R.id.fragment_contractor_params_comment)).setText("до 12:00");
        card.onOptionsItemSelected(menu.findItem(R.id.save_contractor));

        // Looks the new client up by a name substring and takes the first match.
        Contractor saved = db.getContractorsBySubString("Аптека", true, 0).get(0);
        assertEquals(AGENT, saved.getUserUuid());
        assertEquals(WHOLESALE, saved.getPriceTypeUuid());
        assertEquals(1, saved.getDeliveryType());
        assertEquals(1, saved.getPaymentType());
        // isVisit5 is the Friday box checked above, and isVisit1 stayed unchecked.
        assertEquals(true, saved.isVisit5());
        assertEquals(false, saved.isVisit1());
        assertEquals("до 12:00", saved.getComment());
        assertEquals(0, saved.getExported());
    }

    /**
     * The save item shows only on a card whose contractor belongs to the logged-in agent. It is
     * absent on another user's client and on a card opened with no extras.
     */
    @Test
    public void onlyOwnClientsShowTheSaveMenu() {
        // This contractor belongs to a different user uuid and is written through db.update so the
        // card can load it.
        Contractor other = new Contractor("c0000000-0000-4000-8000-000000000099", "Чужой клиент", "someone-else", "", 1, "", 0f,
                null, 1, false, false, false, false, false, false, false, "", 0, 0);
        db.update(other);

        assertNotNull(((Toolbar) card(ROMASHKA).findViewById(R.id.activity_contractor_toolbar)).getMenu().findItem(R.id.save_contractor));
        assertNull(((Toolbar) card(other.getUuid()).findViewById(R.id.activity_contractor_toolbar)).getMenu().findItem(R.id.save_contractor));
        ContractorActivity noClient = Robolectric.buildActivity(ContractorActivity.class).setup().get(); // no extras: setup fails
        assertNull(((Toolbar) noClient.findViewById(R.id.activity_contractor_toolbar)).getMenu().findItem(R.id.save_contractor));
    }

    @Test
    public void contactsTabEditsPhoneAddressAndPersonName() {
        ContractorActivity card = card(ROMASHKA);
        ListView contacts = card.findViewById(R.id.contractor_contact_list_item);

        // Row 0 is the delivery address, row 1 the phone and row 2 the contact person's name, in
        // the fixture's order.
        contacts.performItemClick(null, 1, 1); // "Телефон"
        Dialog phone = ShadowDialog.getLatestDialog();
        EditText number = phone.findViewById(R.id.dialog_edit_contact_information_phone_tv_phone);
        // An empty number is refused with a toast before the valid number is saved.
        number.setText("");
        phone.findViewById(R.id.button_save).performClick();
        assertEquals("Телефон не сохранен. Укажите телефон!", ShadowToast.getTextOfLatestToast());
        number.setText("+380449998877");
        phone.findViewById(R.id.button_save).performClick();
        assertEquals("+380449998877", phoneOf(ROMASHKA));
        // Editing a contact also resets the contractor's exported flag to 0.
        assertEquals(0, db.getContractorByUuid(ROMASHKA).getExported());

        contacts.performItemClick(null, 0, 0); // "Адрес доставки"
        Dialog address = ShadowDialog.getLatestDialog();
        EditText city = address.findViewById(R.id.dialog_edit_contact_information_tv_city);
        EditText street = address.findViewById(R.id.dialog_edit_contact_information_tv_street);
        EditText house = address.findViewById(R.id.dialog_edit_contact_information_tv_house_number);
        assertEquals("Киев", city.getText().toString());
        assertEquals("Шевченко", street.getText().toString());
        // Validation checks the city, then the street, then the house number. Each empty field in
        // turn blocks the save with its own toast.
        city.setText("");
        address.findViewById(R.id.button_save).performClick();
        assertEquals("Адрес не сохранен. Укажите город!", ShadowToast.getTextOfLatestToast());
        city.setText("Ирпень");
        street.setText("");
        address.findViewById(R.id.button_save).performClick();
        assertEquals("Адрес не сохранен. Укажите улицу!", ShadowToast.getTextOfLatestToast());
        street.setText("Университетская");
        house.setText("");
        address.findViewById(R.id.button_save).performClick();
        assertEquals("Адрес не сохранен. Укажите номер дома!", ShadowToast.getTextOfLatestToast());
        ((android.widget.Spinner) address.findViewById(R.id.dialog_edit_contact_information_sp_city)).setSelection(1);
        house.setText("7");
        ((EditText) address.findViewById(R.id.dialog_edit_contact_information_tv_apartment)).setText("14");
        address.findViewById(R.id.button_save).performClick();
        assertEquals("пгт. Ирпень, ул. Университетская, 7, кв. 14",
                db.getContractorsBySubString("Ромашка", true, 0).get(0).getDefaultAddress());

        contacts.performItemClick(null, 2, 2); // "Оксана Коваль"
        // latest() returns the last AndroidX AlertDialog shown, so progress dialogs shown after
        // the rename dialog don't get in the way.
        androidx.appcompat.app.AlertDialog rename = latest(androidx.appcompat.app.AlertDialog.class);
        find(rename.getWindow().getDecorView(), EditText.class).setText("Оксана Ковальчук");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Оксана Ковальчук", db.getContactPersonsByParentUuid(ROMASHKA).get(0).getName());
    }

    /**
     * Finds the contractor's phone by the uuid prefix of its contact kind. Returns null when no
     * row matches.
     */
    private String phoneOf(String contractorUuid) {
        for (com.lanmerio.tradeagent.data.ContactInformation info : db.getContactInformationListByParentUuid(contractorUuid, 1)) {
            if (info.getViewContactInformationUuid().startsWith("1c2d3e4f")) return info.getInformation();
        }
        return null;
    }
}
