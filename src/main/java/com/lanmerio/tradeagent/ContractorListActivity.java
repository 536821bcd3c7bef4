/*
 * Lists contractors with text search and an optional filter by visit day, and opens
 * ContractorActivity for a chosen contractor or a new one. The fields searchString, viewAll,
 * showByVisitDate and filterDate hold the filter; the checkbox, date dialog and search box change
 * them and then start an ActivityContractorsTask, which queries SchemaHelper off the UI thread and
 * swaps the adapter's list on it. onStart starts a sync task and a reload each time the activity
 * becomes visible. The drawer header shows the user, the last sync time and an online icon.
 */
package com.lanmerio.tradeagent;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.lanmerio.tradeagent.data.ConfigSettings;
import com.lanmerio.tradeagent.data.Contractor;
import com.lanmerio.tradeagent.data.SchemaHelper;
import com.lanmerio.tradeagent.exchange.SyncTask;
import com.lanmerio.tradeagent.utils.CalendarUtil;
import com.lanmerio.tradeagent.utils.FileLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ContractorListActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Obtained from WareListActivity's static getDb() when the activity object is created.
     */
    private SchemaHelper dbConnector = WareListActivity.getDb();
    /**
     * Search text typed in the toolbar; empty means no text filter.
     */
    private String searchString = "";
    private ListView listView;
    private ContractorListAdapter adapter;

    /**
     * viewAll and showByVisitDate are always opposites, set together by the checkbox; viewAll goes
     * to the query, while showByVisitDate decides whether a weekday is computed.
     */
    private boolean viewAll = true;
    private boolean showByVisitDate = false;
    /**
     * Date shown in tvFilterDate as yyyy-MM-dd; it is parsed back to a weekday only while
     * showByVisitDate is on.
     */
    private String filterDate = "";

    private DrawerLayout drawer;
    private View header;
    private TextView tvSyncData;
    private ImageView ivIsOnline;

    private SearchView searchView;
    private Toolbar toolbar;
    private CheckBox checkBoxShowVisitDate;

    //Лэйаут для отображения даты
    private TextView tvFilterDate;
    /**
     * Progress dialog of the latest load task; each task replaces it in onPreExecute and dismisses
     * it in onPostExecute.
     */
    private ProgressDialog pDialog;

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed when the context is not an activity, such as an application
     * context.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, ContractorListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contractor_list);

        drawer = (DrawerLayout) findViewById(R.id.contractor_list_activity_drawer_layout);

        // Get the ActionBar here to configure the way it behaves.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.mipmap.ic_menu_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.openDrawer(Gravity.START);
            }
        });

        NavigationView navigationView = (NavigationView) findViewById(R.id.activity_contractor_list_nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        header = navigationView.getHeaderView(0);

        tvSyncData = (TextView) header.findViewById(R.id.tvSyncData);
        ivIsOnline = (ImageView) header.findViewById(R.id.ivIsOnline);

        // The header views must be found before this call fills them.
        updateSyncInfo();

        listView = (ListView) findViewById(R.id.activity_contractor_list_item);
        // Starts empty; the first ActivityContractorsTask, started in onStart, fills it.
        adapter = new ContractorListAdapter(this, new ArrayList<Contractor>());
        listView.setAdapter(adapter);
        //Чтобы  клики обрабатывал листвыю, а не строки списка
        listView.setItemsCanFocus(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The position indexes the adapter's current list, so a click follows whatever the
                // last load put there.
                Contractor contractor = adapter.getList().get(position);
                if (contractor != null) {
                    dbConnector.getConfigSettings();

                    Intent intent = new Intent(ContractorListActivity.this, ContractorActivity.class);

                    Bundle params = new Bundle();
                    // The uuid travels under contractor_uuid, the same key the contractor fragment
                    // reads from its arguments.
                    params.putString("contractor_uuid", contractor.getUuid());
                    intent.putExtras(params);
                    startActivity(intent);
                }
            }
        });

        // Ticking the box lists only the clients to visit on the shown date (today until another
        // is picked); unticking lists all again.
        tvFilterDate = (TextView) findViewById(R.id.activity_contractor_list_tv_filter_date);
        tvFilterDate.setText(new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime()));
        // The formatted label text is read back so the label and filterDate start equal.
        filterDate = tvFilterDate.getText().toString();
        tvFilterDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogSelectDate();
            }
        });
        checkBoxShowVisitDate = (CheckBox) findViewById(R.id.activity_contractor_list_check_box_visit_date);
        checkBoxShowVisitDate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                showByVisitDate = checked;
                viewAll = !checked;
                // Every toggle reloads through the task, keeping the current search text.
                new ActivityContractorsTask().execute();
            }
        });

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.activity_contractor_fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ContractorListActivity.this, ContractorActivity.class);

                Bundle params = new Bundle();
                // The add button sends an empty contractor_uuid in place of a stored uuid.
                params.putString("contractor_uuid", "");
                intent.putExtras(params);
                startActivity(intent);
            }
        });
    }

    /**
     * Shows a date picker preset to the shown filter date and, on the positive button, stores the
     * new date and reloads.
     */
    private void showDialogSelectDate() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View view = getLayoutInflater().inflate(R.layout.dialog_select_date, null, false);

        String currentDateText = tvFilterDate.getText().toString();
        // CalendarUtil.getMilliseconds parses the label text; a result of 0 leaves the picker on
        // its own default date.
        long milliseconds = CalendarUtil.getMilliseconds(currentDateText);

        DatePicker dp = (DatePicker) view.findViewById(R.id.startDate);
        if (milliseconds != 0) {
            Calendar mydate = Calendar.getInstance();
            mydate.setTimeInMillis(milliseconds);
            dp.init(mydate.get(Calendar.YEAR), mydate.get(Calendar.MONTH), mydate.get(Calendar.DAY_OF_MONTH), null);
        }

        builder.setView(view);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        builder.setPositiveButton(R.string.set, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                DatePicker dp = (DatePicker) view.findViewById(R.id.startDate);
                int day = dp.getDayOfMonth();
                // DatePicker months are zero-based like Calendar's, so the value goes to
                // Calendar.set unchanged.
                int month = dp.getMonth();
                int year = dp.getYear();

                Calendar mydate = Calendar.getInstance();
                mydate.set(year, month, day);
                final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                tvFilterDate.setText(sdf.format(mydate.getTime()));

                // The filter is read from the label so both hold the same yyyy-MM-dd text, which
                // the load later parses with CalendarUtil.convertStringToDate; with the box
                // unticked the reload runs but the new date has no effect until it is ticked.
                filterDate = tvFilterDate.getText().toString();
                ActivityContractorsTask activityContractorsTask = new ActivityContractorsTask();
                activityContractorsTask.execute();
            }
        });

        builder.show();
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Drawer navigation is handled by a static helper in WareListActivity, given the
        // application context and the item id.
        return WareListActivity.onNavigationItemSelected(getApplicationContext(), item.getItemId());
    }

    /**
     * Fills the drawer header from the stored config settings: the last sync time after a fixed
     * label, the user name, and an online or busy icon chosen by isOnline.
     */
    public void updateSyncInfo() {
        int androidVersion = Build.VERSION.SDK_INT;
        ConfigSettings configSettings = dbConnector.getConfigSettings();

        String strMessage = getResources().getString(R.string.navigation_view_tv_sync_data) + " " + configSettings.getLastTimeSync();
        tvSyncData.setText(strMessage);

        TextView tvUserName = (TextView) header.findViewById(R.id.tvUserName);
        tvUserName.setText(configSettings.getUserName());

        boolean isOnline = configSettings.isOnline();
        if (isOnline) {
            // setBackground exists only from API 16 (JELLY_BEAN), so older versions use
            // setBackgroundDrawable.
            if (androidVersion < Build.VERSION_CODES.JELLY_BEAN) {
                ivIsOnline.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.presence_online));
            } else {
                ivIsOnline.setBackground(getResources().getDrawable(R.drawable.presence_online));
            }
        } else {
            if (androidVersion < Build.VERSION_CODES.JELLY_BEAN) {
                ivIsOnline.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.presence_busy));
            } else {
                ivIsOnline.setBackground(getResources().getDrawable(R.drawable.presence_busy));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        //Запускаем синхондизацию
        SyncTask syncTask = new SyncTask(getApplicationContext());
        syncTask.execute();
        //Заполняем данными
        ActivityContractorsTask activityContractorsTask = new ActivityContractorsTask();
        activityContractorsTask.execute();
    }

    class IncomingHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.contractor_list_menu, menu);
        // Get the SearchView and set the searchable configuration
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);

        // When the search item or its action view is missing, searchView keeps any earlier value.
        if (searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();
        }
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            public boolean onQueryTextChange(String query) {
                searchString = query;

                // Three or more characters run a background search; an empty box reloads on the UI
                // thread with the current visit-day filter; one or two characters change nothing,
                // so the list keeps its last result.
                if ((searchString.length() >= 3)) {
                    ActivityContractorsTask activityContractorsTask = new ActivityContractorsTask();
                    activityContractorsTask.execute();
                } else if (searchString.length() == 0) {
                    int dayNumber = 0;
                    if (showByVisitDate) {
                        // Calendar.DAY_OF_WEEK counts Sunday as 1 through Saturday as 7, so a
                        // filter date on a Monday passes 2; 0 is passed while the day filter is
                        // off.
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(CalendarUtil.convertStringToDate(filterDate));
                        dayNumber = calendar.get(Calendar.DAY_OF_WEEK);
                    }
                    adapter.setList(dbConnector.getContractorsBySubString(searchString, viewAll, dayNumber));
                    adapter.notifyDataSetChanged();
                }
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reloads the list from the current filter fields: onPreExecute shows a non-cancelable
     * progress dialog, doInBackground runs the query, and onPostExecute installs the result.
     */
    class ActivityContractorsTask extends AsyncTask<Void, Void, Void> {

        private ContractorListAdapter adapter;
        private List<Contractor> loaded;

        protected void onPreExecute(){
            // The adapter is fetched on the UI thread before the background work starts.
            adapter = (ContractorListAdapter) listView.getAdapter();
            pDialog = new ProgressDialog(ContractorListActivity.this);
            pDialog.setMessage("Загрузка ...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                int dayNumber = 0;

                // Same weekday rule as the search box: 1 for Sunday up to 7 for Saturday, 0 while
                // the filter is off.
                if (showByVisitDate) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(CalendarUtil.convertStringToDate(filterDate));
                    dayNumber = calendar.get(Calendar.DAY_OF_WEEK);
                }

                // The new list is only loaded off the UI thread. It is handed to the adapter, and
                // the list view told about it, in onPostExecute, on the UI thread.
                loaded = dbConnector.getContractorsBySubString(searchString, viewAll, dayNumber);
            } catch (Exception e) {
                e.printStackTrace();
                FileLog.e(e.getMessage());
            }

            return null;
        }

        protected void onPostExecute(Void v) {
            // When the query threw, loaded stays null and the previous list is kept, but the list
            // is still notified and the dialog dismissed.
            if (loaded != null) adapter.setList(loaded);
            adapter.notifyDataSetChanged();
            if (pDialog.isShowing()) {
                pDialog.dismiss();

            }
        }
    }
}
