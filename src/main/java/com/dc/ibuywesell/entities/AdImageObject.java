/*
 * Holds one image of an ad as plain strings plus an integer id, with public fields whose getters
 * and setters read and write the same fields.
 */
package com.dc.ibuywesell.entities;

public class AdImageObject {

	public String mAdImage;
	public String mAdThumbImage;
	public String mLastModified;
	/**
	 * Sent to the server as the image id when EditableImageButton removes an image. The mAdImage
	 * field is the url it downloads for a full-size preview.
	 */
	public int mID;
	public String getmAdImage() {
		return mAdImage;
	}
	public void setmAdImage(String mAdImage) {
		this.mAdImage = mAdImage;
	}
	public String getmAdThumbImage() {
		return mAdThumbImage;
	}
	public void setmAdThumbImage(String mAdThumbImage) {
		this.mAdThumbImage = mAdThumbImage;
	}
	public String getmLastModified() {
		return mLastModified;
	}
	public void setmLastModified(String mLastModified) {
		this.mLastModified = mLastModified;
	}
	public int getmID() {
		return mID;
	}
	public void setmID(int mID) {
		this.mID = mID;
	}

}
