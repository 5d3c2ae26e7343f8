/*
 * Checks MainActivity's bottom tab bar: which screen each tab hosts, how the current tab is
 * marked, which intent extras choose a tab or H5 page, and the double-back exit. TABS, ICONS,
 * TEXTS, ON and OFF are parallel by tab position, so index i in each refers to the same tab.
 */
package com.sollenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.dorrolor.R;

import java.security.Permission;

import org.junit.Test;

public class MainTabsTest extends AppTest {

	static final int[] TABS = { R.id.one, R.id.two, R.id.yingyue1, R.id.three };
	static final int[] ICONS = { R.id.img1, R.id.img2, R.id.img3, R.id.img4 };
	static final int[] TEXTS = { R.id.shouye, R.id.fangshong, R.id.yingyue2, R.id.gerenzhongxing };
	static final int[] ON = { R.drawable.syon, R.drawable.fson, R.drawable.musicon, R.drawable.grzxon };
	static final int[] OFF = { R.drawable.sy, R.drawable.fs, R.drawable.music, R.drawable.grzx };

	/** Tab i is lit, in icon and text, and the others are dimmed. */
	static void assertLit(MainActivity main, int lit) {
		for (int i = 0; i < 4; i++) {
			ImageView icon = (ImageView) main.findViewById(ICONS[i]);
			// getCreatedFromResId tells which drawable resource the icon's background came from,
			// so the lit tab must use its ON image and every other tab its OFF image.
			assertEquals(i == lit ? ON[i] : OFF[i], shadowOf(icon.getBackground()).getCreatedFromResId());
			int color = main.getResources().getColor(i == lit ? R.color.baise : R.color.huise);
			assertEquals(color, ((RadioButton) main.findViewById(TEXTS[i])).getCurrentTextColor());
		}
	}

	@Test
	public void eachTabShowsItsScreenAndLightsItsIcon() throws Exception {
		MainActivity main = main(new Intent());
		Class<?>[] screens = { Shouye.class, FangShong.class, Yingyue.class, Login.class };
		// The tabs are visited out of order, starting from the last, so each click moves away from
		// a tab other than its neighbour.
		for (int i : new int[] { 3, 1, 2, 0 }) {
			main.findViewById(TABS[i]).performClick();
			assertEquals(screens[i], tab(main).getClass());
			assertLit(main, i);
		}
		// Before this point the last tab hosts Login. Once an account is saved it hosts Wode.
		saveAccount("zhangsan");
		main.findViewById(R.id.three).performClick();
		assertEquals(Wode.class, tab(main).getClass());
		int tabs = main.getTabWidget().getTabCount();
		main.findViewById(R.id.three).performClick();
		assertEquals(Wode.class, tab(main).getClass());
		// Clicking Wode's tab a second time must reuse the existing tab, not add one to the
		// widget.
		assertEquals(tabs, main.getTabWidget().getTabCount());
	}

	@Test
	public void extrasOpenTheirTab() throws Exception {
		// With both "dengru" and "one" present, the login tab wins and the last tab is lit.
		MainActivity main = main(new Intent().putExtra("dengru", true).putExtra("one", true));
		assertEquals(Login.class, tab(main).getClass());
		assertLit(main, 3);

		String[] extras = { "one", "two", "three" };
		Class<?>[] pages = { H5Yemian.class, FangsongH5.class, YingyueH5.class };
		for (int i = 0; i < 3; i++) {
			String page = "http://www.psytest.example/page" + i;
			H5Yemian h5 = tab(main(new Intent().putExtra(extras[i], true).putExtra("h5", page)));
			assertEquals(pages[i], h5.getClass());
			// The H5 page must load exactly the URL given in the "h5" extra.
			assertEquals(page, shadowOf((WebView) h5.findViewById(R.id.web)).getLastLoadedUrl());
		}
		assertEquals(Wode.class, tab(main(new Intent().putExtra("wodelogin", true))).getClass());
	}

	@Test
	public void backTwiceWithinTwoSecondsEndsTheAppAndOtherKeysGoOn() throws Exception {
		MainActivity main = main(new Intent());
		// Keys other than back return false, so they are passed on.
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// A single back press leaves the activity running.
		assertFalse(main.isFinishing());
		SecurityManager before = System.getSecurityManager();
		int[] exit = { -1 };
		// This manager turns System.exit into a SecurityException that records the status. Its
		// empty checkPermission lets every other call through, including restoring the old
		// manager.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exit[0] = status;
				throw new SecurityException("exit");
			}
		});
		try {
			main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		} catch (SecurityException expected) {
		} finally {
			// The old manager is restored even when exit was never reached, so later tests run
			// without the trap.
			System.setSecurityManager(before);
		}
		assertTrue(main.isFinishing());
		// The value stays -1 if no exit happened, so 0 proves that exit(0) was called.
		assertEquals(0, exit[0]);
	}
}
