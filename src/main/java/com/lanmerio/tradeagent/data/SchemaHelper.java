/*
 * Keeps the app's local SQLite database: it creates or migrates twelve tables for settings, the
 * ware catalogue with prices, orders and their lines, contractors with contact data, users and GPS
 * points, then offers read and write methods over them. Catalogue and contractor writes mostly
 * look a row up by key and then update or insert it, because unique indexes make a second insert
 * with the same key fail. Order entry runs through initNewOrder, setWareCountOrderItem and
 * getList, where each order line keeps a per-order line number that is closed up when a line is
 * removed. All methods share the db field: many reassign it from getWritableDatabase, while others
 * use whatever handle an earlier call left there. getConfigSettings inserts a default settings row
 * on first use, and several methods call it to learn the current user.
 */
package com.lanmerio.tradeagent.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.location.Location;
import android.util.Log;

import com.lanmerio.tradeagent.utils.FileLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * One instance opens the database as soon as it is built and then serves as the data-access
 * object. Every method runs synchronously on the caller's thread, and none of them opens a
 * transaction of its own, so a multi-step change, such as deleting a line and renumbering the
 * rest, is written statement by statement.
 */
public class SchemaHelper extends SQLiteOpenHelper {
    /**
     * Schema version compared with the file when it is opened. onUpgrade has a case for every old
     * value from 1 to 16 and throws for any other, so a higher version also needs a case for 17
     * placed above the return.
     */
    private static final int DATABASE_VERSION = 17;
    /**
     * File name under the app's database directory; a different name would open a new, empty file
     * through onCreate instead of migrating the existing one.
     */
    private static final String DATABASE_NAME = "trade_agent_demo_data.db";
    /**
     * The table-name constants cover only some tables and only some queries use them; many methods
     * spell the same names as string literals, so renaming a table means changing both.
     */
    private static final String TABLE_CONFIG = "config_settings";
    private static final String TABLE_ORDERS = "orders";
    private static final String TABLE_ORDER_ITEMS = "order_items";
    private static final String TABLE_WARE_PRICES = "ware_prices";
    private static final String TABLE_VIEW_CONTACT_INFORMATION = "view_contact_information";
    private static final String TABLE_USER = "user";
    private static final String TABLE_CONTACT_PERSONS = "contact_persons";
    private static final String TABLE_GPS_LOCATION = "gps_location";

    /**
     * Shared connection. The constructor stores the readable database; most public methods
     * overwrite it with getWritableDatabase(), while getPrice, getCountOrders,
     * getNextOrderItemsNumber, the delete methods, addOrderItem, setConfigSettings, the grouped
     * order-item queries and the GPS reads use the field as they find it. SQLiteOpenHelper
     * normally hands back the same open connection from both calls, so the reassignments swap in
     * the same object.
     */
    private SQLiteDatabase db;

