/*
 * Shows and edits one contractor record: onCreateView loads it by the contractor_uuid argument, or
 * builds a blank one, and binds its name, comment, price, delivery and payment types and seven
 * visit-day checkboxes to the form. Three pick-list dialogs change the price, delivery or payment
 * type on the in-memory contractor and its label at once. Name, comment and visit days are copied
 * from the form only by saveContractor, which also writes the record through SchemaHelper. A
 * layout listener keeps keyBoardIsOpened current so that saving can close the soft keyboard.
 */
package com.lanmerio.tradeagent;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.lanmerio.tradeagent.data.ConfigSettings;
import com.lanmerio.tradeagent.data.Contractor;
import com.lanmerio.tradeagent.data.PriceType;
import com.lanmerio.tradeagent.data.SchemaHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ContractorDescriptionFragment extends Fragment {

    /**
     * The one contractor edited here; every dialog and saveContractor change this instance, and it
     * reaches storage only through saveContractor.
     */
    private Contractor contractor;
    /**
     * Obtained from WareListActivity's static getDb() when the fragment object is created, before
     * any view exists.
     */
    private SchemaHelper dbConnector = WareListActivity.getDb();

    /**
     * chVisible1 to chVisible7 bind the Monday to Sunday boxes and map to isVisit1..isVisit7 and
     * setVisit1..setVisit7 on the contractor.
     */
    private CheckBox chVisible1;
    private CheckBox chVisible2;
    private CheckBox chVisible3;
    private CheckBox chVisible4;
    private CheckBox chVisible5;
    private CheckBox chVisible6;
    private CheckBox chVisible7;

    private EditText tvContractorName;
    private TextView tvPriceType;
    private EditText tvComment;
    private TextView tvDeliveryType;
    private TextView tvPaymentType;
    private View rootView;
    /**
     * Kept in a field so onDestroyView can unregister the same listener object.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

    /**
     * Updated on every global layout pass; read only by saveContractor.
     */
    private boolean keyBoardIsOpened = false;

    /**
     * Labels indexed by the contractor's delivery code: the stored int is the array position, so
     * code 2 shows the third label, and the dialog writes the picked position back as the code.
     */
    private String[] deliveryTypes = new String[]{"Водитель", "Почта", "Самовывоз"};
    /**
     * Same index scheme for payment type: 0 and 1 are the only codes with a label.
     */
    private String[] paymentTypes = new String[]{"Наличными", "Безналичными"};

    public ContractorDescriptionFragment() {
    }

    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching, since the fragment manager attaches the returned view
        // itself.
        rootView = inflater.inflate(R.layout.fragment_contractor_params, container, false);
        Bundle params = getArguments();
        // The arguments bundle must carry contractor_uuid; its value drives the lookup below.
        String contractorUuid = params.getString("contractor_uuid");

        // Any exception while loading or binding is only printed, leaving the form partly filled;
        // the view is still returned with the keyboard listener attached.
        try {
            contractor = dbConnector.getContractorByUuid(contractorUuid);
            // When no stored contractor matches the uuid, a blank one with a fresh random UUID is
            // edited instead.
            if (contractor == null) {
                initNewContractor();
            }

            chVisible1 = (CheckBox) rootView.findViewById(R.id.fragment_contractor_params_ch_monday);
            chVisible2 = (CheckBox) rootView.findViewById(R.id.fragment_contractor_params_ch_tuesday);
            chVisible3 = (CheckBox) rootView.findViewById(R.id.fragment_contractor_params_ch_wednesday);
            chVisible4 = (CheckBox) rootView.findViewById(R.id.fragment_contractor_params_ch_thursday);
            chVisible5 = (CheckBox) rootView.findViewById(R.id.fragment_contractor_params_ch_friday);
            chVisible6 = (CheckBox) rootView.findViewById(R.id.fragment_contractor_params_ch_saturday);
            chVisible7 = (CheckBox) rootView.findViewById(R.id.fragment_contractor_params_ch_sunday);

            tvPriceType = (TextView) rootView.findViewById(R.id.fragment_contractor_params_price_type);
            // Labels start empty so a missing or unknown price, delivery or payment type shows
            // nothing rather than layout text.
            tvPriceType.setText("");

            tvDeliveryType = (TextView) rootView.findViewById(R.id.fragment_contractor_params_delivery_type);
            tvDeliveryType.setText("");

            tvPaymentType = (TextView) rootView.findViewById(R.id.fragment_contractor_params_payment_type);
            tvPaymentType.setText("");

            String name = contractor.getName();
            // The price type name is looked up by uuid; a uuid with no stored price type leaves
            // the label blank.
            if (contractor.getPriceTypeUuid() != null) {
                PriceType priceType = dbConnector.getPriceTypeByUuid(contractor.getPriceTypeUuid());
                if (priceType != null) {
                    tvPriceType.setText(priceType.getName());
                }
            }

            // A negative code means none chosen and leaves the label blank; a code from 0 to 2
            // picks the matching label.
            if (contractor.getDeliveryType() >= 0) {
                tvDeliveryType.setText(deliveryTypes[contractor.getDeliveryType()]);
            }
            if (contractor.getPaymentType() >= 0) {
                tvPaymentType.setText(paymentTypes[contractor.getPaymentType()]);
            }
            String comment = contractor.getComment();
            contractor.getDebt();
            chVisible1.setChecked(contractor.isVisit1());
            chVisible2.setChecked(contractor.isVisit2());
            chVisible3.setChecked(contractor.isVisit3());
            chVisible4.setChecked(contractor.isVisit4());
            chVisible5.setChecked(contractor.isVisit5());
            chVisible6.setChecked(contractor.isVisit6());
            chVisible7.setChecked(contractor.isVisit7());


            tvContractorName = (EditText) rootView.findViewById(R.id.fragment_contractor_params_contractor_name);
            tvContractorName.setText(name);
            tvComment = (EditText) rootView.findViewById(R.id.fragment_contractor_params_comment);
            tvComment.setText(comment);

            // Tapping a label opens its picker; the choice changes the contractor at once but is
            // stored only by saveContractor.
            tvDeliveryType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDialogSelectDeliveryType();
                }
            });

            tvPaymentType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDialogSelectPaymentType();
                }
            });

            tvPriceType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDialogSelectPriceType();
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }

        /**
         * Обрабатывам открытие/закрытие клавиатуры
         */
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The keyboard is judged open when the window's root view is taller than this
                // fragment's view by more than 200 dp; at density 2.0 the threshold is 400 px, so
                // a 1920 px root over a 1300 px view (difference 620) counts as open.
                int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
                if (heightDiff > dpToPx(getContext(), 200)) { // if more than 200 dp, it's probably a keyboard...

                    keyBoardIsOpened = true;
                } else {
                    keyBoardIsOpened = false;
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The window keeps its layout listeners after this view goes (a pager may have taken the
        // view off the window already), so this one is removed from the window here.
        getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
        super.onDestroyView();
    }

    /**
     * Builds a single-choice list of all stored price types, pre-checks the contractor's current
     * one, and applies a choice only when the positive button is pressed.
     */
    private void showDialogSelectPriceType() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getActivity().getApplicationContext().getString(R.string.activity_ware_list_select_price_type_title));

        List<PriceType> priceTypeList = new ArrayList<>();

        try {
            // If loading fails the list stays empty and the dialog shows no items.
            priceTypeList = dbConnector.getAllPriceTypes();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Итак будем все типы цен собирать в массив. Так просто, по демарафоновски
        int currentPriceTypeIndex = -1;
        int i = 0;
        // The array is filled in list order so dialog position i refers to priceTypeList.get(i);
        // the index stays -1 when no type has the contractor's uuid, which leaves nothing checked.
        String[] priceTypesArray = new String[priceTypeList.size()];

        for (PriceType priceType : priceTypeList) {
            priceTypesArray[i] = priceType.getName();

            if (contractor.getPriceTypeUuid() != null && contractor.getPriceTypeUuid().equals(priceType.getUuid())) {
                currentPriceTypeIndex = i;
            }

            i++;
        }

        // The item listener is empty: a tap only moves the check mark, and the positive button
        // reads it back from the ListView.
        builder.setSingleChoiceItems(priceTypesArray, currentPriceTypeIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        // Effectively-final copy so the anonymous listener can capture the list that was
        // reassigned above.
        final List<PriceType> finalPriceTypeList = priceTypeList;
        builder.setPositiveButton(getActivity().getApplicationContext().getString(R.string.activity_ware_list_select_price_type_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                AlertDialog alert = (AlertDialog) dialog;
                ListView list = alert.getListView();
                int index = list.getCheckedItemPosition(); // return value of item selected
                // nothing selected
                if (index < 0) {
                    return;
                }

                // The checked position indexes the same list the names were built from, so the
                // chosen object is found directly; setExported(0) goes with every edit in this
                // file.
                PriceType priceType = finalPriceTypeList.get(index);
                contractor.setPriceTypeUuid(priceType.getUuid());
                contractor.setExported(0);
                tvPriceType.setText(priceType.getName());
            }
        });
        // A null listener lets the negative button just close the dialog with no change.
        builder.setNegativeButton(getActivity().getApplicationContext().getString(R.string.activity_ware_list_select_price_type_no), null);

        builder.create().show();
    }

    private void showDialogSelectDeliveryType() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getActivity().getApplicationContext().getString(R.string.dialog_select_delivery_type));

        // Covers a null contractor, as when the lookup in onCreateView threw before a contractor
        // was set.
        if (contractor == null) {
            initNewContractor();
        }

        // Passed straight as the checked item; a negative code leaves no item checked.
        int currentIndex = contractor.getDeliveryType();

        builder.setSingleChoiceItems(deliveryTypes, currentIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.setPositiveButton(getActivity().getApplicationContext().getString(R.string.activity_ware_list_select_price_type_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                AlertDialog alert = (AlertDialog) dialog;
                ListView list = alert.getListView();
                int index = list.getCheckedItemPosition(); // return value of item selected
                // nothing selected
                if (index < 0) {
                    return;
                }
                // The chosen position becomes the stored delivery code, keeping it a valid index
                // into deliveryTypes for the label.
                contractor.setDeliveryType(index);
                contractor.setExported(0);
                tvDeliveryType.setText(deliveryTypes[index]);
            }
        });
        builder.setNegativeButton(getActivity().getApplicationContext().getString(R.string.activity_ware_list_select_price_type_no), null);

        builder.create().show();
    }

    private void showDialogSelectPaymentType() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getActivity().getApplicationContext().getString(R.string.dialog_select_payment_type));

        if (contractor == null) {
            initNewContractor();
        }

        // Same scheme as the delivery dialog, over paymentTypes.
        int currentIndex = contractor.getPaymentType();

        builder.setSingleChoiceItems(paymentTypes, currentIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.setPositiveButton(getActivity().getApplicationContext().getString(R.string.activity_ware_list_select_price_type_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                AlertDialog alert = (AlertDialog) dialog;
                ListView list = alert.getListView();
                int index = list.getCheckedItemPosition(); // return value of item selected
                // nothing selected
                if (index < 0) {
                    return;
                }
                // Position 0 or 1 becomes the stored payment code.
                contractor.setPaymentType(index);
                contractor.setExported(0);
                tvPaymentType.setText(paymentTypes[index]);
            }
        });
        builder.setNegativeButton(getActivity().getApplicationContext().getString(R.string.activity_ware_list_select_price_type_no), null);

        builder.create().show();
    }

    /**
     * Converts density-independent pixels to pixels for the current display, e.g. 200 dp at
     * density 1.5 gives 300 px.
     */
    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Creates a blank contractor with a random UUID and the configured user's uuid; the other
     * constructor values are fixed defaults.
     */
    private void initNewContractor() {
        ConfigSettings configSettings = dbConnector.getConfigSettings();
        String uuid = UUID.randomUUID().toString();
        contractor = new Contractor(uuid, "", configSettings.getUserUuid(),
                "", 1, "", 0.0f, null,
                0, false, false, false, false,
                false, false, false, "", -1, -1);
    }

    /**
     * Validates the name, copies name, comment and the seven visit-day boxes into the contractor,
     * stores it with dbConnector.update, closes the keyboard if open, and shows a toast.
     */
    public void saveContractor() {
        //Проверяем все параметры
        String contractorName = tvContractorName.getText().toString();
        // An empty name aborts with a toast and nothing is stored; dialog choices made so far stay
        // only in memory.
        if (contractorName.equals("")) {
            Toast.makeText(getContext(), "Клиент не сохранен. Укажите имя", Toast.LENGTH_SHORT).show();
            return;
        }

        String comment = tvComment.getText().toString();
        if (contractor == null) {
            initNewContractor();
        } else {
            contractor.setComment(comment);
            contractor.setName(contractorName);
            contractor.setExported(0);

            contractor.setVisit1(chVisible1.isChecked());
            contractor.setVisit2(chVisible2.isChecked());
            contractor.setVisit3(chVisible3.isChecked());
            contractor.setVisit4(chVisible4.isChecked());
            contractor.setVisit5(chVisible5.isChecked());
            contractor.setVisit6(chVisible6.isChecked());
            contractor.setVisit7(chVisible7.isChecked());
        }

        // update is the only write in this file, so dialog changes made since the last save are
        // persisted here together with the form fields.
        dbConnector.update(contractor);
        // toggleSoftInput flips the keyboard's state, so it is called only when the layout
        // listener saw the keyboard open, where the toggle hides it.
        if (keyBoardIsOpened) {
            InputMethodManager imm = (InputMethodManager) rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
        Toast.makeText(getContext(), "Клиент сохранен ", Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns the instance being edited, which may hold dialog changes not yet saved.
     */
    public Contractor getContractor() {
        return contractor;
    }
}
