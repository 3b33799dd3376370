package com.dc.ibuywesell.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

/**
 * The tab host of the main screen's layout.
 */
public class MyTabHost extends TabHost {

	public MyTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
