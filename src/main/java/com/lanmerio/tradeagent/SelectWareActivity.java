/*
 * Shows the wares of one catalog group for one order in a grid and lets the user set a quantity
 * per ware through an on-screen keypad dialog. onCreate reads the group and order UUIDs from the
 * intent. It then loads the order, the group, the order's existing items in that group and the
 * group's wares through SchemaHelper, and gives the wares and items to WareSelectListAdapter.
 * Clicking a ware that is not the adapter's selected ware makes it selected and opens
 * showDialogSelectWareCount with its current count, or 1 if it has none. Clicking the selected
 * ware again clears the selection. Saving in the dialog writes the count, reloads the group's
 * order items into listOrderItems and the adapter, and redraws the grid, so onCreate must have
 * filled the fields before any dialog opens.
 */
package com.lanmerio.tradeagent;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lanmerio.tradeagent.data.Order;
import com.lanmerio.tradeagent.data.OrderItem;
import com.lanmerio.tradeagent.data.SchemaHelper;
import com.lanmerio.tradeagent.data.Ware;

import java.util.List;

/**
 * Диалог подбора количеств в группе каталога.
 */
public class SelectWareActivity extends AppCompatActivity {

    /**
     * Created in onCreate from the application context and used both while loading there and later
     * by the dialog's save handler.
     */
    private SchemaHelper dbConnector;
    private GridView gridView;

    /**
     * Order items of this order that belong to the current group. The click listener reads this
     * field on every click, so replacing it after a save is what lets the dialog reopen with the
     * saved count.
     */
    private List<OrderItem> listOrderItems;
    private Order order;
    /**
     * Kept so the save handler can reload order items for the same group by its UUID.
     */
    private Ware wareGroup;

