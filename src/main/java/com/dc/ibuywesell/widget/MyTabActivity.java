package com.dc.ibuywesell.widget;

import android.app.TabActivity;

/**
 * A tab activity whose tab host is the MyTabHost of its own layout.
 */
@SuppressWarnings("deprecation")
public class MyTabActivity extends TabActivity {

	@Override
	public MyTabHost getTabHost() {
		return (MyTabHost) findViewById(android.R.id.tabhost);
	}
}
