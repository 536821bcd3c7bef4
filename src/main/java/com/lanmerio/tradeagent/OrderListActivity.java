/*
 * Lists orders from the database, read through getOrdersByUser, and lets the user narrow the list
 * by a date period and a set of contractors. Each time the screen starts, a sync task runs and
 * OrderListActivityTask reloads the orders on a background thread from the fields startDate,
 * endDate and selectedContractorUuidList. The filter dialog and the period dialog only edit those
 * fields; the dialog's Select and Default buttons start the new load. Tapping an order opens
 * WareListActivity with that order's uuid, and the floating button opens it with none. The drawer
 * header shows the last sync time, the user name and the online state from the stored settings.
 */
package com.lanmerio.tradeagent;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.lanmerio.tradeagent.data.ConfigSettings;
import com.lanmerio.tradeagent.data.Contractor;
import com.lanmerio.tradeagent.data.Order;
import com.lanmerio.tradeagent.data.SchemaHelper;
import com.lanmerio.tradeagent.exchange.SyncTask;
import com.lanmerio.tradeagent.utils.CalendarUtil;
import com.lanmerio.tradeagent.utils.FileLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class OrderListActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, AdapterView.OnItemClickListener {

    private View header;
    private DrawerLayout drawer;
    private Toolbar toolbar;
    private ListView listView;
    private OrderListAdapter adapter;
    /**
     * Shared database helper taken from WareListActivity; every query on this screen goes through
     * it.
     */
    private SchemaHelper dbConnector = WareListActivity.getDb();
    private TextView tvSyncData, tvUserName;
    private ImageView ivIsOnline;
    private ProgressDialog pDialog;
    /**
     * Contractors shown in the filter dialog. It is also the backing list of
     * contractorListAdapter, so updateContractorListData edits it in place and onItemClick indexes
     * it by position.
     */
    private List<Contractor> contractorList;
    private ContractorAdapter contractorListAdapter;
    private Dialog dialog;
    private SearchView searchView;
    private ListView contractorListView;
    private TextView tvPeriodDate, tvSelectedCount;
    /**
     * Uuids of the contractors ticked in the filter dialog. It is a field of the activity, so the
     * choice survives closing and reopening the dialog and goes into every order load until
     * Default clears it.
     */
    private List<String> selectedContractorUuidList = new ArrayList<>();

    /**
     * The long literal 1000L makes the whole product long: 86,400,000 ms per day times 90 is
     * 7,776,000,000, which is above the int maximum of 2,147,483,647 and would overflow as int
     * arithmetic.
     */
    private Date startDate = new Date(new Date().getTime() - 1000L * 60 * 60 * 24 * 90); // 90 days ago
    private Date endDate = new Date();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);

        drawer = findViewById(R.id.order_list_activity_drawer_layout);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_menu_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer(Gravity.START);
            }
        });

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The sync label, the user name and the online icon are in the drawer's header view, not
        // in the activity layout, so they are looked up on header.
        header = navigationView.getHeaderView(0);

        tvSyncData = header.findViewById(R.id.tvSyncData);
        ivIsOnline = header.findViewById(R.id.ivIsOnline);
        tvUserName = header.findViewById(R.id.tvUserName);
        // The header is filled once here; nothing else in this class calls updateSyncInfo again.
        updateSyncInfo();

        listView = findViewById(R.id.order_list_view);
        // The list starts empty, and rows appear only after OrderListActivityTask, started from
        // onStart, hands the adapter a loaded list.
        adapter = new OrderListAdapter(this, new ArrayList<Order>());
        listView.setAdapter(adapter);

        listView.setItemsCanFocus(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the adapter's current list, which is the list last passed to
                // setList.
                Order order = adapter.getList().get(position);
                if (order != null) {
                    Intent intent = new Intent(OrderListActivity.this, WareListActivity.class);
                    // Создаём экземпляр класса Bundle для передачи данных на новую Activity
                    Bundle bundle = new Bundle();
                    // Only the order's uuid is passed, under the key order_uuid.
                    bundle.putString("order_uuid", order.getUuid());
                    intent.putExtras(bundle);
                    OrderListActivity.this.startActivity(intent);
                }
            }
        });

        FloatingActionButton fab = findViewById(R.id.activity_order_list_fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addNewOrder();
            }
        });
    }

    /**
     * Starter for callers without an activity: Android needs FLAG_ACTIVITY_NEW_TASK when
     * startActivity is called on a non-activity Context such as the application context.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, OrderListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        Context context = getApplicationContext();

        // Drawer handling is shared: the item id and the application context go to
        // WareListActivity's static handler, and its boolean is returned unchanged.
        return WareListActivity.onNavigationItemSelected(context, item.getItemId());
    }

    /**
     * Reads ConfigSettings once and fills the header: the label followed by the last sync time,
     * the user name, and a presence icon picked by isOnline (presence_online or presence_busy).
     */
    public void updateSyncInfo() {
        int sdk = Build.VERSION.SDK_INT;

        ConfigSettings settings = dbConnector.getConfigSettings();

        tvSyncData.setText(
                getResources().getString(R.string.navigation_view_tv_sync_data)
                        + " " + settings.getLastTimeSync()
        );

        tvUserName.setText(settings.getUserName());

        if (settings.isOnline()) {
            // View.setBackground exists only from API 16 (JELLY_BEAN), so older devices use the
            // deprecated setBackgroundDrawable.
            if (sdk < Build.VERSION_CODES.JELLY_BEAN)
                ivIsOnline.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.presence_online));
            else
                ivIsOnline.setBackground(getResources().getDrawable(R.drawable.presence_online));
        } else {
            if (sdk < Build.VERSION_CODES.JELLY_BEAN)
                ivIsOnline.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.presence_busy));
            else
                ivIsOnline.setBackground(getResources().getDrawable(R.drawable.presence_busy));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every start, including returns from other screens, so a sync and a fresh
        // order load happen each time the list becomes visible.
        SyncTask syncTask = new SyncTask(getApplicationContext());
        syncTask.execute();

        // The load uses the current filter fields, so a filter chosen earlier still applies after
        // coming back to this screen.
        OrderListActivityTask orderListActivityTask = new OrderListActivityTask();
        orderListActivityTask.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.order_list_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the filter item is handled here; every item, handled or not, is also passed to the
        // superclass.
        if (item.getItemId() == R.id.filter) {
            showFilterDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    private void addNewOrder() {
        WareListActivity.startActivity(getApplicationContext());
    }

    /**
     * Builds a new dialog on every call and reassigns the fields dialog, contractorListView,
     * tvSelectedCount, searchView and tvPeriodDate. The callbacks below use those fields, so they
     * always refer to the newest dialog.
     */
    private void showFilterDialog() {
        dialog = new Dialog(this);
        dialog.setTitle("Select Item");
        LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = factory.inflate(R.layout.dialog_filter_orders, null, false);
        dialog.setContentView(view);
        dialog.setCancelable(true);

        contractorListView = dialog.findViewById(R.id.dialog_filter_orders_list_item);
        tvSelectedCount = dialog.findViewById(R.id.dialog_filter_orders_tv_contractors_count);
        tvSelectedCount.setText(Integer.toString(selectedContractorUuidList.size()));

        try {
            // The first listing passes an empty substring; later searches run the same query with
            // the search text. If it throws, the trace is printed and dialog.show is skipped, but
            // the listeners below are still set.
            contractorList = dbConnector.getContractorsBySubString("", false, 0);

            contractorListAdapter = new ContractorAdapter(this, contractorList);
            contractorListView.setAdapter(contractorListAdapter);
            contractorListView.setOnItemClickListener(this);

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        searchView = view.findViewById(R.id.dialog_filter_orders_search_view);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                callSearch(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                callSearch(query);
                return true;
            }

            // The query argument is not passed on: updateContractorListData reads the SearchView's
            // current text itself, and the adapter is then told that its backing list changed.
            public void callSearch(String query) {

                updateContractorListData();
                contractorListAdapter.notifyDataSetChanged();
            }

        });
        tvPeriodDate = view.findViewById(R.id.dialog_filter_orders_period_date);
        tvPeriodDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectPeriodDialog();
            }
        });
        // The period label is start and end in yyyy.MM.dd form joined by " - ", the same format
        // the period dialog writes back.
        SimpleDateFormat dfDate = new SimpleDateFormat("yyyy.MM.dd");
        String startDateStr = dfDate.format(startDate);
        String endDateStr = dfDate.format(endDate);
        tvPeriodDate.setText(startDateStr + " - " + endDateStr);

        Button btnSelect = view.findViewById(R.id.dialog_filter_orders_button_select);
        btnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dates and the chosen contractors are already in the fields, so applying the
                // filter only needs a new load before the dialog closes.
                OrderListActivityTask orderListActivityTask = new OrderListActivityTask();
                orderListActivityTask.execute();

                dialog.dismiss();
            }
        });

        Button btnDefault = view.findViewById(R.id.dialog_filter_orders_button_default);
        btnDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets to no contractor filter and a 90-day window that ends now, then reloads
                // and closes the dialog.
                selectedContractorUuidList.clear();

                endDate = new Date();
                startDate = new Date(endDate.getTime() - 1000L * 60 * 60 * 24 * 90); // 90 days ago
                OrderListActivityTask orderListActivityTask = new OrderListActivityTask();
                orderListActivityTask.execute();

                dialog.dismiss();
            }
        });
    }

    /**
     * Period picker: the chosen dates are stored in startDate and endDate and shown in the label,
     * but nothing reloads until Select is pressed in the filter dialog.
     */
    private void showSelectPeriodDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        final View view = getLayoutInflater().inflate(R.layout.budget_date_picker_layout, null, false);

        long startDateMs = startDate.getTime();
        long endDateMs = endDate.getTime();
        // The pickers are preset from the current period only when both times are non-zero;
        // otherwise they keep what the layout gives them.
        if (startDateMs != 0 && endDateMs != 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(startDateMs);
            DatePicker startDatePicker = view.findViewById(R.id.startDate);
            // Calendar.MONTH and DatePicker months are both zero-based, so the value passes
            // through unchanged.
            startDatePicker.init(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH),
                    null);

            DatePicker endDatePicker = view.findViewById(R.id.endDate);
            calendar.setTimeInMillis(endDateMs);
            endDatePicker.init(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH),
                    null);
        }
        alertDialog.setView(view);
        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.setPositiveButton(R.string.set, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DatePicker startDatePicker = view.findViewById(R.id.startDate);
                DatePicker endDatePicker = view.findViewById(R.id.endDate);
                // CalendarUtil turns the picked year, the zero-based month and the day into
                // milliseconds, using getStartOfDayMs for the start and getEndOfDayMs for the end.
                long startDateMS = CalendarUtil.getStartOfDayMs(
                        startDatePicker.getYear(),
                        startDatePicker.getMonth(),
                        startDatePicker.getDayOfMonth());
                long endDateMS = CalendarUtil.getEndOfDayMs(
                        endDatePicker.getYear(),
                        endDatePicker.getMonth(),
                        endDatePicker.getDayOfMonth());
                startDate = new Date(startDateMS);
                endDate = new Date(endDateMS);

                SimpleDateFormat dfDate = new SimpleDateFormat("yyyy.MM.dd");
                String startDateStr = dfDate.format(startDate);
                String endDateStr = dfDate.format(endDate);
                tvPeriodDate.setText(startDateStr + " - " + endDateStr);
            }
        });

        alertDialog.show();
    }

    /**
     * Refreshes contractorList in place from a new query on the search text instead of replacing
     * it, because contractorListAdapter was built on this list object. For example, with current
     * [A, B, C] and new result [B, D], A and C are removed and D is appended, giving [B, D] before
     * sorting.
     */
    private void updateContractorListData() {
        try {
            List<Contractor> newContractorList = dbConnector.getContractorsBySubString(searchView.getQuery().toString(), false, 0);

            // i advances only when nothing is removed, because remove(i) shifts the next element
            // into slot i. Membership tests use Contractor.equals.
            for (int i = 0; i < contractorList.size(); ) {
                if (!newContractorList.contains(contractorList.get(i))) {
                    contractorList.remove(i);
                } else {
                    i++;
                }
            }

            for (Contractor contractor : newContractorList) {
                if (!contractorList.contains(contractor)) {
                    contractorList.add(contractor);
                }
            }

            // The list is sorted by name ignoring case, so appended contractors take their place
            // in order.
            Collections.sort(contractorList, new Comparator<Contractor>() {
                @Override
                public int compare(Contractor lhs, Contractor rhs) {
                    return lhs.getName().compareToIgnoreCase(rhs.getName());
                }
            });
        } catch (Exception e) {
            // A failure is shown in a long toast, printed and written to FileLog; the list keeps
            // whatever the loops had already changed.
            Toast.makeText(getApplicationContext(), "OrderListActivity:updateListData(): " + e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            FileLog.e(e.getMessage());
        }

    }

    /**
     * Click handler for the contractor list in the filter dialog, set in showFilterDialog. It
     * toggles the tapped contractor's uuid, so a second tap deselects it, then updates the count
     * label and redraws the rows so the mark moves. The bounds check ignores positions outside
     * contractorList.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position > -1 && position < contractorList.size()) {
            Contractor contractor = contractorList.get(position);
            if (selectedContractorUuidList.contains(contractor.getUuid())) {
                selectedContractorUuidList.remove(contractor.getUuid());
            } else {
                selectedContractorUuidList.add(contractor.getUuid());
            }
            tvSelectedCount.setText(Integer.toString(selectedContractorUuidList.size()));
            contractorListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rows for the filter dialog: the contractor's name and default address, and a mark shown only
     * when its uuid is selected.
     */
    private class ContractorAdapter extends ArrayAdapter<Contractor> {
        public ContractorAdapter(Context context, List<Contractor> contractors) {
            super(context, R.layout.dialog_filter_orders_list_item, contractors);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            Contractor contractor = getItem(position);
            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_filter_orders_list_item, null);
            }
            // Lookup view for data population
            TextView tvName = (TextView) convertView.findViewById(R.id.dialog_filter_orders_list_item_tv_contractor_name);
            TextView tvAddress = (TextView) convertView.findViewById(R.id.dialog_filter_orders_list_item_tv_contractor_address);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
            // Populate the data into the template view using the data object
            tvName.setText(contractor.getName());
            tvAddress.setText(contractor.getDefaultAddress());

            // Visibility is set in both branches because a recycled row view keeps the state of
            // the contractor it showed before.
            if (selectedContractorUuidList.contains(contractor.getUuid())) {
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
            // Return the completed view to render on screen
            return convertView;
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Redraws the rows from the adapter's current list without reloading; onStart, which
        // follows onRestart, starts the reload.
        adapter.notifyDataSetChanged();
    }

    /**
     * One load of orders: onPreExecute and onPostExecute run on the UI thread around
     * doInBackground. Each load needs a new instance, because an AsyncTask can run only once.
     */
    class OrderListActivityTask extends AsyncTask<Void, Void, Void> {
        private OrderListAdapter adapter;
        private List<Order> loaded;

        @Override
        protected void onPreExecute() {

            // The adapter is fetched from the ListView on the UI thread and kept for
            // onPostExecute.
            adapter = (OrderListAdapter) listView.getAdapter();

            // A non-cancellable progress dialog stays up until onPostExecute dismisses it; it is
            // kept in the activity's pDialog field.
            pDialog = new ProgressDialog(OrderListActivity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // Only the list is loaded here. The adapter gets it, and the ListView is told about
                // the change, in onPostExecute, which runs on the UI thread.
                loaded = dbConnector.getOrdersByUser(startDate, endDate, selectedContractorUuidList);
            } catch (Exception e) {
                // On failure the trace is printed and logged to FileLog, and loaded stays null.
                e.printStackTrace();
                FileLog.e(e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            if (pDialog.isShowing())
                pDialog.dismiss();

            // With no result the previous rows stay; the notify runs either way.
            if (loaded != null) adapter.setList(loaded);
            adapter.notifyDataSetChanged();
        }

    }

}
