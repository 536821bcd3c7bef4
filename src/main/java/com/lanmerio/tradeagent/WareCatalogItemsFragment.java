/*
 * Shows the ware catalog for one order and lets the user put wares into that order in two ways: by
 * tapping a ware and entering a quantity on an on-screen digit pad, or by typing digit keys ending
 * with Enter, which are read as a barcode. onCreateView loads the order named by the "uuid"
 * argument. Only for a draft order does it wire the list, its listeners and a first WareListTask.
 * After each change to an order line the fragment writes through dbConnector, tells the host
 * WareListActivity to refresh its order items, and starts a new WareListTask. That task reads the
 * catalog for the current searchString off the UI thread and gives it to the adapter on the UI
 * thread.
 */
package com.lanmerio.tradeagent;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lanmerio.tradeagent.data.Order;
import com.lanmerio.tradeagent.data.PriceType;
import com.lanmerio.tradeagent.data.SchemaHelper;
import com.lanmerio.tradeagent.data.Ware;
import com.lanmerio.tradeagent.utils.FileLog;

import java.util.ArrayList;
import java.util.List;

public class WareCatalogItemsFragment extends Fragment {
    /**
     * Taken from WareListActivity's static getDb when the fragment object is built, before
     * onAttach; every read and write in this fragment goes through it.
     */
    private SchemaHelper dbConnector = WareListActivity.getDb();
    /**
     * Stays null unless the order is a draft, which is why updateWareListData checks it before
     * loading.
     */
    private ListView wareListView;
    /**
     * Starts with an empty list; every WareListTask replaces that list and notifies the adapter.
     */
    private WareCatalogListAdapter wareCatalogListAdapter;
    /**
     * Set by updateWareListData, and every WareListTask load passes it to getAllWares.
     */
    private String searchString = "";
    private Ware selectedWare;
    private Order currentOrder;
    /**
     * Kept from onCreateView so the quantity dialog's toasts have a context.
     */
    private LayoutInflater inflater;
    /**
     * Set in onAttach; called after each change to the order so the host can refresh its other
     * views.
     */
    private WareListActivity listener;
    /**
     * Digits collected by the key listener; emptied in onCreateView and after every Enter.
     */
    private String barcode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        barcode = "";
        // Defines the xml file for the fragment
        View view = inflater.inflate(R.layout.fragment_ware_catalog_items, container, false);
        try {
            // If the arguments are missing, or the lookup gives a null order, the getState call
            // below throws into the catch at the end, and an unwired view is returned.
            String uuid = getArguments().getString("uuid");
            currentOrder = dbConnector.getOrderByUUID(uuid);

            // Обработчик нажатия кнопок
            View.OnKeyListener barcodeKeyListener = new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    // Key-up events are not consumed. Only key-down events build the barcode or
                    // act on Enter.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        return false;
                    } else
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {

                            // начинаем определять клавишу
                            switch (event.getKeyCode()) {

                                // Each digit key appends its digit, so key downs on 4, 6 and 0
                                // leave barcode as "460" for the next Enter.
                                case KeyEvent.KEYCODE_0:

                                    barcode = barcode + "0";
                                    break;
                                case KeyEvent.KEYCODE_1:

                                    barcode = barcode + "1";
                                    break;
                                case KeyEvent.KEYCODE_2:

                                    barcode = barcode + "2";
                                    break;
                                case KeyEvent.KEYCODE_3:

                                    barcode = barcode + "3";
                                    break;
                                case KeyEvent.KEYCODE_4:

                                    barcode = barcode + "4";
                                    break;
                                case KeyEvent.KEYCODE_5:

                                    barcode = barcode + "5";
                                    break;
                                case KeyEvent.KEYCODE_6:

                                    barcode = barcode + "6";
                                    break;
                                case KeyEvent.KEYCODE_7:

                                    barcode = barcode + "7";
                                    break;
                                case KeyEvent.KEYCODE_8:

                                    barcode = barcode + "8";
                                    break;
                                case KeyEvent.KEYCODE_9:

                                    barcode = barcode + "9";
                                    break;
                                // On a draft order, Enter looks the collected digits up as a
                                // barcode and adds one to that ware's count in the order, so a
                                // count of 2 becomes 3 and a ware not yet in the order gets 1. An
                                // unknown barcode shows a dialog instead. The barcode is cleared
                                // in every case, draft or not.
                                case KeyEvent.KEYCODE_ENTER:
                                    if (currentOrder.getState() == Order.STATE_DRAFT) {
                                        Ware ware = dbConnector.getWareByBarcode(barcode);
                                        if (ware != null) {
                                            int waresCount = dbConnector.getWareCountInOrder(currentOrder.getUuid(), ware.getUuid());
                                            dbConnector.setWareCountOrderItem(currentOrder, ware, (waresCount + 1));
                                            // The host is refreshed first, then the catalog is
                                            // reloaded so the row's sum shows the new count.
                                            listener.updateOrderItemsList();
                                            new WareListTask().execute();
                                        } else {
                                            new AlertDialog.Builder(getContext())
                                                    .setMessage("")
                                                    .setTitle("Товара по штрихкоду [" + barcode + "] не найдено!")
                                                    .setIcon(R.drawable.cancel)
                                                    .setPositiveButton(getString(R.string.dialog_send_order_error_button_close), null)
                                                    .show();
                                        }
                                    }
                                    barcode = "";
                                    break;
                                case KeyEvent.KEYCODE_BACK:
                                    // Back is not consumed, so the system still handles it.
                                    return false;

                            }
                        }

