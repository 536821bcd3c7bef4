package com.lanmerio.tradeagent;

import static com.lanmerio.tradeagent.AppTestHelper.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.lanmerio.tradeagent.data.Contractor;
import com.lanmerio.tradeagent.data.SchemaHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import stub.syncserver.SyncServer;

@RunWith(RobolectricTestRunner.class)
public class ClientTest {
    private SyncServer server;
    private SchemaHelper db;

    @Before
    public void setUp() throws Exception {
        server = AppTestHelper.server();
        AppTestHelper.start();
        db = WareListActivity.getDb();
        logInAgent();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ContractorActivity card(String uuid) {
        ContractorActivity card = Robolectric.buildActivity(ContractorActivity.class,
                new Intent(context(), ContractorActivity.class).putExtra("contractor_uuid", uuid)).setup().get();
        idle();
        return card;
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (Contractor contractor : ((ContractorListAdapter) list.getAdapter()).getList()) names.add(contractor.getName());
        return names;
    }

    @Test
    public void cardHasSalesHistoryTabByMonthThenWare() {
        sentOrder(ROMASHKA, APPLE_JUICE, 10);
        ContractorActivity card = card(ROMASHKA);
        ViewPager pager = card.findViewById(R.id.contractor_activity_view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("История продаж", pager.getAdapter().getPageTitle(2));
        pager.setCurrentItem(2);
        idle();

        ListView history = card.findViewById(R.id.fragment_contractor_sale_list_item);
        assertEquals(2, history.getAdapter().getCount());
        assertEquals(new SimpleDateFormat("yyyy-MM").format(new Date()),
                ((TextView) history.getAdapter().getView(0, null, history).findViewById(R.id.fragment_contractor_contact_list_item_ware_name)).getText().toString());
    }

    @Test
    public void cardMenuAddsContactPerson() {
        ContractorActivity card = card(ROMASHKA);
        ListView contacts = card.findViewById(R.id.contractor_contact_list_item);
        int before = contacts.getAdapter().getCount();
        Menu menu = ((Toolbar) card.findViewById(R.id.activity_contractor_toolbar)).getMenu();
        card.onOptionsItemSelected(menu.findItem(R.id.add_contact_person));
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText("Сергей Бондарь");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(2, db.getContactPersonsByParentUuid(ROMASHKA).size());
        assertEquals(0, db.getContractorByUuid(ROMASHKA).getExported());
        assertEquals(before + 2, contacts.getAdapter().getCount()); // the name, then its one contact kind
        assertEquals("Сергей Бондарь", ((TextView) contacts.getAdapter().getView(before, null, contacts)
                .findViewById(R.id.fragment_contractor_contact_list_item_contact_name)).getText().toString());
    }

    @Test
    public void visitDayFilterListsTheClientsOfTheShownDate() {
        ContractorListActivity list = Robolectric.buildActivity(ContractorListActivity.class).setup().get();
        idle();
        ListView clients = list.findViewById(R.id.activity_contractor_list_item);
        TextView date = list.findViewById(R.id.activity_contractor_list_tv_filter_date);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), date.getText().toString());
        assertEquals(List.of("Кафе Уют", "Магазин Ромашка"), names(clients));

        ((CheckBox) list.findViewById(R.id.activity_contractor_list_check_box_visit_date)).setChecked(true);
        idle();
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
        assertEquals(List.of("Кафе Уют"), names(clients));

        ((CheckBox) list.findViewById(R.id.activity_contractor_list_check_box_visit_date)).setChecked(false);
        idle();
        assertEquals(List.of("Кафе Уют", "Магазин Ромашка"), names(clients));
    }
}
