/*
 * Renders contractors as rows in the select-contractor dialog, showing each contractor's name and
 * default address. The checkedAll flag is fixed at construction and decides whether the owner's
 * name is shown before the address.
 */
package com.lanmerio.tradeagent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanmerio.tradeagent.data.Contractor;

import java.util.List;

public class ContractorAdapter extends ArrayAdapter<Contractor> {

  private boolean checkedAll = false;

  public ContractorAdapter(Context context, List<Contractor> data, boolean checkedAll) {
    super(context, R.layout.dialog_select_contractor_list_item, data);
    this.checkedAll = checkedAll;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    Contractor contractor = getItem(position);
    // Recycled rows are reused, and a row is inflated only when none is supplied.
    if (convertView == null) {
      convertView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_select_contractor_list_item, null);
    }
    TextView tvName = (TextView) convertView.findViewById(R.id.dialog_select_contractor_list_item_tv_contractor_name);
    tvName.setText(contractor.getName());
    TextView tvAddress = (TextView) convertView.findViewById(R.id.dialog_select_contractor_list_item_tv_contractor_address);
    // When all users' contractors are shown, prefix the address with the owner's name
    if (checkedAll) {
      // For example, a user name A and an address B give "A, B". A null part appears as "null" in
      // the text.
      tvAddress.setText(contractor.getUserName() + ", " + contractor.getDefaultAddress());
    } else {
      tvAddress.setText(contractor.getDefaultAddress());
    }
    return convertView;
  }
}
