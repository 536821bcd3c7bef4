/*
 * Supplies the tab pages for one order to a pager. getCount, getPageTitle and getItem all branch
 * on whether the order's state is STATE_SENDED, and they must keep the same page order. getItem
 * creates each page with the order uuid in its arguments and remembers the newest catalog, items
 * and sales-history fragments, so the update methods can forward refreshes to them.
 */
package com.lanmerio.tradeagent;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lanmerio.tradeagent.data.Order;

/**
 * Pages for one order. State 2 gives two pages (items, details). Any other state gives four
 * (catalog, items, details, the contractor's sales history).
 */
public class OrderPagerAdapter extends FragmentPagerAdapter {

    private Order order;
    private Fragment fragment;
    private WareCatalogItemsFragment wareCatalogItemsFragment;
    private OrderItemsFragment orderItemsFragment;
    private ContractorSaleListFragment contractorSaleListFragment;

    public OrderPagerAdapter(FragmentManager fm, Order order) {
        super(fm);
        this.order = order;
    }

    @Override
    public Fragment getItem(int i) {
        fragment = null;

        Bundle b = new Bundle();
        // Every page receives the order uuid under the key uuid.
        b.putString("uuid", order.getUuid());

        if (order.getState() == Order.STATE_SENDED) {
            if (i == 0) {
                fragment = new OrderItemsFragment();
                // References are kept only for the page types that the update methods forward to;
                // the details page is not kept.
                orderItemsFragment = (OrderItemsFragment) fragment;
            } else if (i == 1) {
                fragment = new OrderDescriptionFragment();
            }
        } else {
            if (i == 0) {
                fragment = new WareCatalogItemsFragment();
                wareCatalogItemsFragment = (WareCatalogItemsFragment) fragment;
            } else if (i == 1) {
                fragment = new OrderItemsFragment();
                orderItemsFragment = (OrderItemsFragment) fragment;
            } else if (i == 2) {
                fragment = new OrderDescriptionFragment();
            } else if (i == 3) {
                fragment = new ContractorSaleListFragment();
                contractorSaleListFragment = (ContractorSaleListFragment) fragment;
                // Only the sales-history page also gets the contractor uuid and an is_order value
                // of "1".
                b.putString("contractor_uuid", order.getContractorUuid());
                b.putString("is_order", "1");
            }
        }

        fragment.setArguments(b);

        return fragment;
    }

    @Override
    public int getCount() {
        // This must equal the number of positions getItem handles for the same state.
        if (order.getState() == Order.STATE_SENDED) return 2;
        return 4;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (order.getState() == Order.STATE_SENDED) {
            switch (position) {
                case 0:
                    return "Заказ";
                case 1:
                    return "Реквизиты";
            }
        } else {
            switch (position) {
                case 0:
                    return "Каталог";
                case 1:
                    return "Заказ";
                case 2:
                    return "Реквизиты";
                case 3:
                    return "История продаж";
            }
        }
        // A position with no title yields null.
        return null;
    }

    /**
     * Each update method does nothing until getItem has created the matching fragment.
     */
    public void updateWareListData(String searchString) {
        if (wareCatalogItemsFragment != null)
            wareCatalogItemsFragment.updateWareListData(searchString);
    }

    public void updatePricesInOrder() {
        if (orderItemsFragment != null)
            orderItemsFragment.updatePricesInOrder();
    }

    public void updateOrderItemsList() {
        if (orderItemsFragment != null)
            orderItemsFragment.updateOrderItemsList();
    }

    /**
     * Passes the contractor uuid on to the history page's updateOrderList.
     */
    public void updateContractorSaleListFragment(String contractorUuid) {
        if (contractorSaleListFragment != null)
            contractorSaleListFragment.updateOrderList(contractorUuid);
    }
}
