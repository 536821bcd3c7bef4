/*
 * Synchronizes the local database with a remote server over HTTP POST, running in the background
 * as an AsyncTask. performExchange first pushes unexported contractors, pending orders and GPS
 * fixes, one record per request. Each record is wrapped in a trade_agent_data envelope of type
 * from_android, and the local row is marked only when the server answers status OK. It then pulls
 * changes since the stored exchange mark in pages of 100 and writes price types, users, wares,
 * stock, contractors, orders and order states into the database, tracking the newest date_change
 * seen in newTimeReceiveData. The mark moves forward only when no record failed, while the online
 * flag and last sync time are recorded either way.
 */
package com.lanmerio.tradeagent.exchange;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.lanmerio.tradeagent.WareListActivity;
import com.lanmerio.tradeagent.data.ConfigSettings;
import com.lanmerio.tradeagent.data.ContactInformation;
import com.lanmerio.tradeagent.data.ContactPerson;
import com.lanmerio.tradeagent.data.Contractor;
import com.lanmerio.tradeagent.data.GPSLocation;
import com.lanmerio.tradeagent.data.Order;
import com.lanmerio.tradeagent.data.OrderItem;
import com.lanmerio.tradeagent.data.SchemaHelper;
import com.lanmerio.tradeagent.utils.FileLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The generic parameters are all Void: the task takes no input, reports no progress and returns
 * nothing, so every effect of a run is in the database and the file log.
 */
public class SyncTask extends AsyncTask<Void, Void, Void> {

	/**
	 * strURL holds a default endpoint that the constructor replaces with the stored preference
	 * when one exists. newTimeReceiveData starts empty, so the first non-empty date_change
	 * compares greater and becomes the candidate mark.
	 */
	private String strURL = "https://sync-server.example/sync_android.php",
                   newTimeReceiveData = "";
	/**
	 * Set to true by a failed order record or a JSON error in a page, and never cleared on this
	 * instance. While it is true, performImport keeps the old exchange mark, so the same records
	 * are requested again next time.
	 */
	private boolean importFailed = false;
	/**
	 * Database helper shared through a static getter on WareListActivity. It may be null, and
	 * performExchange then returns without touching the network.
	 */
	private SchemaHelper dbConnector;
    private Context mContext;
	/**
	 * Filled lazily by init and sent with every request. If it stays null, org.json put drops the
	 * version_name key from the payload instead of sending a value.
	 */
	private String versionName = null;

	/**
	 * The context is kept for the package lookup in init. The "settings" preference key server_url
	 * overrides the endpoint, and the field's default is used when it is absent.
	 */
	public SyncTask(Context context) {
		mContext = context;
		dbConnector = WareListActivity.getDb();
		strURL = context.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("server_url", strURL);
	}

	/**
	 * Empty hook: nothing is prepared on the UI thread before the background run starts.
	 */
	protected void onPreExecute() {
	}

	/**
	 * Empty hook: the outcome is not pushed to the UI. Callers can read it from the online flag
	 * and last sync time that performImport stores in ConfigSettings.
	 */
	@Override
	protected void onPostExecute(Void result) {

	}

	/**
	 * Runs on the AsyncTask worker thread. This matters because Android rejects network I/O on the
	 * main thread, and performExchange opens HTTP connections.
	 */
	@Override
	protected Void doInBackground(Void... params) {

		performExchange();

		return null;
	}

	/**
	 * Public so the whole exchange can also be run synchronously from some other non-main thread.
	 * Export runs before import, so pending local contractors and orders are posted before import
	 * starts rewriting rows with server data.
	 */
	public void performExchange() {

		FileLog.d("START exchange");

		// Without a database there is nothing to send or store. The STOP line is not logged and
		// the settings are left untouched.
		if (dbConnector == null) {
			return;
		}

		// Must come before any request, because both request builders read versionName.
		init();

        // send
		performExport();

		// receive
		performImport();

		FileLog.d("STOP exchange");
	}

