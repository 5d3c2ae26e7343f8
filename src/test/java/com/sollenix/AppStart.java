package com.sollenix;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.dorrolor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: starts the app from its launcher activity, HuanYingYe, against the
 * web API replacement that the command's proxy settings name, and prints each screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Robolectric.buildActivity(HuanYingYe.class).setup();
		System.out.println("screen: HuanYingYe (welcome)");
		Activity screen = AppTest.follow();
		if (screen instanceof Yingdaoye) {
			ViewPager pages = (ViewPager) screen.findViewById(R.id.yingpage);
			System.out.println("screen: Yingdaoye (guide), " + pages.getAdapter().getCount() + " pages; tapping the last");
			AppTest.tapLastGuidePage((Yingdaoye) screen);
			screen = AppTest.follow();
		}
		Shouye home = AppTest.tab((MainActivity) screen);
		ViewPager banners = (ViewPager) home.findViewById(R.id.mypage);
		AppTest.idleUntil(() -> banners.getAdapter() != null);
		System.out.println("screen: MainActivity, tab Shouye (home), " + banners.getAdapter().getCount()
				+ " banners from the web API");
	}
}
