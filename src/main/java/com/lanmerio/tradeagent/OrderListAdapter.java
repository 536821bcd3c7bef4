/*
 * Supplies the rows of the order list, one row per Order in the held list, showing its number,
 * date, contractor name, comment, sum and a status icon. getView reuses row views through a
 * ViewHolder kept as the view's tag. The list can be swapped with setList, which leaves notifying
 * to the caller, or refilled with setOrders, which notifies by itself.
 */
package com.lanmerio.tradeagent;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmerio.tradeagent.data.Order;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

public class OrderListAdapter extends BaseAdapter {

    private Activity activity;
    private List<Order> list;

    public OrderListAdapter(Activity activityArg, List<Order> orders) {
        this.activity = activityArg;
        this.list = orders;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {

        // The row id is just the position, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View vi = view;
        ViewHolder holder;
        LayoutInflater inflater = activity.getLayoutInflater();
        // "0.00" gives two decimals and no grouping: 1234.5 is shown as 1234.50, with the default
        // locale's decimal separator.
        DecimalFormat df = new DecimalFormat("0.00");

        if (vi == null) {
            vi = inflater.inflate(R.layout.order_list_item, null);
            holder = new ViewHolder();
            holder.order_number = (TextView) vi.findViewById(R.id.order_list_item_order_number);
            holder.order_date = (TextView) vi.findViewById(R.id.order_list_item_order_date);
            holder.sum = (TextView) vi.findViewById(R.id.order_list_item_order_sum);
            holder.comment = (TextView) vi.findViewById(R.id.order_list_item_order_comment);
            holder.contractor = (TextView) vi.findViewById(R.id.order_list_item_order_contractor);

            holder.img = (ImageView) vi.findViewById(R.id.order_list_item_iv_status);

            // The holder is stored on the view as its tag, so a recycled view skips the
            // findViewById calls.
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        Order order = list.get(position);
        holder.order_number.setText(order.getOrderNumber());
        // A null date, or one shorter than 10 characters, is shown as empty.
        if (order.getOrderDate() != null && order.getOrderDate().length() >= 10)
            holder.order_date.setText(order.getOrderDate());
        else
            holder.order_date.setText("");

        if (order.getContractor() != null)
            holder.contractor.setText(order.getContractor().getName());
        else
            holder.contractor.setText("");


        holder.comment.setText(order.getComment());
        holder.sum.setText(df.format(order.getOrderSum()));

        // Each state maps to an icon named under drawable: STATE_SEND, STATE_SENDED and
        // STATE_PERFORMED share check2, and any state not listed gets pencil.
        if (order.getState() == Order.STATE_CANSEL) {
            holder.img.setImageResource(getImageId(activity.getApplicationContext(), "drawable" + File.separator + "cancel"));
        } else if (order.getState() == Order.STATE_RESERVED) {
            holder.img.setImageResource(getImageId(activity.getApplicationContext(), "drawable" + File.separator + "reserve"));
        } else if (order.getState() == Order.STATE_SEND ||
                order.getState() == Order.STATE_SENDED) {
            holder.img.setImageResource(getImageId(activity.getApplicationContext(), "drawable" + File.separator + "check2"));
        } else if (order.getState() == Order.STATE_IN_STOCK) {
            holder.img.setImageResource(getImageId(activity.getApplicationContext(), "drawable" + File.separator + "box"));
        } else if (order.getState() == Order.STATE_PERFORMED) {
            holder.img.setImageResource(getImageId(activity.getApplicationContext(), "drawable" + File.separator + "check2"));
        } else {
            holder.img.setImageResource(getImageId(activity.getApplicationContext(), "drawable" + File.separator + "pencil"));
        }

        return vi;
    }


    private class ViewHolder {
        TextView order_number, order_date, delivery_date, state, sum, comment, contractor;
        ImageView img;
    }

    /**
     * Looks up a resource id by name at runtime, here a "drawable/name" string because
     * File.separator is "/" on Android; getIdentifier returns 0 when there is no such resource.
     */
    public static int getImageId(Context context, String imageName) {
        return context.getResources().getIdentifier(imageName, null, context.getPackageName());
    }

    public List<Order> getList() {
        // Returns the held list itself, which the activity indexes by click position.
        return list;
    }

    public void setList(List<Order> list) {
        // Replaces the reference without notifying, so the caller must call notifyDataSetChanged,
        // as OrderListActivityTask does.
        this.list = list;
    }

    public void setOrders(List<Order> orders) {
        // Refills the current list object in place, which also changes the list the caller passed
        // to the constructor or to setList.
        this.list.clear();
        this.list.addAll(orders);

        notifyDataSetChanged();
    }
}
