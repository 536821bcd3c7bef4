/*
 * Loads orders for a date period and a contractor selection on a background thread as an
 * AsyncTaskLoader, using the same database call that OrderListActivityTask makes.
 */
package com.lanmerio.tradeagent;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.lanmerio.tradeagent.data.Order;
import com.lanmerio.tradeagent.data.SchemaHelper;
import com.lanmerio.tradeagent.utils.FileLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrderLoader extends AsyncTaskLoader<List<Order>> {
    private SchemaHelper dbConnector = WareListActivity.getDb();
    private Date   startDate, endDate;
    private List<String> selectedContractorUuidList;

    public OrderLoader(Context context, Date startDate, Date endDate, List<String> selectedContractorUuidList) {
        super(context);
        this.startDate = startDate;
        this.endDate = endDate;
        // The list reference is stored, not copied, so later changes to the caller's list affect
        // the next load.
        this.selectedContractorUuidList = selectedContractorUuidList;
    }

    @Override
    public List<Order> loadInBackground() {
        // The result starts as an empty list, so when the query throws, an empty list is returned.
        List<Order> orders = new ArrayList<>();
        try {
            orders = dbConnector.getOrdersByUser(startDate, endDate, selectedContractorUuidList);
        } catch (Exception e) {
            e.printStackTrace();
            FileLog.e(e.getMessage());
        }
        return orders;
    }

    public Date getStartDate() {
        return startDate;
    }

    /**
     * The setters only change the fields; the new period applies to the next loadInBackground
     * call.
     */
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

}
