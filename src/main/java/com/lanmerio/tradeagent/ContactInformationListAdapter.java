/*
 * Lists contact entries for a contractor, where an entry with an empty parent uuid is drawn as a
 * contact name and any other entry as a typed value under it. Type labels are looked up through
 * the SchemaHelper taken from WareListActivity.getDb() when the adapter is created. Each getView
 * call inflates a fresh row, fills a Holder with its views and hides whichever part of the row
 * does not apply.
 */
package com.lanmerio.tradeagent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmerio.tradeagent.data.ContactInformation;
import com.lanmerio.tradeagent.data.SchemaHelper;
import com.lanmerio.tradeagent.data.ViewContactInformation;

import java.util.List;

public class ContactInformationListAdapter extends BaseAdapter {
  private Context context;
  private List<ContactInformation> result;
  /**
   * Captured once at construction, so getView needs WareListActivity.getDb() to have returned a
   * usable helper by then.
   */
  private SchemaHelper dbConnector = WareListActivity.getDb();
  /**
   * Static, so each new adapter replaces the inflater used by every instance with one from its own
   * context.
   */
  private static LayoutInflater inflater = null;

  public ContactInformationListAdapter(Context context, List<ContactInformation> result) {
    this.result = result;
    this.context = context;
    inflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public int getCount() {
    // The list is kept by reference, so its current size is reported.
    return this.result.size();
  }

  @Override
  public Object getItem(int position) {
    return position;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    Holder holder = new Holder();
    // convertView is never reused; every call inflates a new row with no parent.
    View rowView = inflater.inflate(R.layout.fragment_contractor_contact_list_item, null);
    holder.tvName = (TextView) rowView.findViewById(R.id.fragment_contractor_contact_list_item_contact_name);
    holder.tvType = (TextView) rowView.findViewById(R.id.fragment_contractor_contact_list_item_type);
    holder.tvValue = (TextView) rowView.findViewById(R.id.fragment_contractor_contact_list_item_value);
    holder.llContactInformation = (LinearLayout) rowView.findViewById(R.id.fragment_contractor_contact_list_item_linear_layout_contact_information);
    ContactInformation contactInformation = this.result.get(position);
    // Entries without a parent are contact names; the rest are typed values of a contact
    if (contactInformation.getParentUuid().equals("")) {
      holder.tvName.setText(contactInformation.getInformation());
      holder.llContactInformation.setVisibility(View.GONE);
    } else {
      holder.tvName.setVisibility(View.GONE);
      ViewContactInformation viewContactInformation = this.dbConnector
          .getViewContactInformationByUuid(contactInformation
              .getViewContactInformationUuid());
      // When no view record matches the uuid, tvType keeps whatever text the layout gives it.
      if (viewContactInformation != null) {
        holder.tvType.setText(viewContactInformation.getName());
      }
      holder.tvValue.setText(contactInformation.getInformation());
    }
    return rowView;
  }

  public class Holder {
    TextView tvName;
    TextView tvType;
    TextView tvValue;
    LinearLayout llContactInformation;
  }

}
