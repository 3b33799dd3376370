package com.dc.ibuywesell.entities;

/**
 * One category or subcategory of the category tree. mPicId is the id of the top-level category
 * whose icon the item shows.
 */
public class CategoryItem {

	public String mName;
	public int mId;
	public int mPicId;
	public String mPicture;

	public void setName(String name) {
		mName = name;
	}

	public void setPicture(String picture) {
		mPicture = picture;
	}

	public void setId(int id) {
		mId = id;
	}

	public void setPictureId(int picId) {
		mPicId = picId;
	}
}
