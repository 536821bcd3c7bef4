/*
 * Shows a contractor's contact details as one flat list and lets the contractor's owning user edit
 * them in place. init loads the contractor and builds the list. The contractor's own entries come
 * first, then each contact person gets a name row followed by that person's entries, and a single
 * adapter renders the whole list. A click opens a name editor, an address dialog or a phone
 * dialog, and addContactPerson appends a new person. Every save writes the changed record through
 * the shared database helper, resets the contractor's exported flag to 0, updates the contractor,
 * and calls notifyDataSetChanged so the list redraws from the same list object.
 */
package com.lanmerio.tradeagent;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.lanmerio.tradeagent.data.ConfigSettings;
import com.lanmerio.tradeagent.data.ContactInformation;
import com.lanmerio.tradeagent.data.ContactPerson;
import com.lanmerio.tradeagent.data.Contractor;
import com.lanmerio.tradeagent.data.SchemaHelper;
import com.lanmerio.tradeagent.data.ViewContactInformation;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Expects a contractor_uuid string in its arguments. The fields below are shared by init, the edit
 * dialogs and addContactPerson.
 */
public class ContractorContactListFragment extends Fragment {

    private View rootView;
    private ListView listView;
    /**
     * Taken from WareListActivity's static accessor when the fragment instance is created, so that
     * accessor must already return a usable helper at that point.
     */
    private SchemaHelper dbConnector = WareListActivity.getDb();
    /**
     * Backing list for the adapter. The dialogs mutate its elements and addContactPerson appends
     * to it, so after init it must stay the same object the adapter was built with.
     */
    private List<ContactInformation> list = new ArrayList<>();
    private ContactInformationListAdapter adapter;
    /**
     * Stays null when the uuid matched no contractor. The click handler, every save handler and
     * addContactPerson dereference it.
     */
    private Contractor contractor;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        // attachToRoot is false because the container attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_contractor_contact_list, container, false);

        // Get contractor's uuid, who we show contact list
        Bundle bundle = getArguments();
        String contractorUuid = bundle.getString("contractor_uuid");

