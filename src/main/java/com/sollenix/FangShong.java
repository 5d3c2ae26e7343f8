/*
 * Shows a three-tab list screen. Tapping one of three header labels slides an underline bar under
 * it, sets mid to that tab's column id and fetches that column's items from Allurl.url5 with
 * Volley into an XListView. Pull-to-refresh and load-more wait one second on a Timer whose thread
 * only posts a message to handler, which then touches the list view on the main thread. mid is
 * shared state: getJson reads it when sending, and each response checks it again so only the
 * latest tab's data is shown.
 */
package com.sollenix;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.javabean.FangSongbean;
import com.jalnovex.Allurl;
import com.cyvelia.FangShongAdapter;
import com.dorrolor.R;
import com.prinoza.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 放送 class
 * 
 */
public class FangShong extends Activity implements View.OnClickListener,
		XListView.IXListViewListener {
	/**
	 * xian is the underline bar; init sizes it to one third of the screen width and onClick moves
	 * it.
	 */
	TextView first1, first2, first3,xian;
	RequestQueue que;
	Context context;
	List<FangSongbean> list;
	XListView myxlist;
	TranslateAnimation move;
	/**
	 * moveaway is one tab's width in pixels: on a 1080-pixel-wide display it is 360, so the bar's
	 * positions are 0, 360 and 720.
	 */
	int moveaway, widthWindow;
	
	/**
	 * Column id appended to the list URL: "194", "195" and "196" belong to the first, second and
	 * third label, and "194" is the starting tab.
	 */
	String mid = "194";

	/**
	 * This is created by the field initializer while the Activity is built on the main thread, so
	 * its messages run there. what 1 refetches the current column after a pull-to-refresh; what 2
	 * only ends the load-more indicator, since no further page is requested.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				list.clear();
				getJson();
				myxlist.setRefreshTime(new Date().toLocaleString());
				myxlist.stopRefresh();
				break;
			case 2:
				myxlist.stopLoadMore();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fangshong);
		init();

	}

	private void init() {
		first1 = (TextView) findViewById(R.id.first1);
		first2 = (TextView) findViewById(R.id.first2);
		first3 = (TextView) findViewById(R.id.first3);
		first1.setOnClickListener(this);
		first2.setOnClickListener(this);
		first3.setOnClickListener(this);
		xian = (TextView) findViewById(R.id.xian);
		que = Volley.newRequestQueue(this);
		context = this;
		widthWindow = this.getWindowManager().getDefaultDisplay().getWidth();
		moveaway = widthWindow / 3;
		xian.setWidth(moveaway);
		
		list = new ArrayList<FangSongbean>();
		myxlist = (XListView) findViewById(R.id.myxlist);
		myxlist.setPullRefreshEnable(true);
		myxlist.setXListViewListener(this);
		getJson();

	}

	/**
	 * Index of the tab the bar now sits under; onClick uses it as the animation's start point and
	 * then overwrites it.
	 */
	int num = 0;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.first1:
			// Example: with the bar under the third tab (num 2) and 360 pixels per tab, tapping
			// the first label gives TranslateAnimation(720, 0, ...), a half-second slide back
			// left. setFillAfter keeps the bar at the end position.
			switch (num) {
			case 0:
				move = new TranslateAnimation(0, 0, 0, 0);
				break;
			case 1:
				move = new TranslateAnimation(moveaway, 0, 0, 0);
				break;
			case 2:
				move = new TranslateAnimation(moveaway * 2, 0, 0, 0);
				break;
			}
			num = 0;
			move.setDuration(500);
			move.setFillAfter(true);
			xian.startAnimation(move);
			mid = "194";
			getJson();
			break;

		case R.id.first2:
			switch (num) {
			case 0:
				move = new TranslateAnimation(0, moveaway, 0, 0);
				break;
			case 1:
				move = new TranslateAnimation(moveaway, moveaway, 0, 0);
				break;
			case 2:
				move = new TranslateAnimation(moveaway * 2, moveaway, 0, 0);
				break;
			}
			num = 1;
			move.setDuration(500);
			move.setFillAfter(true);
			xian.startAnimation(move);
			mid = "195";
			getJson();
			break;
		case R.id.first3:
			switch (num) {
			case 0:
				move = new TranslateAnimation(0, moveaway*2, 0, 0);
				break;
			case 1:
				move = new TranslateAnimation(moveaway, moveaway*2, 0, 0);
				break;
			case 2:
				move = new TranslateAnimation(moveaway * 2, moveaway*2, 0, 0);
				break;
			}
			num = 2;
			move.setDuration(500);
			move.setFillAfter(true);
			xian.startAnimation(move);
			mid = "196";
			getJson();
			break;

		}
	}

	private void getJson() {
		// The tab id at sending time is kept so that a response arriving after the user switched
		// tabs is dropped rather than overwriting the newer list.
		final String asked = mid;
		String url = Allurl.url5 + mid;
		StringRequest queue = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String result) {
						if (!asked.equals(mid)) {
							return; // 已切换到别的栏目
						}
						try {
							Log.e("=====放松======", result);
							JSONObject obj = new JSONObject(result);
							// Only retcode "200" rebuilds the list. Each data entry must hold
							// thumb, title and nid; a missing key throws JSONException, which
							// shows the load-failure toast.
							if (obj.getString("retcode").equals("200")) {
								JSONArray jray = obj.getJSONArray("data");
								list.clear();
								for (int i = 0; i < jray.length(); i++) {
									JSONObject jobj = jray.getJSONObject(i);
									FangSongbean bean = new FangSongbean(
											jobj.getString("thumb"),
											jobj.getString("title"),
											jobj.getString("nid"));
									list.add(bean);
								}
								FangShongAdapter fsadapter = new FangShongAdapter(
										list, context);
								fsadapter.notifyDataSetChanged();
								myxlist.setAdapter(fsadapter);
							} else {
								Toast.makeText(getApplicationContext(), "数据为空",
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getApplicationContext(), "加载失败",
									Toast.LENGTH_LONG).show();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						Toast.makeText(getApplicationContext(), "加载失败",
								Toast.LENGTH_LONG).show();
					}
				});
		que.add(queue);
	}

	@Override
	public void onRefresh() {
		// Each refresh gets its own Timer, which its task cancels after posting, so the timer
		// thread ends after the single delayed run.
		final Timer timer = new Timer();
		TimerTask timertask = new TimerTask() {

			@Override
			public void run() {
				handler.sendEmptyMessage(1);
				timer.cancel();
			}
		};
		timer.schedule(timertask, 1000);

	}

	@Override
	public void onLoadMore() {
		final Timer timer = new Timer();
		TimerTask timertask = new TimerTask() {

			@Override
			public void run() {
				handler.sendEmptyMessage(2);
				timer.cancel();
			}
		};
		timer.schedule(timertask, 1000);

	}

}
