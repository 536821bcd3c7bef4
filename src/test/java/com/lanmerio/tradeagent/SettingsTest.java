/*
 * Drives the settings screen end to end: it picks a default client and price type, saves them, and
 * then checks through the database that the next new order takes them, and finally clears both.
 * WithSyncServer's @Before starts the server before this class's setUp, so the start inside setUp
 * syncs against it. Each AppTestHelper.start() after db.saveNewOrder is what creates the next new
 * order that the checks read.
 */
package com.lanmerio.tradeagent;

import static com.lanmerio.tradeagent.AppTestHelper.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmerio.tradeagent.data.ConfigSettings;
import com.lanmerio.tradeagent.data.Order;
import com.lanmerio.tradeagent.data.SchemaHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends WithSyncServer {
    private SchemaHelper db;

    @Before
    public void setUp() throws Exception {
        AppTestHelper.start();
        db = WareListActivity.getDb();
    }

    @Test
    public void defaultClientAndPriceTypeAreSavedAndTakenByTheNextNewOrder() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TextView priceType = settings.findViewById(R.id.activity_settings_price_type);
        assertEquals("Розничная", priceType.getText().toString());

        settings.findViewById(R.id.activity_settings_contractor).performClick();
        // Clicking position 1 in the dialog's list picks the client whose name the next assertion
        // reads back from the settings screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ListView) dialog.findViewById(R.id.dialog_select_contractor_list_item)).performItemClick(null, 1, 1);
        assertEquals("Магазин Ромашка", ((TextView) settings.findViewById(R.id.activity_settings_contractor)).getText().toString());
        priceType.performClick();
        OrderScreenTest.choose(1); // "Оптовая"
        settings.findViewById(R.id.activity_settings_button_save).performClick();
        assertEquals("Настройки сохранены", ShadowToast.getTextOfLatestToast());

        // The current new order is saved first so that the following start creates a fresh order,
        // and that fresh order is the one that must carry the saved defaults.
        db.saveNewOrder(db.getNewOrder().getUuid());
        AppTestHelper.start();
        Order next = db.getNewOrder();
        assertEquals(ROMASHKA, next.getContractorUuid());
        assertEquals(WHOLESALE, next.getPriceTypeUuid());
        assertEquals(0, next.getDeliveryType());

        // The saved default client is hidden directly in the table. The next start must still
        // produce a new order although that client is no longer visible.
        db.getWritableDatabase().execSQL("UPDATE contractors SET is_visible = 0 WHERE uuid = ?", new Object[]{ROMASHKA}); // hidden since
        db.saveNewOrder(next.getUuid());
        AppTestHelper.start();
        assertNotNull(db.getNewOrder());

        // Clearing only changes the screen. The stored value stays until save is pressed, which
        // the next assertion relies on.
        settings.findViewById(R.id.activity_settings_button_clear_contractor).performClick();
        settings.findViewById(R.id.activity_settings_button_clear_price_type).performClick();
        assertEquals(WHOLESALE, db.getConfigSettings().getDefaultPriceTypeUuid()); // nothing stored before save
        settings.findViewById(R.id.activity_settings_button_save).performClick();
        ConfigSettings cleared = db.getConfigSettings();
        // Cleared defaults are stored as empty strings, not as null.
        assertEquals("", cleared.getDefaultContractorUuid());
        assertEquals("", cleared.getDefaultPriceTypeUuid());
    }
}
