/*
 * Shows a contractor's sales history. When opened for an order, with the argument "is_order" set
 * to "1", it also lets the user tap a ware row to set that ware's quantity in the order on a
 * numeric keypad dialog. onCreateView reads the contractor uuid, the order uuid and the mode from
 * its arguments. It then attaches an empty ContractorSaleListAdapter and starts
 * ReportSaleListTask. The task queries the report off the main thread behind a progress dialog and
 * hands the result to the adapter on the main thread. updateOrderList switches to another
 * contractor and runs the same load again.
 */
package com.lanmerio.tradeagent;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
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
import com.lanmerio.tradeagent.data.SaleReport;
import com.lanmerio.tradeagent.data.SchemaHelper;
import com.lanmerio.tradeagent.data.Ware;
import com.lanmerio.tradeagent.utils.FileLog;

import java.util.ArrayList;
import java.util.List;

public class ContractorSaleListFragment extends Fragment {

    private View rootView;
    private String contractorUuid;
    private String orderUuid;
    private ProgressDialog pDialog;
    private SchemaHelper dbConnector;
    private ListView listView;
    private ContractorSaleListAdapter adapter;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_contractor_sale_list, container, false);
        dbConnector = WareListActivity.getDb();

        // The arguments bundle must be set, because these reads sit outside the try and would
        // crash the view creation.
        contractorUuid = getArguments().getString("contractor_uuid");
        // The order uuid is used only by the tap handler, and that handler is attached only in
        // order mode, so it can be null in other modes.
        orderUuid = getArguments().getString("uuid");

        // If setup throws, the error is printed and the inflated view is still returned, possibly
        // without an adapter or a load.
        try {
            listView = rootView.findViewById(R.id.fragment_contractor_sale_list_item);
            adapter = new ContractorSaleListAdapter(getActivity().getApplicationContext(), new ArrayList<>());
            listView.setAdapter(adapter);
            String is_order = getArguments().getString("is_order");
            // Written as "1".equals so that a missing argument counts as not order mode.
            if ("1".equals(is_order)) {
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view, int position, final long id) {
                        SaleReport report = adapter.getList().get(position);
                        // Only ware rows of level 2 react to taps. Month headers of level 1 are
                        // ignored.
                        if (report.getLevel() == 2) {
                            Ware ware = dbConnector.getWareByUUID(report.getWareUuid());
                            // Starts the keypad at the quantity already in the order. A ware not
                            // yet in the order is offered as 1 instead of 0.
                            int current_order_count = dbConnector.getWareCountInOrder(orderUuid, report.getWareUuid());
                            if (current_order_count == 0) {
                                current_order_count = 1;
                            }
                            // Ware groups cannot be ordered, so no dialog opens for them.
                            if (!ware.isGroup()) {
                                showDialogSelectWareCount(current_order_count, ware);
                            }
                        }
                    }
                });
            }
            new ReportSaleListTask().execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return rootView;
    }

    /**
     * Requires onCreateView to have run, because the task's onPreExecute reads the adapter from
     * listView.
     */
    public void updateOrderList(String contractor_uuid) {
        this.contractorUuid = contractor_uuid;
        new ReportSaleListTask().execute();
    }

    public void showDialogSelectWareCount(int current_value, final Ware ware) {
        // A keypad dialog is the only way to enter a value. With TYPE_NULL no soft keyboard opens,
        // so the digit buttons are the only input.
        final Dialog numpadDialog = new Dialog(getActivity());
        numpadDialog.setContentView(R.layout.dialog);
        final Button button1 = numpadDialog.findViewById(R.id.button_1);
        final Button button2 = numpadDialog.findViewById(R.id.button_2);
        final Button button3 = numpadDialog.findViewById(R.id.button_3);
        final Button button4 = numpadDialog.findViewById(R.id.button_4);
        final Button button5 = numpadDialog.findViewById(R.id.button_5);
        final Button button6 = numpadDialog.findViewById(R.id.button_6);
        final Button button7 = numpadDialog.findViewById(R.id.button_7);
        final Button button8 = numpadDialog.findViewById(R.id.button_8);
        final Button button9 = numpadDialog.findViewById(R.id.button_9);
        final Button button0 = numpadDialog.findViewById(R.id.button_0);
        final Button button_save = numpadDialog.findViewById(R.id.button_save);
        final Button button_cancel = numpadDialog.findViewById(R.id.button_cancel);
        final Button button_del = numpadDialog.findViewById(R.id.button_del);
        TextView tvWareName = numpadDialog.findViewById(R.id.tvWareName);
        // The article number is shown before the name when there is one.
        if (!ware.getArticle().equals("")) {
            tvWareName.setText(ware.getArticle() + ", " + ware.getName());
        } else {
            tvWareName.setText(ware.getName());
        }
        final EditText editText = numpadDialog.findViewById(R.id.editText);
        editText.setInputType(InputType.TYPE_NULL);
        editText.setText(Integer.toString(current_value));
        // Selecting the preset value lets the first digit pressed replace it instead of being
        // appended to it.
        editText.selectAll();

        button_save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clearing the field with delete and then saving stores 0.
                String text = editText.getText().toString();
                if (text.equals("")) {
                    text = "0";
                }
                // The order is looked up again by the uuid from the arguments, and the entered
                // count is written for this ware in that order.
                Order order = dbConnector.getOrderByUUID(orderUuid);
                dbConnector.setWareCountOrderItem(order, ware, Integer.parseInt(text));
                Toast.makeText(getContext(), "Товар добавлен в заказ", Toast.LENGTH_SHORT).show();
                numpadDialog.dismiss();
            }
        });

        button_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                numpadDialog.dismiss();
            }
        });

        // The remaining listeners are attached after show(). Taps are handled on the main thread
        // only after this method returns, so they are still in place in time.
        numpadDialog.show();

        button_del.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Removes the last digit, and does nothing on an empty field.
                if (editText.getText().toString().length() > 0) {
                    editText.setText(editText.getText().toString().substring(0, editText.getText().toString().length() - 1));
                }
            }
        });

        button0.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // While a selection ends past position 0, as after selectAll, the digit replaces
                // the whole text. Otherwise it is appended, so pressing 7 then 5 builds 75.
                if (editText.getSelectionEnd() > 0) {
                    editText.setText("0");
                } else {
                    editText.setText(editText.getText().toString() + "0");
                }
            }
        });
        button1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (editText.getSelectionEnd() > 0) {
                    editText.setText("1");
                } else {
                    editText.setText(editText.getText().toString() + "1");
                }
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (editText.getSelectionEnd() > 0) {
                    editText.setText("2");
                } else {
                    editText.setText(editText.getText().toString() + "2");
                }
            }
        });
        button3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (editText.getSelectionEnd() > 0) {
                    editText.setText("3");
                } else {
                    editText.setText(editText.getText().toString() + "3");
                }
            }
        });
        button4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (editText.getSelectionEnd() > 0) {
                    editText.setText("4");
                } else {
                    editText.setText(editText.getText().toString() + "4");
                }
            }
        });
        button5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (editText.getSelectionEnd() > 0) {
                    editText.setText("5");
                } else {
                    editText.setText(editText.getText().toString() + "5");
                }
            }
        });
        button6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (editText.getSelectionEnd() > 0) {
                    editText.setText("6");
                } else {
                    editText.setText(editText.getText().toString() + "6");
                }
            }
        });
        button7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (editText.getSelectionEnd() > 0) {
                    editText.setText("7");
                } else {
                    editText.setText(editText.getText().toString() + "7");
                }
            }
        });
        button8.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (editText.getSelectionEnd() > 0) {
                    editText.setText("8");
                } else {
                    editText.setText(editText.getText().toString() + "8");
                }
            }
        });
        button9.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (editText.getSelectionEnd() > 0) {
                    editText.setText("9");
                } else {
                    editText.setText(editText.getText().toString() + "9");
                }
            }
        });
    }

    /**
     * Loads the sales report for the current contractorUuid. onPreExecute and onPostExecute run on
     * the main thread, and only the database query runs in the background.
     */
    class ReportSaleListTask extends AsyncTask<Void, Void, Void> {
        private ContractorSaleListAdapter adapter;
        private List<SaleReport> loaded;

        @Override
        protected void onPreExecute() {
            // Uses the adapter that is attached to listView, which is the one set up in
            // onCreateView.
            adapter = (ContractorSaleListAdapter) listView.getAdapter();
            // Not cancelable, so the user waits until onPostExecute dismisses it. It is kept in
            // the fragment field pDialog.
            pDialog = new ProgressDialog(getContext());
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... args) {
            try {
                // Only the list is loaded here. The adapter gets it, and the ListView sees it, in
                // onPostExecute. If the query throws, the previous list stays and the error goes
                // to FileLog.
                loaded = dbConnector.getSaleReportByContractorUuid(contractorUuid);
            } catch (Exception e) {
                e.printStackTrace();
                FileLog.e(e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            // A failed query leaves loaded null, so the previous rows stay and are only redrawn.
            if (loaded != null) adapter.setList(loaded);
            adapter.notifyDataSetChanged();
        }

    }

}
