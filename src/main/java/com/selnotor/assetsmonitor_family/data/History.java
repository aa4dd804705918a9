package com.selnotor.assetsmonitor_family.data;

import android.support.annotation.NonNull;

import com.selnotor.assetsmonitor_family.common.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Either a single asset operation (NORMAL) or a merge (PARENT) whose children are marked CHILD.
 * Merges stay one level deep.
 */
public class History implements Serializable, Comparable {
    public final static int TYPE_NORMAL = 0;
    public final static int TYPE_PARENT = 1;
    public final static int TYPE_CHILD = 2;

    public final static int OPERATION_UNKNOWN = 0;
    public final static int OPERATION_ADD_ASSET = 1;
    public final static int OPERATION_EDIT_ASSET = 2;
    public final static int OPERATION_DELETE_ASSET = 3;

    // constructors
    public History(int id) {
        this.id = id;
    }

    public History(int id, int type, long time, long totalAssetsDelta, long totalAssetsAmount, int operation, String comments, String tags, List<History> children, Asset assetBefore, Asset assetAfter) {
        this.id = id;
        this.type = type;
        this.time = time;
        this.totalAssetsDelta = totalAssetsDelta;
        this.totalAssetsAmount = totalAssetsAmount;
        this.operation = operation;
        this.comments = comments;
        this.tags = tags;
        this.children = children;
        this.assetBefore = assetBefore;
        this.assetAfter = assetAfter;
    }

    /**
     * Time and the total active amount are captured at construction. The delta is +after for an
     * add, after-before for an edit (5000 to 8000 gives +3000) and -before for a delete. An
     * unknown operation leaves the delta at 0.
     */
    public History(int operation, Asset assetBefore, Asset assetAfter) {
        this.operation = operation;
        this.assetBefore = assetBefore;
        this.assetAfter = assetAfter;

        type = TYPE_NORMAL;   // by default not a parent or child type
        time = Utils.getCurrentTime();
        totalAssetsAmount = DataManager.getAllActiveAssetsAmount();
        switch (operation) {
            case OPERATION_ADD_ASSET:
                totalAssetsDelta = assetAfter.getInvestAmount();
                break;
            case OPERATION_EDIT_ASSET:
                totalAssetsDelta = assetAfter.getInvestAmount() - assetBefore.getInvestAmount();
                break;
            case OPERATION_DELETE_ASSET:
                totalAssetsDelta = 0 - assetBefore.getInvestAmount();
                break;
            default:
                break;
        }
    }

    /**
     * Normal entries become CHILD and are persisted. An existing parent is dissolved: its children
     * are pulled up and it is deleted, so the result is flat. Entries already of CHILD type are
     * skipped.
     */
    public History(List<History> children) {
        type = TYPE_PARENT;
        totalAssetsDelta = 0;

        List<History> flattenedList = new ArrayList<>();
        for (History history : children) {
            switch (history.getType()) {
                case TYPE_NORMAL:
                    // Switch the history to child type
                    history.setType(TYPE_CHILD);
                    history.dbUpdateHistory();
                    flattenedList.add(history);
                    break;
                case TYPE_PARENT:
                    // Add the children of the history to the flat list
                    flattenedList.addAll(history.getChildren());
                    // Delete the original parent item
                    history.dbDeleteHistory();
                    break;
                default:
                    break;
            }
        }

        // Assign the flat list of children to the new parent node
        History lastChild = null;
        // The delta is the sum of all children, e.g. +3000 and -1000 give +2000. Time and total
        // come from the latest child. An empty list leaves both at 0.
        for (History child : flattenedList) {
            totalAssetsDelta += child.getTotalAssetsDelta();
            // Find out the last child item
            if (lastChild == null || lastChild.getTime() < child.getTime()) {
                totalAssetsAmount = child.getTotalAssetsAmount();
                time = child.getTime();
                lastChild = child;
            }
        }
        this.children = flattenedList;
    }


    // Comparable: Reverse Chronical Order
    @Override
    public int compareTo(@NonNull Object another) {
        // Reversed on purpose so that newer entries sort first. Only the sign is returned, to
        // avoid long-to-int overflow.
        long diff = this.getTime() - ((History) another).getTime();
        if (diff > 0)
            return -1;
        else if (diff == 0)
            return 0;
        else
            return 1;
    }

