/*
 * Supplies the three tabs of a contractor screen: details, contacts and sales history. Each tab is
 * a new fragment whose arguments carry the contractor's uuid under "contractor_uuid". getItem
 * remembers the last fragment of each kind it created, so that saveContractor and addContactPerson
 * can forward to them. Those two calls work only after getItem has built positions 0 and 1,
 * because until then the fields are null.
 */
package com.lanmerio.tradeagent;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lanmerio.tradeagent.data.Contractor;

public class ContractorPagerAdapter extends FragmentPagerAdapter {

    private Fragment fragment;
    private Contractor contractor;
    private ContractorDescriptionFragment contractorDescriptionFragment;
    private ContractorContactListFragment contractorContactListFragment;
    private ContractorSaleListFragment  contractorSaleListFragment;

    public ContractorPagerAdapter(FragmentManager fm, Contractor contractor) {
        super(fm);
        this.contractor = contractor;
    }

    @Override
    public Fragment getItem(int position) {

        // getCount returns 3, so the pager asks only for positions 0 to 2. Any other position
        // would leave fragment null, and setArguments would throw.
        fragment = null;
        Bundle bundle = new Bundle();
        if (contractor != null) {
            bundle.putString("contractor_uuid", contractor.getUuid());
        } else {
            // With no contractor, for example a new one, the fragments get an empty uuid.
            bundle.putString("contractor_uuid", "");
        }

        if (position == 0) { // if the position is 0 we are returning the First tab
            fragment = new ContractorDescriptionFragment();
            contractorDescriptionFragment = (ContractorDescriptionFragment) fragment;
        } else if (position == 1) { // if the position is 1 we are returning the contacts tab
            fragment = new ContractorContactListFragment();
            contractorContactListFragment = (ContractorContactListFragment) fragment;
        } else if (position == 2) { // if the position is 2 we are returning the sales history tab
            fragment = new ContractorSaleListFragment();
            contractorSaleListFragment = (ContractorSaleListFragment) fragment;
        }

        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * The details are saved first. The contact tab then reloads for the uuid of the contractor
     * that the details fragment holds after the save.
     */
    public void saveContractor() {
        contractorDescriptionFragment.saveContractor();
        contractorContactListFragment.init(contractorDescriptionFragment.getContractor().getUuid());
    }

    public void addContactPerson() {
        contractorContactListFragment.addContactPerson();
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Any position outside 0 to 2 returns a null title.
        String title = null;
        if (position == 0) {
            title = "Реквизиты";
        } else if (position == 1) {
            title = "Контакты";
        } else if (position == 2) {
            title = "История продаж";
        }
        return title;
    }

}
