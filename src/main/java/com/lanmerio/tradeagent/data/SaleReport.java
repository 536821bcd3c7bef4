/*
 * One read-only row of a sales report: a month, a ware name and uuid, a count and sum with their
 * 1C counterparts, a level and an iter string. All values are fixed at construction, since there
 * are no setters.
 */
package com.lanmerio.tradeagent.data;

public class SaleReport {
    private String month;
    private String wareName;
    private String wareUuid;
    private int wareCount;
    private float wareSum;
    private int wareCount1C;
    private float wareSum1C;
    private int level;
    private String iter;

    /**
     * Counts come before sums here (wareCount, wareCount1C, wareSum, wareSum1C), unlike the field
     * order, so callers passing values by position must follow this list.
     */
    public SaleReport(String month, String wareName, String wareUuid, int wareCount, int wareCount1C, float wareSum,
                      float wareSum1C, int level, String iter) {
        this.month = month;
        this.wareName = wareName;
        this.wareUuid = wareUuid;
        this.wareCount = wareCount;
        this.wareCount1C = wareCount1C;
        this.wareSum = wareSum;
        this.wareSum1C = wareSum1C;
        this.level = level;
        this.iter = iter;
    }

    public int getLevel() {
        return level;
    }

    public String getMonth() {
        return month;
    }

    public String getWareName() {
        return wareName;
    }

    public int getWareCount() {
        return wareCount;
    }

    public float getWareSum() {
        return wareSum;
    }

    public int getWareCount1C() {
        return wareCount1C;
    }

    public float getWareSum1C() {
        return wareSum1C;
    }

    public String getIter() {
        return iter;
    }

    public String getWareUuid() {
        return wareUuid;
    }
}
