/*
 * Shows a contractor card in tabs, either for an existing contractor or empty for a new one.
 * onCreate opens a SchemaHelper, reads "contractor_uuid" from the intent extras, loads the
 * contractor and passes it, possibly null, to a ContractorPagerAdapter that feeds the ViewPager
 * and TabLayout. The save and add-contact menu items are forwarded to that adapter. An exception
 * raised before the adapter is built leaves it null after the error dialog, and
 * onCreateOptionsMenu checks for that. dbConnector is static and replaced on every onCreate.
 */
package com.lanmerio.tradeagent;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lanmerio.tradeagent.data.ConfigSettings;
import com.lanmerio.tradeagent.data.Contractor;
import com.lanmerio.tradeagent.data.SchemaHelper;

public class ContractorActivity extends AppCompatActivity {

  private Toolbar toolbar;
  private TabLayout tabLayout;
  private ViewPager viewPager;
  private ContractorPagerAdapter contractorPagerAdapter;
  private Contractor contractor;
  private static SchemaHelper dbConnector;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Keeps the soft keyboard hidden when the card opens.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    try {
      dbConnector = new SchemaHelper(getApplicationContext());
      setContentView(R.layout.activity_contractor);
      toolbar = (Toolbar) findViewById(R.id.activity_contractor_toolbar);
      setSupportActionBar(toolbar);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);

      // If the intent has no extras, getExtras() returns null and the call throws; the catch below
      // reports that in a dialog.
      String contractorUuid = getIntent().getExtras().getString("contractor_uuid");
      this.contractor = dbConnector.getContractorByUuid(contractorUuid);
      if (this.contractor == null) {
        // A null contractor with a non-empty uuid means the lookup failed. An empty uuid means a
        // new contractor is being created.
        if (this.contractor == null && !contractorUuid.equals("")) {
          AlertDialog.Builder b = new AlertDialog.Builder(this)
                  .setMessage(getApplicationContext().getString(R.string.dialog_error_message_open_contractor))
                  .setTitle(getApplicationContext().getString(R.string.dialog_error_title))
                      .setIcon(R.drawable.cancel)
                  .setPositiveButton(
                          getApplicationContext().getString(R.string.dialog_button_close),
                          null);
          b.show();

          // Execution continues after this call, so the tabs are still built with a null
          // contractor.
          ContractorListActivity.startActivity(this.getApplicationContext());
        } else setTitle("Новый клиент");
      } else setTitle("Карточка");

      tabLayout = (TabLayout) findViewById(R.id.contractor_activity_tabs);
      viewPager = (ViewPager) findViewById(R.id.contractor_activity_view_pager);
      // A null contractor is passed through unchanged for the new-contractor case.
      contractorPagerAdapter = new ContractorPagerAdapter(getSupportFragmentManager(), this.contractor);

      viewPager.setAdapter(contractorPagerAdapter);
      // The tabs are created from the pager adapter's pages.
      tabLayout.setupWithViewPager(viewPager);

    } catch (Exception e) {
      // The message combines the generic error text with the exception's own message on a new
      // line.
      AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this)
          .setMessage(
              getApplicationContext().getString(R.string.dialog_error_message) + ": " + "\n" + e.getMessage())
          .setTitle(
              getApplicationContext().getString(R.string.dialog_error_title))
          .setIcon(R.drawable.cancel)
          .setPositiveButton(
              getApplicationContext().getString(R.string.dialog_button_close),
              null);
      dialogBuilder.show();
      e.printStackTrace();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // No menu when setup failed before the tabs were built: there is nothing to save.
    if (contractorPagerAdapter == null) return super.onCreateOptionsMenu(menu);
    // Only read when a contractor exists, and then it must not be null.
    ConfigSettings configSettings = dbConnector.getConfigSettings();
    // Only new contractors or those owned by the current user can be edited
    if (this.contractor == null) {
      getMenuInflater().inflate(R.menu.contractor_menu, menu);
    } else if (this.contractor.getUserUuid().equals(configSettings.getUserUuid())) {
      getMenuInflater().inflate(R.menu.contractor_menu, menu);
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    switch (menuItem.getItemId()) {
      // The up arrow enabled in onCreate behaves like the back button.
      case android.R.id.home:
        onBackPressed();
        return true;
      // These items exist only when contractor_menu was inflated. After delegating, they fall
      // through to the superclass result.
      case R.id.save_contractor:
        contractorPagerAdapter.saveContractor();
        break;
      case R.id.add_contact_person:
        contractorPagerAdapter.addContactPerson();
        break;
    }
    return super.onOptionsItemSelected(menuItem);
  }
}