	/**
	 * Pages through server changes newer than the stored exchange mark, then records the sync
	 * outcome in ConfigSettings. A stored value of length 10 (yyyy-MM-dd) gets midnight appended,
	 * giving the full yyyy-MM-dd HH:mm:ss form that is sent.
	 */
	private void performImport() {
        ConfigSettings conf = dbConnector.getConfigSettings();
        String lastTimeForReceiveData = conf.getLastTimeExchange();
        if (lastTimeForReceiveData.length() == 10) lastTimeForReceiveData += " 00:00:00";
        // Offset of the page being requested; it takes the values 0, 100, 200 and so on.
        int lastID = 0;

        try {
            // request pages of 100 records until a page comes back short
            while (importData(lastID, lastTimeForReceiveData)) {
                lastID += 100;
            }

            // a record that failed to import keeps the old mark, so it is requested again
            if (!newTimeReceiveData.equals("") && !importFailed) {
                // newTimeReceiveData keeps the newest date_change across every page of this run.
                // An empty value means nothing dated arrived, so the old mark stays.
                conf.setLastTimeExchange(newTimeReceiveData);
            }

            // A successful run stamps the current local time in the same yyyy-MM-dd HH:mm:ss
            // layout used for the mark.
            conf.setLastTimeSync(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").
                    format(new Date()));
            conf.setOnline(true);
            // Settings are written once, after all pages are applied. This conf copy was read
            // before paging began.
            dbConnector.setConfigSettings(conf);

        } catch(Exception e) {
            // Network errors, unreadable responses and other exceptions from importData land here.
            // Settings are read fresh, so the exchange mark stays as stored even if earlier pages
            // succeeded, and those records come again next run. Only the sync time and the offline
            // flag change.
            conf = dbConnector.getConfigSettings();
            conf.setLastTimeSync(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            conf.setOnline(false);
            dbConnector.setConfigSettings(conf);
            e.printStackTrace();
            FileLog.e(e.getMessage());
        }
    }

    /**
     * Requests one page starting at lastID and applies each section of the response to the
     * database in a fixed order. It returns true when the page held at least 100 records in total.
     * An empty body or a JSONException returns false, and any other exception propagates to
     * performImport.
     */
    private boolean importData(int lastID, String strLastTimeForReceiveData) throws Exception {

        // Read for the user uuid, which this request sends under the key imei.
        ConfigSettings conf = dbConnector.getConfigSettings();
        String strJSONData = "";
        JSONObject tradeAgentData = new JSONObject();
        int countTotalReceiveData = 0;

        try {
            if (isTest()) {
                tradeAgentData.put("is_test", "1");
            } else {
                tradeAgentData.put("is_test", "0");
            }
            tradeAgentData.put("type", "to_android");
            tradeAgentData.put("version_name", versionName);
            tradeAgentData.put("imei", conf.getUserUuid());
            // The server receives both the time mark and the page offset, so paging relies on the
            // mark staying the same for the whole loop. The mark is only saved after the loop
            // ends.
            tradeAgentData.put("last_time_receive_data", strLastTimeForReceiveData);
            tradeAgentData.put("last_id", lastID);

            JSONObject json = new JSONObject();
            json.put("trade_agent_data", tradeAgentData);
            strJSONData = json.toString();

            String data = httpRequest(strJSONData);

            // An empty body ends paging quietly; dates collected on earlier pages can still
            // advance the mark.
            if(data.equals("")) return false;

            JSONObject jsonData;

            try {
                // A parse failure is rewrapped as a plain Exception so that it bypasses the
                // JSONException handler below and reaches performImport, which marks the device
                // offline instead of only ending the loop.
                jsonData = new JSONObject(data);
            } catch (Exception e) {
                throw new Exception(e);
            }

            // PRICE TYPES

            JSONArray priceTypes = jsonData.optJSONArray("price_types");
            if (priceTypes != null) {
                countTotalReceiveData += priceTypes.length();
                for (int i = 0; i < priceTypes.length(); i++) {
                    JSONObject o = priceTypes.getJSONObject(i);

                    String name = o.optString("name");
                    String uuid = o.optString("uuid");
                    // optInt returns 0 for a missing or non-numeric flag, so such a flag reads as
                    // false.
                    boolean is_visible = (o.optInt("is_visible") == 1);
                    String date_change = o.optString("date_change");

                    dbConnector.updatePriceType(uuid, name, is_visible, date_change);

                    // Strings in yyyy-MM-dd HH:mm:ss form compare character by character in time
                    // order, so the later of two changes wins. A missing date_change becomes ""
                    // through optString, which never exceeds the current value, so undated records
                    // leave the mark alone.
                    if ((newTimeReceiveData.compareTo(date_change) < 0))
                        newTimeReceiveData = date_change;
                }
            }

            // VIEW CONTACT INFORMATION

            JSONArray viewContactInformation = jsonData.optJSONArray("view_contact_information");
            if (viewContactInformation != null) {
                countTotalReceiveData += viewContactInformation.length();
                for (int i = 0; i < viewContactInformation.length(); i++) {
                    JSONObject o = viewContactInformation.getJSONObject(i);

                    String name = o.optString("name");
                    String uuid = o.optString("uuid");
                    boolean is_contractor = (o.optInt("is_contractor") == 1);
                    String type = o.optString("type");
                    String date_change = o.optString("date_change");

                    // date_change is read here only to move the mark; it is not stored with the
                    // contact-information kind.
                    dbConnector.updateViewContactInformation(uuid, name, is_contractor, type);

                    if ((newTimeReceiveData.compareTo(date_change) < 0))
                        newTimeReceiveData = date_change;
                }
            }

            // USERS

            JSONArray users = jsonData.optJSONArray("users");
            if (users != null) {
                countTotalReceiveData += users.length();
                for (int i = 0; i < users.length(); i++) {
                    JSONObject o = users.getJSONObject(i);

                    String user_name = o.optString("user_name");
                    String uuid = o.optString("uuid");
                    String date_change = o.optString("date_change");

                    // Only the user name is stored per uuid.
                    dbConnector.updateUser(uuid, user_name);

                    if ((newTimeReceiveData.compareTo(date_change) < 0))
                        newTimeReceiveData = date_change;
                }
            }

            // WARES

            JSONArray wares = jsonData.optJSONArray("wares");
            if (wares != null) {
                countTotalReceiveData += wares.length();
                for (int i = 0; i < wares.length(); i++) {
                    JSONObject o = wares.getJSONObject(i);

                    String ware_name = o.optString("ware_name");
                    String short_ware_name = o.optString("short_ware_name");
                    String uuid = o.optString("uuid");
                    String parent_uuid = o.optString("parent_uuid");
                    String article = o.optString("article");
                    String unit = o.optString("unit");
                    int level = o.optInt("level");
                    boolean is_group = (o.optInt("is_group") == 1);
                    boolean is_visible = (o.optInt("is_visible") == 1);
                    String date_change = o.optString("date_change");
                    int position_number = o.optInt("position_number");
                    String full_ware_name = o.optString("full_ware_name");
                    // optDouble returns NaN for a missing or non-numeric value, and that NaN is
                    // passed on to updateWare as rest or free.
                    double rest = o.optDouble("rest");
                    double free = o.optDouble("free");
                    String color_number = o.optString("color_number");
                    String barcode = o.optString("barcode");

                    // Each ware record carries its full description, stock figures and nesting
                    // data, such as parent uuid, level and group flag, in one call. The three
                    // literal 0.0 arguments are passed the same way for every ware.
                    dbConnector.updateWare(uuid, ware_name, short_ware_name, parent_uuid,
                            article, unit, 0.0, 0.0, 0.0, level, is_group, is_visible,
                            date_change, position_number, full_ware_name,
                            rest, free, color_number, barcode);

                    // Prices are replaced as a whole: all old prices for the ware are removed and
                    // those in ware_prices are re-added. A missing or empty array leaves the ware
                    // with no prices.
                    dbConnector.deletePriceByWareUuid(uuid);

                    JSONArray warePrices = o.optJSONArray("ware_prices");
                    int countWarePrices = (warePrices == null) ? 0 : warePrices.length();
                    for (int WPi = 0; WPi < countWarePrices; WPi++) {
                        JSONObject oWP = warePrices.getJSONObject(WPi);

                        String WPparent_uuid = oWP.optString("parent_uuid");
                        String WPprice_type_uuid = oWP.optString("price_type_uuid");
                        double WPprice = oWP.optDouble("price");

                        // Each price is linked by the parent_uuid given inside the price entry,
                        // not by the enclosing ware's uuid.
                        dbConnector.addWarePrice(WPparent_uuid, WPprice_type_uuid, WPprice);
                    }

                    if ((newTimeReceiveData.compareTo(date_change) < 0))
                        newTimeReceiveData = date_change;
                }
            }

            // WARE_REST

            JSONArray wareRest = jsonData.optJSONArray("ware_rest");
            // Lightweight stock updates that change only rest and free for a ware uuid, without
            // resending the whole ware.
            if (wareRest != null) {
                countTotalReceiveData += wareRest.length();
                for (int i = 0; i < wareRest.length(); i++) {
                    JSONObject o = wareRest.getJSONObject(i);

                    String ware_uuid = o.optString("ware_uuid");
                    double rest = o.optDouble("rest");
                    double free = o.optDouble("free");
                    String date_change = o.optString("date_change");

                    dbConnector.updateWareRest(ware_uuid, rest, free);

                    if ((newTimeReceiveData.compareTo(date_change) < 0))
                        newTimeReceiveData = date_change;
                }
            }

            // CONTRACTORS

            JSONArray contractors = jsonData.optJSONArray("contractors");
            if (contractors != null) {
                countTotalReceiveData += contractors.length();
                for (int i = 0; i < contractors.length(); i++) {
                    JSONObject o = contractors.getJSONObject(i);

                    String name = o.optString("name");
                    String uuid = o.optString("uuid");
                    String user_uuid = o.optString("user_uuid");
                    // Kept as the raw integer and passed through to Contractor, unlike the boolean
                    // flags in other sections.
                    int is_visible = o.optInt("is_visible");
                    String comment = o.optString("comment");
                    float debt = (float) o.optDouble("debt");
                    String date_change = o.optString("date_change");
                    String price_type_uuid = o.optString("price_type_uuid");

                    // Each visit flag becomes a boolean through a greater-than-zero test, so 1 or
                    // any other positive value means true, and 0, a negative or a missing value
                    // means false.
                    int visit_1 = o.optInt("visit_1");
                    int visit_2 = o.optInt("visit_2");
                    int visit_3 = o.optInt("visit_3");
                    int visit_4 = o.optInt("visit_4");
                    int visit_5 = o.optInt("visit_5");
                    int visit_6 = o.optInt("visit_6");
                    int visit_7 = o.optInt("visit_7");
                    int delivery_type = o.optInt("delivery_type");
                    int payment_type = o.optInt("payment_type");

                    Contractor contractor = new Contractor(uuid, name, user_uuid, "", is_visible, comment, debt,
                            price_type_uuid, 1, (visit_1 > 0), (visit_2 > 0), (visit_3 > 0),
                            (visit_4 > 0), (visit_5 > 0), (visit_6 > 0), (visit_7 > 0), "", delivery_type, payment_type);
                    dbConnector.update(contractor);

                    // Contact information for the contractor is cleared and rebuilt from the
                    // record, the same replace-all pattern used for ware prices.
                    dbConnector.deleteContactInformationByContractorUuid(uuid);

                    JSONArray contact_information = o.optJSONArray("contact_information");
                    // The null test sits in the loop condition, so a contractor without a
                    // contact_information array just gets zero entries.
                    for (int CIi = 0; contact_information != null && CIi < contact_information.length(); CIi++) {
                        JSONObject oCI = contact_information.getJSONObject(CIi);

                        String parent_uuid = oCI.optString("parent_uuid");
                        String view_contact_information_uuid = oCI.optString("view_contact_information_uuid");
                        String information = oCI.optString("information");
                        String city = oCI.optString("city");
                        String street = oCI.optString("street");
                        String house_number = oCI.optString("house_number");
                        String housing = oCI.optString("housing");
                        String apartment = oCI.optString("apartment");
                        String np = oCI.optString("np");
                        String region = oCI.optString("region");
                        String district = oCI.optString("district");
                        String comment2 = oCI.optString("comment");

                        dbConnector.addContactInformation(parent_uuid,
                                view_contact_information_uuid,
                                information,
                                city,
                                street,
                                house_number,
                                housing,
                                apartment,
                                np,
                                region,
                                district,
                                comment2);
                    }

                    // Contact persons are cleared for the contractor uuid and then re-added one by
                    // one with their own contact lists.
                    dbConnector.deleteContactPersonsByContractorUuid(uuid);

                    JSONArray contact_persons = o.optJSONArray("contact_persons");
                    for (int CPi = 0; contact_persons != null && CPi < contact_persons.length(); CPi++) {
                        JSONObject oCP = contact_persons.getJSONObject(CPi);

                        String parent_uuid = oCP.optString("parent_uuid");
                        String uuid2 = oCP.optString("uuid");

                        String name2 = oCP.optString("name");
                        String comment3 = oCP.optString("comment");
                        boolean is_visible2 = (oCP.optInt("is_visible") == 1);

                        dbConnector.addContactPerson(parent_uuid, uuid2, name2, comment3, is_visible2);

                        // The same delete call is given the person's uuid, so that person's
                        // previous entries are cleared before the nested contact_information list
                        // is added.
                        dbConnector.deleteContactInformationByContractorUuid(uuid2);

                        JSONArray contact_information2 = oCP.optJSONArray("contact_information");
                        for (int CIi2 = 0; contact_information2 != null && CIi2 < contact_information2.length(); CIi2++) {
                            JSONObject oCI2 = contact_information2.getJSONObject(CIi2);

                            String parent_uuid2 = oCI2.optString("parent_uuid");
                            String view_contact_information_uuid2 = oCI2.optString("view_contact_information_uuid");
                            String information2 = oCI2.optString("information");
                            String city2 = oCI2.optString("city");
                            String street2 = oCI2.optString("street");
                            String house_number2 = oCI2.optString("house_number");
                            String housing2 = oCI2.optString("housing");
                            String apartment2 = oCI2.optString("apartment");
                            String np2 = oCI2.optString("np");
                            String region2 = oCI2.optString("region");
                            String district2 = oCI2.optString("district");
                            String comment2 = oCI2.optString("comment");

                            dbConnector.addContactInformation(parent_uuid2,
                                    view_contact_information_uuid2,
                                    information2,
                                    city2,
                                    street2,
                                    house_number2,
                                    housing2,
                                    apartment2,
                                    np2,
                                    region2,
                                    district2,
                                    comment2);
                        }
                    }

                    // The contractor's date is checked only after all its persons and contacts are
                    // written.
                    if ((newTimeReceiveData.compareTo(date_change) < 0))
                        newTimeReceiveData = date_change;
                }
            }

            // ORDERS

            JSONArray orders = jsonData.optJSONArray("orders");
            if (orders != null) {
                countTotalReceiveData += orders.length();
                for (int i = 0; i < orders.length(); i++) {

                    // Each order has its own try, so one bad order only sets importFailed and
                    // logs. The other orders and the later sections still import, but the mark is
                    // held back, so the page is fetched again next time.
                    try {

                        JSONObject o = orders.getJSONObject(i);

                        String uuid = o.optString("uuid");
                        String order_number = o.optString("order_number");
                        String order_date = o.optString("order_date");
                        String delivery_date = o.optString("delivery_date");
                        String delivery_address = o.optString("delivery_address");
                        String contractor_uuid = o.optString("contractor_uuid");
                        String user_uuid = o.optString("user_uuid");
                        String price_type_uuid = o.optString("price_type_uuid");
                        String comment = o.optString("comment");
                        String date_change = o.optString("date_change");
                        int state = o.optInt("state");
                        int delivery_type = o.optInt("delivery_type");

                        // The four 0.0F amounts are fixed here rather than read from the record;
                        // the line totals come in with the items below.
                        Order order = new Order(uuid, order_number, order_date, contractor_uuid,
                                0.0F, 0.0F, 0.0F, 0.0F, state, price_type_uuid, delivery_date, user_uuid,
                                comment, delivery_address, delivery_type);

                        dbConnector.updateOrder(order);
                        // Items are removed after the order row is updated and then re-added, so
                        // the stored lines match exactly what the server sent.
                        dbConnector.deleteOrderItemsInOrder(uuid);

                        JSONArray orderItems = o.optJSONArray("order_items");
                        int count = orderItems.length();
                        for (int k = 0; k < count; k++) {
                            JSONObject orderItem = orderItems.getJSONObject(k);

                            String ware_uuid = orderItem.optString("ware_uuid");
                            String ware_name = orderItem.optString("ware_name");
                            int ware_count = orderItem.optInt("ware_count");
                            int ware_count_1c = orderItem.optInt("ware_count_1c");
                            double ware_price = orderItem.optDouble("ware_price");
                            double ware_sum = orderItem.optDouble("ware_sum");
                            double ware_sum_1c = orderItem.optDouble("ware_sum_1c");
                            // number_string is taken from the server and stored with each item
                            // line.
                            int number_string = orderItem.optInt("number_string");

                            dbConnector.addOrderItem(uuid, number_string, ware_uuid, ware_name,
                                    ware_price, ware_count, ware_count_1c, ware_sum, ware_sum_1c);
                        }

                        // Placed at the end of the try, so a failed order's date never moves the
                        // mark.
                        if ((newTimeReceiveData.compareTo(date_change) < 0))
                            newTimeReceiveData = date_change;

                    } catch (Exception e) {
                        importFailed = true;
                        FileLog.e("Error import order.");
                    }
                }
            }

            // ORDER STATES

            JSONArray orderStates = jsonData.optJSONArray("order_states");
            if (orderStates != null) {
                countTotalReceiveData += orderStates.length();
                for (int i = 0; i < orderStates.length(); i++) {
                    JSONObject o = orderStates.getJSONObject(i);

                    String order_uuid = o.optString("order_uuid");
                    String date_change = o.optString("date_change");
                    int state = o.optInt("state");

                    // Only the state of an order already stored locally is changed. An unknown
                    // uuid is skipped, but its date_change still counts toward the mark.
                    Order order = dbConnector.getOrderByUUID(order_uuid);
                    if (order != null) {
                        order.setState(state);
                        dbConnector.updateOrder(order);
                    }

                    if ((newTimeReceiveData.compareTo(date_change) < 0))
                        newTimeReceiveData = date_change;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            importFailed = true;
            return false;
        }

        // The threshold matches the step of 100 in performImport. A page with 99 records in total
        // ends paging, while 100 or more asks for the next offset.
        return (countTotalReceiveData >= 100);
    }

    /**
     * Posts the JSON as a form field named json and returns the whole response body.
     * setDoOutput(true) makes the HTTP connection send a POST. readLine drops line breaks, so a
     * multi-line body is joined into one string, which is harmless for JSON. Any network error
     * propagates to the caller.
     */
    private String httpRequest(String strJSONData) throws Exception {

        FileLog.d("send: " + strJSONData);

        URL url = new URL(strURL);
        URLConnection conn = url.openConnection();
        conn.setDoOutput(true);

        OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
        // The key and value are URL-encoded as UTF-8, so characters such as quotes, ampersands and
        // non-ASCII text survive form encoding.
        String data = URLEncoder.encode("json", "UTF-8") + "=" + URLEncoder.encode(strJSONData, "UTF-8");
        wr.write(data);
        wr.flush();

        // For an HTTP connection, getInputStream throws when the server replies with an error
        // status. That exception reaches performImport and marks the device offline.
        BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        StringBuffer sb = new StringBuffer();
        String line;
        while ((line = rd.readLine()) != null) {
            sb.append(line);
        }

        FileLog.d("response: " + sb.toString());

        wr.close();
        rd.close();

        return sb.toString();
    }

    /**
     * Sends three kinds of local records, each record in its own request. Contractors and orders
     * have a try per record, so one failure skips only that record. GPS rows share a single try,
     * so an exception there stops the remaining rows.
     */
    private void performExport() {

	    // CONTRACTOR

        List<Contractor> contractors = dbConnector.getContractors(" AND contractors.is_exported = 0 ");
        for (Contractor row : contractors) {

            try {

                JSONObject o = new JSONObject();

                o.put("uuid", row.getUuid());
                o.put("name", row.getName());
                o.put("comment", row.getComment());
                o.put("is_visible", row.isVisible());
                o.put("user_uuid", row.getUserUuid());
                o.put("price_type_uuid", row.getPriceTypeUuid());
                o.put("visit_1", row.isVisit1());
                o.put("visit_2", row.isVisit2());
                o.put("visit_3", row.isVisit3());
                o.put("visit_4", row.isVisit4());
                o.put("visit_5", row.isVisit5());
                o.put("visit_6", row.isVisit6());
                o.put("visit_7", row.isVisit7());

                JSONArray contact_information = new JSONArray();
                // Called with 1 for the contractor's own entries; the persons below use 0.
                List<ContactInformation> cia = dbConnector.getContactInformationListByParentUuid(row.getUuid(), 1);

                for (ContactInformation contactInformation : cia) {

                    // Entries with null or empty information are not sent. The comment field is
                    // never included in exported entries, although import reads it.
                    if (contactInformation.getInformation() == null) continue;

                    if (contactInformation.getInformation().equals("")) continue;

                    JSONObject ci = new JSONObject();

                    ci.put("parent_uuid", contactInformation.getParentUuid());
                    ci.put("view_contact_information_uuid", contactInformation.getViewContactInformationUuid());
                    ci.put("information", contactInformation.getInformation());
                    ci.put("city", contactInformation.getCity());
                    ci.put("street", contactInformation.getStreet());
                    ci.put("house_number", contactInformation.getHouseNumber());
                    ci.put("housing", contactInformation.getHousing());
                    ci.put("apartment", contactInformation.getApartment());
                    ci.put("np", contactInformation.getNp());
                    ci.put("region", contactInformation.getRegion());
                    ci.put("district", contactInformation.getDistrict());
                    contact_information.put(ci);
                }

                o.put("contact_information", contact_information);

                JSONArray contact_persons = new JSONArray();
                List<ContactPerson> cp = dbConnector.getContactPersonsByParentUuid(row.getUuid());

                for (ContactPerson contactPerson : cp) {

                    JSONObject personJSON = new JSONObject();
                    personJSON.put("uuid", contactPerson.getUuid());
                    personJSON.put("parent_uuid", contactPerson.getParentUuid());
                    personJSON.put("name", contactPerson.getName());
                    personJSON.put("comment", contactPerson.getComment());

                    JSONArray personContactInformation = new JSONArray();
                    List<ContactInformation> cia2 = dbConnector.getContactInformationListByParentUuid(contactPerson.getUuid(), 0);

                    for (ContactInformation contactInformation : cia2) {

                        if (contactInformation.getInformation() == null) continue;

                        if (contactInformation.getInformation().equals("")) continue;

                        JSONObject ci = new JSONObject();

                        ci.put("parent_uuid", contactInformation.getParentUuid());
                        ci.put("view_contact_information_uuid", contactInformation.getViewContactInformationUuid());
                        ci.put("information", contactInformation.getInformation());
                        ci.put("city", contactInformation.getCity());
                        ci.put("street", contactInformation.getStreet());
                        ci.put("house_number", contactInformation.getHouseNumber());
                        ci.put("housing", contactInformation.getHousing());
                        ci.put("apartment", contactInformation.getApartment());
                        ci.put("np", contactInformation.getNp());
                        ci.put("region", contactInformation.getRegion());
                        ci.put("district", contactInformation.getDistrict());
                        personContactInformation.put(ci);
                    }

                    personJSON.put("contact_information", personContactInformation);
                    contact_persons.put(personJSON);
                }

                o.put("contact_persons", contact_persons);

                // Only an OK reply marks the contractor exported. Otherwise is_exported stays 0
                // and the contractor matches the filter again on the next exchange.
                boolean result = sendJSONObject("contractor", o);

                if (result) {
                    row.setExported(1);
                    dbConnector.update(row);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // ORDERS

        List<Order> orders = dbConnector.getOrdersForSend();
        for (Order row : orders) {

            // Only uuid, count, price and sum are sent for each line; ware names and the other
            // item fields stay local.
            JSONArray items = new JSONArray();
            JSONObject finalOrder;

            try {

                List<OrderItem> orderItems = dbConnector.getOrderItemsByOrderUUID(row.getUuid());
                for (OrderItem orderItem : orderItems) {
                    JSONObject orderItemJSON = new JSONObject();

                    orderItemJSON.put("ware_uuid", orderItem.getWareUuid());
                    orderItemJSON.put("ware_count", orderItem.getWareCount());
                    orderItemJSON.put("ware_price", orderItem.getWarePrice());
                    orderItemJSON.put("ware_sum", orderItem.getWareSum());

                    items.put(orderItemJSON);
                }

                finalOrder = new JSONObject();
                finalOrder.put("uuid", row.getUuid());
                finalOrder.put("order_number", row.getOrderNumber());
                // Nulls are replaced with "" because org.json put drops a key whose value is null,
                // so these keys are always present. delivery_address has no such guard.
                finalOrder.put("delivery_date", ((row.getDeliveryDate() == null) ? "" : row.getDeliveryDate()));
                finalOrder.put("delivery_address", row.getDeliveryAddress());
                finalOrder.put("contractor_uuid", ((row.getContractorUuid() == null) ? "" : row.getContractorUuid()));
                finalOrder.put("user_uuid", ((row.getUserUuid() == null) ? "" : row.getUserUuid()));
                finalOrder.put("price_type_uuid", ((row.getPriceTypeUuid() == null) ? "" : row.getPriceTypeUuid()));
                finalOrder.put("comment", ((row.getComment() == null) ? "" : row.getComment()));
                finalOrder.put("delivery_type", row.getDeliveryType());
                finalOrder.put("items", items);

                boolean result = sendJSONObject("order", finalOrder);

                if (result) {
                    // The order's state changes only after an OK reply; on any failure it is left
                    // as it was.
                    row.setState(Order.STATE_SENDED);
                    dbConnector.updateOrder(row);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }


        // GPS_LOCATION

        try {

            // sendJSONObject handles its own network errors, so an exception here comes from the
            // database calls or from building the JSON.
            List<GPSLocation> gpsLocations = dbConnector.getGPSLocationForSend();
            for (GPSLocation row : gpsLocations) {

                JSONObject o = new JSONObject();

                o.put("uuid", row.getUuid());
                o.put("date_time_location", row.getTimeLocation());
                o.put("last_date_time_location", row.getLastDateTimeLocation());
                o.put("latitude", row.getLatitude());
                o.put("longitude", row.getLongitude());
                o.put("user_uuid", row.getUserUuid());

                boolean result = sendJSONObject("gps_location", o);

                if (result) {
                    // Only the row with this uuid is flagged, and only after an OK reply.
                    dbConnector.setGPSLocationIsExported(row.getUuid());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

	/**
	 * Builds a from_android envelope with the payload placed under the key named by type,
	 * alongside user_uuid, version and fixed flags, and posts it. It returns true only when the
	 * reply parses as JSON with status equal to OK. Network and parse failures are logged and
	 * return false, while a JSONException from building the envelope is thrown to the caller.
	 */
	private boolean sendJSONObject(String type, JSONObject value) throws JSONException {

        ConfigSettings conf = dbConnector.getConfigSettings();

        JSONObject tradeAgentData = new JSONObject();
        if (isTest()) {
            tradeAgentData.put("is_test", "1");
        } else {
            tradeAgentData.put("is_test", "0");
        }
        tradeAgentData.put("type", "from_android");
        tradeAgentData.put(type, value);
        tradeAgentData.put("user_uuid", conf.getUserUuid());
        tradeAgentData.put("version_name", versionName);
        // Always sent as the string "false".
        tradeAgentData.put("gps_is_active", "false");

        JSONObject json = new JSONObject();
        json.put("trade_agent_data", tradeAgentData);
        String strJSONData = json.toString();

        if (strJSONData == "")
            return false;

        FileLog.d("send: " + strJSONData);

        try {

            // Send data
            URL url = new URL(strURL);
            URLConnection conn = url.openConnection();
            conn.setDoOutput(true);

            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            String data = URLEncoder.encode("json", "UTF-8") + "=" + URLEncoder.encode(strJSONData, "UTF-8");
            wr.write(data);
            wr.flush();

            // Get the response
            BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuffer sb = new StringBuffer();
            String line;

            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }

            FileLog.d("response: " + sb.toString());

            wr.close();
            rd.close();

            JSONObject jsonObject;
            try {
                // A reply that is not valid JSON counts as a failed send.
                jsonObject = new JSONObject(sb.toString());
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            // optString returns "" when status is missing, so only an exact, case-sensitive OK is
            // accepted.
            String status = jsonObject.optString("status");
            if (status.equals("OK")) return true;

        } catch (Exception e) {
            FileLog.e(e.getMessage());
            return false;
        }

        return false;
    }

	/**
	 * Looks up the app's versionName once per instance. If the package lookup fails, the field
	 * stays null and the next call tries again.
	 */
	public void init() {

		try {

			if (versionName == null)
				versionName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Constant false, so every request goes out with is_test set to "0".
	 */
	private boolean isTest() {
		return false;
	}

}
