/*
 * Fills a list of order lines for the order-details screen, with one row per OrderItem. Each row's
 * views are looked up once, cached in a ViewHolder kept as the row's tag, and reused when the list
 * recycles a row. Group items show only a bold name and sum on a blue background. Element items
 * show name, unit, count, a derived unit price and the sum. The element row matching the item
 * passed to setSelectedOrderItem is drawn white on blue.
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

import com.lanmerio.tradeagent.data.Order;
import com.lanmerio.tradeagent.data.OrderItem;

import java.text.DecimalFormat;
import java.util.List;

public class OrderDetailsWareListAdapter extends BaseAdapter{
    /**
     * Compared with equals against each element row in getView. Group rows never check it, so a
     * selected group item is not highlighted.
     */
    private OrderItem selectedOrderItem;

    private LayoutInflater inflater;
    private List<OrderItem> list;
    private Order order;

    public OrderDetailsWareListAdapter(Context context, List<OrderItem> list, Order order) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.list = list;
        this.order = order;
    }

    public int getCount() {
        return list.size();
    }

    /**
     * Returns the position itself, not the OrderItem, so callers that need the item read it from
     * getList() at that position.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //логику для ячейки.

        ViewHolder holder = null;
        // A new row is inflated and its views found only when there is nothing to recycle. The tag
        // set below is what lets the else branch cast it back to a ViewHolder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.order_details_ware_list_item, null);
            holder = new ViewHolder();

            holder.numberString = (TextView) convertView.findViewById(R.id.numberString);

            // Views of an element row
            holder.ware_name = (TextView) convertView.findViewById(R.id.order_details_ware_list_item_name);
            holder.ware_unit = (TextView) convertView.findViewById(R.id.order_details_ware_list_item_ware_unit);
            holder.ware_count = (TextView) convertView.findViewById(R.id.order_details_ware_list_item_count);

            holder.ware_price = (TextView) convertView.findViewById(R.id.order_details_ware_list_item_price);
            holder.ware_price_unit = (TextView) convertView.findViewById(R.id.order_details_ware_list_item_price_unit);

            holder.ware_sum = (TextView) convertView.findViewById(R.id.order_details_ware_list_item_sum);
            holder.ware_sum_unit = (TextView) convertView.findViewById(R.id.order_details_ware_list_item_sum_unit);

            // Views of a group row
            holder.ware_group_name = (TextView) convertView.findViewById(R.id.order_details_ware_list_item_group_name);
            holder.ware_group_sum = (TextView) convertView.findViewById(R.id.order_details_ware_list_item_group_sum);
            holder.linearLayoutOrderItem = (LinearLayout) convertView.findViewById(R.id.order_list_item_linear_layout);

            holder.llItemElement = (LinearLayout) convertView.findViewById(R.id.order_details_ware_list_item_element);
            holder.llItemGroup = (LinearLayout) convertView.findViewById(R.id.order_details_ware_list_item_group);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        OrderItem orderItem = this.list.get(position);



        // A pattern of "0.00" always prints two decimals, so 8.5 shows as "8.50" and 1234.567 as
        // "1234.57".
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        // Computed for every row, group rows included, but shown only in element rows. For
        // example, a sum of 25.5 over a count of 3 gives a unit price of 8.5.
        float warePrice = orderItem.getWareSum() / orderItem.getWareCount();

        holder.numberString.setText(orderItem.getNumberString()+".");

        // Both branches set the typeface, the visibility of both sub-layouts, the background and
        // the text colours. A recycled row therefore keeps nothing from the item it showed before.
        if (orderItem.getWare().isGroup()) {
            holder.numberString.setTypeface(null, Typeface.BOLD);

            holder.llItemGroup.setVisibility(View.VISIBLE);
            holder.llItemElement.setVisibility(View.GONE);

            // Views of a group row
            holder.ware_group_name.setText(Html.fromHtml(orderItem.getWareName()));
            holder.ware_group_sum.setText(decimalFormat.format(orderItem.getWareSum()));

            setBackgroundColor(holder, R.color.blue_4);
            // Passing black also gives the hidden count, price and sum fields their accent
            // colours. They are out of view while the element layout is GONE.
            setTextColor(holder, R.color.black);
        }
        else {
            holder.numberString.setTypeface(null, Typeface.NORMAL);

            holder.llItemGroup.setVisibility(View.GONE);
            holder.llItemElement.setVisibility(View.VISIBLE);

            holder.ware_name.setText(Html.fromHtml(orderItem.getWareName()));
            holder.ware_unit.setText(Html.fromHtml(orderItem.getWare().getUnit()));

            holder.ware_price.setText(decimalFormat.format(warePrice));
            holder.ware_count.setText(Integer.toString(orderItem.getWareCount()));
            holder.ware_price_unit.setText("");

            holder.ware_sum.setText(decimalFormat.format(orderItem.getWareSum()));
            holder.ware_sum_unit.setText("");

            // White is set first so that a recycled row that was highlighted loses its blue. The
            // selected check below then overrides it for the matching item.
            setBackgroundColor(holder, R.color.white);

            if (orderItem.equals(this.getSelectedOrderItem())) {
                setBackgroundColor(holder, R.color.blue);
                setTextColor(holder, R.color.white);
            }
            else
            {
                setTextColor(holder, R.color.black);
            }

        }

        return convertView;
    }

    public void setSelectedOrderItem(OrderItem o) {
        selectedOrderItem = o;
    }

    /**
     * Black is the normal state: count, price and sum then get orange, green and dark green, and
     * the other fields get black. Any other colour, such as white on the selected row, is applied
     * to every field alike.
     */
    private void setTextColor(ViewHolder h, int colorId) {
        h.numberString.setTextColor(ContextCompat.getColor(inflater.getContext(), colorId));

        h.ware_name.setTextColor(ContextCompat.getColor(inflater.getContext(), colorId));

        h.ware_unit.setTextColor(ContextCompat.getColor(inflater.getContext(), colorId));

        h.ware_price_unit.setTextColor(ContextCompat.getColor(inflater.getContext(), colorId));

        h.ware_sum_unit.setTextColor(ContextCompat.getColor(inflater.getContext(), colorId));

        if (colorId==R.color.black){
            h.ware_count.setTextColor(ContextCompat.getColor(inflater.getContext(), R.color.orange));
            h.ware_price.setTextColor(ContextCompat.getColor(inflater.getContext(), R.color.green));
            h.ware_sum.setTextColor(ContextCompat.getColor(inflater.getContext(), R.color.dark_green));
        }
        else {
            h.ware_price.setTextColor(ContextCompat.getColor(inflater.getContext(), colorId));

            h.ware_count.setTextColor(ContextCompat.getColor(inflater.getContext(), colorId));

            h.ware_sum.setTextColor(ContextCompat.getColor(inflater.getContext(), colorId));
        }
    }

    private void setBackgroundColor(ViewHolder h, int colorId){
        h.linearLayoutOrderItem.setBackground(ContextCompat.getDrawable(inflater.getContext(), colorId));
    }

    public OrderItem getSelectedOrderItem() {
        return selectedOrderItem;
    }

    public List<OrderItem> getList() {
        return list;
    }

    /**
     * getCount and getView read this field directly, so rows drawn after the swap use the new
     * list.
     */
    public void setList(List<OrderItem> list) {
        this.list = list;
    }

    /**
     * Holds the views of both row kinds, because one inflated layout contains both an element part
     * and a group part. getView shows one part and sets the other to GONE.
     */
    private class ViewHolder {
        TextView numberString;

        // Views of an element row
        TextView ware_name;
        TextView ware_unit;
        TextView ware_count;
        TextView ware_price;
        TextView ware_price_unit;
        TextView ware_sum;
        TextView ware_sum_unit;

        // Views of a group row
        TextView ware_group_name;
        TextView ware_group_sum;

        LinearLayout linearLayoutOrderItem;

        LinearLayout llItemElement;
        LinearLayout llItemGroup;
    }
}
