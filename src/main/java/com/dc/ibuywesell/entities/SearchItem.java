/*
 * Holds search criteria: category name and id, location id, sort key and free text. Defaults are
 * the name "All categories", location 11, category 0, ordering by "date" and empty text. Every
 * field has a plain setter, so values can be changed one at a time after construction.
 */
package com.dc.ibuywesell.entities;

public class SearchItem {

    private String mCategoryName = "All categories";
    private int mLocationId = 11;
    private int mCategoryId = 0;
    private String mOrderBy = "date";
    private String mFreeText = "";

    /**
     * Package-private and marked unused. It has no name parameter, so mCategoryName keeps its
     * default even when a different category id is passed.
     */
    @SuppressWarnings("unused")
    SearchItem(int loc_id, int cat_id, String orderBy, String freeText) {
        mLocationId = loc_id;
        mCategoryId = cat_id;
        mOrderBy = orderBy;
        mFreeText = freeText;
    }

    /**
     * Keeps every field at its initializer value.
     */
    public SearchItem() {
    }

    public void setCategoryName(String category) {
        mCategoryName = category;
    }

    public String getCategoryName() {
        return mCategoryName;
    }

    public void setCategoryId(int catId) {
        mCategoryId = catId;
    }

    public int getCategoryId() {
        return mCategoryId;
    }

    public void setLocationId(int locId) {
        mLocationId = locId;
    }

    public int getLocationId() {
        return mLocationId;
    }

    public void setOrderBy(String orderBy) {
        mOrderBy = orderBy;
    }

    public String getOrderBy() {
        return mOrderBy;
    }

    public void setFreeText(String freeText) {
        mFreeText = freeText;
    }

    public String getFreeText() {
        return mFreeText;
    }


}
