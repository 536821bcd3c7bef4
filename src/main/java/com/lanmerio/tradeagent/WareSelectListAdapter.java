/*
 * Builds one list row per ware for selection. Each row shows the name with article, colour number,
 * rest, free quantity and price. When the ware appears among the given order items, the row also
 * shows its ordered count and sum. The selected ware's row gets a highlighted border, and
 * setListOrderItems and setSelectedWare change what later getView calls show.
 */
package com.lanmerio.tradeagent;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanmerio.tradeagent.data.OrderItem;
import com.lanmerio.tradeagent.data.Ware;

import java.text.DecimalFormat;
import java.util.List;

public class WareSelectListAdapter extends BaseAdapter {
    /**
     * Wares shown, one row per element in list order.
     */
    private List<Ware> result;
    /**
     * Order items matched to rows by ware UUID. It must not be null, because getView iterates it
     * for every row.
     */
    private List<OrderItem> listOrderItems;
    /**
     * Set by the constructor; getView also takes its context from it to load drawables.
     */
    private LayoutInflater inflater = null;
    private Ware selectedWare;

    public WareSelectListAdapter(Context context, List<Ware> result, List<OrderItem> listOrderItems) {
        this.result = result;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listOrderItems = listOrderItems;
    }
    @Override
    public int getCount() {
        return result.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the Ware, so callers that need the ware must index the
        // list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setSelectedWare(Ware selectedWare) {
        this.selectedWare = selectedWare;
    }

    public Ware getSelectedWare() {
        return this.selectedWare;
    }

    public void setListOrderItems(List<OrderItem> listOrderItems) {
        this.listOrderItems = listOrderItems;
    }

    public class Holder
    {
        TextView tvName;
        TextView tvColorNumber;
        TextView tvRest;
        TextView tvFree;
        TextView tvPrice;
        TextView tvCount;
        TextView tvSum;
        LinearLayout llRestPrice;
    }
    /**
     * A new row is inflated on every call and convertView is ignored. Nothing from a previous row
     * carries over, so the red text and the highlight need no reset branch.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder=new Holder();
        View rowView;

        rowView = inflater.inflate(R.layout.item, null);
        holder.tvName=(TextView) rowView.findViewById(R.id.textViewName);
        holder.tvColorNumber=(TextView) rowView.findViewById(R.id.textColorNumber);
        holder.tvRest =(TextView) rowView.findViewById(R.id.textViewRest);
        holder.tvFree =(TextView) rowView.findViewById(R.id.textViewFree);
        holder.tvPrice =(TextView) rowView.findViewById(R.id.textViewPrice);
        holder.tvCount =(TextView) rowView.findViewById(R.id.textViewCount);
        holder.tvSum =(TextView) rowView.findViewById(R.id.textViewSum);
        holder.llRestPrice =(LinearLayout) rowView.findViewById(R.id.linearLayoutRestPrice);

        Ware item = result.get(position);
        // highlight the selected ware
        if ((selectedWare != null) && (item.getUuid().equals(selectedWare.getUuid()))) {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
                rowView.setBackgroundDrawable(ContextCompat.getDrawable(inflater.getContext(), R.drawable.grid_selected_items_border));
            else
                rowView.setBackground(ContextCompat.getDrawable(inflater.getContext(), R.drawable.grid_selected_items_border));
        }

        DecimalFormat zeroDecimal = new DecimalFormat("0");
        DecimalFormat twoDecimal = new DecimalFormat("0.00");

        // An empty article shows the name alone; otherwise the row shows "name, article".
        if (item.getArticle().equals(""))
            holder.tvName.setText(item.getName());
        else
            holder.tvName.setText(item.getName() + ", " + item.getArticle());

        holder.tvColorNumber.setText(item.getColorNumber());
        // Rest and free use the "0" pattern, so 12.6 shows as 13. Price and sum use two decimals,
        // so 5 shows as 5.00. A zero rest or free is shown in red.
        holder.tvRest.setText(zeroDecimal.format(item.getRest()));
        if (item.getRest() == 0)
            holder.tvRest.setTextColor(Color.RED);
        holder.tvFree.setText(zeroDecimal.format(item.getFree()));
        holder.tvPrice.setText(twoDecimal.format(item.getPrice()));
        if (item.getFree() == 0)
            holder.tvFree.setTextColor(Color.RED);

        // Searches linearly per row for the first order item with the same ware UUID. Rows with no
        // match show a blank count and sum.
        OrderItem foundOrderItem = null;
        for (OrderItem orderItem : listOrderItems) {
            if (orderItem.getWare().getUuid().equals(item.getUuid())) {
                foundOrderItem = orderItem;
                break;
            }
        }

        if (foundOrderItem != null) {
            holder.tvCount.setText(zeroDecimal.format(foundOrderItem.getWareCount()));
            holder.tvSum.setText(twoDecimal.format(foundOrderItem.getWareSum()));
        } else {
            holder.tvCount.setText("");
            holder.tvSum.setText("");
        }

        return rowView;
    }

}
