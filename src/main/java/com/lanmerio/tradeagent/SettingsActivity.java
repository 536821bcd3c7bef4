/*
 * Edits two defaults kept in ConfigSettings, the default contractor and the default price type,
 * and shows the last sync time and online state in the navigation drawer header. onCreate loads
 * the settings, turns each stored UUID into an object only when it is 36 characters long, shows
 * the names, and wires the pickers and the clear and save buttons. The price type picker is a
 * single-choice AlertDialog. The contractor picker is a custom Dialog with a SearchView whose
 * query re-filters contractorList in place, and this activity handles its list clicks. Picking or
 * clearing changes only the contractor and priceType fields and their labels, and nothing is
 * stored until Save writes both UUIDs, or empty strings, back through setConfigSettings.
 */
package com.lanmerio.tradeagent;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.lanmerio.tradeagent.data.ConfigSettings;
import com.lanmerio.tradeagent.data.Contractor;
import com.lanmerio.tradeagent.data.PriceType;
import com.lanmerio.tradeagent.data.SchemaHelper;
import com.lanmerio.tradeagent.utils.FileLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SettingsActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, AdapterView.OnItemClickListener {

    /**
     * Taken from the static WareListActivity.getDb() when the activity object is constructed
     * rather than opened here, so onCreate relies on it being set at that point.
     */
    private SchemaHelper dbConnector;

    private ImageView ivIsOnline;
    private TextView tvSyncData;
    private Toolbar toolbar;
    private DrawerLayout drawer;

    /**
     * The current choice held in memory, where null means none. It is written to the settings only
     * when Save is pressed.
     */
    private PriceType priceType;
    private Contractor contractor;
    private TextView tvContractor;
    private TextView tvPriceType;

    private ContractorAdapter contractorListAdapter;

    /**
     * Kept as a field so onItemClick and the cancel button can dismiss the dialog that was opened
     * most recently.
     */
    private Dialog selectContractorDialog;
    private SearchView searchView;
    /**
     * Read only through a null check. When it is null or unchecked, contractor searches run with
     * false.
     */
    private CheckBox chSelectAllContractors;

    /**
     * Replaced with a fresh query each time the contractor dialog opens, then edited in place by
     * updateContractorListData. onItemClick maps list positions to contractors through it.
     */
    private List<Contractor> contractorList;

    public SettingsActivity() {
        super();
        dbConnector = WareListActivity.getDb();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        drawer = (DrawerLayout) findViewById(R.id.settings_activity_drawer_layout);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.mipmap.ic_menu_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.openDrawer(Gravity.START);
            }
        });

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        View headerLayout = navigationView.getHeaderView(0);
        tvSyncData = (TextView) headerLayout.findViewById(R.id.tvSyncData);
        ivIsOnline = (ImageView) headerLayout.findViewById(R.id.ivIsOnline);

        // Needs tvSyncData and ivIsOnline, which are assigned just above.
        updateSyncInfo();

        // This one object is captured by the save listener, changed there and written back, so its
        // other fields keep the values loaded here.
        final ConfigSettings configSettings = dbConnector.getConfigSettings();

        if (configSettings.getDefaultContractorUuid() != null) {
            // A canonical UUID string has 36 characters, so the empty string that Save writes for
            // "no contractor" skips the lookup and leaves the field null.
            if (configSettings.getDefaultContractorUuid().length() == 36) {
                contractor = dbConnector.getContractorByUuid(configSettings.getDefaultContractorUuid());
            }
        }

        if (configSettings.getDefaultPriceTypeUuid() != null) {
            if (configSettings.getDefaultPriceTypeUuid().length() == 36) {
                priceType = dbConnector.getPriceTypeByUuid(configSettings.getDefaultPriceTypeUuid());
            }
        }

        tvContractor = (TextView) findViewById(R.id.activity_settings_contractor);

        if (contractor != null) {
            tvContractor.setText(contractor.getName());
        }

        tvContractor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogSelectContractor();
            }
        });

        tvPriceType = (TextView) findViewById(R.id.activity_settings_price_type);
        if (priceType != null) {
            tvPriceType.setText(priceType.getName());
        }
        tvPriceType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogSelectPriceType();
            }
        });

        // Clearing changes only the field and label, and it is stored only when Save is pressed.
        Button button = (Button) findViewById(R.id.activity_settings_button_clear_price_type);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                priceType = null;
                tvPriceType.setText("");
            }
        });

        button = (Button) findViewById(R.id.activity_settings_button_clear_contractor);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contractor = null;
                tvContractor.setText("");
            }
        });

        // Save writes the UUID of each chosen object, or "" when none is chosen, which the
        // 36-character checks in onCreate later read back as unset.
        button = (Button) findViewById(R.id.activity_settings_button_save);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (contractor == null) {
                    configSettings.setDefaultContractorUuid("");
                } else {
                    configSettings.setDefaultContractorUuid(contractor.getUuid());
                }

                if (priceType == null) {
                    configSettings.setDefaultPriceTypeUuid("");
                } else {
                    configSettings.setDefaultPriceTypeUuid(priceType.getUuid());
                }

                dbConnector.setConfigSettings(configSettings);

                Toast.makeText(getApplicationContext(), "Настройки сохранены", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // запрос на тип цены
    private void showDialogSelectPriceType() {

        // Builds a single-choice list from all price types. If loading throws, the list stays
        // empty and the dialog shows no items. The current priceType is not preselected, because
        // the checked index passed below is -1.
        AlertDialog.Builder ad =
                new AlertDialog.Builder(this);
        ad.setTitle(getApplicationContext().getString(R.string.activity_ware_list_select_price_type_title));
        List<PriceType> dataPriceTypeList = new ArrayList<>();
        try {
            dataPriceTypeList = dbConnector.getAllPriceTypes();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] priceTypeNames = new String[dataPriceTypeList.size()];
        int i=0;
        for (PriceType priceType: dataPriceTypeList) {
            priceTypeNames[i] = priceType.getName();
            i++;
        }
        // A row click only marks the row as checked. The choice is read when the positive button
        // is pressed.
        ad.setSingleChoiceItems(priceTypeNames, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        final List<PriceType> finalPriceTypeList = dataPriceTypeList;
        ad.setPositiveButton(getApplicationContext().getString(R.string.activity_ware_list_select_price_type_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // getCheckedItemPosition() gives a negative value when no row is checked, which
                // the range check below turns into "no change".
                int selectedPriceTypePosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();   //запомнить выбранное

                // ничего не выбрано
                if (selectedPriceTypePosition < 0 || selectedPriceTypePosition >= finalPriceTypeList.size()) {
                    return;
                }

                priceType = finalPriceTypeList.get(selectedPriceTypePosition);
                tvPriceType.setText(priceType.getName());
            }
        });

        // A null listener makes the negative button just close the dialog, leaving priceType as it
        // was.
        ad.setNegativeButton(getApplicationContext().getString(R.string.activity_ware_list_select_price_type_no), null);
        ad.create().show();
    }

    // запрос на контрагента
    public void showDialogSelectContractor() {

        // A new dialog is created on every call and replaces the previous one in the field.
        selectContractorDialog = new Dialog(this);
        selectContractorDialog.setTitle("Select Item");

        View view = ((LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dialog_select_contractor, null, false);

        selectContractorDialog.setContentView(view);
        selectContractorDialog.setCancelable(true);

        ListView listView = selectContractorDialog.findViewById(R.id.dialog_select_contractor_list_item);
        // This activity receives the row clicks. onItemClick tells them apart by the list's view
        // id.
        listView.setOnItemClickListener(this);

        try {
            // The first list comes from an empty search string with the same false flag that later
            // searches get when the checkbox is absent.
            contractorList = dbConnector.getContractorsBySubString("", false, 0);
            contractorListAdapter = new ContractorAdapter(getApplicationContext(), contractorList, false);
            listView.setAdapter(contractorListAdapter);
            // The dialog is shown only if loading succeeds. The cancel and search listeners below
            // are attached in either case.
            selectContractorDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Button dialogButton = (Button) view.findViewById(R.id.button_cancel);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // закрываем диалог
                selectContractorDialog.dismiss();
            }
        });


        searchView = (SearchView) view.findViewById(R.id.dialog_select_contractor_search_view);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                callSearch(s);
                return true;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                callSearch(newText);
                return true;
            }
            // Called from both submit and every text change, so each keystroke runs a new database
            // query and redraws the list.
            public void callSearch(String query) {
                updateContractorListData(chSelectAllContractors != null && chSelectAllContractors.isChecked());
                contractorListAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Brings contractorList in line with the current query without replacing the list object. It
     * removes entries missing from the result, appends new ones and sorts by name ignoring case.
     * For example, with list [A, B, C] and result [B, D], it removes A and C to get [B], then
     * appends D to get [B, D]. Both contains checks rely on Contractor.equals.
     */
    private void updateContractorListData(boolean selectAllContractors) {

        try {

            // поиск частичных совпадений по строке поиска
            List<Contractor> foundContractors = dbConnector.getContractorsBySubString(searchView.getQuery().toString(), selectAllContractors, 0);

            // удаляем из первоначального списка то, чего нет в найденном отфильтрованном
            int index = 0;
            // index moves forward only when nothing is removed, because remove shifts the later
            // elements left onto the same index.
            while (index < contractorList.size()) {
                if (!foundContractors.contains(contractorList.get(index))) {
                    contractorList.remove(index);
                } else {
                    index++;
                }
            }

            // добавляем в первоначальный список то, что появилось в найденном отфильтрованном
            for (Contractor contractor: foundContractors) {
                if (!contractorList.contains(contractor)) {
                    contractorList.add(contractor);
                }
            }

            // сортируем
            Collections.sort(contractorList, new Comparator<Contractor>() {
                @Override
                public int compare(Contractor o1, Contractor o2) {
                    return o1.getName().compareToIgnoreCase(o2.getName());
                }
            });

        } catch (Exception e) {
            // On failure the error is shown, printed and logged to file, and contractorList may be
            // left partly updated.
            Toast.makeText(getApplicationContext(), "WareListActivity:updateListData(): " + e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            FileLog.e(e.getMessage());
        }

    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Drawer item handling is delegated to a static method of WareListActivity, which receives
        // the application context and the item id.
        return WareListActivity.onNavigationItemSelected(getApplicationContext(), menuItem.getItemId());
    }

    // отобразить данные о последней сихронизации
    public void updateSyncInfo() {
        // Views are API 16 and above use setBackground. Older versions use setBackgroundDrawable,
        // since setBackground was added in that API level.
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;

        ConfigSettings configSettings = dbConnector.getConfigSettings();
        // The label is the string resource followed by a space and the stored last sync value,
        // read as it is with no formatting.
        tvSyncData.setText(getResources().getString(R.string.navigation_view_tv_sync_data) + " " + configSettings.getLastTimeSync());
        if (configSettings.isOnline()) {
            if (currentapiVersion < android.os.Build.VERSION_CODES.JELLY_BEAN){
                ivIsOnline.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.presence_online));
            } else {
                ivIsOnline.setBackground(getResources().getDrawable(R.drawable.presence_online));
            }
        } else {
            if (currentapiVersion < android.os.Build.VERSION_CODES.JELLY_BEAN){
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Only clicks from the contractor dialog's list are handled, since this activity is
        // registered as that list's item listener.
        if (parent.getId() == R.id.dialog_select_contractor_list_item){

            dbConnector.getConfigSettings();

            // Ignores positions outside contractorList, which can change between a search and a
            // click.
            if (position < 0 || position >= contractorList.size()) {
                return;
            }

            Contractor contractor = contractorList.get(position);
            this.contractor = contractor;
            if (contractor != null) {
                tvContractor.setText(contractor.getName());
            } else {
                tvContractor.setText("");
            }
            // Dismisses the dialog stored in the field, which is the one opened most recently.
            selectContractorDialog.dismiss();

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start the screen from a context that is not an Activity,
     * such as the application context.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, SettingsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
