/*
 * Order-editing screen. On creation it opens the database helper and sends users who are not
 * logged in to the login screen. It then loads the order named by the "order_uuid" extra, or else
 * a pending new order, or else a freshly initialised one, and shows it in tabbed pages through
 * OrderPagerAdapter. The options menu is rebuilt from the order's stored state each time it is
 * prepared, and its actions change that state and move to other screens. Fragment callbacks are
 * forwarded to the pager adapter, and the static database helper is shared with the static drawer
 * handler.
 */
package com.lanmerio.tradeagent;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.lanmerio.tradeagent.data.ConfigSettings;
import com.lanmerio.tradeagent.data.Order;
import com.lanmerio.tradeagent.data.OrderItem;
import com.lanmerio.tradeagent.data.SchemaHelper;
import com.lanmerio.tradeagent.exchange.SyncTask;
import com.lanmerio.tradeagent.printer.PrintTask;
import com.lanmerio.tradeagent.utils.FileLog;


public class WareListActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
                OrderDescriptionFragment.OnItemSelectedListener {

    /**
     * Static so getDb and the static navigation handler can reach it; it is replaced on every
     * onCreate and stays null until the first onCreate runs.
     */
    private static SchemaHelper dbConnector;

    private DrawerLayout drawer;
    private Toolbar toolbar;
    private TextView tvSyncData;
    private ImageView ivIsOnline;
    private TextView tvUserName;
    private SearchView searchView;
    private TabLayout tabLayout;
    private OrderPagerAdapter orderPagerAdapter;
    /**
     * The order shown on this screen. onPrepareOptionsMenu reloads it by UUID, so menu visibility
     * and actions use the stored state rather than a stale copy.
     */
    private Order currentOrder;
    private ViewPager viewPager;

    /**
     * Returns null until some instance of this activity has run onCreate.
     */
    public static SchemaHelper getDb() {
        return dbConnector;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FileLog.d(" ----- Start WareListActivity");
        // Any exception during setup is logged and shown in an error dialog. The activity stays
        // open with whatever setup had completed before the failure.
        try {
            // An empty user UUID in the stored settings means nobody is logged in. The screen then
            // finishes before any layout is set, so none of the view fields or the pager adapter
            // are assigned.
            dbConnector = new SchemaHelper(this.getApplicationContext());

            // check user log in
            if (dbConnector.getConfigSettings().getUserUuid().equals("")) {
                FileLog.d("Not authorized, go to LoginActivity =>>>>>");
                LoginActivity.startActivity(getApplicationContext());
                finish();
                return;
            }

            setContentView(R.layout.activity_ware_list);

            drawer = findViewById(R.id.ware_list_activity_drawer_layout);
            toolbar = findViewById(R.id.activity_ware_list_toolbar);
            setSupportActionBar(toolbar);

            NavigationView navigationView = findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);
            View navHeader = navigationView.getHeaderView(0);
            tvSyncData = navHeader.findViewById(R.id.tvSyncData);
            ivIsOnline = navHeader.findViewById(R.id.ivIsOnline);
            tvUserName = navHeader.findViewById(R.id.tvUserName);

            updateSyncInfo();

            // With an order_uuid extra, that order opens with an Up arrow handled by
            // onBackPressed. Without it the screen is a top-level entry, and the toolbar icon
            // opens the drawer instead.
            String orderUUID = null;
            Bundle extras = getIntent().getExtras();
            if ((extras != null) && (extras.getString("order_uuid") != null)){
                orderUUID = extras.getString("order_uuid");

                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            } else {
                toolbar.setNavigationIcon(R.mipmap.ic_menu_black_24dp);
                // set up the drawer button
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        drawer.openDrawer(Gravity.START);
                    }
                });
            }

            // Lookup falls back in order: the requested order, then an existing new order from
            // getNewOrder, then a newly initialised one. Opening from the drawer passes null here,
            // so a pending new order is reused before another is created.
            currentOrder = dbConnector.getOrderByUUID(orderUUID);
            if (currentOrder == null) {
                currentOrder = dbConnector.getNewOrder();
                if (currentOrder == null) {
                    // create new order and set default params to new order
                    currentOrder = dbConnector.initNewOrder();
                }
            }
            setTitle("Заказ №" + currentOrder.getOrderNumber());

            viewPager = findViewById(R.id.viewPager);
            orderPagerAdapter = new OrderPagerAdapter(getSupportFragmentManager(), currentOrder);
            // Set up the ViewPager with the sections adapter.
            viewPager.setAdapter(orderPagerAdapter);

            // A draft that already holds wares opens on the second page (index 1) instead of the
            // first.
            if ((currentOrder.getWareCount() > 0) && (currentOrder.getState() == Order.STATE_DRAFT))
                viewPager.setCurrentItem(1);

            tabLayout = findViewById(R.id.ware_activity_tabs);
            tabLayout.setupWithViewPager(viewPager);
        } catch (Exception e) {
            FileLog.e(e.getMessage());
            new AlertDialog.Builder(this)
                    .setMessage(getApplicationContext().getString(R.string.dialog_error_message))
                    .setTitle(getApplicationContext().getString(R.string.dialog_error_title))
                    .setIcon(R.drawable.cancel)
                    .setPositiveButton(getApplicationContext().getString(R.string.dialog_button_close), null)
                    .show();
            e.printStackTrace();
        }
        FileLog.d(" ----- END WareListActivity");
    }


    /**
     * Refreshes the drawer header from ConfigSettings with the last sync time, the user name and
     * an online or busy indicator. Below Jelly Bean setBackground does not exist, so
     * setBackgroundDrawable is used there.
     */
    public void updateSyncInfo() {

        int sdkVersion = android.os.Build.VERSION.SDK_INT;

        ConfigSettings configSettings = dbConnector.getConfigSettings();
        tvSyncData.setText(getResources().getString(R.string.navigation_view_tv_sync_data) + " "
                + configSettings.getLastTimeSync());
        tvUserName.setText(configSettings.getUserName());
        if (configSettings.isOnline()){
            if(sdkVersion < Build.VERSION_CODES.JELLY_BEAN) {
                ivIsOnline.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.presence_online));
            } else {
                ivIsOnline.setBackground(getResources().getDrawable(R.drawable.presence_online));
            }
        } else {
            if(sdkVersion < Build.VERSION_CODES.JELLY_BEAN) {
                ivIsOnline.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.presence_busy));
            } else {
                ivIsOnline.setBackground(getResources().getDrawable(R.drawable.presence_busy));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.ware_list_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Runs each time the menu is shown. It reloads currentOrder by UUID and keeps the previous
     * object if the reload throws; a null result hides every item. Search, clear and save-draft
     * appear only for drafts, and print depends only on the print-ticket setting. Send is hidden
     * only for STATE_SENDED, and edit appears for the send, sended and reserved states.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        ConfigSettings configSettings = dbConnector.getConfigSettings();

        try {
            currentOrder = dbConnector.getOrderByUUID(currentOrder.getUuid());
        } catch (Exception e) {
            e.printStackTrace();
        }

        MenuItem itemSearchWare = menu.findItem(R.id.action_search_ware_1);
        MenuItem itemPrintOrder = menu.findItem(R.id.print_order);
        MenuItem itemSaveOrder = menu.findItem(R.id.save_order_draft);
        MenuItem itemClearOrder = menu.findItem(R.id.clear_order);
        MenuItem itemSetOrder = menu.findItem(R.id.save_order_work);
        MenuItem itemEditOrder = menu.findItem(R.id.edit_order);

        if (currentOrder == null) {
            itemSearchWare.setVisible(false);
            itemPrintOrder.setVisible(false);
            itemSaveOrder.setVisible(false);
            itemClearOrder.setVisible(false);
            itemSetOrder.setVisible(false);
            itemEditOrder.setVisible(false);
        } else {
            if (currentOrder.getState() == Order.STATE_DRAFT) {
                itemSearchWare.setVisible(true);
                SearchManager searchManager = (SearchManager) this.getSystemService(Context.SEARCH_SERVICE);
                if (itemSearchWare != null) searchView = (SearchView) itemSearchWare.getActionView();

                if (searchView != null) {
                    searchView.setSearchableInfo(searchManager.getSearchableInfo(this.getComponentName()));
                }

                searchView.setQueryHint(getResources().getString((R.string.ware_list_activity_search)));

                // Filtering is live: every text change goes to the pager's ware list. Returning
                // false on submit lets SearchView carry out its default submit action.
                searchView.setOnQueryTextListener(new androidx.appcompat.widget.SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String s) {
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String s) {
                        updateWareListData(s);
                        return false;
                    }
                });
            } else {
                itemSearchWare.setVisible(false);
            }

            if (configSettings.isAllowPrintTicket()){
                itemPrintOrder.setVisible(true);
            } else {
                itemPrintOrder.setVisible(false);
            }

            if (currentOrder.getState() == Order.STATE_DRAFT) {
                itemClearOrder.setVisible(true);
            } else {
                itemClearOrder.setVisible(false);
            }

            if (currentOrder.getState() == Order.STATE_DRAFT) {
                itemSaveOrder.setVisible(true);
            } else {
                itemSaveOrder.setVisible(false);
            }

            if (currentOrder.getState() == Order.STATE_SENDED) {
                itemSetOrder.setVisible(false);
            } else {
                itemSetOrder.setVisible(true);
            }

            if ((currentOrder.getState() == Order.STATE_SEND) || (currentOrder.getState() == Order.STATE_SENDED) || (currentOrder.getState() == Order.STATE_RESERVED)) {
                itemEditOrder.setVisible(true);
            } else {
                itemEditOrder.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Each handled action still falls through to the superclass after it runs. The exception is Up
     * navigation, which returns true after onBackPressed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.edit_order:
                editOrder();
                break;
            case R.id.print_order:
                printOrder();
                break;
            case R.id.copy_order:
                copyOrder();
                break;
            case R.id.clear_order:
                clearOrder();
                break;
            case R.id.save_order_work:
                sendOrder();
                break;
            case R.id.save_order_draft:
                saveOrder();
                break;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Copies the current order's contractor, price type and item quantities into a new order. It
     * then restarts this screen without an order_uuid extra, so onCreate picks the copy up through
     * getNewOrder.
     */
    private void copyOrder() {
        Order newOrder;

        // клонированый заказ всегда должен быть новым
        // если новый заказ уже создан, сохраняем его
        boolean cont = true;
        // The loop ends only when getNewOrder returns null. Each pass saves one pending order
        // through saveNewOrder, and that save must stop the order being returned as new, or the
        // loop never ends.
        while (cont) {
            newOrder = dbConnector.getNewOrder();

            if (newOrder != null) {
                dbConnector.saveNewOrder(newOrder.getUuid());
            } else {
                cont = false;
            }
        }

        newOrder = dbConnector.initNewOrder();
        newOrder.setContractorUuid(currentOrder.getContractorUuid());
        newOrder.setPriceTypeUuid(currentOrder.getPriceTypeUuid());
        dbConnector.updateOrder(newOrder);

        // Items are copied one at a time with their counts. If a copy throws partway, the new
        // order keeps the items copied so far, and neither the toast nor the restart happens.
        try {
            for (OrderItem orderItem : dbConnector.getOrderItemsByOrderUUID(currentOrder.getUuid())) {
                dbConnector.setWareCountOrderItem(newOrder, orderItem.getWare(), orderItem.getWareCount());
            }
            Toast.makeText(getApplicationContext(), "Создан новый заказ.", Toast.LENGTH_SHORT).show();
            WareListActivity.startActivity(getApplicationContext());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Editing is allowed only when the first ten characters of the order date compare lexically
     * after a fixed cutoff string. This matches date order only for zero-padded, year-first text,
     * and a date shorter than ten characters throws StringIndexOutOfBoundsException. An allowed
     * order goes back to draft and the order list opens.
     */
    private void editOrder() {
        if (currentOrder.getOrderDate().substring(0, 10).compareTo("2018-12-05") > 0) {
            currentOrder.setState(Order.STATE_DRAFT);
            dbConnector.updateOrder(currentOrder);
            OrderListActivity.startActivity(getApplicationContext());
        } else {
            Toast.makeText(getApplicationContext(), "Редактирование запрещено.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Prints only orders that have items. Printing a draft also moves it to STATE_SEND and
     * restarts this screen without an order_uuid extra. A failure in the lookup, the print or the
     * update is only logged to the stack trace.
     */
    private void printOrder() {
        try {
            // если заказ пустой
            if (dbConnector.getOrderItemsByOrderUUID(currentOrder.getUuid()).size() == 0) {
                return;
            }

            // печать
            new PrintTask().printDocumentItems(this.currentOrder, getApplicationContext());

            if (currentOrder.getState() == Order.STATE_DRAFT) {
                // меняем статус нового заказа
                currentOrder.setState(Order.STATE_SEND);
                dbConnector.updateOrder(currentOrder);
                // перезапускаем экран заказа
                WareListActivity.startActivity(getApplicationContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects every problem before deciding. No items and no contractor each add one line, so an
     * empty order without a contractor shows both lines in one dialog. If the item lookup throws,
     * that check is skipped. With no errors, only draft or sended orders move to STATE_SEND; other
     * states do nothing.
     */
    private void sendOrder() {
        String errorMessage = "";
        String noContractorMessage = getApplicationContext().getString(R.string.dialog_send_order_error_msg);
        String emptyOrderMessage = getApplicationContext().getString(R.string.dialog_send_order_error_msg_empty_wares);

        try {
            if (dbConnector.getOrderItemsByOrderUUID(currentOrder.getUuid()).size() == 0) {
                errorMessage = emptyOrderMessage + System.getProperty("line.separator");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (currentOrder.getContractor() == null) {
            errorMessage = errorMessage + noContractorMessage + System.getProperty("line.separator");
        }

        if (errorMessage.equals("")) {
            if ((currentOrder.getState() == Order.STATE_DRAFT) || (currentOrder.getState() == Order.STATE_SENDED)) {
                // Меняем статус документа
                currentOrder.setState(Order.STATE_SEND);
                dbConnector.updateOrder(currentOrder);
                // открываем активити с заказами
                OrderListActivity.startActivity(getApplicationContext());
            }
        } else {
            new AlertDialog.Builder(this)
                    .setMessage(errorMessage)
                    .setTitle(getApplicationContext().getString(R.string.dialog_send_order_error_title))
                    .setIcon(R.drawable.mark)
                    .setPositiveButton(getApplicationContext().getString(R.string.dialog_send_order_error_button_close), null)
                    .show();
        }
    }

    /**
     * Stores the order through saveNewOrder and opens the order list with this activity's own
     * startActivity, so no new-task flag is needed.
     */
    private void saveOrder() {
        dbConnector.saveNewOrder(currentOrder.getUuid());
        startActivity(new Intent(getApplicationContext(), OrderListActivity.class));
    }

    /**
     * All four fragment callbacks only forward to orderPagerAdapter. It is null if onCreate
     * returned early or failed before creating it.
     */
    @Override
    public void updateWareListData(String searchString) {
        orderPagerAdapter.updateWareListData(searchString);
    }

    @Override
    public void updatePricesInOrder() {
        orderPagerAdapter.updatePricesInOrder();
    }

    @Override
    public void updateContractorSaleListFragment(String contractorUuid) {
        orderPagerAdapter.updateContractorSaleListFragment(contractorUuid);
    }

    @Override
    public void updateOrderItemsList() {
        orderPagerAdapter.updateOrderItemsList();
    }

    /**
     * Only drafts can be cleared, and only after confirmation; the positive button deletes every
     * item of the order and refreshes the items list. The message text is enlarged after show(),
     * because the message view exists only once the dialog is shown.
     */
    private void clearOrder() {
        if (currentOrder.getState() == Order.STATE_DRAFT) {
            DialogInterface.OnClickListener askDialogDeleteItem = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        dbConnector.deleteOrderItemsInOrder(currentOrder.getUuid());
                        orderPagerAdapter.updateOrderItemsList();
                    }
                }
            };

            AlertDialog alert = new AlertDialog.Builder(this)
                    .setMessage(getApplicationContext().getString(R.string.activity_ware_list_clear_order_title))
                    .setPositiveButton(getApplicationContext().getString(R.string.activity_ware_list_clear_order_yes), askDialogDeleteItem)
                    .setNeutralButton(getApplicationContext().getString(R.string.activity_ware_list_clear_order_no), null)
                    .show();
            TextView textView = (TextView) alert.findViewById(android.R.id.message);
            textView.setTextSize(20);
        } else {
            new AlertDialog.Builder(this)
                    .setMessage("Заказ уже выгружен. Удаление товаров недоступно.")
                    .setTitle(getApplicationContext().getString(R.string.dialog_send_order_error_title))
                    .setIcon(R.drawable.mark)
                    .setPositiveButton(getApplicationContext().getString(R.string.dialog_send_order_error_button_close),
                            null)
                    .show();
        }
    }

    /**
     * Delegates to the static handler with the application context, so target screens start
     * through their new-task launchers.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return onNavigationItemSelected(this.getApplicationContext(), item.getItemId());
    }

    /**
     * Static so any screen's drawer can share it. It depends on dbConnector having been set by an
     * onCreate of this class. Logging out clears the stored user UUID, which makes the next
     * onCreate here redirect to login. Returns false only for unknown item IDs.
     */
    public static boolean onNavigationItemSelected(Context context, int itemId){

        if (itemId == R.id.nav_main_menu_wares) {
            WareListActivity.startActivity(context);
        } else if (itemId == R.id.nav_main_menu_clients) {
            ContractorListActivity.startActivity(context);

        } else if (itemId == R.id.nav_main_menu_orders) {
            OrderListActivity.startActivity(context);

        } else if (itemId == R.id.nav_main_menu_settings) {
            SettingsActivity.startActivity(context);
        } else if (itemId == R.id.nav_main_menu_exit) {
            ConfigSettings configSettings = dbConnector.getConfigSettings();
            configSettings.setUserUuid("");
            dbConnector.setConfigSettings(configSettings);
            LoginActivity.startActivity(context);
        } else {
            FileLog.d("Unknown drawer item selected");
            return false;
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Each start launches a background sync and refreshes the order items list, so changes made on
     * other screens appear on return. The adapter is null when onCreate stopped early, hence the
     * check.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // синхронизируем данные
        new SyncTask(getApplicationContext()).execute();

        if (orderPagerAdapter != null) {
            orderPagerAdapter.updateOrderItemsList();
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because callers pass the application context, which is
     * not an activity.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, WareListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
