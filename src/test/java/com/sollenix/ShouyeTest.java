/*
 * Checks the Shouye home screen. Banners come from the "269" list in api.news and are paged with
 * one dot each, advancing on their own; a banner opens its H5 article. Shortcuts need a saved
 * account, an empty banner list shows no dots, and destroying the screen stops the slideshow. It
 * also checks that GetJson blocks its calling thread until the answer arrives.
 */
package com.sollenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorrolor.R;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.jalnovex.AllH5;
import com.jalnovex.Allurl;
import com.jalnovex.GetJson;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class ShouyeTest extends AppTest {

	@Test
	public void bannersLoadWithImagesAndDotsAndAdvance() throws Exception {
		Shouye home = tab(main(new Intent()));
		ViewPager pager = (ViewPager) home.findViewById(R.id.mypage);
		LinearLayout dots = (LinearLayout) home.findViewById(R.id.myline);
		idleUntil(() -> pager.getAdapter() != null);
		// The "269" data is expected to hold three banners, giving three pages and three dots.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, dots.getChildCount());
		idleUntil(() -> ((ImageView) pager.getChildAt(0)).getDrawable() != null);

		int first = pager.getCurrentItem();
		// The current page must change without any touch, showing that the slideshow runs.
		idleUntil(() -> pager.getCurrentItem() != first);
		int current = pager.getCurrentItem();
		for (int i = 0; i < 3; i++) {
			// Only the current page's dot uses yuanon; the rest use yuanofff.
			assertEquals(i == current ? R.drawable.yuanon : R.drawable.yuanofff,
					shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId());
		}

		pager.getChildAt(current).performClick();
		H5Yemian article = tab(follow());
		// The article URL is AllH5.banaer followed by the clicked banner's nid.
		assertEquals(AllH5.banaer + api.news.get("269").get(current)[0],
				shadowOf((WebView) article.findViewById(R.id.web)).getLastLoadedUrl());
	}

	@Test
	public void shortcutsOpenTheirPageOnlyWithASavedAccount() throws Exception {
		Shouye home = tab(main(new Intent()));
		int[] shortcuts = { R.id.ceping, R.id.baogao, R.id.wdyv, R.id.xlyz, R.id.xlfw };
		for (int id : shortcuts) {
			home.findViewById(id).performClick();
			// Without an account, each shortcut starts an intent flagged with "dengru" to ask for
			// a login.
			assertTrue(nextStarted().getBooleanExtra("dengru", false));
		}
		saveAccount("zhangsan");
		home.findViewById(R.id.baogao).performClick();
		H5Yemian page = tab(follow());
		assertEquals("http://www.psytest.example/index.php/Home/TestSys/con_list",
				shadowOf((WebView) page.findViewById(R.id.web)).getLastLoadedUrl());
		for (int id : shortcuts) {
			home.findViewById(id).performClick();
			Intent opened = nextStarted();
			assertTrue(opened.getBooleanExtra("one", false));
			assertTrue(opened.getStringExtra("h5").startsWith("http://www.psytest.example/"));
		}
	}

	@Test
	public void noBannersShowNoDotsAndLeavingStopsTheSlideshow() throws Exception {
		// An empty list under "269" still gives a list, only an empty one, so the adapter is set
		// with no pages.
		api.news.put("269", new ArrayList<>());
		ActivityController<Shouye> home = Robolectric.buildActivity(Shouye.class).setup();
		ViewPager pager = (ViewPager) home.get().findViewById(R.id.mypage);
		idleUntil(() -> pager.getAdapter() != null);
		assertEquals(0, ((LinearLayout) home.get().findViewById(R.id.myline)).getChildCount());
		home.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		// The main looper is idled and the thread then sleeps past one slide interval, after which
		// no message of code 2 may remain queued.
		Thread.sleep(2500);
		assertFalse(home.get().handler.hasMessages(2));
	}

	@Test
	public void getJsonWaitsForTheAnswer() throws Exception {
		RequestQueue queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication());
		GetJson getJson = new GetJson();
		String[] answers = new String[2];
		// GetJson runs on a separate thread because it waits for its answer. Meanwhile idleUntil
		// keeps the main looper turning, where Volley delivers responses.
		Thread caller = new Thread(() -> {
			answers[0] = getJson.jiexiJson(Allurl.url1, queue);
			answers[1] = getJson.jiexiJson("http://www.app-server.example/none", queue);
		});
		caller.start();
		idleUntil(() -> !caller.isAlive());
		assertEquals("200", new JSONObject(answers[0]).getString("retcode"));
		// A path the server does not know gets a 404, and jiexiJson then returns null.
		assertNull(answers[1]);
	}
}
