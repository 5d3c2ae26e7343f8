/*
 * Runs the home screen: a swipeable image banner filled from a server JSON feed, plus five entry
 * tiles that open MainActivity with a web page passed as the "h5" extra. getJson sends the banner
 * request and, in the same call, attaches the page listener and starts a Timer. The Timer posts
 * message 2 every two seconds, and the main-thread handler moves the pager and indicator dots.
 * Both of these share list, imgs and bannerIndex with the response callback. Tile clicks first
 * read the stored user file, and an empty result sends the user to MainActivity in login mode
 * instead of to the page.
 */
package com.sollenix;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.jalnovex.AllH5;
import com.jalnovex.Allurl;
import com.squareup.picasso.Picasso;
import com.dorrolor.R;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Shouye extends FragmentActivity implements View.OnClickListener {

	LinearLayout ceping;
	LinearLayout baogao;
	LinearLayout wdyv;
	LinearLayout xlyz;
	LinearLayout xlfw;
	ViewPager mypage;
	/**
	 * Page views, one per banner entry. They are appended in the response callback and handed by
	 * reference to MypageAdapter, so the pager and this field hold the same instances.
	 */
	List<ImageView> list;
	RequestQueue que;
	LinearLayout myline;
	/**
	 * Indicator dots, one per page. Stays null until a "200" response has been handled, after
	 * which its length equals list.size().
	 */
	ImageView[] imgs;
	/**
	 * Page the handler will show on its next tick. It is advanced by the handler and overwritten
	 * when the user swipes.
	 */
	int bannerIndex = 0;
	SharedPreferences sharedPreferences;
	WebView mywebview;
	String json;
	LinearLayout yc;
	/**
	 * Banner ids, parallel to the thumbnail URLs and to list by index.
	 */
	String[] nids;
	/**
	 * Created in getJson and cancelled in onDestroy.
	 */
	Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shouye);
		mypage = (ViewPager) findViewById(R.id.mypage);
		list = new ArrayList<ImageView>();
		que = Volley.newRequestQueue(this);
		ceping = (LinearLayout) findViewById(R.id.ceping);
		baogao = (LinearLayout) findViewById(R.id.baogao);
		wdyv = (LinearLayout) findViewById(R.id.wdyv);
		xlyz = (LinearLayout) findViewById(R.id.xlyz);
		xlfw = (LinearLayout) findViewById(R.id.xlfw);
		myline = (LinearLayout) findViewById(R.id.myline);
		sharedPreferences = getSharedPreferences("niu", MODE_PRIVATE);
		mywebview = (WebView) findViewById(R.id.mywebview);
		yc = (LinearLayout) findViewById(R.id.yc);
		ceping.setOnClickListener(this);
		baogao.setOnClickListener(this);
		wdyv.setOnClickListener(this);
		xlyz.setOnClickListener(this);
		xlfw.setOnClickListener(this);

		// getJson does more than fetch: it also wires the page listener and starts auto-scrolling,
		// so the timer runs from this point on, even before the response arrives.
		getJson();
	}

	private void getJson() {

		StringRequest request = new StringRequest(Allurl.url1,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							String reCod = obj.getString("retcode");
							// Only retcode "200" builds the banner. Any other code, or a
							// JSONException from a missing key, leaves the pager with no adapter
							// and no dots.
							if (reCod.equals("200")) {
								JSONArray array = obj.getJSONArray("data");
								String[] mainimgs = new String[array.length()];
								nids = new String[array.length()];
								// Index i fills list, mainimgs and nids together, so a pager
								// position names the same entry in all three.
								for (int i = 0; i < array.length(); i++) {
									ImageView img = new ImageView(
											getApplicationContext());
									img.setScaleType(ImageView.ScaleType.FIT_XY);
									list.add(img);
									JSONObject object = array.getJSONObject(i);
									mainimgs[i] = object.getString("thumb");
									nids[i] = object.getString("nid");
									// The title is read and then discarded, but a missing "title"
									// key still makes getString throw and aborts the whole banner
									// build.
									object.getString("title");
								}
								imgs = new ImageView[list.size()];
								// A single 20 by 20 pixel params object with a 20 pixel right
								// margin is shared by every dot.
								LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
										20, 20);
								param.rightMargin = 20;
								for (int i = 0; i < list.size(); i++) {
									ImageView imgg = new ImageView(
											getApplication());
									imgg.setLayoutParams(param);
									imgg.setBackgroundResource(R.drawable.yuanofff);
									imgs[i] = imgg;
									myline.addView(imgg);
								}
								// Lights the first dot to match page 0. The length check covers an
								// empty "data" array.
								if (imgs.length > 0)
									imgs[0].setBackgroundResource(R.drawable.yuanon);
								mypage.setAdapter(new MypageAdapter(list,
										mainimgs, nids));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});
		// The request completes asynchronously. Volley delivers onResponse on the main thread, so
		// the view work in the callback runs on the UI thread.
		que.add(request);
		mypage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Turns every dot off, then lights the selected one. Storing the position in
				// bannerIndex makes the next timer tick start from the page the user swiped to.
				for (int i = 0; i < imgs.length; i++) {
					imgs[i].setBackgroundResource(R.drawable.yuanofff);
					if (i == arg0) {
						imgs[i].setBackgroundResource(R.drawable.yuanon);
						bannerIndex = arg0;
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		/* 自动轮播 */
		timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(2);
			}
		};
		// The first tick fires 2000 ms after scheduling, then every 2000 ms. run() executes on the
		// Timer's own thread, so it only posts a message and leaves all view changes to handler.
		timer.schedule(timerTask, 2000, 2000);
	}

	/**
	 * The handler is built while the activity is constructed on the main thread, so handleMessage
	 * runs there. With 3 pages, bannerIndex goes 0, 1, 2, showing pages 0, 1 and 2. At 3 the tick
	 * only resets it to 0, so the last page stays up for one extra tick before wrapping.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (bannerIndex < list.size()) {
				mypage.setCurrentItem(bannerIndex);
				for (int i = 0; i < imgs.length; i++) {
					imgs[i].setBackgroundResource(R.drawable.yuanofff);
				}
				imgs[bannerIndex].setBackgroundResource(R.drawable.yuanon);
				bannerIndex++;
			} else {
				bannerIndex = 0;
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Stays "" when the file does not exist, because FileNotFoundException skips the read.
		String info = "";
		FileInputStream inputStream = null;
		try {
			inputStream = getApplicationContext()
					.openFileInput("xingliuser.txt");
			InputStreamReader streamReader = new InputStreamReader(inputStream);
			BufferedReader bufferedReader = new BufferedReader(streamReader);
			// Only the first line counts. An empty file makes readLine return null, and both null
			// and "" are treated as logged out.
			info = bufferedReader.readLine();
			inputStream.close();
			streamReader.close();
			bufferedReader.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			try {
				inputStream.close();
			} catch (IOException e2) {
			}
		}
		// Every case follows the same pattern. Logged out opens MainActivity with "dengru" true;
		// logged in opens it with the page in "h5" and "one" true. Only the extras differ from
		// case to case.
		switch (v.getId()) {
		case R.id.ceping:
			if (info == null || info.equals("")) {
				Intent ll = new Intent();
				ll.setClass(getApplicationContext(), MainActivity.class);
				ll.putExtra("dengru", true);
				this.startActivity(ll);
			} else {
				Intent to = new Intent();
				to.putExtra("h5",
						"http://www.psytest.example/index.php/Home/TestSys/ceshi.shtml");
				to.putExtra("one", true);
				to.setClass(Shouye.this, MainActivity.class);
				// This is the only tile that starts MainActivity for a result, with request code
				// 2, and it also finishes this activity, so the home screen is not kept behind it.
				this.startActivityForResult(to, 2);
				this.finish();
			}
			break;
		case R.id.baogao:
			if (info == null || info.equals("")) {
				Intent ll = new Intent();
				ll.setClass(getApplicationContext(), MainActivity.class);
				ll.putExtra("dengru", true);
				this.startActivity(ll);
			} else {
				Intent to = new Intent();
				to.putExtra("h5",
						"http://www.psytest.example/index.php/Home/TestSys/con_list");
				to.putExtra("one", true);
				to.setClass(Shouye.this, MainActivity.class);
				this.startActivity(to);
			}
			break;
		case R.id.wdyv:
			if (info == null || info.equals("")) {
				Intent ll = new Intent();
				ll.setClass(getApplicationContext(), MainActivity.class);
				ll.putExtra("dengru", true);
				// Unlike the first two tiles, the logged-out path here also carries the target
				// page, under the same "h5" key.
				ll.putExtra("h5",
						"http://www.psytest.example/index.php/Home/TestSys/myyuyue");
				this.startActivity(ll);
			} else {
				Intent to = new Intent();
				to.putExtra("h5",
						"http://www.psytest.example/index.php/Home/TestSys/myyuyue");
				to.putExtra("one", true);
				to.setClass(Shouye.this, MainActivity.class);
				this.startActivity(to);
			}
			break;
		case R.id.xlyz:
			if (info == null || info.equals("")) {
				Intent ll = new Intent();
				ll.setClass(getApplicationContext(), MainActivity.class);
				ll.putExtra("dengru", true);
				// The logged-out path carries the target page under "h51", not "h5".
				ll.putExtra("h51",
						"http://www.psytest.example/index.php/Home/TestSys/historyReport.shtml");
				this.startActivity(ll);
			} else {
				Intent to = new Intent();
				to.putExtra("h5",
						"http://www.psytest.example/index.php/Home/TestSys/historyReport.shtml");
				// "zhuangtai" is sent only by this tile.
				to.putExtra("zhuangtai", true);
				to.putExtra("one", true);
				to.setClass(Shouye.this, MainActivity.class);
				this.startActivity(to);
			}
			break;
		case R.id.xlfw:
			if (info == null || info.equals("")) {
				Intent ll = new Intent();
				ll.setClass(getApplicationContext(), MainActivity.class);
				ll.putExtra("dengru", true);
				ll.putExtra("h51",
						"http://www.psytest.example/index.php/Home/TestSys/index.shtml");
				this.startActivity(ll);
			} else {
				Intent to = new Intent();
				to.putExtra("h5",
						"http://www.psytest.example/index.php/Home/TestSys/index.shtml");
				to.putExtra("one", true);
				to.setClass(Shouye.this, MainActivity.class);
				this.startActivity(to);
			}
			break;
		}
	}

	/**
	 * Serves the shared ImageView list as pages. Positions index list, imgurl and nidss alike,
	 * which holds because all three were filled in the same loop.
	 */
	class MypageAdapter extends PagerAdapter {
		List<ImageView> list;
		String[] imgurl;
		String[] nidss;

		public MypageAdapter(List<ImageView> list, String[] imgurl,
				String[] nidss) {
			super();
			this.list = list;
			this.imgurl = imgurl;
			this.nidss = nidss;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Detaches the view from the pager but keeps it in list, so instantiateItem can add
			// the same instance again.
			container.removeView(list.get(position));

		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Picasso reloads the thumbnail each time the page is instantiated, drawing into the
			// view that is reused for that position.
			Picasso.with(getApplicationContext()).load(imgurl[position])
					.into(list.get(position));
			container.addView(list.get(position));
			list.get(position).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent to = new Intent();
					// Detail page URL is AllH5.banaer followed by the nid at this page's position.
					to.putExtra("h5", AllH5.banaer
							+ nidss[position]);
					to.putExtra("one", true);
					to.setClass(Shouye.this, MainActivity.class);
					startActivity(to);
				}
			});
			return list.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the view itself as the key, so matching by identity is
			// enough.
			return arg0 == arg1;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel(); // 停止轮播，不再持有这个页面
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
