/*
 * Exercises SyncTask against the HTTP sync server held by WithSyncServer, covering import of
 * records changed since the last exchange, paging, import failure and export of local changes. The
 * superclass @Before starts the server before setUp. The start inside setUp therefore runs a first
 * sync, so each test begins with the local copy filled and a last exchange time set. Tests add or
 * change server records with server.put, which stamps them as changed now. They then call sync()
 * and read the outcome from the database or from server.getReceived().
 */
package com.lanmerio.tradeagent;

import static com.lanmerio.tradeagent.AppTestHelper.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.location.Location;

import com.lanmerio.tradeagent.data.ConfigSettings;
import com.lanmerio.tradeagent.data.Contractor;
import com.lanmerio.tradeagent.data.Order;
import com.lanmerio.tradeagent.data.SchemaHelper;
import com.lanmerio.tradeagent.data.Ware;
import com.lanmerio.tradeagent.exchange.SyncTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SyncTest extends WithSyncServer {
    private SchemaHelper db;

    @Before
    public void setUp() throws Exception {
        AppTestHelper.start();
        db = WareListActivity.getDb();
    }

    /**
     * Calls performExchange directly instead of launching the task, and the assertions that follow
     * read the database right after it returns.
     */
    private void sync() {
        new SyncTask(AppTestHelper.context()).performExchange();
    }

    @Test
    public void firstSyncOnStartFillsTheLocalCopy() {
        assertEquals(3, db.getAllPriceTypes().size());
        Ware apple = db.getWaresByParentWareUuid(JUICES, RETAIL).get(0);
        assertEquals("Сок яблочный 1 л", apple.getName());
        assertEquals(45.5f, apple.getPrice(), 0.001);
        assertEquals(55f, db.getWareByUUID(CHOCOLATE).getRest(), 0.001);
        assertEquals(APPLE_JUICE, db.getWareByBarcode("4820000000011").getUuid());
        Contractor romashka = db.getContractorsBySubString("Ромашка", true, 0).get(0);
        assertEquals("Магазин Ромашка", romashka.getName());
        assertEquals("г. Киев, ул. Шевченко, 5", romashka.getDefaultAddress());
        assertEquals("Оксана Коваль", db.getContactPersonsByParentUuid(ROMASHKA).get(0).getName());
        assertNotNull(db.getUserByUuid("7d3a1c52-5b1e-4a8e-9f0a-1a2b3c4d5e01"));
        assertEquals(7, db.getOrderByUUID("e0000000-0000-4000-8000-000000000001").getState());
        ConfigSettings settings = db.getConfigSettings();
        assertEquals("2026-12-02 10:15:00", settings.getLastTimeExchange());
        assertTrue(settings.isOnline());
    }

    @Test
    public void laterSyncBringsOnlyWhatChangedOnTheServer() throws Exception {
        // The rename is made locally after the first sync. The server's retail price type has no
        // newer change time, so it is not sent again and the local name must survive.
        db.updatePriceType(RETAIL, "changed here", true, "");
        server.put("wares", ware(APPLE_JUICE, "Сок яблочный 2 л"));
        server.put("order_states", new JSONObject().put("order_uuid", "e0000000-0000-4000-8000-000000000001").put("state", 5));
        sync();

        assertEquals(5, db.getOrderByUUID("e0000000-0000-4000-8000-000000000001").getState());

        assertEquals("Сок яблочный 2 л", db.getWareByUUID(APPLE_JUICE).getName());
        assertEquals("changed here", db.getPriceTypeByUuid(RETAIL).getName());
    }

    @Test
    public void anOrderThatFailsToImportKeepsTheExchangeMarkSoTheNextSyncBringsIt() throws Exception {
        JSONObject order = new JSONObject().put("uuid", "e0000000-0000-4000-8000-000000000002").put("order_number", "102")
                .put("order_date", "2026-12-03 09:00:00").put("contractor_uuid", UYUT).put("user_uuid", AGENT).put("state", 7);
        server.put("orders", order); // its lines are missing: the import fails
        server.put("wares", ware(APPLE_JUICE, "Сок яблочный 2 л")); // changed as late, imported
        sync();
        assertEquals("Сок яблочный 2 л", db.getWareByUUID(APPLE_JUICE).getName());
        // Because one order failed, the last exchange time keeps its value from the first sync.
        // The next request therefore again asks for everything changed after it, the mended order
        // included.
        assertEquals("2026-12-02 10:15:00", db.getConfigSettings().getLastTimeExchange());

        // This is the same JSONObject that put stored in the server's list. Adding its lines here
        // changes the server data without another put, so date_change is not re-stamped.
        order.put("order_items", new JSONArray().put(new JSONObject().put("ware_uuid", CHOCOLATE).put("ware_name", "Шоколад")
                .put("ware_count", 4).put("number_string", 1))); // mended on the server, same change time
        sync();
        assertEquals(4, db.getWareCountInOrder("e0000000-0000-4000-8000-000000000002", CHOCOLATE));
    }

    @Test
    public void aContactPersonKeepsItsOwnVisibility() throws Exception {
        JSONObject person = new JSONObject().put("uuid", "d0000000-0000-4000-8000-000000000009").put("parent_uuid", UYUT)
                .put("name", "Бывший менеджер").put("comment", "").put("is_visible", 0).put("contact_information", new JSONArray());
        server.put("contractors", new JSONObject().put("uuid", UYUT).put("name", "Кафе Уют").put("user_uuid", AGENT)
                .put("is_visible", 1).put("contact_information", new JSONArray()).put("contact_persons", new JSONArray().put(person)));
        sync();

        // The contractor arrives visible while its person arrives hidden. The person's row must
        // keep 0 rather than take the contractor's 1.
        Cursor row = db.getReadableDatabase().rawQuery("SELECT is_visible FROM contact_persons WHERE uuid = ?", new String[]{"d0000000-0000-4000-8000-000000000009"});
        row.moveToFirst();
        assertEquals(0, row.getInt(0));
        row.close();
    }

    @Test
    public void moreThanOnePageArrivesWhole() throws Exception {
        // 150 records exceed the server's page of 100. The import must ask a second time, from
        // last_id 100, to get the remaining 50.
        for (int i = 0; i < 150; i++) {
            // %012d pads the index to the 12 digits of the uuid's last group; for example, i = 7
            // gives b0000000-0000-4000-8000-000000000007. Every record thus has its own uuid, so
            // put appends rather than replaces.
            server.put("wares", ware(String.format("b0000000-0000-4000-8000-%012d", i), "Товар " + i));
        }
        sync();

        // Subtracting 2 leaves out the wares the group already held before these 150.
        assertEquals(150, db.getWaresByParentWareUuid(JUICES, RETAIL).size() - 2);
    }

    @Test
    public void exportSendsEditedClientAndSentOrder() throws Exception {
        Contractor romashka = db.getContractorByUuid(ROMASHKA);
        romashka.setName("Магазин Ромашка-2");
        // Setting exported to 0 is what puts the edited client into the export. The sync sets it
        // back to 1, as checked at the end.
        romashka.setExported(0);
        db.update(romashka);
        Order order = db.getNewOrder();
        order.setContractor(romashka);
        // State 1 queues the order for sending, and a successful send moves it to 2.
        order.setState(1);
        db.updateOrder(order);
        db.setWareCountOrderItem(order, db.getWareByUUID(APPLE_JUICE), 3);
        Location point = new Location("gps");
        point.setLatitude(50.45);
        point.setLongitude(30.52);
        db.insertLocation(point);
        sync();

        List<JSONObject> received = server.getReceived();
        // The server keeps what it receives in arrival order. Indexes 0, 1 and 2 therefore show
        // that the export sends the client, then the order, then the location.
        assertEquals("contractor", received.get(0).getString("type"));
        assertEquals("Магазин Ромашка-2", received.get(0).getJSONObject("value").getString("name"));
        assertEquals("order", received.get(1).getString("type"));
        JSONObject sent = received.get(1).getJSONObject("value");
        assertEquals(ROMASHKA, sent.getString("contractor_uuid"));
        assertEquals(3, sent.getJSONArray("items").getJSONObject(0).getInt("ware_count"));
        assertEquals("gps_location", received.get(2).getString("type"));
        assertEquals(50.45, received.get(2).getJSONObject("value").getDouble("latitude"), 0.0001);
        assertEquals(2, db.getOrderByUUID(order.getUuid()).getState());
        assertEquals(1, db.getContractorByUuid(ROMASHKA).getExported());
        assertEquals(0, db.getGPSLocationForSend().size());
    }

    @Test
    public void exportWithoutServerKeepsOrderQueuedAndGoesOffline() {
        Order order = db.getNewOrder();
        order.setState(1);
        db.updateOrder(order);
        AppTestHelper.offline();
        sync();

        // With no server answering, the order keeps state 1, so a later sync can still send it,
        // and the online flag goes off.
        assertEquals(1, db.getOrderByUUID(order.getUuid()).getState());
        assertEquals(false, db.getConfigSettings().isOnline());
    }

    /**
     * Builds a ware record under JUICES with an empty price list. server.put adds its date_change.
     */
    private static JSONObject ware(String uuid, String name) throws Exception {
        return new JSONObject().put("uuid", uuid).put("parent_uuid", JUICES).put("ware_name", name)
                .put("full_ware_name", "Напитки/Соки/" + name).put("article", "").put("unit", "шт").put("level", 3)
                .put("is_group", 0).put("is_visible", 1).put("position_number", 10).put("rest", 1).put("free", 1)
                .put("barcode", "").put("ware_prices", new JSONArray());
    }
}
