/*
 * Builds one row view per contractor for a list, showing a 1-based line number, the contractor's
 * name, the first ten characters of its last order date and its default address. The database
 * connection comes from WareListActivity.getDb() when the adapter is created, and config settings
 * are read from it then. getView fetches the settings again if they are still null. Every getView
 * call inflates a new row layout and does not reuse convertView. setList swaps the backing list,
 * and the caller then has to notify the adapter.
 */
package com.lanmerio.tradeagent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanmerio.tradeagent.data.ConfigSettings;
import com.lanmerio.tradeagent.data.Contractor;
import com.lanmerio.tradeagent.data.SchemaHelper;

import java.util.List;

public class ContractorListAdapter extends BaseAdapter {

    /**
     * Static, so one inflater is shared by all instances, and each new adapter replaces it with
     * one from its own activity.
     */
    private static LayoutInflater inflater = null;

    private List<Contractor> list;
    private Context context;
    private boolean isShowMap = false;

    private SchemaHelper dbConnector;

    private ConfigSettings configSettings;

    /**
     * WareListActivity.getDb() must already return a connection, because getConfigSettings is
     * called on it right away.
     */
    public ContractorListAdapter(ContractorListActivity activity, List<Contractor> list){
        dbConnector = WareListActivity.getDb();
        this.list = list;
        context = activity;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        configSettings = dbConnector.getConfigSettings();
    }

    //Переопределяем методы
    @Override
    public int getCount() {
        return list.size();
    }
    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the Contractor, so callers look contractors up through
        // getList().
        return position;
    }
    public List<Contractor> getList() {
        return list;
    }
    /**
     * Only the reference changes; the ListView redraws after the caller calls
     * notifyDataSetChanged.
     */
    public void setList(List<Contractor> list) {
        this.list = list;
    }
    public void setShowMap(boolean showMap) {this.isShowMap = showMap;}

    @Override
    public long getItemId(int position) {
        return position;
    }
    public class Holder{
        TextView tvStringNumber;
        TextView tvName;

        TextView tvLastOrderDate;
        TextView tvDebt;
        TextView tvAddress;
    }

    //Вывод информации
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Holder holder = new Holder();
        View rowView;
        rowView = inflater.inflate(R.layout.activity_contractor_list_item, null);

        holder.tvStringNumber = (TextView) rowView.findViewById(R.id.activity_contractor_list_item_tv_string_number);

        holder.tvName = (TextView) rowView.findViewById(R.id.activity_contractor_list_item_tv_contractor_name);
        holder.tvAddress = (TextView) rowView.findViewById(R.id.activity_contractor_list_item_tv_contractor_address);
        holder.tvLastOrderDate = (TextView) rowView.findViewById(R.id.activity_contractor_list_item_tv_last_order_date);

        // A position past the end of the list, for example after setList gave a shorter list, gets
        // an inflated row with no data filled in.
        if (list.size() <= position) {
            return  rowView;
        }

        Contractor current_contractor = list.get(position);

        if (current_contractor != null) {
            dbConnector.getUserByUuid(current_contractor.getUserUuid());
        }

        // A 19-character value such as "YYYY-MM-DD hh:mm:ss" keeps only "YYYY-MM-DD", and shorter
        // values are shown whole. getLastOrderDate must not return null here.
        String last_order_date = current_contractor.getLastOrderDate().length() > 10 ? current_contractor.getLastOrderDate().substring(0,10) : current_contractor.getLastOrderDate();

        current_contractor.getWorkDays();

        // Positions start at 0, so the first row reads "1.".
        holder.tvStringNumber.setText(Integer.toString(position+1)+".");
        holder.tvName.setText(current_contractor.getName());
        holder.tvLastOrderDate.setText(last_order_date);
        holder.tvAddress.setText(current_contractor.getDefaultAddress());

        if (configSettings == null) {
            configSettings = dbConnector.getConfigSettings();
        }

        return rowView;
    }



}
