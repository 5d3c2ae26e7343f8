/*
 * Checks the Yingyue tab: the heartreax and bodyreax buttons swap the list between the "197" and
 * "198" items and swap their background colours. An item opens its YingyueH5 page. list() waits
 * for the expected first title, so each step asserts only after that list has arrived.
 */
package com.sollenix;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;

import com.dorrolor.R;
import com.jalnovex.AllH5;

import org.junit.Test;

public class YingyueTest extends AppTest {

	static Yingyue reactions() throws Exception {
		MainActivity main = main(new Intent());
		main.findViewById(R.id.yingyue1).performClick();
		return tab(main);
	}

	static ListView list(Yingyue reactions, String expectedFirstTitle) {
		// The list view can be missing until the screen inflates it, so both its presence and its
		// first title are polled.
		idleUntil(() -> reactions.findViewById(R.id.xlist) != null
				&& expectedFirstTitle.equals(FangShongTest.firstTitle((ListView) reactions.findViewById(R.id.xlist))));
		return (ListView) reactions.findViewById(R.id.xlist);
	}

	static void assertChosen(Yingyue reactions, int chosen, int other) {
		int deep = reactions.getResources().getColor(R.color.greendeep);
		int green = reactions.getResources().getColor(R.color.green);
		// The chosen button's background is greendeep and the other's is green.
		assertEquals(deep, ((ColorDrawable) reactions.findViewById(chosen).getBackground()).getColor());
		assertEquals(green, ((ColorDrawable) reactions.findViewById(other).getBackground()).getColor());
	}

	@Test
	public void theButtonsSwapTheListsAndTheirColours() throws Exception {
		Yingyue reactions = reactions();
		list(reactions, api.news.get("197").get(0)[1]);
		assertChosen(reactions, R.id.heartreax, R.id.bodyreax);

		reactions.findViewById(R.id.bodyreax).performClick();
		list(reactions, api.news.get("198").get(0)[1]);
		assertChosen(reactions, R.id.bodyreax, R.id.heartreax);

		// Switching back must reload the "197" items, not keep the "198" ones.
		reactions.findViewById(R.id.heartreax).performClick();
		list(reactions, api.news.get("197").get(0)[1]);
		assertChosen(reactions, R.id.heartreax, R.id.bodyreax);
	}

	@Test
	public void anItemOpensItsPage() throws Exception {
		Yingyue reactions = reactions();
		reactions.findViewById(R.id.bodyreax).performClick();
		// Child 1 is the first item, as in FangShongTest.firstTitle.
		list(reactions, api.news.get("198").get(0)[1]).getChildAt(1).performClick();
		Intent opened = nextStarted();
		// The page address is AllH5.music followed by that item's nid.
		assertEquals(AllH5.music + api.news.get("198").get(0)[0], opened.getStringExtra("h5"));
		assertEquals(YingyueH5.class, tab(launch(opened)).getClass());
	}
}
