/*
 * Renders a contractor's sales report as a two-level list. Rows of level 1 are month headers,
 * shown in bold on light gray. All other rows are wares, indented and shown in normal weight on
 * white. Each row shows an iteration label, the count and the 1C count, their difference, and the
 * sum and the 1C sum with two decimals. The data comes through setList, and
 * ContractorSaleListFragment's load task calls notifyDataSetChanged after it.
 */
package com.lanmerio.tradeagent;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanmerio.tradeagent.data.SaleReport;

import java.text.DecimalFormat;
import java.util.List;

public class ContractorSaleListAdapter extends BaseAdapter {

    /**
     * Colors are resolved through inflater.getContext(), so this context is the one passed to the
     * constructor.
     */
    private LayoutInflater inflater = null;
    private List<SaleReport> list;

    private class ViewHolder {
        TextView lineNumber;
        TextView ware_name;
        TextView ware_count;
        TextView ware_count_1c;
        TextView ware_count_deficit;
        TextView ware_sum;
        TextView ware_sum_1c;
        LinearLayout llMain;
    }

    public ContractorSaleListAdapter(Context context, List<SaleReport> list) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the index, not the SaleReport, so callers read reports through getList().
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = new ViewHolder();

        // A fresh row is inflated on every call, so the incoming convertView is never reused even
        // though a holder is set as its tag.
        convertView = inflater.inflate(R.layout.fragment_contractor_sale_list_item, null);
        holder.lineNumber = convertView.findViewById(R.id.fragment_contractor_contact_list_item_line_number);
        holder.ware_name = convertView.findViewById(R.id.fragment_contractor_contact_list_item_ware_name);
        holder.ware_count = convertView.findViewById(R.id.fragment_contractor_contact_list_item_count);
        holder.ware_count_1c = convertView.findViewById(R.id.fragment_contractor_contact_list_item_count_1c);
        holder.ware_count_deficit = convertView.findViewById(R.id.fragment_contractor_contact_list_item_count_deficit);
        holder.ware_sum = convertView.findViewById(R.id.fragment_contractor_contact_list_item_sum);
        holder.ware_sum_1c = convertView.findViewById(R.id.fragment_contractor_contact_list_item_sum_1c);
        holder.llMain = convertView.findViewById(R.id.fragment_contractor_contact_list_item_ll_main);
        convertView.setTag(holder);

        SaleReport report = list.get(position);
        // A sum of 12.5 is shown as "12.50". The separator follows the default locale.
        DecimalFormat df = new DecimalFormat("0.00");

        // Typefaces are set explicitly in both branches so that every row gets a known weight. Any
        // level other than 1 is drawn as a ware row.
        if (report.getLevel() == 1) {
            holder.ware_name.setText(report.getMonth());
            holder.llMain.setBackgroundColor(ContextCompat.getColor(inflater.getContext(), R.color.light_gray));
            holder.lineNumber.setTypeface(null, Typeface.BOLD);
            holder.ware_name.setTypeface(null, Typeface.BOLD);
            holder.ware_count.setTypeface(null, Typeface.BOLD);
            holder.ware_count_1c.setTypeface(null, Typeface.BOLD);
            holder.ware_count_deficit.setTypeface(null, Typeface.BOLD);
            holder.ware_sum.setTypeface(null, Typeface.BOLD);
            holder.ware_sum_1c.setTypeface(null, Typeface.BOLD);
        } else {
            // The HTML in the ware name is parsed, and joining it to the five-space indent turns
            // it into plain text under the month header.
            holder.ware_name.setText("     " + Html.fromHtml(report.getWareName()));
            holder.llMain.setBackgroundColor(ContextCompat.getColor(inflater.getContext(), R.color.white));
            holder.lineNumber.setTypeface(null, Typeface.NORMAL);
            holder.ware_name.setTypeface(null, Typeface.NORMAL);
            holder.ware_count.setTypeface(null, Typeface.NORMAL);
            holder.ware_count_1c.setTypeface(null, Typeface.NORMAL);
            holder.ware_count_deficit.setTypeface(null, Typeface.NORMAL);
            holder.ware_sum.setTypeface(null, Typeface.NORMAL);
            holder.ware_sum_1c.setTypeface(null, Typeface.NORMAL);

        }
        holder.lineNumber.setText(report.getIter());
        holder.ware_count_1c.setText(Integer.toString(report.getWareCount1C()));
        holder.ware_count.setText(Integer.toString(report.getWareCount()));
        // For example, 5 ordered against 3 in 1C shows "2", 3 against 5 shows "-2", and equal
        // counts leave the cell blank so only differences stand out.
        int ware_count_deficit = report.getWareCount() - report.getWareCount1C();
        if (ware_count_deficit == 0) {
            holder.ware_count_deficit.setText("");
        } else {
            holder.ware_count_deficit.setText(Integer.toString(ware_count_deficit));
        }
        holder.ware_sum.setText(df.format(report.getWareSum()));
        holder.ware_sum_1c.setText(df.format(report.getWareSum1C()));

        return convertView;
    }

    public List<SaleReport> getList() {
        return this.list;
    }

    /**
     * Replaces the reference only, so the caller must call notifyDataSetChanged.
     */
    public void setList(List<SaleReport> list) {
        this.list = list;
    }

}
