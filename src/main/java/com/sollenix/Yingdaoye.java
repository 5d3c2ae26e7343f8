/*
 * Guide screen that pages through the images in imgs with a ViewPager. The adapter builds an
 * ImageView for each position on demand, adds it to the pager and removes it when the pager drops
 * it. Only the view for the last position gets a click listener. That listener opens MainActivity
 * and finishes this activity, so Back does not return to the guide.
 */
package com.sollenix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorrolor.R;

/**
 * 类名称：Yingdaoye
 * 类描述：第一次进入时的引导页，点最后一页进入主页面
 */
public class Yingdaoye extends Activity {

	ViewPager yingpage;
	/**
	 * The page count and order follow this array, and the click goes on whatever index is last.
	 */
	int[] imgs = new int[] { R.drawable.begin1, R.drawable.begin2,
			R.drawable.begin3 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yingdaoye);
		yingpage = (ViewPager) findViewById(R.id.yingpage);
		yingpage.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return imgs.length;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// A new view each time, because pages outside the pager's kept range are destroyed
				// and later rebuilt.
				ImageView img = new ImageView(Yingdaoye.this);
				img.setScaleType(ImageView.ScaleType.FIT_XY);
				img.setImageResource(imgs[position]);
				// With three images, only position 2 gets the listener.
				if (position == imgs.length - 1) {
					img.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent to = new Intent();
							to.setClass(Yingdaoye.this, MainActivity.class);
							startActivity(to);
							finish();
						}
					});
				}
				container.addView(img);
				// The view itself is the page key, which is why isViewFromObject compares by
				// identity.
				return img;
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}
		});
	}
}
