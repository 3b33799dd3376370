package com.dc.ibuywesell.entities;

/**
 * An item condition (new, used...) with its server code.
 */
public class ConditionItem {

	private final String mName;
	private final int mCode;

	public ConditionItem(String name, int code) {
		mName = name;
		mCode = code;
	}

	public String getName() {
		return mName;
	}

	public int getId() {
		return mCode;
	}
}
