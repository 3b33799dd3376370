/*
 * Immutable pair of a market name and its code, which toString renders as name, dash, code, e.g.
 * Market - M1.
 */
package com.dc.ibuywesell.entities;

public class MarketListItem{
	private final String mMarket;
	private final String mCode;
	
	public MarketListItem(String market, String code){
		mMarket= market;
		mCode= code;
	}
	
	public String getMarket(){
		return mMarket;
	}
	
	public String getCode(){
		return mCode;
	}
	
	@Override
	public String toString(){
		return mMarket+ " - "+ mCode;
	}
}
