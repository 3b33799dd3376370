package com.dc.ibuywesell;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import com.dc.ibuywesell.activities.ImageViewActivity;
import com.dc.ibuywesell.activities.TabCreateAdActivity;
import com.dc.ibuywesell.activities.TabManageAdsActivity;
import com.dc.ibuywesell.activities.TabSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {

	private static <T extends Activity> T resume(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void everyScreenOpens() {
		for (Class<? extends Activity> type : new Class[] { SplashActivity.class, LoginActivity.class,
				SignUpActivity.class, ShareActivity.class }) {
			assertNotNull(resume(type, null).getWindow().getDecorView());
		}
		assertNotNull(resume(MainActivity.class, null).getTabHost());
		for (Class<? extends Activity> type : new Class[] { TabSearchActivity.class,
				TabCreateAdActivity.class, TabManageAdsActivity.class }) {
			assertNotNull(resume(type, null).getWindow().getDecorView());
		}
		Intent image = new Intent().putExtra("ImageRequest", new byte[] { 1, 2 });
		assertNotNull(resume(ImageViewActivity.class, image));
	}
}