                    // Every other key-down, digits and Enter included, is reported as consumed.
                    return true;
                }
            };

            // Only a draft order can be edited here; for any other state the list is left unwired
            // and empty.
            if (currentOrder.getState() == Order.STATE_DRAFT) {
                wareListView = (ListView) view.findViewById(R.id.ware_list_item);
                wareCatalogListAdapter = new WareCatalogListAdapter(view.getContext(), new ArrayList<Ware>());
                wareListView.setAdapter(wareCatalogListAdapter);
                wareListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The position indexes the adapter's current list, the one the last
                        // WareListTask set.
                        Ware ware = wareCatalogListAdapter.getList().get(position);
                        if (ware.isGroup()) {
                            // The database helper records which group to show, and the reload
                            // below then reads the catalog under that setting.
                            dbConnector.setViewWaresByParent(ware);
                            new WareListTask().execute();
                        } else {
                            int waresCount = dbConnector.getWareCountInOrder(currentOrder.getUuid(), ware.getUuid());
                            // The quantity pad starts at the ware's current count in the order, or
                            // at 1 when the ware is not in it yet.
                            waresCount = waresCount == 0 ? 1 : waresCount;
                            if (!ware.isGroup()) {
                                // Выбор типа цены
                                if (currentOrder.getPriceType() == null) {
                                    showDialogSelectPriceType();
                                } else {
                                    // Ввод количества
                                    showDialogSelectWareCount(waresCount, ware);
                                }
                            }
                        }
                    }
                });

                // A long press on a group opens its grid picker.
                wareListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        Ware ware = wareCatalogListAdapter.getList().get(position);
                        // Returning false leaves a long press on a ware unconsumed.
                        if (!ware.isGroup()) return false;
                        startActivity(new Intent(getActivity(), SelectWareActivity.class)
                                .putExtra("parentWareUuid", ware.getUuid())
                                .putExtra("orderUuid", currentOrder.getUuid()));
                        return true;
                    }
                });

                // Key events reach the listener while the list view has focus.
                wareListView.setOnKeyListener(barcodeKeyListener);
                new WareListTask().execute();
            }


        } catch (Exception ex) {
            // Failures are only printed; the view is still returned, and the log line below still
            // runs.
            ex.printStackTrace();
        }
        FileLog.d("End OrderItemsFragment, profile");
        return view;
    }


    /**
     * Builds a single-choice dialog of all price types. On OK it stores the chosen type on the
     * order, both as object and as uuid, saves the order, and asks the host to reload the ware
     * list with an empty search. If loading the types fails, the dialog shows no items.
     */
    private void showDialogSelectPriceType() {

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
        builder.setTitle(getContext().getString(R.string.activity_ware_list_select_price_type_title));
        List<PriceType> priceTypeList = new ArrayList<>();
        try {
            priceTypeList = dbConnector.getAllPriceTypes();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The names array keeps the order of priceTypeList, so the checked position read on OK
        // indexes the same list.
        String[] priceTypeNames = new String[priceTypeList.size()];
        int i = 0;
        for (PriceType priceType : priceTypeList) {
            priceTypeNames[i] = priceType.getName();
            i++;
        }
        // Clicks on an item do nothing by themselves; the checked item is only read when OK is
        // pressed.
        builder.setSingleChoiceItems(priceTypeNames, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        // A final copy, so the OK listener can read the list.
        final List<PriceType> finalPriceTypeList = priceTypeList;
        builder.setPositiveButton(getContext().getString(R.string.activity_ware_list_select_price_type_yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        int selectedPosition = ((androidx.appcompat.app.AlertDialog) dialogInterface).getListView()
                                .getCheckedItemPosition();
                        // Nothing chosen
                        if (selectedPosition < 0) {
                            return;
                        }
                        PriceType priceType = finalPriceTypeList.get(selectedPosition);
                        // Update order
                        currentOrder.setPriceType(priceType);
                        currentOrder.setPriceTypeUuid(priceType.getUuid());
                        dbConnector.updateOrder(currentOrder);

                        // Update list of orders
                        listener.updateWareListData("");
                    }
                });
        builder.setNegativeButton(getContext().getString(R.string.activity_ware_list_select_price_type_no), null);
        androidx.appcompat.app.AlertDialog alert = builder.create();
        // The dialog is shown before getButton is called, because an AlertDialog's buttons exist
        // only once the dialog has been created.
        alert.show();
        alert.setIcon(R.drawable.pencil);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.blue));
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.blue));
    }

    /**
     * Opens a dialog with a digit pad for the ware's quantity in the current order. Save replaces
     * the stored count with the typed number; it does not add to it. The field's input type is
     * TYPE_NULL, so digits come from the dialog's buttons rather than the soft keyboard.
     */
    public void showDialogSelectWareCount(int count, Ware ware) {
        final Dialog dialog = new Dialog(getActivity());

        dialog.setContentView(R.layout.dialog);

        // Button
        final Button button1 = (Button) dialog.findViewById(R.id.button_1);
        final Button button2 = (Button) dialog.findViewById(R.id.button_2);
        final Button button3 = (Button) dialog.findViewById(R.id.button_3);
        final Button button4 = (Button) dialog.findViewById(R.id.button_4);
        final Button button5 = (Button) dialog.findViewById(R.id.button_5);
        final Button button6 = (Button) dialog.findViewById(R.id.button_6);
        final Button button7 = (Button) dialog.findViewById(R.id.button_7);
        final Button button8 = (Button) dialog.findViewById(R.id.button_8);
        final Button button9 = (Button) dialog.findViewById(R.id.button_9);
        final Button button0 = (Button) dialog.findViewById(R.id.button_0);
        final Button buttonSave = (Button) dialog.findViewById(R.id.button_save);
        final Button buttonCancel = (Button) dialog.findViewById(R.id.button_cancel);
        final Button buttonDel = (Button) dialog.findViewById(R.id.button_del);
        final TextView wareNameView = (TextView) dialog.findViewById(R.id.tvWareName);
        // The article goes in front of the name only when it is not empty, e.g. "A12, Paint".
        if (!ware.getArticle().equals("")) {
            wareNameView.setText(ware.getArticle() + ", " + ware.getName());
        } else {
            wareNameView.setText(ware.getName());
        }
        final EditText editText = (EditText) dialog.findViewById(R.id.editText);
        editText.setInputType(InputType.TYPE_NULL);
        editText.setText(Integer.toString(count));
        // The starting count is fully selected, so the first digit pressed replaces it.
        editText.selectAll();

        buttonSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String waresCount = editText.getText().toString();
                // An empty field counts as 0. More digits than an int can hold save nothing and
                // leave the dialog open.
                if (waresCount.equals("")) {
                    waresCount = "0";
                }
                int newCount;
                try {
                    newCount = Integer.parseInt(waresCount);
                } catch (NumberFormatException e) {
                    return;
                }
                // The typed number replaces the count; 0 is written like any other value.
                dbConnector.setWareCountOrderItem(currentOrder, ware, newCount);

                dialog.dismiss();
                // The message depends on the text, not on newCount. Text "0", or an empty field
                // made "0" above, gives the removal message. Anything else gives the added message
                // with the count and the ware's unit.
                if (waresCount.equals("0")) {
                    Toast.makeText(inflater.getContext(), ware.getName() + " удалено из заказа", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(inflater.getContext(), ware.getName() + " добавлено в заказ " + waresCount + " " + ware.getUnit(), Toast.LENGTH_SHORT).show();
                }

                listener.updateOrderItemsList();

                // The catalog is reloaded so the row's sum reflects the saved count.
                new WareListTask().execute();
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // The remaining listeners are set in this same UI-thread call, so they are in place before
        // any tap can reach them.
        dialog.show();
        // Обработчик нажатия на кнопку
        buttonDel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Removes the last character; an empty field is left as it is.
                if (editText.getText().toString().length() > 0) {
                    editText.setText(editText.getText().toString().substring(0, editText.getText().toString().length() - 1));
                }
            }
        });

        // All ten digit buttons follow one rule. When the selection or cursor ends after some
        // text, the press replaces the whole text; otherwise the digit is appended. For example,
        // the initial "3" is fully selected with its end at 1, so pressing 5 gives "5".
        button0.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (editText.getSelectionEnd() > 0) {
                    editText.setText("0");
                } else {
                    editText.setText(editText.getText().toString() + "0");
                }
            }
        });

        button1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (editText.getSelectionEnd() > 0) {
                    editText.setText("1");
                } else {
                    editText.setText(editText.getText().toString() + "1");
                }
            }
        });

        button2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (editText.getSelectionEnd() > 0) {
                    editText.setText("2");
                } else {
                    editText.setText(editText.getText().toString() + "2");
                }
            }
        });

        button3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (editText.getSelectionEnd() > 0) {
                    editText.setText("3");
                } else {
                    editText.setText(editText.getText().toString() + "3");
                }
            }
        });

        button4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (editText.getSelectionEnd() > 0) {
                    editText.setText("4");
                } else {
                    editText.setText(editText.getText().toString() + "4");
                }
            }
        });

        button5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (editText.getSelectionEnd() > 0) {
                    editText.setText("5");
                } else {
                    editText.setText(editText.getText().toString() + "5");
                }
            }
        });

        button6.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (editText.getSelectionEnd() > 0) {
                    editText.setText("6");
                } else {
                    editText.setText(editText.getText().toString() + "6");
                }
            }
        });

        button7.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (editText.getSelectionEnd() > 0) {
                    editText.setText("7");
                } else {
                    editText.setText(editText.getText().toString() + "7");
                }
            }
        });

        button8.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (editText.getSelectionEnd() > 0) {
                    editText.setText("8");
                } else {
                    editText.setText(editText.getText().toString() + "8");
                }
            }
        });

        button9.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (editText.getSelectionEnd() > 0) {
                    editText.setText("9");
                } else {
                    editText.setText(editText.getText().toString() + "9");
                }
            }
        });
    }


    /**
     * Reloads the catalog for the search text; "" shows the group tree again.
     */
    public void updateWareListData(String searchString) {
        this.searchString = searchString;
        // If the list was never wired (a non-draft order, or before onCreateView), nothing loads
        // now, but the stored search is used by the next load.
        if (wareListView != null) new WareListTask().execute();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a WareListActivity, because listener is cast to that class; any other
        // host fails here with a ClassCastException.
        if (!(context instanceof WareListActivity)) {
            throw new ClassCastException(context.toString()
                    + " must implement MyListFragment.OnItemSelectedListener");
        }

        listener = (WareListActivity) context;
    }


    /**
     * Reloads the catalog off the UI thread. It requires wareListView to be set, because
     * onPreExecute reads the adapter from it on the UI thread.
     */
    class WareListTask extends AsyncTask<Void, Void, Void> {
        private WareCatalogListAdapter adapter;
        private List<Ware> loaded;

        @Override
        protected void onPreExecute() {
            adapter = (WareCatalogListAdapter) wareListView.getAdapter();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The adapter gets the list in onPostExecute, on the UI thread. On failure it
                // keeps its previous list, and onPostExecute still notifies.
                loaded = dbConnector.getAllWares(currentOrder, searchString);
            } catch (Exception ex) {
                ex.printStackTrace();
                FileLog.e(ex.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // After a failed load, loaded stays null and the adapter keeps its old list.
            if (loaded != null) adapter.setList(loaded);
            adapter.notifyDataSetChanged();
        }
    }
}
