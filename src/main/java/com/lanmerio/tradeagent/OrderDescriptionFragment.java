/*
 * Shows and edits the header of one order, loaded by the "uuid" argument: number, date, state,
 * contractor, price type, delivery date, type and address, and comment. Each edit goes through a
 * dialog or a text watcher that changes the in-memory Order, saves the whole object with
 * dbConnector.updateOrder and then refreshes the matching TextView. The contractor, address and
 * comment pickers share one onItemClick, which tells them apart by ListView id and reads the list
 * fields their adapters were built from. Changes that affect pricing call back into the host
 * WareListActivity captured in onAttach. Orders not in draft state are shown read-only.
 */
package com.lanmerio.tradeagent;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.lanmerio.tradeagent.data.Contractor;
import com.lanmerio.tradeagent.data.Order;
import com.lanmerio.tradeagent.data.PriceType;
import com.lanmerio.tradeagent.data.SchemaHelper;
import com.lanmerio.tradeagent.utils.FileLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Needs a WareListActivity host, checked in onAttach, and an arguments bundle with a "uuid" key.
 * It implements OnItemClickListener itself, so one method serves every selection dialog it opens.
 */
public class OrderDescriptionFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Set in onCreateView; every edit changes this object and then writes it in full through
     * updateOrder.
     */
    private Order order;
    /**
     * Taken from the static WareListActivity.getDb() in the constructor, so it is available before
     * onAttach or onCreateView run.
     */
    private SchemaHelper dbConnector;
    private TextView docContractor;
    /**
     * Backs contractorListAdapter and maps a clicked position back to a Contractor in onItemClick;
     * updateContractorListData edits this list in place instead of replacing it.
     */
    private List<Contractor> contractorList;
    private ContractorAdapter contractorListAdapter;

    private CommentAdapter commentListAdapter;
    /**
     * Must be assigned before a CommentAdapter is built, because that constructor passes this
     * field to ArrayAdapter.
     */
    private List<String> commentList;

    /**
     * Assigned in onAttach and used to refresh the ware list, prices and contractor sales after an
     * edit.
     */
    private WareListActivity listener;
    /**
     * Kept as fields so onItemClick can dismiss the right dialog once an item is picked.
     */
    private Dialog selectContractorDialog;
    private Dialog selectAddressDialog;
    private Dialog selectCommentDialog;

    /**
     * When this is null or unchecked, contractor searches pass false for the all-contractors flag.
     */
    private CheckBox chSelectAllContractors;
    private SearchView searchView;

    /**
     * Callbacks for refreshing other parts of the order screen; this fragment calls methods of
     * these names on its WareListActivity listener.
     */
    public interface OnItemSelectedListener {
        public void updateWareListData(String searchString);
        public void updateOrderItemsList();
        public void updateContractorSaleListFragment(String contractorUuid);
        public void updatePricesInOrder();
    }
    private TextView tvPriceType;
    private TextView tvDeliveryDate;
    private TextView tvDeliveryType;
    private EditText tvDeliveryAddress;
    private TextView tvTitleDeliveryAddress;
    private EditText docComment;
    /**
     * The Order's delivery type is an index into this array, and a negative value shows an empty
     * label. Index 2 hides the address fields, and only 0 and 1 allow the address picker.
     */
    private String[] deliveryTypes = {"Водитель", "Почта", "Самовывоз" };
    private AddressAdapter addressListAdapter;
    /**
     * Filled per contractor in showDialogSelectAddress and read by AddressAdapter and onItemClick.
     */
    private List<String> addressList;

    public OrderDescriptionFragment() {
        dbConnector = WareListActivity.getDb();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_description, container,false);
        // This line is outside the try block, so the fragment must be created with non-null
        // arguments.
        String uuid = getArguments().getString("uuid");
        // Any failure while loading or binding is printed, and the inflated view is still
        // returned, possibly only partly filled.
        try {
            this.order = this.dbConnector.getOrderByUUID(uuid);
            ((TextView)view.findViewById(R.id.doc_number)).setText(this.order.getOrderNumber());
            ((TextView)view.findViewById(R.id.doc_date)).setText(this.order.getOrderDate());
            ((TextView)view.findViewById(R.id.doc_state)).setText(this.order.getStateValue());

            this.docContractor = (TextView)view.findViewById(R.id.doc_contractor);
            // An order with no contractor shows an empty label instead of failing on getName.
            if(this.order.getContractor() != null){
                this.docContractor.setText(this.order.getContractor().getName());
            }
            else{
                this.docContractor.setText("");
            }

            this.tvPriceType = (TextView)view.findViewById(R.id.doc_price_type);
            if (this.order.getPriceType() != null) {
                this.tvPriceType.setText(this.order.getPriceType().getName());
            } else {
                this.tvPriceType.setText("");
            }
            this.tvDeliveryDate = (TextView)view.findViewById(R.id.doc_delivery_date);
            this.tvDeliveryDate.setText(this.order.getDeliveryDate());

            // Each clickable field opens its own dialog; the non-draft check below removes these
            // handlers again.
            this.tvPriceType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    showDialogSelectPriceType();
                }
            });
            this.docContractor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    showDialogSelectContractor();
                }
            });
            this.tvDeliveryDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    showDialogSelectDeliveryDate();
                }
            });
            this.tvDeliveryAddress = view.findViewById(R.id.fragment_order_description_delivery_address);
            this.tvDeliveryAddress.setText(this.order.getDeliveryAddress());
            // Writes to the database on each keystroke. The equality check skips the write when
            // the text already matches the stored address, as happens when onItemClick saves an
            // address and then calls setText.
            this.tvDeliveryAddress.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if(!order.getDeliveryAddress().equals(s.toString())){
                        order.setDeliveryAddress(s.toString());
                        dbConnector.updateOrder(order);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {}
            });
            Button selectAddressBtn = (Button)view.findViewById(R.id.btn_select_address);
            selectAddressBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    showDialogSelectAddress();
                }
            });
            this.tvTitleDeliveryAddress = view.findViewById(R.id.fragment_order_description_title_delivery_address);
            this.tvDeliveryType = view.findViewById(R.id.fragment_order_description_delivery_type);
            // Example: a delivery type of 1 shows the second entry of deliveryTypes, and -1 shows
            // an empty label.
            if (order.getDeliveryType() >= 0) {
                this.tvDeliveryType.setText(deliveryTypes[order.getDeliveryType()]);
            } else {
                this.tvDeliveryType.setText("");
            }
            this.tvDeliveryType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDialogSelectDeliveryType();
                }
            });
            Button selectCommentBtn = (Button)view.findViewById(R.id.btn_select_comment);
            selectCommentBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    showDialogSelectComment();
                }
            });
            this.docComment = (EditText)view.findViewById(R.id.doc_comment);
            this.docComment.setText(this.order.getComment());
            // Same pattern as the address watcher: persist on each change unless the text equals
            // the stored comment.
            this.docComment.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if(!order.getComment().equals(s.toString())){
                        order.setComment(s.toString());
                        dbConnector.updateOrder(order);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {}
            });

            // Only state 0 is editable. Any other state detaches the click handlers and makes the
            // comment and address fields read-only.
            if(this.order.getState() != Order.STATE_DRAFT){
                // A null key listener blocks keyboard input but keeps the text visible; clearing
                // the click listeners makes taps on the other fields do nothing.
                this.docComment.setKeyListener(null);
                this.tvDeliveryAddress.setKeyListener(null);
                selectAddressBtn.setOnClickListener(null);
                this.docContractor.setOnClickListener(null);
                this.tvPriceType.setOnClickListener(null);
                this.tvDeliveryDate.setOnClickListener(null);
                this.tvDeliveryAddress.setOnClickListener(null);
                this.tvDeliveryType.setOnClickListener(null);
                selectCommentBtn.setOnClickListener(null);
            }

            // Applied once after binding so the address row matches the stored delivery type; the
            // type dialog and contractor selection call it again.
            setVisibleDeliveryAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Only delivery type 2 hides the address field and its title; any other value, -1 included,
     * shows them.
     */
    private void setVisibleDeliveryAddress() {
        if (this.order.getDeliveryType() == 2) {
            this.tvDeliveryAddress.setVisibility(View.GONE);
            this.tvTitleDeliveryAddress.setVisibility(View.GONE);
        } else {
            this.tvDeliveryAddress.setVisibility(View.VISIBLE);
            this.tvTitleDeliveryAddress.setVisibility(View.VISIBLE);
        }
    }

    private void showDialogSelectDeliveryType() {
        AlertDialog.Builder selectBuilder = new AlertDialog.Builder(getActivity());
        selectBuilder.setTitle(getActivity().getApplicationContext().getString(R.string.dialog_select_delivery_type));
        // The current type is preselected; -1 leaves no row checked.
        int type = order.getDeliveryType();

        // The click listener is empty because the choice is read from the list's checked position
        // when the positive button is pressed.
        selectBuilder.setSingleChoiceItems(deliveryTypes, type, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });

        selectBuilder.setPositiveButton(getActivity().getApplicationContext().getString(R.string.activity_ware_list_select_price_type_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // If no row is checked this gives -1, which saves the type as unset and clears the
                // label.
                int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                order.setDeliveryType(selectedPosition);
                dbConnector.updateOrder(order);
                if (order.getDeliveryType() >= 0) {
                    tvDeliveryType.setText(deliveryTypes[order.getDeliveryType()]);
                } else {
                    tvDeliveryType.setText("");
                }
                // The new type may be 2, so the address row's visibility is recomputed.
                setVisibleDeliveryAddress();
            }
        });
        selectBuilder.setNegativeButton(getActivity().getApplicationContext().getString(R.string.activity_ware_list_select_price_type_no), null);
        AlertDialog selectDialog = selectBuilder.create();
        selectDialog.show();
    }

    private void showDialogSelectAddress() {
        // Unset (-1) and type 2 get a toast and no dialog; only types 0 and 1 can pick a saved
        // address.
        if (order.getDeliveryType() != 0 && order.getDeliveryType() != 1)
        {
            Toast.makeText(getActivity(), "Выбор адреса недоступно", Toast.LENGTH_LONG).show();
            return;
        }
        this.selectAddressDialog = new Dialog(getActivity());
        this.selectAddressDialog.setTitle("Select Item");
        LayoutInflater dialogInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = dialogInflater.inflate(R.layout.dialog_select_address,null,false);
        this.selectAddressDialog.setContentView(dialogView);
        this.selectAddressDialog.setCancelable(true);

        ListView listItem = (ListView) this.selectAddressDialog.findViewById(R.id.dialog_select_address_list_item);
        // Clicks go to onItemClick, which recognises this list by its id.
        listItem.setOnItemClickListener(this);

        try{
            // The list must be loaded before the adapter is created, because AddressAdapter hands
            // the addressList field to its superclass.
            this.addressList = this.dbConnector.getAddressByContractor(this.order);
            this.addressListAdapter = new AddressAdapter(getActivity());
            listItem.setAdapter(this.addressListAdapter);
            // The dialog is shown only if loading succeeded; the cancel button below is wired
            // either way.
            this.selectAddressDialog.show();
        }
        catch (Exception e){
            e.printStackTrace();
        }

        Button btnCancel = (Button) dialogView.findViewById(R.id.button_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAddressDialog.dismiss();
            }
        });
    }

    private void showDialogSelectComment() {
        this.selectCommentDialog = new Dialog(getActivity());
        this.selectCommentDialog.setTitle("Select Item");
        LayoutInflater dialogInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = dialogInflater.inflate(R.layout.dialog_select_comment,null,false);
        this.selectCommentDialog.setContentView(dialogView);
        this.selectCommentDialog.setCancelable(true);

        ListView listItem = (ListView) this.selectCommentDialog.findViewById(R.id.dialog_select_comment_list_item);
        listItem.setOnItemClickListener(this);

        try{
            // As with addresses, commentList is assigned before CommentAdapter reads it.
            this.commentList = this.dbConnector.getCommentByContractor(this.order);
            this.commentListAdapter = new CommentAdapter(getActivity());
            listItem.setAdapter(this.commentListAdapter);
            this.selectCommentDialog.show();
        }
        catch (Exception e){
            e.printStackTrace();
        }

        Button btnCancel = (Button) dialogView.findViewById(R.id.button_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; the order's comment stays as it was.
                selectCommentDialog.dismiss();
            }
        });
    }

    private void showDialogSelectDeliveryDate() {
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(getActivity());
        LayoutInflater dialogInflater = getLayoutInflater();

        final View view = dialogInflater.inflate(R.layout.dialog_select_date, null, false);
        DatePicker startDateBox = (DatePicker) view.findViewById(R.id.startDate);
        // The minimum date is now, so past days cannot be picked as a delivery date.
        startDateBox.setMinDate(System.currentTimeMillis());

        alertDialogBuilder.setView(view);
        alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {dialog.cancel();}
        });
        alertDialogBuilder.setPositiveButton(R.string.set, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DatePicker startDateBox = (DatePicker) view.findViewById(R.id.startDate);
                int startDay = startDateBox.getDayOfMonth();
                // DatePicker months are zero-based like Calendar's, so they pass straight through;
                // month index 2 becomes "03" in the formatted string.
                int startMonth = startDateBox.getMonth();
                int startYear = startDateBox.getYear();
                // Calendar.getInstance keeps the current time of day, but only the date part
                // survives the yyyy-MM-dd format.
                Calendar calendar = Calendar.getInstance();
                calendar.set(startYear, startMonth, startDay);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                order.setDeliveryDate(sdf.format(calendar.getTime()));
                dbConnector.updateOrder(order);
                // The label is refreshed from the order so it shows exactly the stored string.
                tvDeliveryDate.setText(order.getDeliveryDate());
            }
        });
        alertDialogBuilder.show();
    }

    private void showDialogSelectPriceType() {
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setTitle( getActivity().getApplicationContext().getString(R.string.activity_ware_list_select_price_type_title) );
        List<PriceType> priceTypes = new ArrayList<PriceType>();
        try {
            // If loading fails the list stays empty and the dialog opens with no rows.
            priceTypes = this.dbConnector.getAllPriceTypes();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Names are kept in the same order as priceTypes, so a checked position maps back through
        // finalPriceTypeList.get.
        String[] itemsPriceType = new String[priceTypes.size()];
        int indexPriceType = -1;
        int i = 0;
        String priceTypeUUID;
        for (PriceType priceType : priceTypes) {
            itemsPriceType[i] = priceType.getName();
            priceTypeUUID = order.getPriceTypeUuid();
            // Example: with types [P1, P2] and the order holding P2's uuid, indexPriceType becomes
            // 1 and P2 is preselected; a null uuid leaves it at -1.
            if (priceTypeUUID != null && order.getPriceTypeUuid().equals(priceType.getUuid())) {
                indexPriceType = i;
            }
            i++;
        }

        b.setSingleChoiceItems(itemsPriceType, indexPriceType, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // A final reference so the button listener can capture the loaded list.
        final List<PriceType> finalPriceTypeList = priceTypes;
        b.setPositiveButton( getActivity().getApplicationContext().getString(R.string.activity_ware_list_select_price_type_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
                // nothing chosen in the list
                if (selectedPosition < 0) {
                    return;
                }
                PriceType type = finalPriceTypeList.get(selectedPosition);
                // The order is saved before the follow-up question, so the new price type stays
                // even if the user declines repricing.
                order.setPriceType(type);
                dbConnector.updateOrder(order);
                if (order.getPriceType() != null) {
                    tvPriceType.setText(order.getPriceType().getName());
                } else {
                    tvPriceType.setText("");
                }
                // Refreshes the ware list with an empty search string right after the price type
                // changes.
                listener.updateWareListData("");
                // Only the positive button calls updatePricesInOrder; the neutral button has no
                // listener, so declining leaves that call out.
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //Yes button clicked
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            listener.updatePricesInOrder();
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getActivity().getApplicationContext().getString(R.string.activity_ware_list_dialog_change_price_type_message3))
                        .setTitle(getActivity().getApplicationContext().getString(R.string.activity_ware_list_dialog_change_price_type_title))
                        .setIcon(R.drawable.warning)
                        .setPositiveButton(getActivity().getApplicationContext().getString(R.string.dialog_button_yes), dialogClickListener)
                        .setNeutralButton(getActivity().getApplicationContext().getString(R.string.dialog_button_no), null).show();
            }
        });
        b.setNegativeButton( getActivity().getApplicationContext().getString(R.string.activity_ware_list_select_price_type_no), null);
        AlertDialog d = b.create();
        // getButton returns the dialog's buttons only after show, so the colours are applied after
        // this call.
        d.show();
        d.setIcon(R.drawable.pencil);
        d.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.blue));
        d.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.blue));
    }

    /**
     * Opens with an empty search substring; the dialog stays reachable from outside because the
     * method is public.
     */
    public void showDialogSelectContractor(){
        this.selectContractorDialog = new Dialog(getActivity());
        this.selectContractorDialog.setTitle("Select Item");
        LayoutInflater dialogInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = dialogInflater.inflate(R.layout.dialog_select_contractor,null,false);
        this.selectContractorDialog.setContentView(dialogView);
        this.selectContractorDialog.setCancelable(true);

        ListView listItem = (ListView) this.selectContractorDialog.findViewById(R.id.dialog_select_contractor_list_item);
        // Contractor clicks also go to onItemClick, matched by this ListView's id.
        listItem.setOnItemClickListener(this);

        try{
            this.contractorList = this.dbConnector.getContractorsBySubString("", false, 0);
            this.contractorListAdapter = new ContractorAdapter(getActivity(), this.contractorList, false);
            listItem.setAdapter(this.contractorListAdapter);
            this.selectContractorDialog.show();
        }
        catch (Exception e){
            e.printStackTrace();
        }

        Button btnCancel = (Button) dialogView.findViewById(R.id.button_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectContractorDialog.dismiss();
            }
        });

        this.searchView =  (SearchView)dialogView.findViewById(R.id.dialog_select_contractor_search_view);
        // Change and submit both rerun the query from the SearchView's current text rather than
        // from the argument passed in.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextChange(String newText) {
                callSearch(newText);
                return true;
            }

            public boolean onQueryTextSubmit(String query) {
                callSearch(query);
                return true;
            }

            public void callSearch(String query) {
                updateContractorListData(chSelectAllContractors != null && chSelectAllContractors.isChecked());
                contractorListAdapter.notifyDataSetChanged();
            }
        });
    }
    /**
     * Brings contractorList in line with a fresh query while keeping the same list object.
     * Membership uses Contractor's equals. Example: list [A, B, C] and results [B, D]: A and C are
     * removed (the index does not advance after a removal), D is appended, and the sort gives [B,
     * D] by name.
     */
    private void updateContractorListData(boolean selectAllContractors){
        try {
            String subString = searchView.getQuery().toString();
            List<Contractor> values = this.dbConnector.getContractorsBySubString(subString, selectAllContractors, 0);
            int i = 0;
            while (i < this.contractorList.size()) {
                if(values.contains(this.contractorList.get(i)) == false){
                    this.contractorList.remove(i);
                    continue;
                }
                i++;
            }
            for(Contractor contr : values){
                if(this.contractorList.contains(contr) == false) {
                    this.contractorList.add(contr);
                }
            }
            // Case-insensitive sort by name, so "alpha" comes before "Beta".
            Collections.sort(this.contractorList, new Comparator<Contractor>(){
                public int compare(Contractor first, Contractor second) {
                    return first.getName().compareToIgnoreCase(second.getName());
                }
            });
        } catch (Exception e) {
            // Errors are shown in a toast and written to the file log; contractorList may then be
            // partly updated.
            Toast.makeText(getActivity(), "WareListActivity:updateListData(): " + e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            FileLog.e(e.getMessage());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // All three selection dialogs route here; the ListView id decides which list the position
        // refers to.
        switch(adapterView.getId()) {
            case R.id.dialog_select_contractor_list_item:
                dbConnector.getConfigSettings();
                // The bounds check guards against a position outside contractorList.
                if(i > -1 && i < this.contractorList.size()){
                    Contractor contractor = this.contractorList.get(i);
                    if(contractor != null){
                        order.setContractor(contractor);
                        // The delivery type comes from the contractor, and the address is cleared
                        // because addresses are offered per contractor.
                        order.setDeliveryType(contractor.getDeliveryType());
                        order.setDeliveryAddress("");
                        tvDeliveryAddress.setText("");
                        if (order.getDeliveryType() >= 0) {
                            tvDeliveryType.setText(deliveryTypes[order.getDeliveryType()]);
                        } else {
                            tvDeliveryType.setText("");
                        }
                        setVisibleDeliveryAddress();
                        // The contractor, delivery type and cleared address are saved in one
                        // update before the price-type check.
                        this.dbConnector.updateOrder(order);
                        if(this.order.getContractor() != null){
                            this.docContractor.setText(this.order.getContractor().getName());
                        }
                        else{
                            this.docContractor.setText("");
                        }
                        try {
                            String priceTypeIfContractor = null;
                            // A contractor price-type uuid counts only if its string length is 36,
                            // the canonical text length of a UUID; any other value is treated as
                            // absent.
                            if (order.getContractor() != null && order.getContractor().getPriceTypeUuid() != null && order.getContractor().getPriceTypeUuid().length() == 36) {
                                priceTypeIfContractor = order.getContractor().getPriceTypeUuid();
                            }
                            // True when the contractor has a valid price type and the order has
                            // none or a different one. Example: order P1 and contractor P2
                            // prompts; order P2 and contractor P2 does not.
                            boolean changePriceType = (priceTypeIfContractor != null && order.getPriceTypeUuid() == null) || (priceTypeIfContractor != null && order.getPriceTypeUuid().equals(priceTypeIfContractor) == false);
                            if (changePriceType) {
                                DialogInterface.OnClickListener setPriceTypeFromContractor = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            // Reads the contractor's uuid again when Yes is
                                            // pressed, then saves and refreshes prices and the
                                            // label.
                                            order.setPriceType(dbConnector.getPriceTypeByUuid(order.getContractor().getPriceTypeUuid()));
                                            dbConnector.updateOrder(order);
                                            listener.updateWareListData("");
                                            listener.updatePricesInOrder();
                                            if (order.getPriceType() != null) {
                                                tvPriceType.setText(order.getPriceType().getName());
                                            } else {
                                                tvPriceType.setText("");
                                            }
                                        }
                                    }
                                };

                                AlertDialog.Builder builder;
                                builder = new AlertDialog.Builder(getActivity());
                                // If no price type is found for the uuid, no prompt is shown and
                                // the order keeps its current price type.
                                PriceType priceType = dbConnector.getPriceTypeByUuid(priceTypeIfContractor);
                                if (priceType != null) {
                                    builder.setMessage(getActivity().getString(R.string.activity_ware_list_dialog_change_price_type_message) + " '" + priceType.getName() + "'. " + System.getProperty("line.separator") + getActivity().getString(R.string.activity_ware_list_dialog_change_price_type_message2) + " '" + priceType.getName() + "'?")
                                            .setTitle(getActivity().getString(R.string.activity_ware_list_dialog_change_price_type_title))
                                            .setIcon(R.drawable.warning)
                                            .setPositiveButton(getActivity().getString(R.string.dialog_button_yes), setPriceTypeFromContractor)
                                            .setNeutralButton(getActivity().getString(R.string.dialog_button_no), null).show();
                                }
                            }
                            // Asks the activity to rebuild its options menu for the new
                            // contractor.
                            this.getActivity().invalidateOptionsMenu();
                            // If an exception is raised earlier in this block it is logged, and
                            // the dialog is not dismissed here.
                            this.selectContractorDialog.dismiss();
                        } catch (Exception e) {
                            FileLog.e(e.getMessage());
                            e.printStackTrace();
                        }

                        // Runs for each non-null contractor, after the try block, whether or not
                        // the price-type step failed.
                        this.listener.updateContractorSaleListFragment(contractor.getUuid());

                    }
                }
                break;
            case R.id.dialog_select_address_list_item:
                if(i > -1 && i < this.addressList.size()){
                    String address = this.addressList.get(i);
                    order.setDeliveryAddress(address);
                    this.dbConnector.updateOrder(order);
                    // setText fires the address watcher, but the order already holds this text, so
                    // no second write happens.
                    this.tvDeliveryAddress.setText(address);
                }
                // The dialog closes even when the position was out of range.
                this.selectAddressDialog.dismiss();
                break;
            case R.id.dialog_select_comment_list_item:
                if(i > -1 && i < this.commentList.size()){
                    String comment = this.commentList.get(i);
                    order.setComment(comment);
                    this.dbConnector.updateOrder(order);
                    // As with addresses, the comment watcher sees a match and skips a second save.
                    this.docComment.setText(comment);
                }
                this.selectCommentDialog.dismiss();
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a WareListActivity host is accepted; any other context throws ClassCastException
        // during attach.
        if (context instanceof WareListActivity) {
            this.listener = (WareListActivity) context;
        } else {
            throw new ClassCastException(context.toString()
                    + " must implement MyListFragment.OnItemSelectedListener");
        }
    }

    /**
     * Shows commentList in the comment dialog, taking the field's value at construction time.
     */
    private class CommentAdapter extends ArrayAdapter<String> {
        public CommentAdapter(Context context) {
            super(context, R.layout.dialog_select_comment_list_item, commentList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String item = getItem(position);
            if (convertView == null) {
                // A row is inflated only when no recycled view is given; recycled rows just get
                // new text.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_select_comment_list_item, null);
            }
            TextView tvComment = (TextView) convertView.findViewById(R.id.dialog_select_comment_list_item_tv_comment);
            tvComment.setText(item);
            return convertView;
        }
    }

    /**
     * Same pattern for addressList in the address dialog: one TextView per row, with recycled rows
     * reused.
     */
    private class AddressAdapter extends ArrayAdapter<String> {
        public AddressAdapter(Context context) {
            super(context, R.layout.dialog_select_address_list_item, addressList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String item = getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_select_address_list_item, null);
            }
            TextView tvAddress = (TextView) convertView.findViewById(R.id.dialog_select_address_list_item_tv_address);
            tvAddress.setText(item);
            return convertView;
        }
    }
}