    /**
     * Calling getReadableDatabase here opens the file at once, so onCreate or onUpgrade run inside
     * the constructor, and a migration failure surfaces as an exception from creating this helper.
     */
    public SchemaHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        this.db = this.getReadableDatabase();
    }

    /**
     * Builds the full current schema in one pass for a fresh install. It must stay in step with
     * onUpgrade: an upgraded file ends up with these columns only because each migration step adds
     * exactly what was added here. Columns declared BOOLEAN receive 0 or 1 from ContentValues,
     * which is why reads compare getInt results with 1 or test them for above 0.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE config_settings (last_time_exchange TEXT,user_name TEXT,last_time_sync TEXT,is_online BOOLEAN,is_allow_print_ticket BOOLEAN,default_price_type_uuid TEXT,default_contractor_uuid TEXT,user_uuid TEXT)");
        // is_view and is_group_opened are tree-display flags set by setViewWaresByParent and read
        // by getAllWares; rest and free are stock figures, and free caps ware_count_1c in
        // setWareCountOrderItem.
        db.execSQL("CREATE TABLE wares (uuid TEXT,parent_uuid TEXT,ware_name TEXT,short_ware_name TEXT,article TEXT,unit TEXT,level INTEGER,is_group BOOLEAN,is_visible BOOLEAN,is_view BOOLEAN,position_number INTEGER,is_group_opened BOOLEAN,full_ware_name TEXT,rest REAL,free REAL,color_number TEXT,barcode TEXT,date_change LONG)");
        // initNewOrder writes order_date as "yyyy-MM-dd HH:mm:ss" text, which the date filters and
        // the sales report compare as strings; state and is_new decide what getNewOrder,
        // getOrdersForSend and the report pick up.
        db.execSQL("CREATE TABLE orders (uuid TEXT,order_date TEXT,order_number TEXT,contractor_uuid TEXT,user_uuid TEXT,delivery_date TEXT,order_date_milliseconds INTEGER,price_type_uuid TEXT,comment TEXT,delivery_address TEXT,is_new BOOLEAN,delivery_type INTEGER,state INTEGER)");
        // ware_count and ware_sum hold what the agent entered; ware_count_1c and ware_sum_1c hold
        // the same line limited to the free stock at entry time. number_string is the line number
        // inside one order.
        db.execSQL("CREATE TABLE order_items (order_uuid TEXT,number_string INTEGER,ware_uuid TEXT,ware_count INTEGER,ware_name TEXT,ware_price REAL,ware_count_1c INTEGER,ware_sum_1c REAL,ware_sum REAL)");
        db.execSQL("CREATE TABLE price_types (uuid TEXT,name TEXT,is_visible BOOLEAN,date_change LONG)");
        db.execSQL("CREATE TABLE ware_prices (parent_uuid TEXT,price_type_uuid TEXT,price REAL)");
        // is_contractor splits the kinds between contractor entries and others, and
        // getContactInformationListByParentUuid filters on it; type is matched against a fixed
        // text in getAddressByContractor.
        db.execSQL("CREATE TABLE view_contact_information (uuid TEXT,name TEXT,is_contractor BOOLEAN,type TEXT)");
        db.execSQL("CREATE TABLE user (uuid TEXT,user_name TEXT)");
        // visit_1 to visit_7 are per-contractor visit flags filtered by getContractorsBySubString;
        // debt, price_type_uuid, delivery_type and payment_type are copied into Contractor objects
        // by getContractorObject.
        db.execSQL("CREATE TABLE contractors (uuid TEXT,name TEXT,user_uuid TEXT,is_visible BOOLEAN,comment TEXT,price_type_uuid TEXT,is_exported INTEGER,visit_1 BOOLEAN,visit_2 BOOLEAN,visit_3 BOOLEAN,visit_4 BOOLEAN,visit_5 BOOLEAN,visit_6 BOOLEAN,visit_7 BOOLEAN,delivery_type INTEGER,payment_type INTEGER,debt REAL)");
        // information holds the whole entry text; the split address columns are stored beside it,
        // and getAddressByContractor requires city to be filled.
        db.execSQL("CREATE TABLE contact_informations (parent_uuid TEXT,view_contact_information_uuid TEXT,information TEXT, city TEXT, street TEXT, house_number TEXT, housing TEXT, apartment TEXT, np TEXT, district TEXT, region TEXT, comment TEXT )");
        db.execSQL("CREATE TABLE contact_persons (parent_uuid TEXT,uuid TEXT,name TEXT,is_visible BOOLEAN,comment TEXT)");
        // is_exported defaults to 0, so a point stored by insertLocation stays pending for
        // getGPSLocationForSend until setGPSLocationIsExported marks it.
        db.execSQL("CREATE TABLE gps_location (uuid TEXT,latitude REAL,longitude REAL,date_time_location TEXT,last_date_time_location TEXT,is_exported BOOLEAN NOT NULL default 0,user_uuid TEXT,created_at LONG)");

        // Unique keys for the tables. SQLiteDatabase.insert returns -1 instead of throwing when a
        // key already exists, which is why the update methods look a row up first and then choose
        // update or insert; SQLiteDatabase.update throws on such a clash instead. order_items is
        // keyed by (order_uuid, number_string), not by ware.
        db.execSQL("CREATE UNIQUE INDEX idx_contractors_uuid ON contractors (uuid);");
        db.execSQL("CREATE UNIQUE INDEX idx_orders_uuid ON orders (uuid);");
        db.execSQL("CREATE UNIQUE INDEX idx_contact_informations_parent_uuid_view_contact_information_uuid ON contact_informations (parent_uuid,view_contact_information_uuid);");
        db.execSQL("CREATE UNIQUE INDEX idx_contact_persons_parent_uuid_uuid ON contact_persons (parent_uuid,uuid);");
        db.execSQL("CREATE UNIQUE INDEX idx_order_items_order_uuid_number_string ON order_items (order_uuid,number_string);");
        db.execSQL("CREATE UNIQUE INDEX idx_price_types_uuid ON price_types (uuid);");
        db.execSQL("CREATE UNIQUE INDEX idx_user_uuid ON user (uuid);");
        db.execSQL("CREATE UNIQUE INDEX idx_view_contact_information_uuid ON view_contact_information (uuid);");
        db.execSQL("CREATE UNIQUE INDEX idx_wares_uuid ON wares (uuid);");
        db.execSQL("CREATE UNIQUE INDEX idx_ware_prices_parent_uuid_price_type_uuid ON ware_prices (parent_uuid,price_type_uuid);");
        db.execSQL("CREATE UNIQUE INDEX idx_gps_location_uuid ON gps_location (uuid);");
    }

    /**
     * Migrates an older file step by step to the current schema instead of recreating it, so
     * stored orders and catalogue data are kept. SQLiteOpenHelper calls it inside a transaction,
     * so an uncaught exception rolls every step back.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("etta", "Upgrading database from version " + oldVersion + " to " + newVersion + ",  which will destroy all old data");

        // Cases fall through so that every later migration step is applied too
        switch (oldVersion) {
            // Worked example: an old version of 12 enters at case 12 and adds region and district,
            // then comment (13), the gps_location table (14), last_date_time_location (15) and
            // payment_type (16), and returns. Cases 2 and 10 hold no statements and drop straight
            // into the next case.
            case 1:
                db.execSQL("alter table wares add column short_ware_name TEXT;");
            case 2:
            case 3:
                db.execSQL("alter table orders add column is_new BOOLEAN;");
            case 4:
                db.execSQL("alter table contractors add column is_exported INTEGER;");
            case 5:
                db.execSQL("alter table wares add column color_number TEXT;");
                db.execSQL("alter table wares add column barcode TEXT;");
            case 6:
                db.execSQL("alter table config_settings add column is_allow_print_ticket BOOLEAN;");
            case 7:
                db.execSQL("alter table config_settings add column default_contractor_uuid TEXT;");
            case 8:
                // Each unique index is created in its own try block, so one failure, for example a
                // table that already holds duplicate keys, is only logged and the remaining
                // indexes are still created. A table whose index could not be built keeps
                // accepting duplicates, and the lookups by key may then find several rows.
                try {
                    FileLog.d("create index user");
                    db.execSQL("CREATE UNIQUE INDEX idx_contractors_uuid ON contractors (uuid);");
                } catch (Exception err) {
                    FileLog.e("error create index contractors");
                }
                try {
                    FileLog.d("create index orders");
                    db.execSQL("CREATE UNIQUE INDEX idx_orders_uuid ON orders (uuid);");
                } catch (Exception err) {
                    FileLog.e("error create index orders");
                }
                try {
                    FileLog.d("create index contact_informations");
                    db.execSQL("CREATE UNIQUE INDEX idx_contact_informations_parent_uuid_view_contact_information_uuid ON contact_informations (parent_uuid,view_contact_information_uuid);");
                } catch (Exception err) {
                    FileLog.e("error create index contact_informations");
                }
                try {
                    FileLog.d("create index contact_persons");
                    db.execSQL("CREATE UNIQUE INDEX idx_contact_persons_parent_uuid_uuid ON contact_persons (parent_uuid,uuid);");
                } catch (Exception err) {
                    FileLog.e("error create index contact_persons");
                }
                try {
                    FileLog.d("create index order_items");
                    db.execSQL("CREATE UNIQUE INDEX idx_order_items_order_uuid_number_string ON order_items (order_uuid,number_string);");
                } catch (Exception err) {
                    FileLog.e("error create index order_items");
                }
                try {
                    FileLog.d("create index price_types");
                    db.execSQL("CREATE UNIQUE INDEX idx_price_types_uuid ON price_types (uuid);");
                } catch (Exception err) {
                    FileLog.e("error create index price_types");
                }
                try {
                    FileLog.d("create index user");
                    db.execSQL("CREATE UNIQUE INDEX idx_user_uuid ON user (uuid);");
                } catch (Exception err) {
                    FileLog.e("error create index user");
                }
                try {
                    FileLog.d("create index view_contact_information");
                    db.execSQL("CREATE UNIQUE INDEX idx_view_contact_information_uuid ON view_contact_information (uuid);");
                } catch (Exception err) {
                    FileLog.e("error create index view_contact_information");
                }
                try {
                    FileLog.d("create index wares");
                    db.execSQL("CREATE UNIQUE INDEX idx_wares_uuid ON wares (uuid);");
                } catch (Exception err) {
                    FileLog.e("error create index wares");
                }
                try {
                    FileLog.d("create index ware_prices");
                    db.execSQL("CREATE UNIQUE INDEX idx_ware_prices_parent_uuid_price_type_uuid ON ware_prices (parent_uuid,price_type_uuid);");
                } catch (Exception err) {
                    FileLog.e("error create index ware_prices");
                }

            // On upgraded rows the seven visit flags start as NULL; readers treat that as false,
            // because getInt returns 0 for NULL.
            case 9:
                db.execSQL("alter table contractors add column visit_1 BOOLEAN;");
                db.execSQL("alter table contractors add column visit_2 BOOLEAN;");
                db.execSQL("alter table contractors add column visit_3 BOOLEAN;");
                db.execSQL("alter table contractors add column visit_4 BOOLEAN;");
                db.execSQL("alter table contractors add column visit_5 BOOLEAN;");
                db.execSQL("alter table contractors add column visit_6 BOOLEAN;");
                db.execSQL("alter table contractors add column visit_7 BOOLEAN;");
            case 10:
            case 11:
                db.execSQL("alter table contractors add column delivery_type INTEGER;");
                db.execSQL("alter table orders add column delivery_type INTEGER;");
                db.execSQL("alter table contact_informations add column city TEXT;");
                db.execSQL("alter table contact_informations add column street TEXT;");
                db.execSQL("alter table contact_informations add column house_number TEXT;");
                db.execSQL("alter table contact_informations add column housing TEXT;");
                db.execSQL("alter table contact_informations add column apartment TEXT;");
                db.execSQL("alter table contact_informations add column np TEXT;");
            case 12:
                db.execSQL("alter table contact_informations add column region TEXT;");
                db.execSQL("alter table contact_informations add column district TEXT;");
            case 13:
                db.execSQL("alter table contact_informations add column comment TEXT;");
            case 14:
                // The table is created here without last_date_time_location, and case 15 adds that
                // column right after, so both install paths end with the layout of onCreate.
                db.execSQL("CREATE TABLE gps_location (uuid TEXT,latitude REAL,longitude REAL,date_time_location TEXT,is_exported BOOLEAN NOT NULL default 0,user_uuid TEXT,created_at LONG)");
                db.execSQL("CREATE UNIQUE INDEX idx_gps_location_uuid ON gps_location (uuid);");
            case 15:
                db.execSQL("alter table gps_location add column last_date_time_location TEXT;");
            case 16:
                db.execSQL("alter table contractors add column payment_type INTEGER;");
                // Returning keeps control out of default. default is reached only when oldVersion
                // is outside 1 to 16, and its exception aborts the open and leaves the file at its
                // old version.
                return;
            default:
                throw new IllegalStateException(
                        "onUpgrade() with unknown oldVersion " + oldVersion);
        }

    }

    /**
     * Reads the settings as a single row: the loop keeps the last row the unordered query returns.
     * When the table is empty it builds defaults (a fresh random user uuid, fixed early dates, a
     * fixed name and price type, printing off, an empty default contractor), stores them and
     * returns them. The first call on a fresh install therefore creates the row that
     * setConfigSettings and every later call rely on. It returns null only if the query yields no
     * cursor.
     */
    public ConfigSettings getConfigSettings() {
        this.db = getWritableDatabase();
        // An empty selection and an empty order string mean no WHERE and no ORDER BY, so every row
        // of config_settings is read.
        Cursor cursor = db.query(TABLE_CONFIG, new String[]{"user_uuid", "user_name", "last_time_exchange", "last_time_sync", "default_price_type_uuid", "default_contractor_uuid", "is_online", "is_allow_print_ticket"}, "", new String[]{}, null, null, "");
        if (cursor != null) {
            cursor.moveToFirst();
            ConfigSettings configSettings = null;
            while (!cursor.isAfterLast()) {
                configSettings = new ConfigSettings(
                        cursor.getString(cursor.getColumnIndex("user_uuid")),
                        cursor.getString(cursor.getColumnIndex("user_name")),
                        cursor.getString(cursor.getColumnIndex("last_time_exchange")),
                        cursor.getString(cursor.getColumnIndex("last_time_sync")),
                        cursor.getInt(cursor.getColumnIndex("is_online")) == 1,
                        cursor.getString(cursor.getColumnIndex("default_price_type_uuid")),
                        cursor.getInt(cursor.getColumnIndex("is_allow_print_ticket")) == 1,
                        cursor.getString(cursor.getColumnIndex("default_contractor_uuid"))
                );
                cursor.moveToNext();
            }
            // Fresh database: the loop body never ran and configSettings is still null here. The
            // inserted row carries the same values as the returned object, so later calls read
            // this user uuid back instead of drawing a new one.
            if (configSettings == null) {
                configSettings = new ConfigSettings(UUID.randomUUID().toString(), "Торговый агент", "1980-01-01", "1980-01-01", false, "dd6bfa77-d7e9-11d9-bfbc-00112f3000a2", false, "");
                ContentValues values = new ContentValues();
                values.put("user_uuid", configSettings.getUserUuid());
                values.put("user_name", configSettings.getUserName());
                values.put("last_time_exchange", configSettings.getLastTimeExchange());
                values.put("last_time_sync", configSettings.getLastTimeSync());
                values.put("is_online", configSettings.isOnline());
                values.put("is_allow_print_ticket", configSettings.isAllowPrintTicket());
                values.put("default_contractor_uuid", configSettings.getDefaultContractorUuid());
                values.put("default_price_type_uuid", configSettings.getDefaultPriceTypeUuid());
                db.insert(TABLE_CONFIG, "", values);
            }
            cursor.close();
            return configSettings;
        }
        return null;
    }

    /**
     * Writes every settings field over all rows of config_settings, since the empty WHERE matches
     * every row. If getConfigSettings has never run on this database there is no row and nothing
     * is stored, so that call must come first. It runs on the db field as it stands.
     */
    public void setConfigSettings(ConfigSettings config) {
        ContentValues values = new ContentValues();
        values.put("user_uuid", config.getUserUuid());
        values.put("user_name", config.getUserName());
        values.put("last_time_exchange", config.getLastTimeExchange());
        values.put("last_time_sync", config.getLastTimeSync());
        values.put("is_online", config.isOnline());
        values.put("is_allow_print_ticket", config.isAllowPrintTicket());
        values.put("default_contractor_uuid", config.getDefaultContractorUuid());
        values.put("default_price_type_uuid", config.getDefaultPriceTypeUuid());

        db.update(TABLE_CONFIG, values, "", new String[]{});
    }

    /**
     * Inserts or refreshes one catalogue row: a lookup by uuid decides between update and addWare.
     * The uuid is bound as a LIKE pattern, which in SQLite ignores ASCII case and treats % and _
     * as wildcards. The update rewrites the catalogue columns but not is_view or is_group_opened,
     * so a refresh keeps the current tree expansion.
     */
    public boolean updateWare(String id, String name, String short_name, String parentId, String article, String unit, double price, double sum, double quantity, int level, boolean is_group, boolean visible, String date_sync, int position_number, String full_name, double rest, double free, String color_number, String barcode) {
        this.db = getWritableDatabase();
        String[] cols = {"uuid"};
        // Only whether a row exists matters; its columns are not read.
        Cursor cursor = this.db.query("wares", cols, "uuid like ?", new String[]{id}, null, null, null, null);
        if (cursor != null
                ) {
            if (cursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                values.put("uuid", id);
                values.put("ware_name", name);
                values.put("short_ware_name", short_name);
                values.put("parent_uuid", parentId);
                values.put("article", article);
                values.put("unit", unit);
                values.put("level", level);
                values.put("is_group", is_group);
                values.put("is_visible", visible);
                values.put("date_change", date_sync);
                values.put("position_number", position_number);
                values.put("full_ware_name", full_name);
                values.put("rest", rest);
                values.put("free", free);
                values.put("color_number", color_number);
                values.put("barcode", barcode);

                Log.d("etst", "Update ware: " + name + ", visible=" + visible);
                this.db.update("wares", values, "uuid like ?", new String[]{id});
            } else {
                addWare(id, name, short_name, parentId, article, unit, price, sum, quantity, level, is_group, visible, date_sync, position_number, full_name, rest, free, color_number, barcode);
                Log.d("etst", "Insert ware: " + name + ", visible=" + visible);
            }
            cursor.close();
        }
        return false;
    }

    /**
     * Refreshes only the stock figures of a ware that already exists; an unknown uuid is skipped
     * and never inserted, so the ware must first arrive through updateWare.
     */
    public boolean updateWareRest(String id, double rest, double free) {
        this.db = getWritableDatabase();
        String[] cols = {"uuid"};
        Cursor cursor = this.db.query("wares", cols, "uuid like ?", new String[]{id}, null, null, null, null);
        if (cursor != null
                ) {
            if (cursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                values.put("uuid", id);
                values.put("rest", rest);
                values.put("free", free);

                Log.d("etst", "Update ware rest: " + id);
                this.db.update("wares", values, "uuid like ?", new String[]{id});
            }
            cursor.close();
        }
        return false;
    }

    /**
     * Plain insert of a catalogue row. is_view and is_group_opened are left NULL, so a new ware
     * appears in getAllWares' default view only at level 1 until setViewWaresByParent opens its
     * parent. Returns the new row id, or -1 when the unique uuid index already holds the id.
     */
    public long addWare(String id, String name, String shortName, String parentId, String article, String unit, double price, double sum, double quantity, int level, boolean is_group, boolean is_visible, String date_change, int position_number, String full_ware_name, double rest, double free, String color_number, String barcode) {
        ContentValues values = new ContentValues();
        values.put("uuid", id);
        values.put("ware_name", name);
        values.put("short_ware_name", shortName);
        values.put("parent_uuid", parentId);
        values.put("article", article);
        values.put("unit", unit);
        values.put("level", level);
        values.put("is_group", is_group);
        values.put("is_visible", is_visible);
        values.put("date_change", date_change);
        values.put("position_number", position_number);
        values.put("full_ware_name", full_ware_name);
        values.put("rest", rest);
        values.put("free", free);
        values.put("color_number", color_number);
        values.put("barcode", barcode);

        this.db = getWritableDatabase();
        return this.db.insert("wares", "uuid", values);
    }

    /**
     * Plain insert into price_types; with the unique uuid index a repeated id yields -1, so
     * refreshes go through updatePriceType.
     */
    public long addPriceType(String id, String name, boolean is_visible, String date_change) {
        ContentValues values = new ContentValues();
        values.put("uuid", id);
        values.put("name", name);
        values.put("is_visible", is_visible);
        values.put("date_change", date_change);

        this.db = getWritableDatabase();
        return this.db.insert("price_types", "uuid", values);
    }

    /**
     * Same lookup-then-update-or-insert pattern as updateWare, keyed by the price type uuid bound
     * as a LIKE pattern.
     */
    public void updatePriceType(String id, String name, boolean is_visible, String date_change) {
        this.db = getWritableDatabase();
        String[] cols = {"uuid"};
        Cursor cursor = this.db.query("price_types", cols, "uuid like ?", new String[]{id}, null, null, null, null);
        if (cursor != null
                ) {
            if (cursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                values.put("uuid", id);
                values.put("name", name);
                values.put("is_visible", is_visible);
                values.put("date_change", date_change);

                Log.d("etst", "Update price type: " + name + ", visible=" + is_visible);
                this.db.update("price_types", values, "uuid like ?", new String[]{id});
            } else {
                addPriceType(id, name, is_visible, date_change);
                Log.d("etst", "Insert price type: " + name + ", visible=" + is_visible);
            }
            cursor.close();
        }
    }

    /**
     * Returns the quantity of the ware on the order's line, or 0 when there is no line. Lines are
     * keyed by number rather than by ware, so if one ware sits on several lines the loop keeps the
     * count of the last row returned.
     */
    public int getWareCountInOrder(String order_uuid, String ware_uuid) {
        int count = 0;

        this.db = getWritableDatabase();
        String[] cols = {"order_uuid", "ware_count"};
        Cursor cursor = this.db.query(TABLE_ORDER_ITEMS, cols, "order_uuid like ? AND ware_uuid like ?", new String[]{order_uuid, ware_uuid}, null, null, null);
        if (cursor != null) {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                count = cursor.getInt(cursor.getColumnIndex("ware_count"));
            }
            cursor.close();
        }

        return count;
    }

    /**
     * Reuses the full order query of getList, so the returned Order already carries its price
     * type, contractor and summed totals. A null uuid becomes the text "null" in the pattern.
     */
    public Order getOrderByUUID(String uuid) {
        List<Order> list = getList("WHERE orders.uuid like ? ", new String[]{String.valueOf(uuid)});
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Returns a draft that initNewOrder created and saveNewOrder has not yet cleared. When several
     * match, getList's ordering by state and then order_date descending puts the newest first.
     */
    public Order getNewOrder() {
        List<Order> list = getList("WHERE orders.is_new = 1 AND orders.state = 0 ");
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Maps one row of a joined query to a Contractor. Every caller's SQL must select the aliases
     * read here (contractor_uuid, contractor_name, the visit columns, last_order_date,
     * delivery_type, payment_type and the rest); getColumnIndex gives -1 for a missing alias and
     * the read then fails. Visit flags count as set when above 0, so NULL reads as false.
     */
    private Contractor getContractorObject(Cursor cursor) {
        Contractor contractor = new Contractor(
                cursor.getString(cursor.getColumnIndex("contractor_uuid")),
                cursor.getString(cursor.getColumnIndex("contractor_name")),
                cursor.getString(cursor.getColumnIndex("contractor_user_uuid")),
                cursor.getString(cursor.getColumnIndex("contractor_user_name")),
                cursor.getInt(cursor.getColumnIndex("contractor_is_visible")),
                cursor.getString(cursor.getColumnIndex("contractor_comment")),
                cursor.getFloat(cursor.getColumnIndex("contractor_debt")),
                cursor.getString(cursor.getColumnIndex("contractor_price_type_uuid")),
                cursor.getInt(cursor.getColumnIndex("contractor_exported")),
                cursor.getInt(cursor.getColumnIndex("visit_1")) > 0,
                cursor.getInt(cursor.getColumnIndex("visit_2")) > 0,
                cursor.getInt(cursor.getColumnIndex("visit_3")) > 0,
                cursor.getInt(cursor.getColumnIndex("visit_4")) > 0,
                cursor.getInt(cursor.getColumnIndex("visit_5")) > 0,
                cursor.getInt(cursor.getColumnIndex("visit_6")) > 0,
                cursor.getInt(cursor.getColumnIndex("visit_7")) > 0,
                cursor.getString(cursor.getColumnIndex("last_order_date")),
                cursor.getInt(cursor.getColumnIndex("delivery_type")),
                cursor.getInt(cursor.getColumnIndex("payment_type"))
        );
        return contractor;
    }

    /**
     * Loads one ware by uuid with price and line sum passed as 0; callers that need a price use
     * getAllWares or getPrice. When the LIKE pattern matches several rows the last one read wins,
     * and no match returns null. is_group is compared with the text "1", which is how getString
     * renders a stored integer 1.
     */
    public Ware getWareByUUID(String uuid) {
        Ware ware = null;
        this.db = getWritableDatabase();
        String[] cols = {"uuid", "parent_uuid", "ware_name", "short_ware_name", "article", "unit", "level", "is_group", "is_visible", "is_view", "position_number", "full_ware_name", "is_group_opened", "rest", "free", "color_number", "barcode"};
        Cursor cursor = this.db.query("wares", cols, "uuid like ? ", new String[]{uuid}, null, null, null);
        if (cursor != null) {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                boolean is_grp = cursor.getString(cursor.getColumnIndex("is_group")).equals("1");
                ware = new Ware(cursor
                        .getString(cursor.getColumnIndex("uuid")), cursor
                        .getString(cursor.getColumnIndex("ware_name")), cursor
                        .getString(cursor.getColumnIndex("short_ware_name")), cursor
                        .getString(cursor.getColumnIndex("article")), is_grp, cursor
                        .getString(cursor.getColumnIndex("unit")), cursor
                        .getInt(cursor.getColumnIndex("level")), cursor
                        .getInt(cursor.getColumnIndex("is_view")), cursor
                        .getInt(cursor.getColumnIndex("position_number")), cursor
                        .getInt(cursor.getColumnIndex("is_group_opened")), cursor
                        .getString(cursor.getColumnIndex("full_ware_name")), cursor
                        .getFloat(cursor.getColumnIndex("rest")), cursor
                        .getFloat(cursor.getColumnIndex("free")), 0.0F, 0.0F, cursor
                        .getString(cursor.getColumnIndex("color_number")), cursor
                        .getString(cursor.getColumnIndex("barcode")));
            }
            cursor.close();
        }


        return ware;
    }

    /**
     * Creates and stores a blank draft order and returns it as read back through getList. Settings
     * values are applied only when exactly 36 characters long, the length of a textual UUID, so
     * the empty default contractor of fresh settings is skipped. A read-back failure is logged and
     * null returned, although the row stays inserted.
     */
    public Order initNewOrder() {
        this.db = getWritableDatabase();
        // May insert the default settings row if none exists yet.
        ConfigSettings config = getConfigSettings();
        String uuid = UUID.randomUUID().toString();

        ContentValues values = new ContentValues();
        values.put("order_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        // Numbering counts every stored order of any state: with four orders already in the table
        // the new one gets number 5. The count runs on the db field assigned just above.
        values.put("order_number", getCountOrders() + 1L);
        values.put("state", Order.STATE_DRAFT);
        values.put("uuid", uuid);
        values.put("is_new", true);
        // -1 marks an order without a delivery type; it is replaced below only when the default
        // contractor is found.
        values.put("delivery_type", -1);

        if (config != null) {
            if ((config.getUserUuid() != null) && (config.getUserUuid().length() == 36)) {
                values.put("user_uuid", config.getUserUuid());
            }
            if ((config.getDefaultPriceTypeUuid() != null) && (config.getDefaultPriceTypeUuid().length() == 36)) {
                values.put("price_type_uuid", config.getDefaultPriceTypeUuid());
            }
            if ((config.getDefaultContractorUuid() != null) && (config.getDefaultContractorUuid().length() == 36)) {
                values.put("contractor_uuid", config.getDefaultContractorUuid());

                // getContractorByUuid sees only visible contractors; for a hidden or unknown one
                // delivery_type stays -1, while the contractor uuid and today's delivery date are
                // still stored.
                Contractor contractor = getContractorByUuid(config.getDefaultContractorUuid());
                if (contractor != null) values.put("delivery_type", contractor.getDeliveryType());
                values.put("delivery_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            }
        }

        this.db.insert(TABLE_ORDERS, "uuid", values);

        Order order = null;
        try {
            order = getOrderByUUID(uuid);
        } catch (Exception err) {
            err.printStackTrace();
            FileLog.e(err.getMessage());
        }
        return order;
    }

    /**
     * Clears the draft marker so getNewOrder stops returning this order; the state column is left
     * as it is.
     */
    public void saveNewOrder(String uuid) {
        this.db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("is_new", false);

        this.db.update(TABLE_ORDERS, values, "uuid like ?", new String[]{uuid});
    }

    /**
     * Counts all orders of any state with a compiled single-value statement, closed in finally. It
     * uses the db field as set by the caller; initNewOrder assigns it first.
     */
    private long getCountOrders() {
        SQLiteStatement sqliteStatement = this.db.compileStatement("select count(*) from orders");
        try {
            return sqliteStatement.simpleQueryForLong();
        } finally {
            sqliteStatement.close();
        }
    }

    /**
     * Builds the ware list for one order's entry screen. An empty search shows the top level plus
     * the rows expanded by setViewWaresByParent; a non-empty one matches name or article anywhere
     * in the visible catalogue, ignoring the tree. Each row carries the price for the order's
     * price type and the sum already on the order's line, both read as 0 when the joined value is
     * NULL.
     */
    public List<Ware> getAllWares(Order order, String search) {
        String condition;
        String[] args;
        List<Ware> wareList = new ArrayList<>();
        this.db = getWritableDatabase();

        // String.valueOf turns a missing price type or order uuid into the text "null", so the
        // joins then find no price or line and those values read 0.
        String priceTypeUuid = String.valueOf(order.getPriceTypeUuid());
        String orderUuid = String.valueOf(order.getUuid());

        if (search.equals("")) {
            condition = "AND (level = 1 OR is_view = 1) ";
            // The argument array must follow the placeholder order of the SQL below: price type,
            // order uuid, then the two search patterns.
            args = new String[]{priceTypeUuid, orderUuid};
        } else {
            // Example: a search of "bolt" binds "%bolt%" to both name and article, so the text is
            // found anywhere in either field.
            condition = "AND (wares.ware_name LIKE ? OR article LIKE ?) ";
            args = new String[]{priceTypeUuid, orderUuid, "%" + search + "%", "%" + search + "%"};
        }

        String sql = "SELECT wares.uuid AS uuid, wares.ware_name AS ware_name, wares.short_ware_name AS short_ware_name, wares.article AS article, wares.unit AS unit, wares.is_group AS is_group, wares.level AS level, wares.is_view AS is_view, wares.position_number AS position_number, wares.is_group_opened AS is_group_opened, wares.full_ware_name AS full_ware_name, wares.color_number AS color_number, wares.barcode AS barcode, ware_prices.price AS ware_price, ";
        sql = sql + "order_items.ware_sum AS ware_sum, ";
        sql = sql + "wares.rest AS rest, ";
        sql = sql + "wares.free AS free ";
        sql = sql + "FROM wares ";
        sql = sql + "LEFT JOIN ware_prices ON ware_prices.parent_uuid = wares.uuid AND ware_prices.price_type_uuid = ? ";
        sql = sql + "LEFT JOIN order_items ON order_items.ware_uuid = wares.uuid AND order_items.order_uuid = ? ";
        // GROUP BY wares.uuid keeps one row per ware even when a join finds more than one price or
        // line, taking the values from one of them; position_number then fixes the display order.
        sql = sql + "WHERE is_visible = 1 " + condition + "GROUP BY wares.uuid ORDER BY wares.position_number";

        Cursor cursor = this.db.rawQuery(sql, args);
        if (cursor != null) {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                boolean is_grp = cursor.getString(cursor.getColumnIndex("is_group")).equals("1");
                wareList.add(new Ware(cursor
                        .getString(cursor.getColumnIndex("uuid")), cursor
                        .getString(cursor.getColumnIndex("ware_name")), cursor
                        .getString(cursor.getColumnIndex("short_ware_name")), cursor
                        .getString(cursor.getColumnIndex("article")), is_grp, cursor
                        .getString(cursor.getColumnIndex("unit")), cursor
                        .getInt(cursor.getColumnIndex("level")), cursor
                        .getInt(cursor.getColumnIndex("is_view")), cursor
                        .getInt(cursor.getColumnIndex("position_number")), cursor
                        .getInt(cursor.getColumnIndex("is_group_opened")), cursor
                        .getString(cursor.getColumnIndex("full_ware_name")), cursor
                        .getFloat(cursor.getColumnIndex("rest")), cursor
                        .getFloat(cursor.getColumnIndex("free")), cursor
                        .getFloat(cursor.getColumnIndex("ware_price")), cursor
                        .getFloat(cursor.getColumnIndex("ware_sum")), cursor
                        .getString(cursor.getColumnIndex("color_number")), cursor
                        .getString(cursor.getColumnIndex("barcode"))));
            }
            cursor.close();
        }

        try {
            getOrderItemsByOrderUUID(order.getUuid());
        } catch (Exception err) {
            err.printStackTrace();
        }
        return wareList;
    }

    /**
     * Lists the visible, non-group children of one group in position order, each priced through
     * its own getPrice query for the given price type. Because the filter already demands is_group
     * = 0, is_grp is false for every row and the price lookup runs for each one.
     */
    public List<Ware> getWaresByParentWareUuid(String parentUuid, String priceTypeUuid) {
        this.db = getWritableDatabase();
        String[] cols = {"uuid", "parent_uuid", "ware_name", "short_ware_name", "article", "unit", "level", "is_group", "is_visible", "position_number", "is_view", "full_ware_name", "is_group_opened", "rest", "free", "color_number", "barcode"};
        Cursor cursor = this.db.query("wares", cols, "parent_uuid like ?  AND is_visible = 1 AND is_group = 0", new String[]{parentUuid}, null, null, "position_number");
        List<Ware> wareList = new ArrayList<>();
        if (cursor != null) {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                boolean is_grp = cursor.getString(cursor.getColumnIndex("is_group")).equals("1");

                String wareUuid = cursor.getString(cursor.getColumnIndex("uuid"));
                float price = 0.0F;
                if (!is_grp) {
                    price = getPrice(wareUuid, priceTypeUuid);
                }
                wareList.add(new Ware(cursor
                        .getString(cursor.getColumnIndex("uuid")), cursor
                        .getString(cursor.getColumnIndex("ware_name")), cursor
                        .getString(cursor.getColumnIndex("short_ware_name")), cursor
                        .getString(cursor.getColumnIndex("article")), is_grp, cursor
                        .getString(cursor.getColumnIndex("unit")), cursor
                        .getInt(cursor.getColumnIndex("level")), cursor
                        .getInt(cursor.getColumnIndex("is_view")), cursor
                        .getInt(cursor.getColumnIndex("position_number")), cursor
                        .getInt(cursor.getColumnIndex("is_group_opened")), cursor
                        .getString(cursor.getColumnIndex("full_ware_name")), cursor
                        .getFloat(cursor.getColumnIndex("rest")), cursor
                        .getFloat(cursor.getColumnIndex("free")), price, 0.0F, cursor
                        .getString(cursor.getColumnIndex("color_number")), cursor
                        .getString(cursor.getColumnIndex("barcode"))));
            }
            cursor.close();
        }
        return wareList;
    }

    /**
     * Returns the ware's price for one price type: 0 when the price type is null or no price row
     * exists, otherwise the first row found, of which the unique index allows one. It runs on the
     * db field as the caller left it.
     */
    private float getPrice(String parentUuid, String priceTypeUuid) {
        float price = 0.0F;
        if (priceTypeUuid == null) {
            return 0.0F;
        }
        String[] cols = {"price"};
        Cursor cursor = this.db.query(TABLE_WARE_PRICES, cols, "parent_uuid = ? AND price_type_uuid like ?", new String[]{parentUuid, priceTypeUuid}, null, null, "parent_uuid");
        if (cursor != null) {
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                price = cursor.getFloat(cursor.getColumnIndex("price"));
            }
            cursor.close();
        }
        return price;
    }

    /**
     * Toggles one group in the catalogue tree shown by getAllWares. is_open is the new state: 1
     * when the group is currently closed. Opening a root group, one whose name equals its full
     * name, first clears every is_view and is_group_opened flag so only one root branch stays
     * open, then shows the direct children. Closing hides and closes every row under the group.
     * The group's own opened flag is written last.
     */
    public boolean setViewWaresByParent(Ware ware) {
        try {
            int is_open = ware.isGroupOpened() ? 0 : 1;
            this.db = getWritableDatabase();
            if (is_open == 1) {
                if (ware.getName().equals(ware.getFullWareName())) {
                    // Collapses the whole tree before the new root branch is shown.
                    this.db.execSQL("UPDATE wares SET is_view = 0 WHERE is_view = 1");
                    this.db.execSQL("UPDATE wares SET is_group_opened = 0 WHERE is_group_opened = 1");
                }
                String sql = "UPDATE wares SET is_view = " + is_open + " WHERE parent_uuid like ?";
                this.db.execSQL(sql, new Object[]{String.valueOf(ware.getUuid())});
            } else {
                // The match is a plain text prefix on full_ware_name, so every row whose full name
                // begins with the group's full name is hidden at any depth, while the group itself
                // is excluded by uuid.
                String sql = "UPDATE wares SET is_view = " + is_open + ", is_group_opened = " + is_open + " WHERE full_ware_name like ? AND uuid != ?";
                this.db.execSQL(sql, new Object[]{ware.getFullWareName() + "%", String.valueOf(ware.getUuid())});
            }
            String sql = "UPDATE wares SET is_group_opened = " + is_open + " WHERE uuid = ?";
            this.db.execSQL(sql, new Object[]{String.valueOf(ware.getUuid())});
        } catch (Exception err) {
            err.printStackTrace();
        }

        return true;
    }

    /**
     * Sets the quantity of one ware on an order and returns 1. qty_1c is the entered quantity
     * capped by the ware's free stock truncated to int. A positive qty updates the existing line
     * or adds a new one; zero or less removes the line and closes the gap in line numbers.
     */
    public int setWareCountOrderItem(Order order, Ware ware, int qty) {
        int qty_1c = 0;
        try {
            // Worked example: free 3.7 truncates to 3, so qty 5 gives qty_1c 3 and qty 2 stays 2.
            // If the ware is not found the exception is printed and qty_1c stays 0. getWareByUUID
            // also sets the db field that the query below uses.
            int free = (int) getWareByUUID(ware.getUuid()).getFree();
            if (free > qty) {
                qty_1c = qty;
            } else {
                qty_1c = free;
            }
        } catch (Exception err) {
            err.printStackTrace();
        }

        String order_uuid = order.getUuid();
        String ware_uuid = ware.getUuid();
        // Stored line name: article "A-1" and name "Nail" give "A-1, Nail"; an empty article
        // leaves just the name.
        String ware_name = ware.getArticle().equals("") ? ware.getName() : ware.getArticle() + ", " + ware.getName();
        float price = 0.0F;

        String[] cols = {"order_uuid", "ware_price", "ware_count"};
        Cursor cursor = this.db.query(TABLE_ORDER_ITEMS, cols, "order_uuid like ? AND ware_uuid like ?", new String[]{order_uuid, ware_uuid}, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            boolean found_ware = false;
            if (!cursor.isAfterLast()) {
                found_ware = true;
                if (qty > 0) {
                    // An existing line keeps its stored price, so changing the quantity does not
                    // re-read the price list: price 12.5, qty 4 and qty_1c 3 give ware_sum 50 and
                    // ware_sum_1c 37.5.
                    float sum = cursor.getFloat(cursor.getColumnIndex("ware_price")) * qty;
                    float sum_1c = cursor.getFloat(cursor.getColumnIndex("ware_price")) * qty_1c;

                    ContentValues values = new ContentValues();
                    values.put("ware_count", qty);
                    values.put("ware_sum", sum);
                    values.put("ware_count_1c", qty_1c);
                    values.put("ware_sum_1c", sum_1c);

                    this.db.update(TABLE_ORDER_ITEMS, values, "order_uuid like ? AND ware_uuid like ?", new String[]{order_uuid, ware_uuid});
                } else {
                    // A quantity of 0 or less removes the line. The remaining lines are then
                    // renumbered from 1 in their stored order, and only rows whose number differs
                    // are written.
                    this.db.delete(TABLE_ORDER_ITEMS, "order_uuid like ? AND ware_uuid like ?", new String[]{order_uuid, ware_uuid});

                    try {
                        int num_str = 1;
                        List<OrderItem> order_items = getOrderItemsByOrderUUID(order_uuid);
                        for (OrderItem order_item : order_items) {
                            if (order_item.getNumberString() != num_str) {
                                ContentValues values = new ContentValues();
                                values.put("number_string", num_str);

                                this.db.update("order_items", values, "order_uuid like ? AND ware_uuid like ?", new String[]{order_uuid, order_item.getWareUuid()});
                            }
                            num_str++;
                        }
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                }
            }
            cursor.close();
            if ((!found_ware) && (qty > 0)) {
                // A new line takes its price from the order's current price type, 0 when none is
                // set, and the next free line number.
                price = getPrice(ware.getUuid(), order.getPriceTypeUuid());
                ContentValues values = new ContentValues();
                values.put("order_uuid", order_uuid);
                values.put("number_string", getNextOrderItemsNumber(order_uuid));
                values.put("ware_name", ware_name);
                values.put("ware_uuid", ware_uuid);
                values.put("ware_count", qty);
                values.put("ware_price", price);
                values.put("ware_sum", qty * price);
                values.put("ware_count_1c", qty_1c);
                values.put("ware_sum_1c", qty_1c * price);

                this.db.insert(TABLE_ORDER_ITEMS, null, values);
            }

            return 1;
        }
        return 1;
    }

    /**
     * Returns one more than the highest line number of the order. MAX over no rows still yields
     * one row holding NULL, which getInt reads as 0, so an order without lines starts at 1, and
     * lines numbered 1 to 3 give 4.
     */
    public int getNextOrderItemsNumber(String order_uuid) {
        int num_str = 1;
        Cursor cursor = this.db.rawQuery("SELECT MAX(order_items.number_string) AS max_number_string FROM order_items WHERE order_items.order_uuid like ? ", new String[]{order_uuid});
        if (cursor != null) {
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                num_str = cursor.getInt(cursor.getColumnIndex("max_number_string")) + 1;
            }
            cursor.close();
        }
        return num_str;
    }

    /**
     * Returns the order's lines sorted by their stored number, each with its Ware loaded by a
     * separate getWareByUUID query; a failed lookup leaves the ware null but keeps the line. A
     * null uuid yields an empty list without touching the database. The renumbering in
     * setWareCountOrderItem relies on this ordering.
     */
    public List<OrderItem> getOrderItemsByOrderUUID(String order_uuid)
            throws Exception {
        List<OrderItem> order_items = new ArrayList<>();

        if (order_uuid == null) {
            return order_items;
        }
        this.db = getWritableDatabase();
        String[] cols = {"order_uuid", "number_string", "ware_uuid", "ware_count", "ware_price", "ware_sum", "ware_count_1c", "ware_sum_1c", "ware_name"};
        Cursor cursor = this.db.query(TABLE_ORDER_ITEMS, cols, "order_uuid = ? ", new String[]{order_uuid}, null, null, "number_string");
        if (cursor != null) {
            OrderItem order_item;
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                order_item = new OrderItem(cursor
                        .getString(cursor.getColumnIndex("order_uuid")), cursor
                        .getInt(cursor.getColumnIndex("number_string")), cursor
                        .getString(cursor.getColumnIndex("ware_uuid")), cursor
                        .getString(cursor.getColumnIndex("ware_name")), cursor
                        .getInt(cursor.getColumnIndex("ware_count")), cursor
                        .getFloat(cursor.getColumnIndex("ware_price")), cursor
                        .getFloat(cursor.getColumnIndex("ware_sum")), cursor
                        .getInt(cursor.getColumnIndex("ware_count_1c")), cursor
                        .getFloat(cursor.getColumnIndex("ware_sum_1c")));

                Ware ware = null;
                try {
                    ware = getWareByUUID(cursor
                            .getString(cursor.getColumnIndex("ware_uuid")));
                } catch (Exception err) {
                    err.printStackTrace();
                }
                order_item.setWare(ware);
                order_items.add(order_item);
            }
            cursor.close();
        }
        return order_items;
    }

    /**
     * Builds a two-level view of an order: for each parent group of its wares, a header item with
     * summed counts and sums and a price of 0, followed by that group's lines from
     * getOrderItemsByOrderAndParentWareUUID. Headers are numbered 1, 2, ... across the order while
     * each group's lines restart at 1, so number_string here is a display number, not the stored
     * one.
     */
    public List<OrderItem> getGroupedOrderItemsByOrderUUID(String order_uuid) throws Exception {
        List<OrderItem> order_items = new ArrayList<>();
        if (order_uuid == null) {
            return order_items;
        }
        // Groups come out in the order SQLite's grouping returns them, not in line order. Lines
        // whose ware has no wares row join to a NULL parent and gather into one NULL group.
        Cursor cursor = this.db.rawQuery("SELECT SUM(order_items.ware_count) AS ware_count, SUM(order_items.ware_count_1c) AS ware_count_1c, SUM(order_items.ware_sum) AS ware_sum, SUM(order_items.ware_sum_1c) AS ware_sum_1c, wares.parent_uuid AS ware_parent_uuid FROM order_items LEFT JOIN wares AS wares ON wares.uuid = order_items.ware_uuid LEFT JOIN orders AS orders ON orders.uuid = order_items.order_uuid WHERE order_items.order_uuid like ? GROUP BY wares.parent_uuid ", new String[]{order_uuid});
        if (cursor != null) {
            cursor.moveToFirst();
            OrderItem order_item;
            int num_str = 1;
            while (!cursor.isAfterLast()) {
                Ware ware = null;
                String parent_uuid = cursor.getString(cursor.getColumnIndex("ware_parent_uuid"));
                if (parent_uuid != null) {
                    try {
                        ware = getWareByUUID(parent_uuid);
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                }
                // A ware outside any group gets no header; a ware missing from the wares table
                // (no parent at all) is left out of the list.
                if (ware != null) {
                    order_item = new OrderItem(order_uuid, num_str, ware.getUuid(), ware.getName(), cursor.getInt(cursor.getColumnIndex("ware_count")), 0.0F, cursor.getFloat(cursor.getColumnIndex("ware_sum")), cursor.getInt(cursor.getColumnIndex("ware_count_1c")), cursor.getFloat(cursor.getColumnIndex("ware_sum_1c")));
                    order_item.setWare(ware);
                    order_items.add(order_item);
                    num_str++;
                }

                if (parent_uuid != null) {
                    List<OrderItem> order_items_low = getOrderItemsByOrderAndParentWareUUID(order_uuid, parent_uuid);
                    for (OrderItem order_item_low : order_items_low) {
                        order_items.add(order_item_low);
                    }
                }


                cursor.moveToNext();
            }
            cursor.close();
        }
        return order_items;
    }

    /**
     * Returns the order's lines whose ware lies directly under the given group, numbered 1, 2, ...
     * in query order rather than by stored number. The filter on wares.parent_uuid drops lines
     * whose ware has no wares row, since the LEFT JOIN then yields NULL. The group uuid is bound
     * as a LIKE pattern.
     */
    public List<OrderItem> getOrderItemsByOrderAndParentWareUUID(String order_uuid, String ware_parent_uuid) {
        List<OrderItem> order_items = new ArrayList<>();
        if (order_uuid == null) {
            return order_items;
        }

        Cursor cursor = this.db.rawQuery("SELECT order_items.ware_uuid AS ware_uuid, order_items.ware_name AS ware_name, order_items.ware_count AS ware_count, order_items.ware_count_1c AS ware_count_1c, order_items.ware_sum AS ware_sum, order_items.ware_sum_1c AS ware_sum_1c, order_items.ware_price AS ware_price, wares.parent_uuid AS ware_parent_uuid FROM order_items LEFT JOIN wares AS wares ON wares.uuid = order_items.ware_uuid WHERE order_items.order_uuid like ? AND wares.parent_uuid like ? ", new String[]{order_uuid, ware_parent_uuid});

        if (cursor != null) {
            OrderItem order_item;
            cursor.moveToFirst();
            int num_str = 1;
            while (!cursor.isAfterLast()) {
                order_item = new OrderItem(order_uuid, num_str, cursor.getString(cursor.getColumnIndex("ware_uuid")), cursor.getString(cursor.getColumnIndex("ware_name")), cursor.getInt(cursor.getColumnIndex("ware_count")), cursor.getFloat(cursor.getColumnIndex("ware_price")), cursor.getFloat(cursor.getColumnIndex("ware_sum")), cursor.getInt(cursor.getColumnIndex("ware_count_1c")), cursor.getFloat(cursor.getColumnIndex("ware_sum_1c")));

                Ware ware = null;
                try {
                    ware = getWareByUUID(cursor.getString(cursor.getColumnIndex("ware_uuid")));
                } catch (Exception err) {
                    err.printStackTrace();
                }
                order_item.setWare(ware);
                order_items.add(order_item);

                num_str++;
                cursor.moveToNext();
            }
            cursor.close();
        }
        return order_items;
    }

    /**
     * Removes every line of the order in one statement on the db field as it stands; afterwards
     * addOrderItem can insert lines under any numbers without clashing with the unique
     * (order_uuid, number_string) key.
     */
    public void deleteOrderItemsInOrder(String order_uuid) {
        this.db.delete("order_items", "order_uuid like ? ", new String[]{order_uuid});
    }


    /**
     * Clears every price of one ware. Since (parent_uuid, price_type_uuid) is unique, replacing a
     * ware's prices means deleting here and then calling addWarePrice once per price type; a
     * second addWarePrice for the same pair returns -1.
     */
    public void deletePriceByWareUuid(String uuid) {
        this.db.delete("ware_prices", "parent_uuid like ? ", new String[]{uuid});
    }

    public long addWarePrice(String parent_uuid, String price_type_uuid, double price) {
        ContentValues values = new ContentValues();
        values.put("parent_uuid", parent_uuid);
        values.put("price_type_uuid", price_type_uuid);
        values.put("price", price);

        this.db = getWritableDatabase();
        return this.db.insert("ware_prices", "parent_uuid", values);
    }

    /**
     * Lists only visible price types, sorted by name; hidden types are left out entirely.
     */
    public List<PriceType> getAllPriceTypes() {
        List<PriceType> price_types = new ArrayList<>();
        this.db = getWritableDatabase();
        String[] cols = {"uuid", "name", "is_visible"};
        Cursor cursor = this.db.query("price_types", cols, "is_visible = 1", new String[]{}, null, null, "name");
        if (cursor != null) {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                price_types.add(new PriceType(cursor
                        .getString(cursor.getColumnIndex("uuid")), cursor
                        .getString(cursor.getColumnIndex("name")), cursor
                        .getInt(cursor.getColumnIndex("is_visible"))));
            }
            cursor.close();
        }

        return price_types;
    }

    /**
     * Finds a visible price type by uuid; a hidden or unknown one gives null, and if the pattern
     * matches several rows the last one read is kept.
     */
    public PriceType getPriceTypeByUuid(String uuid) {
        this.db = getWritableDatabase();
        String[] cols = {"uuid", "name", "is_visible"};
        Cursor cursor = this.db.query("price_types", cols, "is_visible = 1 AND uuid like ?", new String[]{uuid}, null, null, "name");

        PriceType price_type = null;
        if (cursor != null) {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                price_type = new PriceType(cursor
                        .getString(cursor.getColumnIndex("uuid")), cursor
                        .getString(cursor.getColumnIndex("name")), cursor
                        .getInt(cursor.getColumnIndex("is_visible")));
            }
            cursor.close();
        }

        return price_type;
    }

    /**
     * Upsert of one contact-information kind by uuid, following the same lookup pattern as
     * updateWare.
     */
    public void updateViewContactInformation(String uuid, String name, boolean is_contractor, String type) {
        this.db = getWritableDatabase();
        String[] cols = {"uuid"};
        Cursor cursor = this.db.query("view_contact_information", cols, "uuid like ?", new String[]{uuid}, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                values.put("uuid", uuid);
                values.put("name", name);
                values.put("is_contractor", is_contractor);
                values.put("type", type);

                Log.d("etst", "Update 'view_contact_information': " + name);
                this.db.update("view_contact_information", values, "uuid like ?", new String[]{uuid});
            } else {
                addViewContactInformation(uuid, name, is_contractor, type);
                Log.d("etst", "Insert 'view_contact_information': " + name);
            }
            cursor.close();
        }
    }

    public void addViewContactInformation(String uuid, String name, boolean is_contractor, String type) {
        ContentValues values = new ContentValues();
        values.put("uuid", uuid);
        values.put("name", name);
        values.put("is_contractor", is_contractor);
        values.put("type", type);

        this.db = getWritableDatabase();
        this.db.insert("view_contact_information", "uuid", values);
    }

    /**
     * Upsert of one user row by uuid; the same values serve both branches.
     */
    public void updateUser(String uuid, String user_name) {
        this.db = getWritableDatabase();
        String[] cols = {"uuid"};
        Cursor cursor = this.db.query("user", cols, "uuid like ?", new String[]{uuid}, null, null, null, null);
        if (cursor != null) {
            ContentValues values = new ContentValues();

            values.put("uuid", uuid);
            values.put("user_name", user_name);

            if (cursor.moveToFirst()) {
                Log.d("etst", "Update 'user': " + user_name);
                this.db.update("user", values, "uuid like ?", new String[]{uuid});
            } else {
                this.db.insert("user", "uuid", values);
                Log.d("etst", "Insert 'user': " + user_name);
            }

            cursor.close();
        }
    }

    /**
     * Upsert of one contractor by uuid with all stored fields; boolean flags are written as 1 or
     * 0.
     */
    public void update(Contractor contractor) {
        this.db = getWritableDatabase();
        String[] cols = {"uuid"};
        Cursor cursor = this.db.query("contractors", cols, "uuid like ?", new String[]{contractor.getUuid()}, null, null, null, null);
        if (cursor != null) {
            ContentValues values = new ContentValues();
            values.put("uuid", contractor.getUuid());
            values.put("name", contractor.getName());
            values.put("user_uuid", contractor.getUserUuid());
            values.put("is_visible", contractor.isVisible());
            values.put("comment", contractor.getComment());
            values.put("price_type_uuid", contractor.getPriceTypeUuid());
            values.put("debt", contractor.getDebt());
            values.put("is_exported", contractor.getExported());
            values.put("visit_1", contractor.isVisit1());
            values.put("visit_2", contractor.isVisit2());
            values.put("visit_3", contractor.isVisit3());
            values.put("visit_4", contractor.isVisit4());
            values.put("visit_5", contractor.isVisit5());
            values.put("visit_6", contractor.isVisit6());
            values.put("visit_7", contractor.isVisit7());
            values.put("delivery_type", contractor.getDeliveryType());
            values.put("payment_type", contractor.getPaymentType());

            if (cursor.moveToFirst()) {
                this.db.update("contractors", values, "uuid like ?", new String[]{contractor.getUuid()});
            } else {
                this.db.insert("contractors", "uuid", values);
            }

            cursor.close();
        }
    }

    /**
     * Removes all contact entries of one contractor, on the db field as the caller left it.
     */
    public void deleteContactInformationByContractorUuid(String contractor_uuid) {
        this.db.delete("contact_informations", "parent_uuid like ? ", new String[]{contractor_uuid});
    }

    /**
     * Inserts one contact entry. The unique (parent_uuid, view_contact_information_uuid) index
     * allows one entry per kind per contractor, so a second insert for the same kind is refused
     * and not stored unless the old entries were deleted first.
     */
    public void addContactInformation(String parent_uuid, String view_contact_information_uuid, String information, String city, String street, String house_number, String housing, String apartment, String np, String region, String district, String comment) {
        ContentValues values = new ContentValues();
        values.put("parent_uuid", parent_uuid);
        values.put("view_contact_information_uuid", view_contact_information_uuid);
        values.put("information", information);
        values.put("city", city);
        values.put("street", street);
        values.put("house_number", house_number);
        values.put("housing", housing);
        values.put("apartment", apartment);
        values.put("np", np);
        values.put("region", region);
        values.put("district", district);
        values.put("comment", comment);

        this.db = getWritableDatabase();
        this.db.insert("contact_informations", "parent_uuid", values);
    }

    /**
     * Upsert of one contact entry keyed by the contractor uuid and the kind uuid, both bound as
     * LIKE patterns.
     */
    public void update(ContactInformation contact_information) {
        this.db = getWritableDatabase();
        String[] cols = {"parent_uuid", "view_contact_information_uuid"};
        Cursor cursor = this.db.query("contact_informations", cols, "parent_uuid like ? AND view_contact_information_uuid like ? ", new String[]{contact_information.getParentUuid(), contact_information.getViewContactInformationUuid()}, null, null, null, null);
        if (cursor != null) {
            ContentValues values = new ContentValues();
            values.put("parent_uuid", contact_information.getParentUuid());
            values.put("view_contact_information_uuid", contact_information.getViewContactInformationUuid());
            values.put("information", contact_information.getInformation());
            values.put("city", contact_information.getCity());
            values.put("street", contact_information.getStreet());
            values.put("house_number", contact_information.getHouseNumber());
            values.put("housing", contact_information.getHousing());
            values.put("apartment", contact_information.getApartment());
            values.put("np", contact_information.getNp());
            values.put("region", contact_information.getRegion());
            values.put("district", contact_information.getDistrict());
            values.put("comment", contact_information.getComment());

            if (cursor.moveToFirst()) {
                this.db.update("contact_informations", values, "parent_uuid like ? AND view_contact_information_uuid like ? ", new String[]{contact_information.getParentUuid(), contact_information.getViewContactInformationUuid()});
            } else {
                this.db.insert("contact_informations", "parent_uuid", values);
            }

            cursor.close();
        }
    }

    /**
     * Removes all contact persons of one contractor, on the db field as it stands.
     */
    public void deleteContactPersonsByContractorUuid(String parent_uuid) {
        this.db.delete("contact_persons", "parent_uuid like ? ", new String[]{parent_uuid});
    }

    /**
     * Inserts one contact person; a repeated (parent_uuid, uuid) pair is refused by the unique
     * index and nothing is stored.
     */
    public void addContactPerson(String parent_uuid, String uuid, String name, String comment, boolean is_visible) {
        ContentValues values = new ContentValues();
        values.put("parent_uuid", parent_uuid);
        values.put("uuid", uuid);
        values.put("name", name);
        values.put("comment", comment);
        values.put("is_visible", is_visible);

        this.db = getWritableDatabase();
        this.db.insert("contact_persons", "parent_uuid", values);
    }

    /**
     * Renames every contact person stored under this uuid, whatever its contractor; an unknown
     * uuid changes nothing and is not inserted.
     */
    public void updateContactPerson(String uuid, String name) {
        ContentValues values = new ContentValues();
        values.put("uuid", uuid);
        values.put("name", name);

        this.db = getWritableDatabase();
        this.db.update("contact_persons", values, "uuid like ?", new String[]{uuid});
    }

    /**
     * Lists visible contractors with their default address. The where text is pasted between
     * "contractors.is_visible = 1 " and "ORDER BY" with no bound arguments, so it must begin with
     * AND, end with a space, for example "AND contractors.debt > 0 ", and carry its values inline;
     * an empty string lists every visible contractor.
     */
    public List<Contractor> getContractors(String where) {
        List<Contractor> contractors = new ArrayList<>();

        this.db = getWritableDatabase();

        // The address is the contact entry of one fixed kind, named by a constant uuid; the unique
        // (parent_uuid, view_contact_information_uuid) index keeps that join to at most one row
        // per contractor. last_order_date is selected as an empty string because
        // getContractorObject reads that alias.
        String sql = "SELECT contractors.uuid AS contractor_uuid, contractors.name AS contractor_name, contractors.user_uuid AS contractor_user_uuid, user.user_name AS contractor_user_name, contractors.is_visible AS contractor_is_visible, contractors.comment AS contractor_comment, contractors.debt AS contractor_debt, contractors.price_type_uuid AS contractor_price_type_uuid, contractors.is_exported AS contractor_exported, contractors.visit_1 AS visit_1, contractors.visit_2 AS visit_2, contractors.visit_3 AS visit_3, contractors.visit_4 AS visit_4, contractors.visit_5 AS visit_5, contractors.visit_6 AS visit_6, contractors.visit_7 AS visit_7, contractors.delivery_type AS delivery_type, contractors.payment_type AS payment_type, contact_informations.information AS address, '' AS last_order_date FROM contractors LEFT JOIN contact_informations ON contact_informations.parent_uuid = contractors.uuid AND contact_informations.view_contact_information_uuid like 'eb76d981-09c1-4968-b969-67d016f86b83' LEFT JOIN user ON user.uuid = contractors.user_uuid WHERE contractors.is_visible = 1 " + where + "ORDER BY contractors.name";

        Cursor cursor = this.db.rawQuery(sql, new String[]{});
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                Contractor contractor = getContractorObject(cursor);
                String address = cursor.getString(cursor.getColumnIndex("address"));
                contractor.setDefaultAddress(address);

                contractors.add(contractor);
                cursor.moveToNext();
            }
            cursor.close();
        }

        return contractors;
    }

    /**
     * Searches visible contractors by name or default address, optionally limited to one visit
     * flag, and adds each one's latest order date. Each field is tried with four case variants of
     * the search text, because SQLite's LIKE folds case only for ASCII letters.
     */
    public List<Contractor> getContractorsBySubString(String search, boolean show_all, int visit_number) {
        getConfigSettings();
        String visit_condition = "";

        List<Contractor> contractors = new ArrayList<>();

        this.db = getWritableDatabase();

        String first_letter = "";

        // Worked example: "ivan" becomes "Ivan" here. For a search of two characters or fewer
        // first_letter stays empty, its pattern is "%%", and that pattern matches every name that
        // is not NULL.
        if (search.length() > 2) {
            String first_char = search.substring(0, 1);
            String rest_chars = search.substring(1);
            first_letter = first_char.toUpperCase() + rest_chars;
        }

        if (!show_all) {
            // visit_number n filters flag visit_(n-1), with 1 wrapping to visit_7: 3 selects
            // visit_2 and 1 selects visit_7. A number outside 1 to 7 adds no condition.
            switch (visit_number) {
                case 1:
                    visit_condition += " AND contractors.visit_7 = 1 ";
                    break;

                case 2:
                    visit_condition += " AND contractors.visit_1 = 1 ";
                    break;

                case 3:
                    visit_condition += " AND contractors.visit_2 = 1 ";
                    break;

                case 4:
                    visit_condition += " AND contractors.visit_3 = 1 ";
                    break;

                case 5:
                    visit_condition += " AND contractors.visit_4 = 1 ";
                    break;

                case 6:
                    visit_condition += " AND contractors.visit_5 = 1 ";
                    break;

                case 7:
                    visit_condition += " AND contractors.visit_6 = 1 ";
                    break;
            }
        } else {
            visit_condition = "";
        }

        String sql = "SELECT contractors.uuid AS contractor_uuid, contractors.name AS contractor_name, contractors.user_uuid AS contractor_user_uuid, user.user_name AS contractor_user_name, contractors.is_visible AS contractor_is_visible, contractors.comment AS contractor_comment, contractors.debt AS contractor_debt, contractors.price_type_uuid AS contractor_price_type_uuid, contractors.is_exported AS contractor_exported, contractors.visit_1 AS visit_1, contractors.visit_2 AS visit_2, contractors.visit_3 AS visit_3, contractors.visit_4 AS visit_4, contractors.visit_5 AS visit_5, contractors.visit_6 AS visit_6, contractors.visit_7 AS visit_7, contractors.delivery_type AS delivery_type, contractors.payment_type AS payment_type, contact_informations.information AS address, ";
        sql = sql + "max(orders.order_date) AS last_order_date ";
        sql = sql + "FROM contractors ";
        sql = sql + "LEFT JOIN contact_informations ON contact_informations.parent_uuid = contractors.uuid AND contact_informations.view_contact_information_uuid like 'eb76d981-09c1-4968-b969-67d016f86b83' ";
        sql = sql + "LEFT JOIN user ON user.uuid = contractors.user_uuid ";
        // Orders in state 5 do not count towards the latest order date; GROUP BY contractors.uuid
        // folds the joined orders into one row per contractor carrying max(order_date).
        sql = sql + "LEFT JOIN orders ON orders.contractor_uuid = contractors.uuid AND orders.state != 5 ";
        sql = sql + "WHERE contractors.is_visible = 1 " + visit_condition + " AND ((name like ?) OR (name like ?) OR (name like ?) OR (name like ?) OR (address like ?) OR (address like ?) OR (address like ?) OR (address like ?)) ";

        sql = sql + "GROUP BY contractors.uuid ORDER BY contractors.name";

        // Eight arguments for eight placeholders: the four patterns (as typed, upper case, lower
        // case, first letter raised) once for name and once for address, in that order.
        Cursor cursor = this.db.rawQuery(sql, new String[]{"%" + search + "%", "%" + search.toUpperCase() + "%", "%" + search.toLowerCase() + "%", "%" + first_letter + "%", "%" + search + "%", "%" + search.toUpperCase() + "%", "%" + search.toLowerCase() + "%", "%" + first_letter + "%"});
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String contractor_name = cursor.getString(cursor.getColumnIndex("contractor_name"));
                // Rows with an empty name are left out of the result.
                if (!contractor_name.equals("")) {
                    Contractor contractor = getContractorObject(cursor);
                    String address = cursor.getString(cursor.getColumnIndex("address"));
                    contractor.setDefaultAddress(address);

                    contractors.add(contractor);
                }
                cursor.moveToNext();
            }
            cursor.close();
        }

        return contractors;
    }

    /**
     * Upsert of an order's header fields by uuid. is_new and order_date_milliseconds are not in
     * the values, so an update keeps the stored is_new and a fresh insert leaves both NULL; lines
     * are written separately.
     */
    public void updateOrder(Order order) {
        ContentValues values = new ContentValues();
        values.put("uuid", order.getUuid());
        values.put("order_date", order.getOrderDate());
        values.put("order_number", order.getOrderNumber());
        values.put("contractor_uuid", order.getContractorUuid());
        values.put("user_uuid", order.getUserUuid());
        values.put("delivery_date", order.getDeliveryDate());
        values.put("price_type_uuid", order.getPriceTypeUuid());
        values.put("comment", order.getComment());
        values.put("delivery_address", order.getDeliveryAddress());
        values.put("state", order.getState());
        values.put("delivery_type", order.getDeliveryType());

        this.db = getWritableDatabase();
        String[] cols = {"uuid"};
        Cursor cursor = this.db.query(TABLE_ORDERS, cols, "uuid like ?", new String[]{order.getUuid()}, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                this.db.update(TABLE_ORDERS, values, "uuid like ?", new String[]{order.getUuid()});
            } else {
                this.db.insert(TABLE_ORDERS, "uuid", values);
            }

            cursor.close();
        }
    }

    /**
     * Re-prices the order's lines for its current price type: for each entry of the grouped list
     * the price is looked up again and both sums recomputed from the stored counts, so count 4,
     * count_1c 3 and a price of 10 give ware_sum 40 and ware_sum_1c 30. Group header entries carry
     * the group's uuid, so their update reaches only lines with that ware uuid. The first
     * exception ends the loop and is printed.
     */
    public void updatePricesOrder(Order order) {
        try {
            List<OrderItem> order_items = getGroupedOrderItemsByOrderUUID(order.getUuid());

            for (OrderItem order_item : order_items) {
                float price = getPrice(order_item.getWareUuid(), order.getPriceTypeUuid());
                float sum = order_item.getWareCount() * price;
                float sum_1c = order_item.getWareCount1C() * price;

                ContentValues values = new ContentValues();
                values.put("ware_price", price);
                values.put("ware_sum", sum);
                values.put("ware_sum_1c", sum_1c);

                this.db.update(TABLE_ORDER_ITEMS, values, "order_uuid like ? AND ware_uuid like ?", new String[]{order.getUuid(), order_item.getWareUuid()});
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Lists the settings user's orders between two dates, optionally for chosen contractors. The
     * start is cut to midnight by the literal time in its pattern, the end keeps its time, and
     * because order_date is "yyyy-MM-dd HH:mm:ss" text the comparisons sort correctly as strings.
     * An order matches when either its own user or its contractor's user is the settings user.
     */
    public List<Order> getOrdersByUser(Date date_from, Date date_to, List<String> contractor_uuids) {
        ConfigSettings configSettings = getConfigSettings();

        String date_start = new SimpleDateFormat("yyyy-MM-dd 00:00:00").format(date_from);
        String date_end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date_to);
        FileLog.d("start: " + date_start + "; end: " + date_end);

        // The ware_count condition leaves out orders that have no lines.
        String where = "WHERE ware_count <> 0 AND (contractors.user_uuid like ? OR orders.user_uuid like ?) AND (orders.order_date >= ? AND orders.order_date <= ?)";
        List<String> args = new ArrayList<String>();
        String userUuid = String.valueOf(configSettings.getUserUuid());
        args.add(userUuid);
        args.add(userUuid);
        args.add(date_start);
        args.add(date_end);

        // Example: two contractor uuids append an AND group of two OR-joined
        // "orders.contractor_uuid like ?" tests and add both uuids to args in the same order; an
        // empty list adds no contractor filter.
        if (contractor_uuids.size() > 0) {
            String contractor_condition = "";
            for (String uuid : contractor_uuids) {
                if (contractor_condition.equals("")) {
                    contractor_condition += " orders.contractor_uuid like ? ";
                } else {
                    contractor_condition += " OR orders.contractor_uuid like ? ";
                }
                args.add(String.valueOf(uuid));
            }
            where += " AND (" + contractor_condition + ")";
        }
        return getList(where, args.toArray(new String[0]));
    }

    private List<Order> getList(String where) {
        return getList(where, new String[]{});
    }

    /**
     * Central order query behind every order lookup here. where must be empty or start with WHERE,
     * and GROUP BY follows it directly, so text ending in a word needs a trailing space. Each
     * order row joins its contractor, price type, user and lines; the line sums give the totals,
     * NULL for an order without lines, which getFloat reads as 0.
     */
    private List<Order> getList(String where, String[] args) {
        List<Order> orders = new ArrayList<>();

        this.db = getWritableDatabase();

        // The order's own delivery type is aliased order_delivery_type because delivery_type
        // already names the contractor's column, which getContractorObject reads.
        String sql = "SELECT orders.uuid AS uuid, orders.order_number AS order_number, orders.order_date AS order_date, orders.delivery_date AS delivery_date, orders.contractor_uuid AS contractor_uuid, orders.state AS state, orders.price_type_uuid AS price_type_uuid, orders.user_uuid AS user_uuid, orders.comment AS comment, orders.delivery_address AS delivery_address, orders.delivery_type AS order_delivery_type, ";
        // state_sort puts state 0 orders first and all other states after, each block newest first
        // by order_date.
        sql = sql + "CASE orders.state WHEN 0 THEN 1 ELSE 2 END state_sort, ";
        sql = sql + "price_types.name AS price_types_name, price_types.is_visible AS price_types_is_visible, ";
        sql = sql + "contractors.name AS contractor_name, contractors.user_uuid AS contractor_user_uuid, user.user_name AS contractor_user_name, contractors.comment AS contractor_comment, contractors.debt AS contractor_debt, contractors.is_exported AS contractor_exported, contractors.price_type_uuid AS contractor_price_type_uuid, contractors.is_visible AS contractor_is_visible, contractors.visit_1 AS visit_1, contractors.visit_2 AS visit_2, contractors.visit_3 AS visit_3, contractors.visit_4 AS visit_4, contractors.visit_5 AS visit_5, contractors.visit_6 AS visit_6, contractors.visit_7 AS visit_7, contractors.delivery_type AS delivery_type, contractors.payment_type AS payment_type, ";
        sql = sql + "sum(order_items.ware_sum) AS order_sum, sum(order_items.ware_sum_1c) AS order_sum_1c, sum(order_items.ware_count) AS ware_count, sum(order_items.ware_count_1c) AS ware_count_1c, ";
        sql = sql + "'' AS last_order_date ";
        sql = sql + "FROM orders ";
        sql = sql + "LEFT JOIN contractors ON contractors.uuid = orders.contractor_uuid ";
        sql = sql + "LEFT JOIN price_types ON price_types.uuid = orders.price_type_uuid ";
        sql = sql + "LEFT JOIN order_items ON order_items.order_uuid = orders.uuid ";
        sql = sql + "LEFT JOIN user ON user.uuid = contractors.user_uuid ";

        sql = sql + where + "GROUP BY orders.uuid ORDER BY state_sort ASC, orders.order_date DESC";

        Cursor cursor = this.db.rawQuery(sql, args);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Rows without an order uuid are skipped.
                if (cursor
                        .getString(cursor.getColumnIndex("uuid")) != null) {
                    Order order = new Order(cursor
                            .getString(cursor.getColumnIndex("uuid")), cursor
                            .getString(cursor.getColumnIndex("order_number")), cursor
                            .getString(cursor.getColumnIndex("order_date")), cursor
                            .getString(cursor.getColumnIndex("contractor_uuid")), cursor
                            .getFloat(cursor.getColumnIndex("ware_count")), cursor
                            .getFloat(cursor.getColumnIndex("ware_count_1c")), cursor
                            .getFloat(cursor.getColumnIndex("order_sum")), cursor
                            .getFloat(cursor.getColumnIndex("order_sum_1c")), cursor
                            .getInt(cursor.getColumnIndex("state")), cursor
                            .getString(cursor.getColumnIndex("price_type_uuid")), cursor
                            .getString(cursor.getColumnIndex("delivery_date")), cursor
                            .getString(cursor.getColumnIndex("user_uuid")), cursor
                            .getString(cursor.getColumnIndex("comment")), cursor
                            .getString(cursor.getColumnIndex("delivery_address")), cursor
                            .getInt(cursor.getColumnIndex("order_delivery_type")));

                    // The price type's name and visibility come from the join, so they read null
                    // and 0 when no price_types row matches.
                    if (order.getPriceTypeUuid() != null) {
                        order.setPriceType(new PriceType(cursor
                                .getString(cursor.getColumnIndex("price_type_uuid")), cursor
                                .getString(cursor.getColumnIndex("price_types_name")), cursor
                                .getInt(cursor.getColumnIndex("price_types_is_visible"))));
                    }
                    // The Contractor is built from the joined columns, and its contractor_uuid
                    // alias is the order's own value; when no contractor row matches, the other
                    // fields come from NULLs and read as null or 0.
                    if (order.getContractorUuid() != null) {
                        order.setContractor(getContractorObject(cursor));
                    }
                    orders.add(order);
                }
                cursor.moveToNext();
            }
            cursor.close();
        }

        return orders;
    }

    /**
     * Returns the information text of the order's contractor entries whose kind has the fixed type
     * text and whose city is filled. city NOT LIKE '' also drops NULL cities, since a comparison
     * with NULL is never true. A null order or contractor uuid gives an empty list.
     */
    public List<String> getAddressByContractor(Order order) {
        List<String> addresses = new ArrayList<>();
        if (order == null) {
            return addresses;
        }
        if (order.getContractorUuid() == null) {
            return addresses;
        }
        this.db = getWritableDatabase();

        String sql = "SELECT ";
        sql = sql + "contact_informations.information AS information, ";
        sql = sql + "contact_informations.city AS city ";
        sql = sql + "FROM contact_informations ";
        sql = sql + "LEFT JOIN view_contact_information ON view_contact_information.uuid = contact_informations.view_contact_information_uuid ";
        sql = sql + "WHERE parent_uuid like ? AND view_contact_information.type like 'Адрес' AND  contact_informations.city NOT LIKE ''";

        Cursor cursor = this.db.rawQuery(sql, new String[]{order.getContractorUuid()});
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String address = cursor.getString(cursor.getColumnIndex("information"));
                addresses.add(address);

                cursor.moveToNext();
            }
            cursor.close();
        }

        return addresses;
    }

    /**
     * Returns the distinct non-empty comments from all orders of the order's contractor; GROUP BY
     * removes duplicates, and != '' also drops NULL comments. A null order or contractor uuid
     * gives an empty list.
     */
    public List<String> getCommentByContractor(Order order) {
        List<String> comments = new ArrayList<>();
        if (order == null) {
            return comments;
        }
        if (order.getContractorUuid() == null) {
            return comments;
        }
        this.db = getWritableDatabase();

        String sql = "SELECT ";
        sql = sql + "orders.comment AS comment ";
        sql = sql + "FROM orders ";
        sql = sql + "WHERE orders.contractor_uuid like ? AND orders.comment != '' ";
        sql = sql + "GROUP BY comment";

        Cursor cursor = this.db.rawQuery(sql, new String[]{order.getContractorUuid()});
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String comment = cursor.getString(cursor.getColumnIndex("comment"));
                comments.add(comment);
                cursor.moveToNext();
            }
            cursor.close();
        }

        return comments;
    }

    /**
     * Finds a user by uuid bound as a LIKE pattern; the last matching row wins and no match gives
     * null.
     */
    public User getUserByUuid(String uuid) {
        this.db = getWritableDatabase();
        String[] cols = {"uuid", "user_name"};
        Cursor cursor = this.db.query(TABLE_USER, cols, "uuid like ?", new String[]{uuid}, null, null, "user_name");

        User user = null;
        if (cursor != null) {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                user = new User(cursor
                        .getString(cursor.getColumnIndex("uuid")), cursor
                        .getString(cursor.getColumnIndex("user_name")));
            }
            cursor.close();
        }

        return user;
    }

    /**
     * Loads one visible contractor by uuid with its contact list, one entry per contractor-side
     * kind from getContactInformationListByParentUuid. A hidden or unknown contractor returns
     * null.
     */
    public Contractor getContractorByUuid(String uuid) {
        Contractor contractor = null;

        this.db = getWritableDatabase();

        String sql = "SELECT contractors.uuid AS contractor_uuid, contractors.name AS contractor_name, contractors.user_uuid AS contractor_user_uuid, user.user_name AS contractor_user_name, contractors.is_visible AS contractor_is_visible, contractors.comment AS contractor_comment, contractors.debt AS contractor_debt, contractors.price_type_uuid AS contractor_price_type_uuid, contractors.is_exported AS contractor_exported, contractors.visit_1 AS visit_1, contractors.visit_2 AS visit_2, contractors.visit_3 AS visit_3, contractors.visit_4 AS visit_4, contractors.visit_5 AS visit_5, contractors.visit_6 AS visit_6, contractors.visit_7 AS visit_7, contractors.delivery_type AS delivery_type, contractors.payment_type AS payment_type, contact_informations.information AS address, ";
        sql = sql + "'' AS last_order_date ";
        sql = sql + "FROM contractors ";
        sql = sql + "LEFT JOIN contact_informations ON contact_informations.parent_uuid = contractors.uuid AND contact_informations.view_contact_information_uuid like 'eb76d981-09c1-4968-b969-67d016f86b83' ";
        sql = sql + "LEFT JOIN user ON user.uuid = contractors.user_uuid ";

        sql = sql + "WHERE contractors.is_visible = 1 " + " AND contractors.uuid LIKE ? ORDER BY contractors.name";

        Cursor cursor = this.db.rawQuery(sql, new String[]{uuid});
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                contractor = getContractorObject(cursor);
                contractor.setContactInformationList(getContactInformationListByParentUuid(contractor.getUuid(), 1));

                cursor.moveToNext();
            }
            cursor.close();
        }

        return contractor;
    }

    public ViewContactInformation getViewContactInformationByUuid(String uuid) {
        this.db = getWritableDatabase();
        String[] cols = {"uuid", "name", "type", "is_contractor"};
        Cursor cursor = this.db.query(TABLE_VIEW_CONTACT_INFORMATION, cols, "uuid like ?", new String[]{uuid}, null, null, "name");

        ViewContactInformation viewContactInformation = null;
        if (cursor != null) {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                viewContactInformation = new ViewContactInformation(cursor
                        .getString(cursor.getColumnIndex("uuid")), cursor
                        .getString(cursor.getColumnIndex("name")), cursor
                        .getString(cursor.getColumnIndex("type")), cursor
                        .getInt(cursor.getColumnIndex("is_contractor")));
            }
            cursor.close();
        }

        return viewContactInformation;
    }

    /**
     * Starts from the list of kinds, so every kind with the given is_contractor value appears
     * once, in name order, even when the parent has no entry for it; such entries carry null
     * fields. isContractor is spliced into the SQL as a number, while the parent uuid is bound.
     */
    public List<ContactInformation> getContactInformationListByParentUuid(String parentUuid, int isContractor) {
        List<ContactInformation> contactInformationList = new ArrayList<>();

        this.db = getWritableDatabase();

        String sql = "SELECT view_contact_information.uuid AS vci_uuid, view_contact_information.name AS vci_name, view_contact_information.type AS vci_type, contact_informations.city AS city, contact_informations.street AS street, contact_informations.house_number AS house_number, contact_informations.housing AS housing, contact_informations.apartment AS apartment, contact_informations.np AS np, contact_informations.region AS region, contact_informations.district AS district, contact_informations.comment AS comment, contact_informations.information AS ci_information ";
        sql = sql + "FROM view_contact_information ";
        sql = sql + "LEFT JOIN contact_informations ON contact_informations.view_contact_information_uuid = view_contact_information.uuid AND contact_informations.parent_uuid = ? ";
        sql = sql + "WHERE view_contact_information.is_contractor = " + isContractor + " " + "ORDER BY view_contact_information.name";

        Cursor cursor = this.db.rawQuery(sql, new String[]{String.valueOf(parentUuid)});
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ContactInformation contactInformation = new ContactInformation(parentUuid, cursor.getString(cursor.getColumnIndex("vci_uuid")), cursor.getString(cursor.getColumnIndex("ci_information")), cursor.getString(cursor.getColumnIndex("city")), cursor.getString(cursor.getColumnIndex("street")), cursor.getString(cursor.getColumnIndex("house_number")), cursor.getString(cursor.getColumnIndex("housing")), cursor.getString(cursor.getColumnIndex("apartment")), cursor.getString(cursor.getColumnIndex("np")), cursor.getString(cursor.getColumnIndex("region")), cursor.getString(cursor.getColumnIndex("district")), cursor.getString(cursor.getColumnIndex("comment")));

                contactInformationList.add(contactInformation);
                cursor.moveToNext();
            }
            cursor.close();
        }

        return contactInformationList;
    }

    /**
     * Lists every contact person of one contractor sorted by name, hidden ones included.
     */
    public List<ContactPerson> getContactPersonsByParentUuid(String parentUuid) {
        List<ContactPerson> contactPersonList = new ArrayList<>();

        this.db = getWritableDatabase();
        String[] cols = {"uuid", "parent_uuid", "name", "comment", "is_visible"};
        Cursor cursor = this.db.query(TABLE_CONTACT_PERSONS, cols, "parent_uuid like ?", new String[]{parentUuid}, null, null, "name");

        if (cursor != null) {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                contactPersonList.add(new ContactPerson(cursor
                        .getString(cursor.getColumnIndex("uuid")), cursor
                        .getString(cursor.getColumnIndex("name")), cursor
                        .getString(cursor.getColumnIndex("parent_uuid")), cursor
                        .getInt(cursor.getColumnIndex("is_visible")), cursor
                        .getString(cursor.getColumnIndex("comment"))));
            }
            cursor.close();
        }

        return contactPersonList;
    }

    /**
     * Orders in state 1, through the shared query of getList.
     */
    public List<Order> getOrdersForSend() {
        return getList("WHERE state = 1 ");
    }

    /**
     * Empty where: every order with a uuid, in getList's order.
     */
    public List<Order> getOrdersAll() {
        return getList("");
    }

    /**
     * Inserts a line under a caller-chosen number on the db field as it stands; a number already
     * used in the order is refused by the unique index and the line is not stored.
     */
    public void addOrderItem(String order_uuid, int number_string, String ware_uuid, String ware_name, double ware_price, int ware_count, int ware_count_1c, double ware_sum, double ware_sum_1c) {
        ContentValues values = new ContentValues();
        values.put("order_uuid", order_uuid);
        values.put("number_string", number_string);
        values.put("ware_uuid", ware_uuid);
        values.put("ware_count", ware_count);
        values.put("ware_name", ware_name);
        values.put("ware_price", ware_price);
        values.put("ware_count_1c", ware_count_1c);
        values.put("ware_sum", ware_sum);
        values.put("ware_sum_1c", ware_sum_1c);

        this.db.insert(TABLE_ORDER_ITEMS, null, values);
    }

    /**
     * Looks a ware up by barcode bound as a LIKE pattern, with price and sum 0; if several wares
     * share the barcode the last row read wins, and no match gives null.
     */
    public Ware getWareByBarcode(String barcode) {
        Ware ware = null;
        this.db = getWritableDatabase();
        String[] cols = {"uuid", "parent_uuid", "ware_name", "short_ware_name", "article", "unit", "level", "is_group", "is_visible", "is_view", "position_number", "full_ware_name", "is_group_opened", "rest", "free", "color_number", "barcode"};
        Cursor cursor = this.db.query("wares", cols, "barcode like ? ", new String[]{barcode}, null, null, null);
        if (cursor != null) {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                boolean is_grp = cursor.getString(cursor.getColumnIndex("is_group")).equals("1");
                ware = new Ware(cursor
                        .getString(cursor.getColumnIndex("uuid")), cursor
                        .getString(cursor.getColumnIndex("ware_name")), cursor
                        .getString(cursor.getColumnIndex("short_ware_name")), cursor
                        .getString(cursor.getColumnIndex("article")), is_grp, cursor
                        .getString(cursor.getColumnIndex("unit")), cursor
                        .getInt(cursor.getColumnIndex("level")), cursor
                        .getInt(cursor.getColumnIndex("is_view")), cursor
                        .getInt(cursor.getColumnIndex("position_number")), cursor
                        .getInt(cursor.getColumnIndex("is_group_opened")), cursor
                        .getString(cursor.getColumnIndex("full_ware_name")), cursor
                        .getFloat(cursor.getColumnIndex("rest")), cursor
                        .getFloat(cursor.getColumnIndex("free")), 0.0F, 0.0F, cursor
                        .getString(cursor.getColumnIndex("color_number")), cursor
                        .getString(cursor.getColumnIndex("barcode")));
            }
            cursor.close();
        }

        return ware;
    }

    /**
     * Builds a sales report for one contractor as a flat list: a month row at level 1 labelled
     * "1.", "2.", ... newest first, each followed by its per-ware rows at level 2 from
     * addItemsByMonth. Orders in state 0 or 5 and lines with a count of 0 or less are left out.
     */
    public List<SaleReport> getSaleReportByContractorUuid(String contractor_uuid) {
        List<SaleReport> sale_report = new ArrayList<>();

        this.db = getWritableDatabase();

        Date current_date = new Date();
        // 90 days back
        Date date_before = new Date(current_date.getTime() - 7776000000L);

        // The cut-off keeps only year and month, and order_date > "yyyy-MM" holds for every date
        // inside that month, because a longer string with the same prefix sorts after it. The
        // window therefore reaches back to the first day of the month that was 90 days ago.
        String date_start = new SimpleDateFormat("yyyy-MM").format(date_before);

        ConfigSettings configSettings = getConfigSettings();
        String sql = "SELECT ";
        sql += "substr(orders.order_date, 1, 7) AS order_date_month, ";
        sql += "order_items.ware_uuid AS ware_uuid, ";
        sql += "sum(order_items.ware_sum) AS order_sum, sum(order_items.ware_sum_1c) AS order_sum_1c, sum(order_items.ware_count) AS ware_count, sum(order_items.ware_count_1c) AS ware_count_1c ";
        sql += "FROM orders ";
        sql += "LEFT JOIN order_items ON order_items.order_uuid = orders.uuid ";
        sql += "WHERE orders.contractor_uuid like ? AND order_items.ware_count > 0 AND orders.state <> 0 AND orders.state <> 5 AND orders.order_date > ? ";
        List<String> args = new ArrayList<String>();
        args.add(String.valueOf(contractor_uuid));
        args.add(date_start);

        // When the settings user name contains "LCN" the report counts only orders entered by that
        // user; otherwise orders of any user for this contractor count.
        if (configSettings.getUserName().contains("LCN")) {
            sql += " AND orders.user_uuid like ? ";
            args.add(String.valueOf(configSettings.getUserUuid()));
        }

        sql += "GROUP BY order_date_month ORDER BY order_date_month DESC";

        Cursor cursor = this.db.rawQuery(sql, args.toArray(new String[0]));
        if (cursor != null) {
            int month_number = 1;

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String order_date_month = cursor.getString(cursor.getColumnIndex("order_date_month"));
                SaleReport saleReportMonth = new SaleReport(
                        order_date_month,
                        "",
                        "",
                        cursor.getInt(cursor.getColumnIndex("ware_count")),
                        cursor.getInt(cursor.getColumnIndex("ware_count_1c")),
                        cursor.getFloat(cursor.getColumnIndex("order_sum")),
                        cursor.getFloat(cursor.getColumnIndex("order_sum_1c")),
                        1,
                        String.valueOf(month_number) + "."
                );
                sale_report.add(saleReportMonth);

                addItemsByMonth(sale_report, order_date_month, contractor_uuid, month_number);

                month_number++;
                cursor.moveToNext();
            }
            cursor.close();
        }

        return sale_report;
    }

    /**
     * Appends the per-ware totals of one month for the contractor right after its month row,
     * labelled with month and item number such as "2.3." and sorted by line name. Lines are
     * grouped by their stored line name, so one ware saved under two names gives two rows.
     */
    public void addItemsByMonth(List<SaleReport> sale_report, String month, String contractor_uuid, int month_number) {
        this.db = getWritableDatabase();

        String month_start = month + "-01 00:00:00";
        // "-31 23:59:59" works as a text bound for every month: no real date of a shorter month
        // reaches day 31, so all its days sort below it, while later months sort above because
        // their month part is larger. BETWEEN therefore covers the whole month.
        String month_end = month + "-31 23:59:59";

        String sql = "SELECT ";
        sql += "order_items.ware_name AS ware_name, ";
        sql += "order_items.ware_uuid AS ware_uuid, ";
        sql += "sum(order_items.ware_sum) AS order_sum, sum(order_items.ware_sum_1c) AS order_sum_1c, sum(order_items.ware_count) AS ware_count, sum(order_items.ware_count_1c) AS ware_count_1c ";
        sql += "FROM orders ";
        sql += "LEFT JOIN order_items ON order_items.order_uuid = orders.uuid ";
        sql += "WHERE orders.contractor_uuid like ? AND (orders.order_date BETWEEN ? AND ?) AND order_items.ware_count > 0 " + "  AND orders.state <> 0 AND orders.state <> 5 ";
        List<String> args = new ArrayList<String>();
        args.add(String.valueOf(contractor_uuid));
        args.add(month_start);
        args.add(month_end);

        // The same user limit as the month totals in getSaleReportByContractorUuid.
        ConfigSettings configSettings = getConfigSettings();
        if (configSettings.getUserName().contains("LCN")) {
            sql += " AND orders.user_uuid like ? ";
            args.add(String.valueOf(configSettings.getUserUuid()));
        }
        sql += "GROUP BY ware_name ORDER BY ware_name ASC";


        Cursor cursor = this.db.rawQuery(sql, args.toArray(new String[0]));
        if (cursor != null) {
            int number = 1;

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                SaleReport saleReportItem = new SaleReport(
                        "",
                        cursor.getString(cursor.getColumnIndex("ware_name")),
                        cursor.getString(cursor.getColumnIndex("ware_uuid")),
                        cursor.getInt(cursor.getColumnIndex("ware_count")),
                        cursor.getInt(cursor.getColumnIndex("ware_count_1c")),
                        cursor.getFloat(cursor.getColumnIndex("order_sum")),
                        cursor.getFloat(cursor.getColumnIndex("order_sum_1c")),
                        2,
                        String.valueOf(month_number) + "." + String.valueOf(number) + "."
                );
                sale_report.add(saleReportItem);

                number++;
                cursor.moveToNext();
            }
            cursor.close();
        }
    }


    /**
     * Sets the stored line number of the order's line for this ware. Because (order_uuid,
     * number_string) is unique and update throws on a clash, moving a line onto a number another
     * line holds fails; swapping two lines needs a free number in between.
     */
    public void updateOrderItemNumber(OrderItem order_item, int number_string) {
        ContentValues values = new ContentValues();
        values.put("number_string", number_string);

        this.db = getWritableDatabase();
        this.db.update(
                TABLE_ORDER_ITEMS,
                values,
                "order_uuid like ? AND ware_uuid like ? ",
                new String[]{order_item.getOrderUuid(), order_item.getWareUuid()}
        );
    }

    /**
     * Stores one GPS point for the settings user under a new random uuid, pending export.
     * date_time_location is the device clock at insert time, created_at the fix time from
     * Location.getTime() in milliseconds. Calling getConfigSettings first also assigns the
     * writable db field this insert uses.
     */
    public long insertLocation(Location location) {
        ConfigSettings configSettings = getConfigSettings();

        FileLog.d("INSERT: " + location.toString());

        ContentValues values = new ContentValues();
        values.put("uuid", UUID.randomUUID().toString());
        values.put("latitude", location.getLatitude());
        values.put("longitude", location.getLongitude());
        values.put("date_time_location", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        values.put("last_date_time_location", "");
        values.put("created_at", location.getTime());
        values.put("user_uuid", configSettings.getUserUuid());
        return this.db.insert(TABLE_GPS_LOCATION, "", values);
    }

    /**
     * Marks one point as sent so getGPSLocationForSend no longer returns it; runs on the db field
     * as it stands.
     */
    public void setGPSLocationIsExported(String uuid) {
        ContentValues values = new ContentValues();
        values.put("is_exported", 1);
        this.db.update(TABLE_GPS_LOCATION, values, "uuid like ?", new String[]{uuid});
    }

    /**
     * Returns every unsent point, newest fix first. Coordinates are read as float, which keeps
     * about seven significant digits of the stored REAL, and created_at is read as its text form.
     * The cursor is closed in finally even if a row fails.
     */
    public List<GPSLocation> getGPSLocationForSend() throws Exception {
        List<GPSLocation> list = new ArrayList<>();
        String[] cols = {"uuid", "latitude", "longitude", "date_time_location", "last_date_time_location", "user_uuid", "created_at"};

        Cursor cursor = this.db.query(TABLE_GPS_LOCATION, cols, "is_exported = 0", null, null, null, "created_at DESC", null);
        if (cursor != null) {
            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    float lat = cursor.getFloat(cursor.getColumnIndex("latitude"));
                    float lon = cursor.getFloat(cursor.getColumnIndex("longitude"));
                    GPSLocation gps_location = new GPSLocation(
                            cursor.getString(cursor.getColumnIndex("uuid")),
                            lat,
                            lon,
                            cursor.getString(cursor.getColumnIndex("date_time_location")),
                            cursor.getString(cursor.getColumnIndex("last_date_time_location")),
                            cursor.getString(cursor.getColumnIndex("created_at")),
                            cursor.getString(cursor.getColumnIndex("user_uuid"))
                    );
                    list.add(gps_location);
                    cursor.moveToNext();
                }
            } finally {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Returns the point with the latest date_time_location text, which sorts as time because of
     * its fixed pattern; an empty table or any error gives null.
     */
    public GPSLocation getLastGPSLocation() {
        GPSLocation gps_location = null;
        try {
            String[] cols = {"uuid", "latitude", "longitude", "date_time_location", "last_date_time_location", "user_uuid", "created_at"};

            Cursor cursor = this.db.query(TABLE_GPS_LOCATION, cols, null, null, null, null, "date_time_location DESC", "1");
            if (cursor != null) {
                try {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        float lat = cursor.getFloat(cursor.getColumnIndex("latitude"));
                        float lon = cursor.getFloat(cursor.getColumnIndex("longitude"));
                        gps_location = new GPSLocation(
                                cursor.getString(cursor.getColumnIndex("uuid")),
                                lat,
                                lon,
                                cursor.getString(cursor.getColumnIndex("date_time_location")),
                                cursor.getString(cursor.getColumnIndex("last_date_time_location")),
                                cursor.getString(cursor.getColumnIndex("created_at")),
                                cursor.getString(cursor.getColumnIndex("user_uuid"))
                        );
                        cursor.moveToNext();
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
        return gps_location;
    }

    /**
     * Stamps the point with the current time in last_date_time_location and sets is_exported back
     * to 0, so getGPSLocationForSend returns it again.
     */
    public void update(GPSLocation gps_location) {
        ContentValues values = new ContentValues();
        values.put("last_date_time_location", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        values.put("is_exported", 0);

        this.db = getWritableDatabase();
        this.db.update("gps_location", values, "uuid like ?", new String[]{gps_location.getUuid()});
    }
}
