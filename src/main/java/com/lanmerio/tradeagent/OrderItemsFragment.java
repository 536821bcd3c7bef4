/*
 * Shows the line items of one order, found by the "uuid" fragment argument, and lets a draft
 * order's quantities be changed. The adapter's list and its selected item are the shared state.
 * Taps, long taps, the minus, plus and keypad-dialog buttons and scanner keys all write a count
 * through setWareCountOrderItem, sync the list from the database, and re-select and scroll to the
 * ware. They then call updateFooter, which rereads the order for totals, price type and panel
 * visibility. The first load runs in OrderItemsListTask off the UI thread; later edits sync the
 * list in place on the UI thread.
 */
package com.lanmerio.tradeagent;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lanmerio.tradeagent.data.Order;
import com.lanmerio.tradeagent.data.OrderItem;
import com.lanmerio.tradeagent.data.PriceType;
import com.lanmerio.tradeagent.data.SchemaHelper;
import com.lanmerio.tradeagent.data.Ware;
import com.lanmerio.tradeagent.utils.FileLog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Quantity editing is offered only while the order's state is Order.STATE_DRAFT. For other states
 * the buttons get no listeners, long taps do nothing, and Enter from the scanner only clears the
 * buffer.
 */
public class OrderItemsFragment extends Fragment {

    /**
     * Replaced by a fresh database read in updateFooter and updatePricesInOrder, so it may be a
     * different object from the one loaded in onCreateView.
     */
    private Order currentOrder;
    private TextView totalCount;
    private TextView totalSum;
    private ListView orderItemListView;
    private TextView tvCurrentPriceType;
    /**
     * Taken from WareListActivity.getDb() when the fragment object is constructed, before
     * onCreateView runs; every read and write in this class goes through it.
     */
    private SchemaHelper dbConnector = WareListActivity.getDb();
    private LinearLayout linearLayoutButtonPanel;
    /**
     * Holds both the displayed list, which the sync code changes directly through getList(), and
     * the selected item, which drives the button panel and every count change.
     */
    private OrderDetailsWareListAdapter orderItemListAdapter;
    private String searchString = "";
    /**
     * Kept in a field so that onPostExecute of OrderItemsListTask can dismiss the dialog its
     * onPreExecute showed.
     */
    private ProgressDialog pDialog;
    /**
     * Digits typed by a hardware scanner accumulate here until Enter; it is emptied at view
     * creation and after each Enter.
     */
    private String barcode;