    // getters and setters
    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }


    public long getTime() {
        return time;
    }

    public long getTotalAssetsDelta() {
        return totalAssetsDelta;
    }

    public long getTotalAssetsAmount() {
        return totalAssetsAmount;
    }

    public int getOperation() {
        return operation;
    }


    public List<String> getTagList() {
        // Returns null rather than an empty list when there are no tags. A non-null result is a
        // fresh, modifiable list.
        if (tags == null || tags.length() == 0)
            return null;

        return new ArrayList<>(Arrays.asList(tags.split(",")));
    }

    public String getTags() {
        return tags;
    }

    public void setTags(@NonNull List<String> tags) {
        // Joins the tags with commas. A tag that itself contains a comma reads back as several
        // tags.
        this.tags = "";

        for (String tag : tags) {
            this.tags += (this.tags.length() == 0 ? "" : ",");
            this.tags += tag;
        }
    }

    public String getComments() {
        return comments == null ? "" : comments;
    }

    public List<History> getChildren() {
        return children;
    }

    // Add the child to the children list.
    // If the child exists, replace it (remove it first, and add back to the list)
    public void addOrReplaceChild(History child) {
        // Replacement is keyed by id, and the new child always goes to the end of the list.
        if (children == null)
            children = new ArrayList<>();
        removeChild(child.getId());
        children.add(child);
    }

    private void removeChild(int childId) {
        // The break after remove avoids a ConcurrentModificationException in the for-each.
        for (History child : children) {
            if (child.getId() == childId) {
                children.remove(child);
                break;
            }
        }
    }

    // Restore all children to normal type, then delete this parent item
    public void restoreChildren() {
        // Children are persisted as NORMAL before the parent is deleted.
        for (History child : getChildren()) {
            child.setType(TYPE_NORMAL);
            child.dbUpdateHistory();
        }
        // Delete the current history item itself
        dbDeleteHistory();
    }

    // user want to revert to one old asset
    // Revert means to simulate a reversed operation
    public void revert() {
        // Parent and child entries return without touching the database.
        if (type != TYPE_NORMAL) {
            // Only normal type can have revert option
            return;
        }

        switch (operation) {
            case OPERATION_ADD_ASSET:
                // An add is undone by marking the asset INACTIVE, not by deleting its row.
                assetAfter.setStatus(Asset.STATUS_INACTIVE);
                // Save the now inactive asset to the database
                assetAfter.dbUpdateAsset();
                break;
            case OPERATION_EDIT_ASSET:
                // Restore the asset before in the database
                assetBefore.dbUpdateAsset();
                break;
            case OPERATION_DELETE_ASSET:
                // Restore the inactive asset to normal state
                assetBefore.setStatus(Asset.STATUS_NORMAL);
                assetBefore.dbUpdateAsset();
                break;
            default:
                break;
        }

        // Delete the history item now it's being reverted to some state of the asset
        dbDeleteHistory();
    }

    // get string value of children history list - each history id are delimited by comma
    public String getChildrenString() {
        // Builds a comma-separated child id list such as "4,9", or "" when there are no children.
        String ret = "";

        if (children == null || children.size() == 0)
            return ret;

        for (History history: children) {
            ret += ret.length() > 0 ? "," : "";
            ret += history.getId();
        }

        return ret;
    }

    public Asset getAssetBefore() {
        return assetBefore;
    }

    public void setAssetBefore(Asset assetBefore) {
        this.assetBefore = assetBefore;
    }

    public Asset getAssetAfter() {
        return assetAfter;
    }

    public void setAssetAfter(Asset assetAfter) {
        this.assetAfter = assetAfter;
    }

    // get asset table item to display on the UI
    public Map<String, Object> getTableItemMap(boolean amountMask) {
        Map<String, Object> map = new HashMap<>();
        map.put(AssetsDbHelper.COL_HISTORY_ID, getId());
        map.put(AssetsDbHelper.COL_HISTORY_TIME, Utils.toDateString(getTime()));
        map.put(AssetsDbHelper.COL_HISTORY_OPERATION, getOperationString());
        map.put(AssetsDbHelper.COL_HISTORY_TOTAL_ASSETS_DELTA, Utils.toMoneyDeltaString(getTotalAssetsDelta()));
        map.put(AssetsDbHelper.COL_HISTORY_TOTAL_ASSETS_AMOUNT, Utils.toMoneyString(getTotalAssetsAmount(), amountMask));
        return map;
    }

    public void dbInsertHistory() {
        DataManager.getAssetsDbHelper().insertHistory(this);
    }

    public void dbUpdateHistory() {
        DataManager.getAssetsDbHelper().updateHistory(this);
    }

    public void dbDeleteHistory() {
        DataManager.getAssetsDbHelper().deleteHistory(this);
    }

    public String getOperationString() {
        // A parent shows the merge label whatever its operation. An unknown operation gives "".
        if (getType() == TYPE_PARENT) {
            return "合并";
        } else {
            switch (getOperation()) {
                case History.OPERATION_ADD_ASSET:
                    return "新增";
                case History.OPERATION_EDIT_ASSET:
                    return "修改";
                case History.OPERATION_DELETE_ASSET:
                    return "删除";
                default:
                    break;
            }
        }
        return "";
    }

    private int id;                          // 历史操作ID
    private int type;                        // History type
    private long time;                       // 时间
    private long totalAssetsDelta;           // 本次历史操作总资产变化额 (元)
    private long totalAssetsAmount;          // 本次历史操作后总资产量 (元)
    private int operation;                   // 操作名 (1:添加资产; 2: 修改资产; 3: 删除资产)
    private String tags;                     // Tags of history
    private String comments;                 // Comments of history
    /**
     * Set for PARENT entries and null otherwise, unless added through addOrReplaceChild.
     */
    private List<History> children;
    private Asset assetBefore;
    private Asset assetAfter;

}
