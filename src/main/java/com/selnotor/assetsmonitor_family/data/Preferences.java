/*
 * Keeps the user's editable option lists (organizations, asset types, risks, history tags), a
 * type-to-risk map, an expiry-days threshold and an amount-mask flag. Each list and the map start
 * as null and are created on the first add, so getters can return null until then. Add methods
 * ignore values already present, and delete methods do nothing while the list is still null. The
 * organization and type getters move the entry "其它" to the end of the stored list on every read,
 * so reading them changes the list.
 */
package com.selnotor.assetsmonitor_family.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Preferences {
    private List<String> assetOrganizations = null;
    private List<String> assetTypes = null;
    private List<String> assetRisks = null;
    private Map<String, String> typeRisks = null;
    /**
     * May hold zero or a negative number after a set; getUpcomingExpireDays replaces such values
     * with the default when read.
     */
    private int upcomingExpireDays = DEFAULT_UPCOMING_EXPIRE_DAYS;
    private boolean assetAmountMask = false;
    private List<String> historyTags = null;

    public static final int DEFAULT_UPCOMING_EXPIRE_DAYS = 90;

    public static final int TYPE_ASSET_ORGANIZATION = 1;
    public static final int TYPE_ASSET_TYPE = 2;
    public static final int TYPE_ASSET_RISK = 3;
    public static final int TYPE_UPCOMING_EXPIRE_DAYS = 4;
    public static final int TYPE_ASSET_AMOUNT_MASK = 5;
    public static final int TYPE_HISTORY_TAG = 6;

    public List<String> getAssetOrganizations() {
        if (assetOrganizations != null) {
            // Removing and re-adding moves "其它" to the last position, or appends it if it was
            // missing: for example [其它, A, B] becomes [A, B, 其它].
            assetOrganizations.remove("其它");
            assetOrganizations.add("其它");
        }
        return assetOrganizations;
    }

    public List<String> getAssetTypes() {
        if (assetTypes != null) {
            assetTypes.remove("其它");
            assetTypes.add("其它");
        }
        return assetTypes;
    }

    public List<String> getAssetRisks() {
        return assetRisks;
    }

    /**
     * Returns null both when no risk was ever set for any type and when this type has none.
     */
    public String getRiskByType(String type) {
        if (typeRisks == null) return null;

        return typeRisks.get(type);
    }

    public void addAssetOrganization(String org) {
        if (assetOrganizations == null) {
            assetOrganizations = new ArrayList<>();
        }

        // Keeps the list free of duplicates, so adding the same name twice leaves one entry.
        if (!assetOrganizations.contains(org)) {
            assetOrganizations.add(org);
        }
    }

    public void deleteAssetOrganization(String org) {
        if (assetOrganizations == null) return;

        if (assetOrganizations.contains(org)) {
            assetOrganizations.remove(org);
        }
    }

    public void addAssetType(String type, String risk) {
        if (assetTypes == null) {
            assetTypes = new ArrayList<>();
        }

        if (!assetTypes.contains(type)) {
            assetTypes.add(type);
        }

        // A null or empty risk leaves any risk already mapped to this type in place, so the type
        // is stored without changing its risk.
        if (risk != null && risk.length() > 0) {
            if (typeRisks == null) {
                typeRisks = new HashMap<>();
            }

            typeRisks.put(type, risk);
        }
    }

    public void deleteAssetType(String type) {
        if (assetTypes == null) return;

        if (assetTypes.contains(type)) {
            assetTypes.remove(type);
        }

        // The type's risk is dropped together with the type, but this step runs only when the type
        // list exists, because of the early return above.
        if (typeRisks != null && typeRisks.containsKey(type)) {
            typeRisks.remove(type);
        }
    }

    public void addAssetRisk(String risk) {
        if (assetRisks == null) {
            assetRisks = new ArrayList<>();
        }

        if (!assetRisks.contains(risk)) {
            assetRisks.add(risk);
        }
    }

    public int getUpcomingExpireDays() {
        // Example: after setUpcomingExpireDays(0) or setUpcomingExpireDays(-5) this returns 90;
        // after setUpcomingExpireDays(30) it returns 30.
        return upcomingExpireDays <= 0 ? DEFAULT_UPCOMING_EXPIRE_DAYS : upcomingExpireDays;
    }

    public void setUpcomingExpireDays(int upcomingExpireDays) {
        this.upcomingExpireDays = upcomingExpireDays;
    }

    public boolean getAssetAmountMask() {
        return assetAmountMask;
    }

    public void setAssetAmountMask(boolean assetAmountMask) {
        this.assetAmountMask = assetAmountMask;
    }

    public void toggleAssetAmountMask() {
        assetAmountMask = !assetAmountMask;
    }

    public List<String> getHistoryTags() {
        return historyTags;
    }

    public void addHistoryTag(String tag) {
        if (historyTags == null) {
            historyTags = new ArrayList<>();
        }

        if (!historyTags.contains(tag)) {
            historyTags.add(tag);
        }
    }

    public void deleteHistoryTag(String tag) {
        if (historyTags == null) return;

        if (historyTags.contains(tag)) {
            historyTags.remove(tag);
        }
    }
}
