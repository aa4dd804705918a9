/*
 * Holds one month's summary figures (a date within the month, total assets amount, income and
 * payout), set once through the constructor and read back only through getters.
 */
package com.selnotor.assetsmonitor_family.data;

public class MonthReport {
    /**
     * A date string identifying the month rather than a month number, so callers format or parse
     * it themselves.
     */
    private String dateInMonth;
    private long totalAssetsAmount;
    private long income;
    private long payout;

    public MonthReport(String dateInMonth, long totalAssetsAmount, long income, long payout) {
        this.dateInMonth = dateInMonth;
        this.totalAssetsAmount = totalAssetsAmount;
        this.income = income;
        this.payout = payout;
    }

    public String getDateInMonth() {
        return dateInMonth;
    }

    public long getTotalAssetsAmount() {
        return totalAssetsAmount;
    }

    public long getIncome() {
        return income;
    }

    public long getPayout() {
        return payout;
    }
}
