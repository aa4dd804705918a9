/*
 * Groups a list of Asset objects under an id and a name for display. It builds UI rows with an
 * active-asset count, flattens member ids to a comma-separated string for storage, and adds
 * members by id through DataManager.getAsset or removes them by id. It saves, updates or deletes
 * itself through DataManager's assets database helper, and groups sort by name.
 */
package com.selnotor.assetsmonitor_family.data;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Asset Group used to group Assets for displaying purpose
public class AssetGroup implements Serializable, Comparable {
    public final static int STATUS_UNKNOWN = 0;
    public final static int STATUS_NORMAL = 1;
    public final static int STATUS_INACTIVE = 2;

    /**
     * Reserved negative ids, kept apart from the group ids this class otherwise carries.
     */
    public final static int ID_ALL_ASSETS = -1;
    public final static int ID_PENDING_ASSETS = -2;
    public final static int ID_UPCOMING_EXPIRED_ASSETS = -3;
    public final static int ID_ASSET_TYPE = -1000;
    public final static int ID_ASSET_ORGANIZATION = -2000;

    private int id;
    private String name;
    private List<Asset> assets;
    private int status;
    private String comments;

    // constructors
    public AssetGroup(int id, String name, List<Asset> assets, int status, String comments) {
        this.id = id;
        this.name = name;
        this.assets = assets;
        this.status = status;
        this.comments = comments;
    }

    public AssetGroup(int id, String name, List<Asset> assets) {
        // Defaults to NORMAL status with no comments.
        this(id, name, assets, STATUS_NORMAL, null);
    }

    // get asset group table item to display on the UI
    public Map<String, Object> getTableItemMap() {
        Map<String, Object> map = new HashMap<>();
        map.put(AssetsDbHelper.COL_GROUP_ID, getId());
        map.put(AssetsDbHelper.COL_GROUP_NAME, getName());
        map.put(AssetsDbHelper.VCOL_GROUP_NAME_WITH_COUNT, getNameWithCount());
        return map;
    }

    public String getNameWithCount() {
        // Example: "Fund(3)" when three members are NORMAL or PENDING, the same rule as
        // Asset.isActive.
        return  getName() + "(" + getActiveAssetCount() + ")";
    }

    private int getActiveAssetCount() {
        int count = 0;
        if (assets == null || assets.size() <= 0)
            return count;

        // INACTIVE and UNKNOWN members are left out of the count.
        for (Asset asset : assets) {
            if (asset.getStatus() == Asset.STATUS_NORMAL || asset.getStatus() == Asset.STATUS_PENDING)
                count++;
        }

        return count;
    }

    // get string value of assets list - each asset id are delimited by comma
    public String getAssetsString() {
        // Members with ids 3, 7 and 12 give "3,7,12"; a null or empty list gives "".
        String ret = "";

        if (assets == null || assets.size() == 0)
            return ret;

        for (Asset asset : assets) {
            // The comma goes in only before the second and later ids, so there is no leading or
            // trailing comma.
            ret += ret.length() > 0 ? "," : "";
            ret += asset.getId();
        }

        return ret;
    }

    // add asset item to group
    public void addAsset(int assetId) {
        // The list is created on first use. Duplicates are not checked, so adding the same id
        // twice lists the asset twice.
        if (assets == null)
            assets = new ArrayList<>();

        Asset asset = DataManager.getAsset(assetId);
        assets.add(asset);
    }

    // remove asset item from group
    public void removeAsset(int assetId) {
        if (assets == null || assets.size() == 0)
            return;

        // Only the first member with the id is removed. The break is required, because continuing
        // a for-each after remove would throw ConcurrentModificationException.
        for (Asset asset : assets) {
            if (asset.getId() == assetId) {
                assets.remove(asset);
                break;
            }
        }
    }

    // insert one group into database
    public int dbInsertAssetGroup() {
        return DataManager.getAssetsDbHelper().insertAssetGroup(this);
    }

    // update one group in database
    public void dbUpdateAssetGroup() {
        DataManager.getAssetsDbHelper().updateAssetGroup(this);
    }

    // delete one group from database
    public void dbDeleteAssetGroup() {
        DataManager.getAssetsDbHelper().deleteAssetGroup(this);
    }

    // getter and setters
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Asset> getAssets() {
        return assets;
    }

    public void setAssets(List<Asset> assets) {
        this.assets = assets;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    @Override
    public int compareTo(@NonNull Object another) {
        // Ordering is plain case-sensitive String order on names, and the argument is cast to
        // AssetGroup.
        return getName().compareTo(((AssetGroup) another).getName());
    }
}
