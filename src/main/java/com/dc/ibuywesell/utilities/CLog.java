/*
 * Non-instantiable holder of two constants: a boolean switch and a tag string.
 */
package com.dc.ibuywesell.utilities;

public class CLog {
	private CLog() {}
	public static final boolean LOG_I_ENABLED = true;
	public static final String TAG ="iBuyweSell";
}