        // Any exception from loading or binding is printed and swallowed. The fragment still
        // returns its layout, possibly with an empty or unbound list.
        try {
            init(contractorUuid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    /**
     * Must run after rootView is inflated, because the ListView is looked up inside it.
     */
    public void init(String contractorUuid) {

        // This contact list contains:
        // 1. Contact information related to the contractor
        // 2. Each contact person (entry holds the name only)
        // 3. Contact information related to that contact person
        contractor = dbConnector.getContractorByUuid(contractorUuid);

        if (contractor != null) {

            // The contractor's own list becomes the backing list, and the person rows below are
            // appended to that same object.
            list = contractor.getContactInformationList();

            List<ContactPerson> contactPersons = dbConnector.getContactPersonsByParentUuid(contractor.getUuid());

            for (int i = 0; i < contactPersons.size(); i++) {
                ContactPerson contactPerson = contactPersons.get(i);

                // A row with an empty parent uuid marks a contact person. The click handler
                // recognises it that way and reads the person's uuid back through
                // getViewContactInformationUuid and the name through getInformation. Example:
                // three contractor entries, then person A with two entries and B with one, give
                // rows 0-2 contractor, 3 A, 4-5 A's entries, 6 B, 7 B's entry.
                list.add(new ContactInformation("", contactPerson.getUuid(), contactPerson.getName(), "", "", "", "", "", "", "", "", ""));

                List<ContactInformation> contactPersonInformationList = dbConnector.getContactInformationListByParentUuid(contactPerson.getUuid(), 0);

                for(int j = 0; j < contactPersonInformationList.size(); j++) {
                    list.add(contactPersonInformationList.get(j));
                }
            }
        }

        // With no contractor the list is still the initial empty ArrayList, so the adapter shows
        // nothing and no row can be clicked.
        adapter = new ContactInformationListAdapter(getActivity().getApplicationContext(), list);
        listView = (ListView) rootView.findViewById(R.id.contractor_contact_list_item);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // Editing is allowed only to the user the contractor belongs to
                ConfigSettings configSettings = dbConnector.getConfigSettings();
                // A contractor without an owner uuid is read-only for every user, and the click is
                // ignored without any message.
                if (contractor.getUserUuid() == null || !contractor.getUserUuid().equals(configSettings.getUserUuid())) {
                    return;
                }

                // position indexes straight into list because the adapter was built on this list
                // in the same order.
                ContactInformation contactInformation = list.get(position);

                if(contactInformation.getParentUuid().equals("")) {

                    // --------- Перехід до редагування ПІП контактної особи. ---------
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                    dialog.setTitle("Введите ФИО контактного лица:");

                    final EditText input = new EditText(getContext());
                    input.setText(contactInformation.getInformation());
                    input.setGravity(Gravity.CENTER);
                    dialog.setView(input);

                    dialog.setPositiveButton("Сохранить", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            String contactPersonNewFIO = input.getText().toString();

                            contactInformation.setInformation(contactPersonNewFIO);
                            // For a name row the view-contact-information uuid holds the person's
                            // uuid, so this call renames the person record. The in-memory row is
                            // changed first so that notifyDataSetChanged shows the new name. An
                            // empty name is accepted.
                            dbConnector.updateContactPerson(contactInformation.getViewContactInformationUuid(), contactPersonNewFIO);
                            adapter.notifyDataSetChanged();


                            // Resetting exported to 0 flags the contractor as changed since its
                            // last export; every save path repeats this step after writing its own
                            // record.
                            contractor.setExported(0);
                            dbConnector.update(contractor);
                        }
                    });

                    dialog.setNegativeButton("Отменить", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    });
                    dialog.show();
                } else {

                    // The row's type record decides which dialog opens. The type string is
                    // compared exactly, so any other type, or a different spelling, gets the phone
                    // dialog.
                    ViewContactInformation viewContactInformation = dbConnector.getViewContactInformationByUuid(contactInformation.getViewContactInformationUuid());

                    // If it's address - show dialog to edit address
                    if(viewContactInformation.getType().equals("Адрес")) {
                        showDialogEditContactInformationAddress(contactInformation, viewContactInformation);
                    }
                    // Any other cases - show dialog to edit phone
                    else {
                        showDialogEditContactInformationPhone(contactInformation, viewContactInformation);
                    }
                }
            }
        });
    }

    /**
     * Edits a single free-text value. The dialog is not cancelable, so only its two buttons close
     * it.
     */
    private void showDialogEditContactInformationPhone(ContactInformation contactInformation, ViewContactInformation viewContactInformation) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialog_edit_contact_information_phone);
        dialog.setCancelable(false);

        TextView textView;

        textView = (TextView) dialog.findViewById(R.id.dialog_edit_contact_information_title);
        textView.setText(viewContactInformation.getName());

        final TextView tvPhone = (TextView) dialog.findViewById(R.id.dialog_edit_contact_information_phone_tv_phone);
        tvPhone.setText(contactInformation.getInformation());

        dialog.show();

        Button btnCancel = (Button) dialog.findViewById(R.id.button_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // toggleSoftInput flips the soft keyboard's visibility before the dialog is
                // dismissed; the save path does the same.
                InputMethodManager inputManager = (InputMethodManager)rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                dialog.dismiss();
            }
        });

        Button btnSave = (Button) dialog.findViewById(R.id.button_save);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newPhone = tvPhone.getText().toString();

                // An empty value shows the red toast and leaves the dialog open with nothing
                // written.
                if (newPhone.equals("")) {
                    showCustomToast(getActivity().getApplicationContext(), "Телефон не сохранен. Укажите телефон!");
                } else {
                    contactInformation.setInformation(newPhone);
                    // The edited object is the same instance held in list, so writing it and
                    // notifying the adapter refreshes the row without reloading.
                    dbConnector.update(contactInformation);
                    adapter.notifyDataSetChanged();

                    contractor.setExported(0);
                    dbConnector.update(contractor);

                    InputMethodManager inputManager = (InputMethodManager)rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    dialog.dismiss();

                    Toast.makeText(getActivity().getApplicationContext(), "Телефон сохранен.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Splits the stored city and street into a type, chosen in a spinner, and a bare name, and
     * collects house, building, apartment and district. On save it rebuilds both the structured
     * fields and the one-line address text from these inputs.
     */
    private void showDialogEditContactInformationAddress(ContactInformation contactInformation, ViewContactInformation viewContactInformation) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialog_edit_contact_information_address);
        dialog.setCancelable(false);

        TextView textView;

        textView = (TextView) dialog.findViewById(R.id.dialog_edit_contact_information_title);
        textView.setText(viewContactInformation.getName());

        final TextView tvCity = (TextView) dialog.findViewById(R.id.dialog_edit_contact_information_tv_city);
        String city = contactInformation.getCity();

        int cityTypePosition = 0;
        // A city shorter than five characters keeps its text and defaults to position 0, as does
        // one with no known prefix. Example: "пгт. Буча" loses its prefix, leaving "Буча", and
        // selects position 1.
        if(city != null &&city.length() >= 5) {
            if(city.substring(0, 3).equals("г. ")) {
                city = city.replace("г. ", "");
                cityTypePosition = 0;
            } else if (city.substring(0, 5).equals("пгт. ")) {
                city = city.replace("пгт. ", "");
                cityTypePosition = 1;
            } else if (city.substring(0, 3).equals("с. ")) {
                city = city.replace("с. ", "");
                cityTypePosition = 2;
            }
        }

        tvCity.setText(city);

        ArrayAdapter<String> adapterCities = new ArrayAdapter<String>(getContext(), R.layout.spinner_item, getResources().getStringArray(R.array.list_cities));
        adapterCities.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        final Spinner spCity = (Spinner) dialog.findViewById(R.id.dialog_edit_contact_information_sp_city);
        spCity.setAdapter(adapterCities);
        // Positions 0 to 2 chosen above must line up with the order of list_cities, whose
        // displayed text the save handler later matches to add the prefix back.
        spCity.setSelection(cityTypePosition);


        final TextView tvStreet = (TextView) dialog.findViewById(R.id.dialog_edit_contact_information_tv_street);
        String street = contactInformation.getStreet();
        int streetTypePosition = 0;
        // A street shorter than six characters, or one without a known prefix, is shown whole at
        // position 0. Positions 0 to 5 must match the order of list_streets.
        if(street != null && street.length() >= 6) {
            if(street.substring(0, 3).equals("ул.")) {
                street = street.replace("ул. ", "");
                streetTypePosition = 0;
            } else if (street.substring(0, 5).equals("пр-т ")) {
                street = street.replace("пр-т ", "");
                streetTypePosition = 1;
            } else if (street.substring(0, 4).equals("б-р ")) {
                street = street.replace("б-р ", "");
                streetTypePosition = 2;
            } else if (street.substring(0, 5).equals("пер. ")) {
                street = street.replace("пер. ", "");
                streetTypePosition = 3;
            } else if (street.substring(0, 6).equals("шоссе ")) {
                street = street.replace("шоссе ", "");
                streetTypePosition = 4;
            } else if (street.substring(0, 6).equals("линия ")) {
                street = street.replace("линия ", "");
                streetTypePosition = 5;
            }
        }
        tvStreet.setText(street);

        ArrayAdapter<String> adapterStreets = new ArrayAdapter<String>(getContext(), R.layout.spinner_item, getResources().getStringArray(R.array.list_streets));
        adapterStreets.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        final Spinner spStreet = (Spinner) dialog.findViewById(R.id.dialog_edit_contact_information_sp_street);
        spStreet.setAdapter(adapterStreets);
        spStreet.setSelection(streetTypePosition);


        final TextView tvHouseNumber = (TextView) dialog.findViewById(R.id.dialog_edit_contact_information_tv_house_number);
        tvHouseNumber.setText(contactInformation.getHouseNumber());

        final TextView tvHousing = (TextView) dialog.findViewById(R.id.dialog_edit_contact_information_tv_housing);
        tvHousing.setText(contactInformation.getHousing());

        final TextView tvApartment = (TextView) dialog.findViewById(R.id.dialog_edit_contact_information_tv_apartment);
        tvApartment.setText(contactInformation.getApartment());

        ArrayAdapter<String> adapterRegions = new ArrayAdapter<String>(getContext(), R.layout.spinner_item, getResources().getStringArray(R.array.list_regions));
        adapterRegions.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        final TextView tvDistrict = (TextView) dialog.findViewById(R.id.dialog_edit_contact_information_tv_district);
        tvDistrict.setText(contactInformation.getDistrict());


        final TextView tvAddress = (TextView) dialog.findViewById(R.id.dialog_edit_contact_information_tv_address);
        // The stored one-line text is shown only when no structured city exists and that text is
        // non-empty; in every other case the view is hidden.
        if(contactInformation.getInformation() == null) {
            tvAddress.setVisibility(View.GONE);
        } else if (contactInformation.getCity() == null || contactInformation.getCity().equals("")) {
            if(contactInformation.getInformation().length() > 0) {
                tvAddress.setText(contactInformation.getInformation());
            } else {
                tvAddress.setVisibility(View.GONE);
            }
        } else {
            tvAddress.setVisibility(View.GONE);
        }

        dialog.show();

        Button btnCancel = (Button) dialog.findViewById(R.id.button_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager inputManager = (InputMethodManager)rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                dialog.dismiss();
            }
        });

        Button btnSave = (Button) dialog.findViewById(R.id.button_save);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are read when Save is tapped, so they reflect what the user typed in the
                // dialog.
                String houseNumber = tvHouseNumber.getText().toString();
                String housing = tvHousing.getText().toString();
                String apartment = tvApartment.getText().toString();
                String address;
                String district = tvDistrict.getText().toString();

                String cityType = spCity.getSelectedItem().toString();
                String city = tvCity.getText().toString();

                // The prefix comes from the spinner's displayed text. A selection matching none of
                // the three labels adds no prefix.
                if(cityType.equals("город")) {
                    city = "г. " + city;
                } else if(cityType.equals("пгт")) {
                    city = "пгт. " + city;
                } else if(cityType.equals("село")) {
                    city = "с. " + city;
                }

                // Normalises three spellings of the capital to one form after the prefix is added,
                // so "г. київ" becomes "г. Киев".
                city = city.replace("Київ", "Киев");
                city = city.replace("киев", "Киев");
                city = city.replace("київ", "Киев");

                String streetType = spStreet.getSelectedItem().toString();
                String street = tvStreet.getText().toString();

                // Same scheme for street types: six known labels each add their prefix, and any
                // other selection leaves the street bare.
                if(streetType.equals("улица")) {
                    street = "ул. " + street;
                } else if(streetType.equals("проспект")) {
                    street = "пр-т " + street;
                } else if(streetType.equals("бульвар")) {
                    street = "б-р " + street;
                } else if(streetType.equals("переулок")) {
                    street = "пер. " + street;
                } else if(streetType.equals("шоссе")) {
                    street = "шоссе " + street;
                } else if(streetType.equals("линия")) {
                    street = "линия " + street;
                }

                // On a validation failure, return leaves the dialog open and nothing is written.
                // City and street are checked as typed, before their type prefix is added.
                if (tvCity.getText().toString().equals("")) {
                    showCustomToast(getActivity().getApplicationContext(), "Адрес не сохранен. Укажите город!");
                    return;
                } else {
                    // An information type whose name contains "(НП)" needs only a city. Street and
                    // house number are not checked, and the address line starts empty.
                    if (viewContactInformation.getName().contains("(НП)")) {
                        address = "";
                    } else {
                        if (tvStreet.getText().toString().equals("")) {
                            showCustomToast(getActivity().getApplicationContext(), "Адрес не сохранен. Укажите улицу!");
                            return;

                        }
                        if (houseNumber.equals("")) {
                            showCustomToast(getActivity().getApplicationContext(), "Адрес не сохранен. Укажите номер дома!");
                            return;
                        }

                        // Example: city "Киев" typed as город, street "Шевченко" typed as улица
                        // and house "12" give "г. Киев, ул. Шевченко, 12".
                        address = city + ", " + street + ", " + houseNumber;
                    }
                }

                // Optional parts are appended in a fixed order: building, apartment, district.
                // Adding apartment "5" and district "Печерский" turns the example into "г. Киев,
                // ул. Шевченко, 12, кв. 5, Печерский район".
                if (housing.length() > 0) {
                    address += ", корпус " + housing;
                }
                if (apartment.length() > 0) {
                    address += ", кв. " + apartment;
                }
                if (district.length() > 0) {
                    address += ", " + district + " район";
                }


                // The prefixed city and street are stored, so reopening the dialog strips the
                // prefixes again to restore the spinner choices. np is cleared and region is set
                // to "0" on every save.
                contactInformation.setCity(city);
                contactInformation.setNp("");
                contactInformation.setStreet(street);
                contactInformation.setHouseNumber(houseNumber);
                contactInformation.setHousing(housing);
                contactInformation.setApartment(apartment);
                contactInformation.setRegion("0");
                contactInformation.setDistrict(district);
                contactInformation.setInformation(address);
                dbConnector.update(contactInformation);
                adapter.notifyDataSetChanged();

                contractor.setExported(0);
                dbConnector.update(contractor);

                InputMethodManager inputManager = (InputMethodManager)rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                dialog.dismiss();
                Toast.makeText(getActivity().getApplicationContext(), "Адрес сохранен.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Centred, red-tinted toast used for validation errors. From Android 11 a text toast has no
     * view of its own (getView() is null), so there it is shown untinted.
     */
    private void showCustomToast(Context applicationContext, String description) {
        Toast toast = Toast.makeText(applicationContext, description, Toast.LENGTH_SHORT);
        // Places the toast at the centre of the screen with no offset.
        toast.setGravity(Gravity.CENTER, 0, 0);
        if (toast.getView() != null)
            toast.getView().getBackground().setColorFilter(ContextCompat.getColor(getContext(),R.color.red), PorterDuff.Mode.SRC_IN);
        toast.show();
    }

    /**
     * Relies on init having found a contractor. The new person is written first, then the
     * contractor is flagged and updated, then the row is appended locally, so the list needs no
     * reload.
     */
    public void addContactPerson() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setTitle("Введите ФИО контактного лица:");

        final EditText input = new EditText(getContext());
        input.setGravity(Gravity.CENTER);
        dialog.setView(input);

        dialog.setPositiveButton("Сохранить", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String newContactPersonName = input.getText().toString();
                // A random UUID identifies the new person both in the database and in its name
                // row, so later renames from the click handler reach the right record.
                String contactPersonUuid = UUID.randomUUID().toString();
                dbConnector.addContactPerson(contractor.getUuid(), contactPersonUuid, newContactPersonName, "", true);
                contractor.setExported(0);

                // Mark the contractor as changed since the last export
                dbConnector.update(contractor);

                list.add(new ContactInformation("", contactPersonUuid, newContactPersonName, "", "", "", "", "", "", "", "", ""));

                // Queries the entries stored under the new uuid so that the appended rows follow
                // the same layout that init builds.
                List<ContactInformation> contactPersonInformationList = dbConnector.getContactInformationListByParentUuid(contactPersonUuid, 0);

                for(int j = 0; j < contactPersonInformationList.size(); j++) {
                    list.add(contactPersonInformationList.get(j));
                }

                adapter.notifyDataSetChanged();
            }
        });

        // Cancel only closes the dialog and writes nothing.
        dialog.setNegativeButton("Отменить", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        dialog.show();
    }
}
