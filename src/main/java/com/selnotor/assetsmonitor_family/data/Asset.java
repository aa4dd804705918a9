/*
 * Models one investment record and derives display values from it: duration, expected and actual
 * returns, and expiry prompts. These are worked out from its start and end date strings, parsed by
 * Utils.toDate, and the current time from Utils. Its status moves from NORMAL to PENDING once the
 * end date passes (updateStatus), and dbUpdateAsset stores a PENDING asset back as NORMAL.
 * Persistence goes through DataManager's assets database helper, and getTableItemMap builds UI
 * rows keyed by AssetsDbHelper column names. compareTo sorts assets by end date, earliest first.
 */
package com.selnotor.assetsmonitor_family.data;

import android.support.annotation.NonNull;

import com.selnotor.assetsmonitor_family.common.Utils;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Asset implements Serializable, Comparable {
    /**
     * isActive treats NORMAL and PENDING as live. updateStatus is the only transition here (NORMAL
     * to PENDING), and dbUpdateAsset writes PENDING as NORMAL.
     */
    public final static int STATUS_UNKNOWN = 0;
    public final static int STATUS_NORMAL = 1;
    public final static int STATUS_PENDING = 2;
    public final static int STATUS_INACTIVE = 3;

    // 每条投资项目的行内容
    private int id;                          // 资产序号
    private String investStartDate;          // 投资开始日期
    private String investEndDate;            // 投资结束日期
    private String investOrganization;       // 投资机构
    private String investProject;            // 投资项目名称
    private String investType;               // 投资产品种类
    private String investRisk;               // 投资风险
    private long investAmount;               // 投资总金额
    private double investReturnRateExpected; // 预期投资回报率 (%)
    private long investReturnActual;         // 实际收益 (元)
    private long createTime;                 // 创建时间
    private long editTime;                   // 编辑时间
    private int status;                      // 状态 (1:正常; 2:过期未编辑; 3:无效)
    private String comments;                 // comments

    public Asset(int id, String investStartDate, String investEndDate, String investOrganization,
                 String investProject, String investType, String investRisk, long investAmount,
                 double investReturnRateExpected, long investReturnActual,
                 long createTime, long editTime, int status, String comments) {
        this.id = id;
        this.investStartDate = investStartDate;
        this.investEndDate = investEndDate;
        this.investOrganization = investOrganization;
        this.investProject = investProject;
        this.investType = investType;
        this.investRisk = investRisk;
        this.investAmount = investAmount;
        this.investReturnRateExpected = investReturnRateExpected;
        this.investReturnActual = investReturnActual;
        this.createTime = createTime;
        this.editTime = editTime;
        this.status = status;
        this.comments = comments;
    }

    // copy construct
    public Asset(Asset asset) {
        this.id = asset.getId();
        this.investStartDate = asset.getInvestStartDate();
        this.investEndDate = asset.getInvestEndDate();
        this.investOrganization = asset.getInvestOrganization();
        this.investProject = asset.getInvestProject();
        this.investType = asset.getInvestType();
        this.investRisk = asset.getInvestRisk();
        this.investAmount = asset.getInvestAmount();
        this.investReturnRateExpected = asset.getInvestReturnRateExpected();
        this.investReturnActual = asset.getInvestReturnActual();
        this.createTime = asset.getCreateTime();
        this.editTime = asset.getEditTime();
        this.status = asset.getStatus();
        this.comments = asset.getComments();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getInvestStartDate() {
        // Null string fields read back as "", so the concatenation in getInvestShortDescription
        // and the contains calls in filter never meet null.
        return investStartDate == null ? "" : investStartDate;
    }

    public void setInvestStartDate(String investStartDate) {
        this.investStartDate = investStartDate;
    }

    public String getInvestEndDate() {
        return investEndDate == null ? "" : investEndDate;
    }

    public void setInvestEndDate(String investEndDate) {
        this.investEndDate = investEndDate;
    }

    public String getInvestOrganization() {
        return investOrganization == null ? "" : investOrganization;
    }

    public void setInvestOrganization(String investOrganization) {
        this.investOrganization = investOrganization;
    }

    public String getInvestProject() {
        return investProject == null ? "" : investProject;
    }

    public void setInvestProject(String investProject) {
        this.investProject = investProject;
    }

    public String getInvestType() {
        return investType == null ? "" : investType;
    }

    public void setInvestType(String investType) {
        this.investType = investType;
    }

    public String getInvestRisk() {
        return investRisk == null ? "" : investRisk;
    }

    public void setInvestRisk(String investRisk) {
        this.investRisk = investRisk;
    }

    public long getInvestAmount() {
        return investAmount;
    }

    public void setInvestAmount(long investAmount) {
        this.investAmount = investAmount;
    }

    public double getInvestReturnRateExpected() {
        return investReturnRateExpected;
    }

    public void setInvestReturnRateExpected(double investReturnRateExpected) {
        this.investReturnRateExpected = investReturnRateExpected;
    }

    public long getInvestReturnActual() {
        return investReturnActual;
    }

    public void setInvestReturnActual(long investReturnActual) {
        this.investReturnActual = investReturnActual;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getEditTime() {
        return editTime;
    }

    public void setEditTime(long editTime) {
        this.editTime = editTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getComments() {
        return comments == null ? "" : comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getInvestShortDescription() {
        // Parts are joined with no separator, and an empty part (for example, no duration when a
        // date is missing) simply drops out.
        return getInvestOrganization() + getInvestProject() + getInvestDuration() + getInvestType();
    }

    // get investment days
    private long getInvestDays() {
        // A missing date gives 0 days, which makes getInvestDuration return "", the expected
        // return 0 and the actual rate 0.
        if (investStartDate == null || investStartDate.length() == 0 ||
                investEndDate == null || investEndDate.length() == 0) {
            return 0;
        }

        Date startDate = Utils.toDate(investStartDate);
        Date endDate = Utils.toDate(investEndDate);
        // Integer division by the milliseconds in a day truncates toward zero: 36 hours gives 1
        // day. An end date before the start date gives a negative count.
        return (endDate.getTime() - startDate.getTime()) / 86400000L;
    }

    // get asset investment duration
    public String getInvestDuration() {
        long durationInDays = getInvestDays();
        if (durationInDays == 0) {
            return "";
        }
        // Whole years only, remainder dropped: 730 days gives "2年", 400 gives "1年", 90 gives
        // "90天". A negative count falls to the days branch, for example "-5天".
        if (durationInDays >= 365L) {
            // # of years
            return (durationInDays / 365L) + "年";
        } else {
            // # of days
            return durationInDays + "天";
        }
    }

    // 返回带到期提示的投资到期时间
    public String getInvestEndDateWithPrompt() {
        // Only null is checked here; the date string itself is parsed in getDaysToExpire.
        if (investEndDate == null)
            return "";

        long daysToExpire = getDaysToExpire();
        long daysForUpcomingExpire = DataManager.getPreferences().getUpcomingExpireDays();

        // With a threshold of 7 days from preferences: 10 gives the plain date, 3 gives "(3天后到期)",
        // 1 gives tomorrow, 0 gives today, and -2 gives "(已到期2天)".
        if (daysToExpire > daysForUpcomingExpire) {
            return investEndDate;
        } else if (daysToExpire > 1) {
            return investEndDate + " (" + daysToExpire + "天后到期)";
        } else if (daysToExpire == 1) {
            return investEndDate + " (明天到期)";
        } else if (daysToExpire == 0) {
            return investEndDate + " (今天到期)";
        } else {
            return investEndDate + " (已到期" + Math.abs(daysToExpire) + "天)";
        }
    }

    // 预期投资收益值
    public long getInvestReturnAmountExpected() {
        // return: 投资金额 * 投资利率 * 投资天数 / 365
        long investDays = getInvestDays();
        // Example: 100000 at 4% over 365 days gives 100000*4/100*365/365 = 4000. The long cast
        // truncates any fraction.
        return (long) ((double) investAmount * investReturnRateExpected / 100 * (double) investDays / 365);
    }

    // 实际投资回报率
    public double getInvestReturnRateActual() {
        long investDays = getInvestDays();

        // Zero or negative durations return 0 rather than dividing by the day count.
        if (investDays <= 0) {
            return 0;
        }

        // Annualises the actual gain: 2000 earned over 182 days on 100000 gives
        // 2000/182*365/100000*100, about 4.01%.
        return (double) investReturnActual / (double) investDays * 365 / (double) investAmount * 100;
    }

    // 预期每年投资收益值
    public double getProfitPerYear() {
        // return asset amount * annual percentage / 100
        return (double) investAmount * investReturnRateExpected / 100;
    }

    // 预期每日投资收益值
    public double getProfitPerDay() {
        // return daily profit
        return getProfitPerYear() / 365;
    }

    // 预期收益率所属范围区间
    public String getReturnRateRange() {
        // The bounds are half-open: exactly 4.0 lands in the middle band, exactly 8.0 in the high
        // band, and negative rates in the low band.
        if (investReturnRateExpected < 4.0) {
            return "低(0%~4%)";
        } else if (investReturnRateExpected < 8.0) {
            return "中(4%~8%)";
        } else {
            return "高(>8%)";
        }
    }

    // 距离到期还有多少天
    private long getDaysToExpire() {
        Date endDate = Utils.toDate(investEndDate);
        long diff = endDate.getTime() - Utils.getCurrentTime();
        // The truncated day count gets +1 while any time remains, so a partial day counts as a
        // full day. One hour left gives 0+1 = 1, and exactly at the end time gives 0. One hour
        // past still gives 0 because the division truncates toward zero, while 25 hours past gives
        // -1.
        return diff / 86400000L + (diff > 0 ? 1 : 0);
    }

    // 判断该资产是否正在生效中 (正常状态，或者过期未编辑状态)
    public boolean isActive() {
        return status == STATUS_NORMAL || status == STATUS_PENDING;
    }

    // 判断该项资产是否正在临近到期
    public boolean isUpcomingExpired(int days) {
        // Only NORMAL assets qualify, and the comparison is strict, so an asset exactly `days`
        // away is not counted.
        return status == STATUS_NORMAL && getDaysToExpire() < days;
    }

    // 判断正常状态的资产是否已过到期日
    public boolean isExpired() {
        // PENDING and INACTIVE assets are never reported as expired, so updateStatus cannot move
        // them.
        if (status != STATUS_NORMAL) {
            return false;
        }
        Date date = Utils.toDate(getInvestEndDate());
        // after() is strict, so the asset counts as expired only once the current date is past the
        // end date.
        return Utils.getCurrentDate().after(date);
    }

    // filter asset based on keyword
    public boolean filter(String keyword) {
        // A null keyword matches every asset, and so does "" (contains("") is true). Matching is a
        // case-sensitive substring test over organization, project, type and comments; dates and
        // risk are not searched.
        return keyword == null ||
                getInvestOrganization().contains(keyword) || getInvestProject().contains(keyword) ||
                getInvestType().contains(keyword) || getComments().contains(keyword);
    }

    // 更新资产状况 (是否到期)
    public void updateStatus() {
        // A one-way step: other statuses are left untouched, and nothing here moves PENDING back.
        if (getStatus() == STATUS_NORMAL) {
            // 到期后, 状态变为“过期未编辑”状态
            if (isExpired()) {
                setStatus(STATUS_PENDING);
            }
        }
    }

    // get asset table item to display on the UI
    public Map<String, Object> getTableItemMap(boolean amountMask) {
        // Every value except the id is a preformatted string, and amountMask is handed to
        // Utils.toMoneyString for the amount column.
        Map<String, Object> map = new HashMap<>();
        map.put(AssetsDbHelper.COL_ASSET_ID, getId());
        map.put(AssetsDbHelper.VCOL_ASSET_SHORT_DESC, getInvestShortDescription());
        map.put(AssetsDbHelper.COL_ASSET_AMOUNT, Utils.toMoneyString(getInvestAmount(), amountMask));
        map.put(AssetsDbHelper.COL_ASSET_END_DATE, getInvestEndDateWithPrompt());
        map.put(AssetsDbHelper.COL_ASSET_RETURN_RATE_EXPECTED, Utils.toPercentage(getInvestReturnRateExpected()));
        return map;
    }

    // insert one asset into database
    public int dbInsertAsset() {
        // Returns whatever the helper's insertAsset yields.
        return DataManager.getAssetsDbHelper().insertAsset(this);
    }

    public void dbUpdateAsset() {
        // 更新该Asset. 如果是'待处理'状态, 则把状态更新为正常
        Asset modifiedAsset = new Asset(this);
        modifiedAsset.setStatus(getStatus() == STATUS_PENDING ? STATUS_NORMAL : getStatus());
        DataManager.getAssetsDbHelper().updateAsset(modifiedAsset);
    }

    @Override
    public int compareTo(@NonNull Object another) {
        // The argument is cast to Asset, so a non-Asset throws ClassCastException.
        Date thisDate = Utils.toDate(this.getInvestEndDate());
        Date thatDate = Utils.toDate(((Asset) another).getInvestEndDate());
        // The sign of the long difference is mapped to -1, 0 or 1 rather than cast to int, so
        // large gaps cannot wrap around.
        long diff = thisDate.getTime() - thatDate.getTime();
        if (diff > 0)
            return 1;
        else if (diff == 0)
            return 0;
        else
            return -1;
    }
}
