package com.dc.ibuywesell.entities;

/**
 * A currency with its short name, full name, symbol and server code.
 */
public class CurrencyItem {

	private final String mName;
	private final String mFullName;
	private final String mSymbol;
	private final int mCode;

	public CurrencyItem(String name, String fullName, String symbol, int code) {
		mName = name;
		mFullName = fullName;
		mSymbol = symbol;
		mCode = code;
	}

	public String getSymbol() {
		return mSymbol;
	}

	public int getCode() {
		return mCode;
	}
}