    /**
     * Holds the selected-ware state that the click listener toggles, and receives the refreshed
     * order items after each save.
     */
    private WareSelectListAdapter wareSelectListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_ware);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.select_ware_activity_toolbar);
        setSupportActionBar(myToolbar);
        // The up arrow enabled here reaches onOptionsItemSelected as android.R.id.home and is
        // turned into a back press there.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        dbConnector = new SchemaHelper(getApplicationContext());

        gridView = (GridView) findViewById(R.id.gvMain);

        // The intent must carry the string extras "parentWareUuid" and "orderUuid", because both
        // are read here before the try block.
        Bundle extras = getIntent().getExtras();

        String parentWareUuid = extras.getString("parentWareUuid");        // uuid выбранной группы
        String orderUuid = extras.getString("orderUuid");

        // Any exception while loading or wiring the grid is only printed. The activity then stays
        // open with whatever state was reached, possibly with no adapter or click listener on the
        // grid.
        try {

            order = dbConnector.getOrderByUUID(orderUuid);
            wareGroup = dbConnector.getWareByUUID(parentWareUuid);               //группа
            // Uses the loaded objects' UUIDs rather than the raw extras, so order and wareGroup
            // must both have been found.
            listOrderItems = dbConnector.getOrderItemsByOrderAndParentWareUUID(order.getUuid(), wareGroup.getUuid()); // получаем список уже выбранных в заказе товаров

            // в заголовке диалога - название группы
            setTitle("Подбор в группе: " + wareGroup.getName());

            // формируем список
            //  1. нахдим все элементы списка, которые находятся в данной группе
            //  2. формируем модель этих элементов с указанием того, какое кол-во, есть ли уже в заказе
            //  3. передаем в адаптер
            final List<Ware> wareList = dbConnector.getWaresByParentWareUuid(parentWareUuid, order.getPriceTypeUuid());

            // The click listener indexes this same wareList by grid position, so the adapter must
            // present the wares in list order for positions to match.
            wareSelectListAdapter = new WareSelectListAdapter(getApplicationContext(), wareList, listOrderItems);

            gridView.setAdapter(wareSelectListAdapter);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // position maps straight into wareList because the adapter was built from
                        // that list.
                        Ware ware = wareList.get(position);                         //выбранный товар
                        if (ware != null) {

                            // The toggle relies on Ware.equals. A click on a different ware
                            // replaces the selection and opens the dialog, and a click on the
                            // selected ware clears it without a dialog.
                            if (!ware.equals(wareSelectListAdapter.getSelectedWare())) {
                                // если еще  не было выбрано - показываем диалог ввода кол-ва

                                // выбранный ware делаем основным
                                wareSelectListAdapter.setSelectedWare(ware);

                                // выясним кол-во уже введенное, если оно есть
                                int count = 1;
                                // Linear search by ware UUID, where the first match wins. For
                                // example, a ware already in the order with count 5 opens the
                                // dialog showing "5", and a ware with no order item opens it
                                // showing "1".
                                for (OrderItem orderItem: listOrderItems) {
                                    if (orderItem.getWare().getUuid().equals(ware.getUuid())) {
                                        count = orderItem.getWareCount();
                                        break;
                                    }
                                }

                                // Neither dialog button resets the adapter's selected ware, so it
                                // stays selected after the dialog closes until it is clicked
                                // again.
                                showDialogSelectWareCount(count, ware);

                            } else {
                                // если повторный клик по ware - отменяем выбор в модели текущей (этот ware становится невыбраным)
                                wareSelectListAdapter.setSelectedWare(null);
                            }

                            // Runs after both branches so the grid redraws for a new selection as
                            // well as for a cleared one.
                            wareSelectListAdapter.notifyDataSetChanged();
                        }
                    }
                });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a modal keypad dialog whose text field starts at count and whose Save writes the
     * typed value for ware into order. The field rejects keyboard input, so only the digit and
     * delete buttons change it. Each digit button replaces the whole text when the field's
     * selection end is past position 0, as it is after selectAll at opening, and appends the digit
     * otherwise.
     */
    public void showDialogSelectWareCount (final int count, final Ware ware) {

        final Dialog dialog = new Dialog(this);

        // пытаемся загрузить разметку из layout файла
        dialog.setContentView(R.layout.dialog);

        Button buttonSave;
        Button buttonCancel;
        Button button0;
        Button button1;
        Button button2;
        Button button3;
        Button button4;
        Button button5;
        Button button6;
        Button button7;
        Button button8;
        Button button9;
        Button buttonDel;

        buttonSave = dialog.findViewById(R.id.button_save);
        buttonCancel = dialog.findViewById(R.id.button_cancel);

        button0 = dialog.findViewById(R.id.button_0);
        button1 = dialog.findViewById(R.id.button_1);
        button2 = dialog.findViewById(R.id.button_2);
        button3 = dialog.findViewById(R.id.button_3);
        button4 = dialog.findViewById(R.id.button_4);
        button5 = dialog.findViewById(R.id.button_5);
        button6 = dialog.findViewById(R.id.button_6);
        button7 = dialog.findViewById(R.id.button_7);
        button8 = dialog.findViewById(R.id.button_8);
        button9 = dialog.findViewById(R.id.button_9);
        buttonDel = dialog.findViewById(R.id.button_del);

        TextView tvWareName = dialog.findViewById(R.id.tvWareName);
        // getArticle() must not return null here. With article "A1" and name "Nail" the label
        // reads "A1, Nail", and an empty article shows only the name.
        if (!ware.getArticle().equals("")) {
            tvWareName.setText(ware.getArticle() + ", " + ware.getName());
        } else {
            tvWareName.setText(ware.getName());
        }

        // поле, в котором вводим
        final EditText editText = dialog.findViewById(R.id.editText);

        // запрещаем вводить с клавиатуры
        editText.setInputType(InputType.TYPE_NULL);

        // устанавливаем изначальное значение
        editText.setText(Integer.toString(count));

        // выделяем текст при заходе в ячейку
        editText.selectAll();

        // если нажали на кнопку сохранить
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String countStr = editText.getText().toString();
                // An empty field is saved as 0. More than ten digits go past int range: nothing is
                // saved and the dialog stays open.
                if (countStr.equals("")) {
                    countStr = "0";
                }
                int newCount;
                try {
                    newCount = Integer.parseInt(countStr);
                } catch (NumberFormatException e) {
                    return;
                }

                // The parsed value, including 0, is passed on as it is.
                dbConnector.setWareCountOrderItem(order, ware, newCount);
                // обновляем список OrderItem, чтобы отобразить изменения
                listOrderItems = dbConnector.getOrderItemsByOrderAndParentWareUUID(order.getUuid(), wareGroup.getUuid());
                wareSelectListAdapter.setListOrderItems(listOrderItems);
                wareSelectListAdapter.notifyDataSetChanged();
                // и закрываем диалог
                dialog.dismiss();
            }
        });

        // Cancel leaves the database, listOrderItems and the adapter untouched.
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // и закрываем диалог (ничего не добавляем в строку с кол-ом)
                dialog.dismiss();
            }
        });

        // The dialog is shown before the delete and digit listeners are attached. This still works
        // because they are set in this same call, before any click on the dialog can be handled.
        dialog.show();

        buttonDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the last character and does nothing on empty text, ignoring the
                // selection. For example, "125" becomes "12", and deleting every digit leaves the
                // empty text that Save treats as 0.
                if (editText.getText().toString().length() > 0) {
                    editText.setText(editText.getText().toString().substring(0, editText.getText().toString().length()-1));
                }
            }
        });

        // With text "3" fully selected at opening, pressing 0 gives "0". When the selection end is
        // 0, the digit is appended instead.
        button0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editText.getSelectionEnd()>0) {
                    editText.setText("0");
                }
                else {
                    editText.setText(editText.getText().toString() + "0");
                }
            }
        });

        // Same replace-or-append rule as the 0 button, with the digit 1.
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editText.getSelectionEnd()>0) {
                    editText.setText("1");
                }
                else {
                    editText.setText(editText.getText().toString() + "1");
                }
            }
        });

        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editText.getSelectionEnd()>0) {
                    editText.setText("2");
                }
                else {
                    editText.setText(editText.getText().toString() + "2");
                }
            }
        });

        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editText.getSelectionEnd()>0) {
                    editText.setText("3");
                }
                else {
                    editText.setText(editText.getText().toString() + "3");
                }
            }
        });

        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editText.getSelectionEnd()>0) {
                    editText.setText("4");
                }
                else {
                    editText.setText(editText.getText().toString() + "4");
                }
            }
        });

        button5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editText.getSelectionEnd()>0) {
                    editText.setText("5");
                }
                else {
                    editText.setText(editText.getText().toString() + "5");
                }
            }
        });

        button6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editText.getSelectionEnd()>0) {
                    editText.setText("6");
                }
                else {
                    editText.setText(editText.getText().toString() + "6");
                }
            }
        });

        button7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editText.getSelectionEnd()>0) {
                    editText.setText("7");
                }
                else {
                    editText.setText(editText.getText().toString() + "7");
                }
            }
        });

        button8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editText.getSelectionEnd()>0) {
                    editText.setText("8");
                }
                else {
                    editText.setText(editText.getText().toString() + "8");
                }
            }
        });

        // Same replace-or-append rule as the 0 button, with the digit 9.
        button9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editText.getSelectionEnd()>0) {
                    editText.setText("9");
                }
                else {
                    editText.setText(editText.getText().toString() + "9");
                }
            }
        });
    }

    /**
     * Only the home/up item is handled here and acts as back. All other items go to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
