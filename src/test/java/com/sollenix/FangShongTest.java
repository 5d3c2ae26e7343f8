/*
 * Drives the FangShong screen, reached through the second tab button of MainActivity. The tests
 * wait for its list to fill from api.news, then switch categories and check where the underline
 * ends up. They also drag the list to refresh and load more, and click an item to start an H5
 * page. The helpers read the screen only through the list's child views and the underline's
 * animation, so each test first waits for items to appear.
 */
package com.sollenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrolor.R;
import com.jalnovex.AllH5;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FangShongTest extends AppTest {

	/**
	 * Starts MainActivity with an empty intent, clicks the R.id.two tab and returns the activity
	 * that tab now hosts. The list may still be loading at that point.
	 */
	static FangShong relax() throws Exception {
		MainActivity main = main(new Intent());
		main.findViewById(R.id.two).performClick();
		return tab(main);
	}

	/** The title shown by the list's first item, or null while it has none. */
	static String firstTitle(ListView list) {
		// Child 0 is treated as a header row and the first item as child 1. The list only counts
		// as filled once it has more than two children; until then this returns null.
		return list.getChildCount() > 2 ? ((TextView) list.getChildAt(1).findViewById(R.id.txt)).getText().toString() : null;
	}

	static void waitForItems(ListView list) {
		// Blocks, while the main looper runs, until the first item has a title.
		idleUntil(() -> firstTitle(list) != null);
	}

	/** Where the underline ends up, from the animation that moved it. */
	static float underlineX(FangShong relax) {
		Animation move = relax.xian.getAnimation();
		// Only the translation is read, so the sizes given here are arbitrary but must be set
		// before a transformation can be taken.
		move.initialize(10, 10, 10, 10);
		Transformation end = new Transformation();
		// Sampling 10000 ms after the start is meant to fall past the animation's end, so the
		// matrix holds the resting position.
		move.getTransformation(move.getStartTime() + 10000, end);
		float[] values = new float[9];
		end.getMatrix().getValues(values);
		return values[Matrix.MTRANS_X];
	}

	/** Drags a finger down (positive) or up (negative) over the list and lifts it. */
	static void drag(ListView list, int distance) {
		long t = SystemClock.uptimeMillis();
		// A downward drag starts near the top and an upward one near the bottom. For 300 or -300,
		// both stay within y 50 to 350.
		int y = distance > 0 ? 50 : 350;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		for (int step = 1; step <= 5; step++) {
			// These are five moves 10 ms apart at distance*step/5. For -300 starting at 350 that
			// gives 290, 230, 170, 110 and 50.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, 100, y + distance * step / 5, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, y + distance, 0));
	}

	@Test
	public void categoriesLoadTheirItemsAndMoveTheUnderline() throws Exception {
		FangShong relax = relax();
		ListView list = relax.myxlist;
		waitForItems(list);
		// Index 1 of an api.news item is its title, and "194" is the key whose items the screen
		// shows first.
		assertEquals(api.news.get("194").get(0)[1], firstTitle(list));
		// The first item's thumbnail must also load, not just its text.
		idleUntil(() -> ((ImageView) list.getChildAt(1).findViewById(R.id.img1)).getDrawable() != null);

		int[] tabs = { R.id.first2, R.id.first3, R.id.first1 };
		String[] mids = { "195", "196", "194" };
		// steps[i] is the underline's position in units of moveaway. Clicking first1 last brings
		// it back to 0 and reloads the "194" items.
		int[] steps = { 1, 2, 0 };
		for (int i = 0; i < 3; i++) {
			relax.findViewById(tabs[i]).performClick();
			String expected = api.news.get(mids[i]).get(0)[1];
			idleUntil(() -> expected.equals(firstTitle(list)));
			// For example, if moveaway were 120, the first3 tab would put the underline at 240,
			// within half a pixel.
			assertEquals(relax.moveaway * steps[i], underlineX(relax), 0.5);
		}
	}

	@Test
	public void pullingRefreshesAndLoadsMore() throws Exception {
		FangShong relax = relax();
		ListView list = relax.myxlist;
		waitForItems(list);
		TextView time = (TextView) list.findViewById(R.id.xlistview_header_time);
		View header = (View) list.findViewById(R.id.xlistview_header_content).getParent();
		drag(list, 300);
		// Right after the finger lifts, the header is still open while the refresh runs.
		assertTrue(header.getLayoutParams().height > 0);
		// The refresh is finished once the time label has text and the header has collapsed to
		// zero height.
		idleUntil(() -> time.length() > 0 && header.getLayoutParams().height == 0);
		waitForItems(list);

		TextView more = (TextView) list.findViewById(R.id.xlistview_footer_hint_textview);
		drag(list, -300);
		// Pulling up shows the footer's loading text at once, and it returns to its resting text
		// when the next page arrives.
		assertEquals("正在加载...", more.getText().toString());
		idleUntil(() -> "查看更多".equals(more.getText().toString()));
	}

	@Test
	public void anItemOpensItsPageAndAnEmptyCategorySaysSo() throws Exception {
		FangShong relax = relax();
		waitForItems(relax.myxlist);
		relax.myxlist.getChildAt(1).performClick();
		Intent opened = nextStarted();
		assertTrue(opened.getBooleanExtra("two", false));
		// The page address is AllH5.music followed by the item's nid, which is index 0 of its
		// api.news entry.
		assertEquals(AllH5.music + api.news.get("194").get(0)[0], opened.getStringExtra("h5"));
		assertEquals(FangsongH5.class, tab(launch(opened)).getClass());

		// With the "196" key gone, switching to first3 must end in the empty-data toast instead of
		// a list.
		api.news.remove("196");
		relax.findViewById(R.id.first3).performClick();
		idleUntil(() -> "数据为空".equals(ShadowToast.getTextOfLatestToast()));
	}
}
