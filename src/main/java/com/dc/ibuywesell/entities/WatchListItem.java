/*
 * Describes one watch-list entry: an item id, a value, a price range kept as strings, a currency
 * id, a duration and a date. Identity rests on the item id alone. equals and hashCode compare only
 * mItemId, so two entries with different prices but the same id are equal and collide in a hash
 * set. Because setItemId can change the id, changing it while the item sits in a hash-based
 * collection leaves the item filed under its old hash.
 */
package com.dc.ibuywesell.entities;

public class WatchListItem {
	private String mItemId;
	private String mValue;
	private String mPriceFrom;
	private String mPriceTo;
	private long mDuration;
	private String mDate;
	private int mCurrencyId;

	/**
	 * The argument order differs from the field order: currency comes before interval, and
	 * interval is stored as mDuration.
	 */
	public WatchListItem(String id ,String value,
			String from, String to, int currency, long interval,String date) {

		mItemId = id;
		mValue = value;
		mPriceFrom = from;
		mPriceTo = to;
		mDuration = interval;
		mDate = date;
		mCurrencyId = currency;

	}

	public String getItemId(){
		return mItemId;
	}
	public String getValue() {
		return mValue;
	}

	public String getPriceFrom() {
		return mPriceFrom;
	}

	public String getPriceTo() {
		return mPriceTo;
	}

	public long getDuration() {
		return mDuration;
	}

	public String getDate() {
		return mDate;
	}

	public int getCurrency() {
		return mCurrencyId;
	}

	public void setItemId(String id) {
		mItemId = id;
	}
	public void setValue(String value) {
		mValue = value;
	}

	public void setPriceFrom(String priceFrom) {
		mPriceFrom = priceFrom;
	}
	public void setPriceTo(String priceTo){
		mPriceTo = priceTo;
	}
	public void setDuration(long duration){
		mDuration = duration;
	}
	public void setDate(String date){
		mDate = date;
	}
	public void setCurrencyId(int currency){
		mCurrencyId = currency;
	}

	/**
	 * Prints only the value, duration and id, each on its own line.
	 */
	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("Value: ").append(mValue);
		sb.append("\nDuration: ").append(mDuration);
		sb.append("\nid: ").append(mItemId);
		return sb.toString();
	}

	/**
	 * Hashes the id alone, matching equals. A null id gives 31*1+0 = 31; otherwise the result is
	 * 31 + mItemId.hashCode().
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mItemId == null) ? 0 : mItemId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// instanceof also admits subclasses, and a null id equals only another null id.
		if (!(obj instanceof WatchListItem))
			return false;
		WatchListItem other = (WatchListItem) obj;
		if (mItemId == null) {
			if (other.mItemId != null)
				return false;
		} else if (!mItemId.equals(other.mItemId))
			return false;
		return true;
	}


}
