/*
 * Mutable model of a classified ad. It holds the title, text and price; location, category,
 * currency and condition ids; display data such as a bitmap icon and a thumbnail url; share flags;
 * and an optional list of image objects. reset() sets the text fields to null, the ids to -1 and
 * the negotiable flag to false so one instance can be reused. The image list, icon, thumbnail url,
 * request flag and share flags are not touched by reset.
 */
package com.dc.ibuywesell.entities;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class AdItem {
	public int mCat_id;
	public int mLoc_id;
	public String mTitle, mInfo, mPrice, mDate, mImgName, mPlace, mPostcode, mAdType;
	public int mImg_id;
	public int mCurencyId;
	public int mCondId;
	public boolean mPriceNegotiable;
	private String mCurrencySymbol;
	public	String video;
	private String mCatName;

	private boolean shareFb = false;
	private boolean shareTw = false;
	private Bitmap mBitmapIcon;
	/**
	 * The image url as returned by the server.
	 */
	private String mThumbImageUrl = "";
	/**
	 * Whether the thumb image should be requested or not.
	 */
	private boolean mShouldRequestImage = true;
	private int mAdId;

	/**
	 * Created lazily by addAdImageObject, so getAdImagesObjects returns null until the first image
	 * is added. EditableImageButton indexes this list by button id.
	 */
	private List<AdImageObject> mAdImageList = null;

	/**
	 * Leaves the int ids at 0, whereas reset marks them with -1.
	 */
	public AdItem(){
        //default
    }

	/**
	 * Does not set mPlace, mPostcode, mAdType, mImg_id or mAdId; those keep their defaults of null
	 * or 0.
	 */
	public AdItem(String title, String info, String price, int locId, int catId, int curencyId,
			int condId, String date, String imgName){
		
		mTitle = title;
		mInfo = info;
		mPrice = price;
		mLoc_id = locId;
		mCat_id = catId;
		mDate = date;
		mImgName = imgName;
		mCurencyId = curencyId;
		mCondId = condId;
	}

	/**
	 * After this call an unset id reads as -1, while on a fresh default-constructed item it reads
	 * as 0.
	 */
	public void reset(){
		mTitle = null;
		mInfo = null;
		mPrice = null;
		mDate = null;
		mImgName = null;
		mAdType = null;
		mPlace = null;
		mPostcode = null;
		mLoc_id = -1;
		mCat_id = -1;
		mCatName = null;
		mImg_id = -1;
		mCurencyId = -1;
		mCondId = -1;
		mCurrencySymbol = null;
		mPriceNegotiable = false;
		mAdId = -1;
        video = null;
	}

	public void addAdImageObject(AdImageObject imageItem) {
		if(mAdImageList==null)
			mAdImageList = new ArrayList<AdImageObject>();
		mAdImageList.add(imageItem);
	}

	public List<AdImageObject> getAdImagesObjects() {
		return mAdImageList;
	}

	/**
	 * Empties the list but keeps it non-null once created, so getAdImagesObjects then returns an
	 * empty list rather than null.
	 */
	public void clearAdImageObjectList(){
		if(mAdImageList!=null){
			mAdImageList.clear();
		}
	}

	public int getCategoryId() {
		return mCat_id;
	}

	public String getCategoryName() {
		return mCatName;
	}
	
	public void setCategoryName(String catName) {
		mCatName = catName;
	}

	public int getLocationId() {
		return mLoc_id;
	}

	public int getCurrencyId() {
		return mCurencyId;
	}


	public void setCurrencySymbol(String currencySymbol){
		mCurrencySymbol = currencySymbol;
	}

	public String getCurrencySymbol(){
		return mCurrencySymbol;
	}

	public int getConditionId() {
		return mCondId;
	}

	public String getFreeText() {
		return mInfo;
	}

	public String getHeading() {
		return mTitle;
	}

	public boolean shoudlRequestImage(){
		return mShouldRequestImage;
	}

	public void setShouldRequestImage(boolean value){
		mShouldRequestImage = value;
	}

	public void setBitmapIcon(Bitmap icon){
		mBitmapIcon = icon;
	}

	public Bitmap getBitmapIcon(){
		return mBitmapIcon;
	}

	public void setThumbImageUrl(String imgUrl){
		mThumbImageUrl = imgUrl;
	}

	public String getThumbImageUrl(){
		return mThumbImageUrl;
	}

	public void setAdId(int id){
		mAdId = id;
	}

	public int getAdId(){
		return mAdId;
	}

	/**
	 * Joins six fields with " : ", and a null field appears as the text null, for example Bike :
	 * Red : 50 : 3 : 7 : null.
	 */
	@Override
	public String toString(){

		return mTitle + " : "+mInfo+" : "+ mPrice+" : "+mLoc_id+" : "+mCat_id +" : "+mDate;
	}

	public boolean isShareFb() {
		return shareFb;
	}

	public void setShareFb(boolean shareFb) {
		this.shareFb = shareFb;
	}

	public boolean isShareTw() {
		return shareTw;
	}

	public void setShareTw(boolean shareTw) {
		this.shareTw = shareTw;
	}
}
