/*
 * Holds one year's summary figures (a year label, total assets amount, income and payout), set
 * once through the constructor and read back only through getters, with no setters or logic of its
 * own.
 */
package com.selnotor.assetsmonitor_family.data;

public class AnnualReport {
    private String year;
    /**
     * Amounts are whole numbers in a long, so no fractional part is kept.
     */
    private long totalAssetsAmount;
    private long income;
    private long payout;

    public AnnualReport(String year, long totalAssetsAmount, long income, long payout) {
        this.year = year;
        this.totalAssetsAmount = totalAssetsAmount;
        this.income = income;
        this.payout = payout;
    }

    public String getYear() {
        return year;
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