    /**
     * Wires the list and buttons for the order, starts the background load and fills the footer.
     * The adapter starts with an empty list, so rows appear only when OrderItemsListTask finishes,
     * while the totals from updateFooter show at once. Any exception during setup is printed, and
     * the partly wired view is still returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        barcode = "";
        FileLog.d("Start OrderItemsFragment, profile");

        View view = inflater.inflate(R.layout.fragment_order_items, container, false);

        try {
            // getArguments() must carry a "uuid" string; without a Bundle this line throws, the
            // catch below runs, and no listeners are attached.
            String uuid = getArguments().getString("uuid");
            currentOrder = dbConnector.getOrderByUUID(uuid);

            totalCount = (TextView) view.findViewById(R.id.total_count);
            totalSum = (TextView) view.findViewById(R.id.total_sum);
            linearLayoutButtonPanel = (LinearLayout) view.findViewById(R.id.linearLayoutButtonPanel);
            tvCurrentPriceType = (TextView) view.findViewById(R.id.tvCurrentPriceType);

            orderItemListView = (ListView) view.findViewById(R.id.order_details_ware_list_item);

            orderItemListAdapter = new OrderDetailsWareListAdapter(getActivity().getApplicationContext(), new ArrayList<OrderItem>(), currentOrder);

            orderItemListView.setAdapter(orderItemListAdapter);
            orderItemListAdapter.notifyDataSetChanged();

            // A tap toggles selection: tapping the selected ware clears it, and any other row
            // becomes selected. The match is by ware uuid and takes the first row with that uuid.
            orderItemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
                    OrderItem orderItem = orderItemListAdapter.getList().get(pos);
                    if (orderItem != null) {
                        if (orderItemListAdapter.getSelectedOrderItem() == null || !orderItemListAdapter.getSelectedOrderItem().getWareUuid().equals(orderItem.getWareUuid())) {
                            for (OrderItem oi : orderItemListAdapter.getList()) {
                                if (oi.getWareUuid().equals(orderItem.getWareUuid())) {
                                    orderItemListAdapter.setSelectedOrderItem(oi);
                                    break;
                                }
                            }

                        } else {
                            orderItemListAdapter.setSelectedOrderItem(null);
                        }
                        orderItemListAdapter.notifyDataSetChanged();

                        // The footer must follow the selection, because the button panel is shown
                        // only while an item is selected.
                        updateFooter();
                    }
                }
            });
            // A long tap always selects the row's ware, never toggles it off, and opens the count
            // dialog. Returning true consumes the gesture, so the click listener does not also
            // run; in a non-draft order it does nothing but still returns true.
            orderItemListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) {

                    if (currentOrder.getState() == Order.STATE_DRAFT) {
                        OrderItem orderItem = orderItemListAdapter.getList().get(pos);

                        if (orderItem != null) {

                            for (OrderItem oi : orderItemListAdapter.getList()) {
                                if (oi.getWareUuid().equals(orderItem.getWareUuid())) {
                                    orderItemListAdapter.setSelectedOrderItem(oi);
                                    break;
                                }
                            }

                            orderItemListAdapter.notifyDataSetChanged();

                            try {
                                Ware ware = dbConnector.getWareByUUID(orderItemListAdapter.getSelectedOrderItem().getWareUuid());
                                if (ware != null) {
                                    int count = orderItemListAdapter.getSelectedOrderItem().getWareCount();
                                    // The dialog opens on at least 1: a stored count of 0 is shown
                                    // as 1, and a count of 4 stays 4.
                                    count = count == 0 ? 1 : count;
                                    showDialogSelectWareCount(count, ware);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    return true;
                }
            });
            // Collects digits from a hardware barcode scanner; Enter adds the scanned ware to the order
            View.OnKeyListener barcodeKeyListener = new View.OnKeyListener() {
                // Only key-down events do work. Key-up returns false, and Back returns false so
                // the system still handles it. Every other down event, unlisted keys included,
                // returns true and is consumed. Example: down events for 4, 0, 7 and then Enter
                // look up the barcode "407".
                public boolean onKey(View v, final int keyCode, KeyEvent event) {

                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        return false;
                    } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (event.getKeyCode()) {

                            case KeyEvent.KEYCODE_ENTER:
                                if (currentOrder.getState() == Order.STATE_DRAFT) {
                                    Ware w = dbConnector.getWareByBarcode(barcode);
                                    if (w != null) {

                                        // The new count is the stored count plus one, read from
                                        // the database rather than from the adapter's selected
                                        // item, so scanning needs no selection.
                                        int count = dbConnector.getWareCountInOrder(currentOrder.getUuid(), w.getUuid());
                                        count++;

                                        dbConnector.setWareCountOrderItem(currentOrder, w, count);
                                        updateOrderItemsListData(currentOrder.getUuid());
                                        // After the sync, the scanned ware is found by uuid to
                                        // select and scroll to it; if no row matches, position
                                        // ends at the list size.
                                        int position = 0;
                                        for (OrderItem oi : orderItemListAdapter.getList()) {
                                            if (oi.getWareUuid().equals(w.getUuid())) {
                                                orderItemListView.setSelection(position);
                                                orderItemListAdapter.setSelectedOrderItem(oi);
                                                break;
                                            }
                                            position++;
                                        }
                                        orderItemListAdapter.notifyDataSetChanged();
                                        orderItemListView.setSelection(position);
                                        updateFooter();
                                    }else {

                                        new AlertDialog.Builder(getContext())
                                                .setMessage("")
                                                .setTitle("Товара по штрихкоду [" + barcode + "] не найдено!")
                                                .setIcon(R.drawable.cancel)
                                                .setPositiveButton(getString(R.string.dialog_send_order_error_button_close), null).show();
                                    }


                                }
                                // Cleared even when the order is not a draft or no ware matched,
                                // so the next scan starts from an empty buffer.
                                barcode = "";
                                break;
                            case KeyEvent.KEYCODE_BACK:
                                return false;
                            case KeyEvent.KEYCODE_0:
                                barcode += "0";
                                break;
                            case KeyEvent.KEYCODE_1:
                                barcode += "1";
                                break;
                            case KeyEvent.KEYCODE_2:
                                barcode += "2";
                                break;
                            case KeyEvent.KEYCODE_3:
                                barcode += "3";
                                break;
                            case KeyEvent.KEYCODE_4:
                                barcode += "4";
                                break;
                            case KeyEvent.KEYCODE_5:
                                barcode += "5";
                                break;
                            case KeyEvent.KEYCODE_6:
                                barcode += "6";
                                break;
                            case KeyEvent.KEYCODE_7:
                                barcode += "7";
                                break;
                            case KeyEvent.KEYCODE_8:
                                barcode += "8";
                                break;
                            case KeyEvent.KEYCODE_9:
                                barcode += "9";
                                break;

                        }
                        return true;
                    }
                    return true;
                }
            };

            // The listener sits on the ListView, so scanner keys reach it only while the list
            // holds focus.
            orderItemListView.setOnKeyListener(barcodeKeyListener);
            // In non-draft orders the three buttons get no listeners, and updateFooter keeps their
            // panel hidden.
            if (currentOrder.getState() == Order.STATE_DRAFT) {

                Button button_minus = (Button) view.findViewById(R.id.button_minus);
                button_minus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (orderItemListAdapter.getSelectedOrderItem() != null) {
                            try {
                                Ware w = dbConnector.getWareByUUID(orderItemListAdapter.getSelectedOrderItem().getWareUuid());
                                if (w != null) {
                                    int count = orderItemListAdapter.getSelectedOrderItem().getWareCount();
                                    // Decrements the adapter's copy of the count by one, so 3
                                    // becomes 2, and writes that value.
                                    count--;

                                    dbConnector.setWareCountOrderItem(currentOrder, w, count);
                                    updateOrderItemsListData(currentOrder.getUuid());
                                    int position = 0;
                                    for (OrderItem oi : orderItemListAdapter.getList()) {
                                        if (oi.getWareUuid().equals(w.getUuid())) {
                                            orderItemListView.setSelection(position);
                                            orderItemListAdapter.setSelectedOrderItem(oi);
                                            break;
                                        }
                                        position++;
                                    }
                                    orderItemListAdapter.notifyDataSetChanged();
                                    orderItemListView.setSelection(position);
                                    // Clearing the selection when the count reaches 0 makes
                                    // updateFooter hide the button panel.
                                    if (count == 0) {
                                        orderItemListAdapter.setSelectedOrderItem(null);
                                    }
                                    updateFooter();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

                Button button_plus = (Button) view.findViewById(R.id.button_plus);
                button_plus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (orderItemListAdapter.getSelectedOrderItem() != null) {
                            try {
                                Ware w = dbConnector.getWareByUUID(orderItemListAdapter.getSelectedOrderItem().getWareUuid());
                                if (w != null) {
                                    int count = orderItemListAdapter.getSelectedOrderItem().getWareCount();
                                    // Same flow as the minus button with one added, so 2 becomes
                                    // 3; the selection is always kept.
                                    count++;

                                    dbConnector.setWareCountOrderItem(currentOrder, w, count);
                                    updateOrderItemsListData(currentOrder.getUuid());
                                    int position = 0;
                                    for (OrderItem oi : orderItemListAdapter.getList()) {
                                        if (oi.getWareUuid().equals(w.getUuid())) {
                                            orderItemListView.setSelection(position);
                                            orderItemListAdapter.setSelectedOrderItem(oi);
                                            break;
                                        }
                                        position++;
                                    }
                                    orderItemListAdapter.notifyDataSetChanged();
                                    orderItemListView.setSelection(position);
                                    updateFooter();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                Button button_plus_minus = (Button) view.findViewById(R.id.button_plus_minus);
                button_plus_minus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (orderItemListAdapter.getSelectedOrderItem() != null) {
                            try {
                                Ware w = dbConnector.getWareByUUID(orderItemListAdapter.getSelectedOrderItem().getWareUuid());
                                if (w != null) {
                                    int count = orderItemListAdapter.getSelectedOrderItem().getWareCount();
                                    // Opens the keypad dialog, showing 1 in place of 0 as the long
                                    // tap does.
                                    count = count == 0 ? 1 : count;
                                    showDialogSelectWareCount(count, w);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

            }


            // Fills the empty adapter off the UI thread; updateFooter below does not wait for it.
            new OrderItemsListTask().execute();

            updateFooter();
        } catch (Exception e) {
            e.printStackTrace();
        }

        FileLog.d("End OrderItemsFragment, profile");
        return view;
    }

    /**
     * Shows a digit-keypad dialog preset to ware_count for the given ware. Nothing is written
     * unless Save is pressed. Save stores the typed number as the ware's count in currentOrder,
     * then syncs, re-selects and scrolls to that ware exactly as the plus and minus buttons do.
     */
    public void showDialogSelectWareCount(int ware_count, final Ware ware) {

        final Dialog dialog = new Dialog(getActivity());

        dialog.setContentView(R.layout.dialog);

        Button button_1 = (Button) dialog.findViewById(R.id.button_1);
        Button button_2 = (Button) dialog.findViewById(R.id.button_2);
        Button button_3 = (Button) dialog.findViewById(R.id.button_3);
        Button button_4 = (Button) dialog.findViewById(R.id.button_4);
        Button button_5 = (Button) dialog.findViewById(R.id.button_5);
        Button button_6 = (Button) dialog.findViewById(R.id.button_6);
        Button button_7 = (Button) dialog.findViewById(R.id.button_7);
        Button button_8 = (Button) dialog.findViewById(R.id.button_8);
        Button button_9 = (Button) dialog.findViewById(R.id.button_9);
        Button button_0 = (Button) dialog.findViewById(R.id.button_0);
        Button button_save = (Button) dialog.findViewById(R.id.button_save);
        Button button_cancel = (Button) dialog.findViewById(R.id.button_cancel);
        Button button_del = (Button) dialog.findViewById(R.id.button_del);

        TextView tvWareName = (TextView) dialog.findViewById(R.id.tvWareName);
        // The article prefix is added only when it is non-empty, so article "A1" and name "Bolt"
        // give "A1, Bolt".
        if (!ware.getArticle().equals("")) {
            tvWareName.setText(ware.getArticle() + ", " + ware.getName());
        } else {
            tvWareName.setText(ware.getName());
        }

        final EditText editText = (EditText) dialog.findViewById(R.id.editText);
        // TYPE_NULL keeps the soft keyboard away, so the text changes only through the dialog's
        // own buttons.
        editText.setInputType(android.text.InputType.TYPE_NULL);
        editText.setText(Integer.toString(ware_count));
        // Selecting all lets the first digit pressed replace the preset count instead of being
        // appended to it.
        editText.selectAll();


        button_save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String tmp = editText.getText().toString();
                // Empty text, for example after Del has removed every digit, is saved as a count
                // of 0.
                tmp = tmp.equals("") ? "0" : tmp;

                dbConnector.setWareCountOrderItem(currentOrder, ware, Integer.parseInt(tmp));
                updateOrderItemsListData(currentOrder.getUuid());
                int position = 0;
                for (OrderItem oi : orderItemListAdapter.getList()) {
                    if (oi.getWareUuid().equals(ware.getUuid())) {
                        orderItemListView.setSelection(position);
                        orderItemListAdapter.setSelectedOrderItem(oi);
                        break;
                    }
                    position++;
                }
                orderItemListAdapter.notifyDataSetChanged();
                orderItemListView.setSelection(position);
                updateFooter();

                dialog.dismiss();
            }
        });
        button_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        // The listeners below are attached after show(). They are still in place before any tap,
        // because this method runs to the end on the UI thread before input is handled.
        dialog.show();

        button_del.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Del drops the last character, so "12" becomes "1"; on empty text it does
                // nothing.
                if (editText.getText().toString().length() > 0) {
                    editText.setText(editText.getText().toString().substring(0, editText.getText().toString().length() - 1));
                }
            }
        });

        // While the text is selected, a digit replaces it; otherwise it is appended
        button_0.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (editText.getSelectionEnd() > 0) {
                    editText.setText("0");
                } else {
                    editText.setText(editText.getText().toString() + "0");
                }
            }
        });
        button_1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (editText.getSelectionEnd() > 0) {
                    editText.setText("1");
                } else {
                    editText.setText(editText.getText().toString() + "1");
                }
            }
        });
        button_2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (editText.getSelectionEnd() > 0) {
                    editText.setText("2");
                } else {
                    editText.setText(editText.getText().toString() + "2");
                }
            }
        });
        button_3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (editText.getSelectionEnd() > 0) {
                    editText.setText("3");
                } else {
                    editText.setText(editText.getText().toString() + "3");
                }
            }
        });
        button_4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (editText.getSelectionEnd() > 0) {
                    editText.setText("4");
                } else {
                    editText.setText(editText.getText().toString() + "4");
                }
            }
        });
        button_5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (editText.getSelectionEnd() > 0) {
                    editText.setText("5");
                } else {
                    editText.setText(editText.getText().toString() + "5");
                }
            }
        });
        button_6.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (editText.getSelectionEnd() > 0) {
                    editText.setText("6");
                } else {
                    editText.setText(editText.getText().toString() + "6");
                }
            }
        });
        button_7.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (editText.getSelectionEnd() > 0) {
                    editText.setText("7");
                } else {
                    editText.setText(editText.getText().toString() + "7");
                }
            }
        });
        button_8.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (editText.getSelectionEnd() > 0) {
                    editText.setText("8");
                } else {
                    editText.setText(editText.getText().toString() + "8");
                }
            }
        });
        button_9.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (editText.getSelectionEnd() > 0) {
                    editText.setText("9");
                } else {
                    editText.setText(editText.getText().toString() + "9");
                }
            }
        });
    }

    /**
     * Rereads the order, then sets the totals, the price-type label and the button panel. The
     * panel is shown only when the order is a draft, an item is selected, and its ware exists and
     * is not a group; in every other case GONE hides it and frees its space. Any exception shows
     * an error dialog instead.
     */
    private void updateFooter() {
        try {
            // Reading the order again makes the totals below reflect counts just written through
            // the database.
            currentOrder = dbConnector.getOrderByUUID(currentOrder.getUuid());
            boolean showPanel = currentOrder.getState() == Order.STATE_DRAFT;
            if (showPanel && orderItemListAdapter.getSelectedOrderItem() != null) {
                Ware w = dbConnector.getWareByUUID(orderItemListAdapter.getSelectedOrderItem().getWareUuid());
                showPanel = w != null && !w.isGroup();
            } else {
                showPanel = false;
            }

            if (showPanel) {
                linearLayoutButtonPanel.setVisibility(View.VISIBLE);
            } else {
                linearLayoutButtonPanel.setVisibility(View.GONE);
            }

            // The count is formatted with no decimals and the sum with two, so a sum of 1234.5
            // shows as "1234.50".
            totalCount.setText(new DecimalFormat("0").format(currentOrder.getWareCount()));
            totalSum.setText(new DecimalFormat("0.00").format(currentOrder.getOrderSum()));

            // A null price type shows the separate "empty" label text instead of a name.
            PriceType priceType = currentOrder.getPriceType();
            if (priceType != null) {
                tvCurrentPriceType.setText(getActivity().getApplicationContext().getString(R.string.ware_list_activity_price_type) + " " + priceType.getName());
            } else {
                tvCurrentPriceType.setText(getActivity().getApplicationContext().getString(R.string.ware_list_activity_price_type_empty));
            }

        } catch (Exception e) {
            new androidx.appcompat.app.AlertDialog.Builder(getActivity())
                    .setMessage(getActivity().getApplicationContext().getString(R.string.dialog_error_message))
                    .setTitle(getActivity().getApplicationContext().getString(R.string.dialog_error_title))
                    .setIcon(R.drawable.cancel)
                    .setPositiveButton(getActivity().getApplicationContext().getString(R.string.dialog_button_close), null).show();
        }
    }

    /**
     * Public full refresh. It syncs the rows, drops the selection so the panel hides, redraws the
     * list and updates the footer.
     */
    public void updateOrderItemsList() {
        updateOrderItemsListData(currentOrder.getUuid());
        orderItemListAdapter.setSelectedOrderItem(null);
        orderItemListAdapter.notifyDataSetChanged();

        updateFooter();
    }

    /**
     * Brings the adapter's list in line with the database in place, on the calling thread. Rows
     * missing from the fresh list are removed, then fresh rows not yet shown are appended at the
     * end. Existing rows keep their order. The adapter is not notified here, so callers call
     * notifyDataSetChanged. Both steps use List.contains and so depend on OrderItem.equals.
     */
    private void updateOrderItemsListData(String orderUuid) {
        try {
            List<OrderItem> listNew = dbConnector.getGroupedOrderItemsByOrderUUID(orderUuid);

            // The index advances only when nothing was removed, because remove shifts the next row
            // into slot i. With [A, B, C] shown and [A, C] fresh, A is kept and B is removed; C
            // moves to slot 1, is checked there, and is kept.
            int i = 0;
            while (i < orderItemListAdapter.getList().size()) {
                if (!listNew.contains(orderItemListAdapter.getList().get(i))) {
                    orderItemListAdapter.getList().remove(i);
                    continue;
                }
                i++;
            }
            for (OrderItem oi : listNew) {
                // The check keeps rows that are already shown from being added twice: [A] shown
                // with [A, D] fresh gives [A, D].
                if (!orderItemListAdapter.getList().contains(oi)) {
                    orderItemListAdapter.getList().add(oi);
                }
            }

        } catch (Exception e) {
            // On failure the list stays as far as the sync got, and the error is shown briefly and
            // written to FileLog.
            Toast.makeText(getActivity().getApplicationContext(), "WareListActivity:updateListData(): " + e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            FileLog.e(e.getMessage());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Applies SchemaHelper.updatePricesOrder to the freshly read order, syncs the rows, and
     * re-selects the previously selected ware by uuid. The position found is used for scrolling;
     * with nothing selected it stays 0, the top of the list.
     */
    public void updatePricesInOrder() {
        // The details tab has just stored the new price type, so the order is read again first.
        currentOrder = dbConnector.getOrderByUUID(currentOrder.getUuid());
        dbConnector.updatePricesOrder(currentOrder);
        updateOrderItemsListData(currentOrder.getUuid());
        int position = 0;
        if(orderItemListAdapter.getSelectedOrderItem() != null) {
            for (OrderItem oi : orderItemListAdapter.getList()) {
                if (oi.getWareUuid().equals(orderItemListAdapter.getSelectedOrderItem().getWareUuid())) {
                    orderItemListView.setSelection(position);
                    orderItemListAdapter.setSelectedOrderItem(oi);
                    break;
                }
                position++;
            }
        }
        // A full reload follows. When this method runs on the UI thread, its onPostExecute
        // replaces the adapter's list only after the scroll and footer update below have run.
        new OrderItemsListTask().execute();

        orderItemListView.setSelection(position);
        updateFooter();
    }

    /**
     * Loads the grouped items of currentOrder in the background and replaces the adapter's list
     * with them. A progress dialog that cannot be cancelled covers the screen until the load ends.
     */
    class OrderItemsListTask extends AsyncTask<Void, Void, Void> {
        private OrderDetailsWareListAdapter adapter;
        private List<OrderItem> loaded;

        protected void onPreExecute() {
            // The adapter is taken from the ListView on the UI thread before the background step
            // starts.
            adapter = (OrderDetailsWareListAdapter) orderItemListView.getAdapter();
            pDialog = new ProgressDialog(getContext());
            pDialog.setMessage("Загрузка товаров...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected Void doInBackground(Void... params) {
            try {
                // Loads the whole list. It replaces the adapter's list, and the ListView is
                // notified, in onPostExecute, back on the UI thread.
                loaded = dbConnector.getGroupedOrderItemsByOrderUUID(currentOrder.getUuid());
            } catch (Exception e) {
                e.printStackTrace();
                FileLog.e(e.getMessage());
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            if (pDialog.isShowing())
                pDialog.dismiss();

            // If the read threw, loaded stays null and the adapter keeps its current list, though
            // it is still notified.
            if (loaded != null) adapter.setList(loaded);
            adapter.notifyDataSetChanged();
        }
    }
}
