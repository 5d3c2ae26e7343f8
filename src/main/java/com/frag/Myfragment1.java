/*
 * Shows a pull-to-refresh list of items fetched as JSON through Volley. onCreateView inflates the
 * layout named by the layout field, makes this fragment the XListView's listener and sends the
 * first request. The response goes through adapter() into a new adapter, which replaces the list's
 * adapter. A pull on the list calls onRefresh or onLoadMore, which post message 1 or 2 to the
 * handler one second later: 1 requests the data again and closes the header, and 2 only closes the
 * footer. Subclasses change mid, layout and adapter() before the view is created.
 */
package com.frag;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.cyvelia.XingLitiaojieAdapter;
import com.javabean.XingliTiaojieBean;
import com.jalnovex.Allurl;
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
 * 类名称：Myfragment1
 * 类描述：心理反应的列表，下拉刷新、上拉加载与放松页相同
 */
public class Myfragment1 extends Fragment implements
		XListView.IXListViewListener {

	/**
	 * Appended to Allurl.url6 to form the request address; Myfragment2 overwrites it in its
	 * constructor, which runs before getJson reads it.
	 */
	String mid = "197";
	/**
	 * Read only in onCreateView, so a subclass must set it in its constructor.
	 */
	int layout = R.layout.myfragment1;
	XListView xlist;
	RequestQueue que;

	/**
	 * Bound to the looper of the thread that builds the fragment; the Timer threads in sendLater
	 * post here so that the list is touched only on that thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// The new request runs in the background, so the header closes at once and the
				// list changes only when the response arrives.
				getJson();
				xlist.setRefreshTime(new Date().toLocaleString());
				xlist.stopRefresh();
				break;
			case 2:
				xlist.stopLoadMore();
				break;
			}
		}
	};

	public Myfragment1(int type) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(layout, container, false);
		xlist = (XListView) view.findViewById(R.id.xlist);
		xlist.setPullRefreshEnable(true);
		xlist.setXListViewListener(this);
		// Created before getJson, because getJson adds its request to this queue.
		que = Volley.newRequestQueue(getActivity());
		getJson();
		return view;
	}

	private void getJson() {
		StringRequest request = new StringRequest(Allurl.url6 + mid,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String result) {
						try {
							JSONObject obj = new JSONObject(result);
							// The retcode is compared as the string "200". Any other value shows a
							// toast and keeps the current adapter. A missing key throws
							// JSONException, which ends in the load-failed toast below.
							if (obj.getString("retcode").equals("200")) {
								xlist.setAdapter(adapter(obj
										.getJSONArray("data")));
							} else {
								Toast.makeText(getActivity(), "数据为空",
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getActivity(), "加载失败",
									Toast.LENGTH_LONG).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getActivity(), "加载失败",
								Toast.LENGTH_LONG).show();
					}
				});
		// Volley runs the request on its own threads and calls both listeners back on the main
		// thread.
		que.add(request);
	}

	/**
	 * Builds one bean per array element from its title, thumb and nid. An element that lacks any
	 * of these throws, so the whole batch is dropped and getJson shows the failure toast. An empty
	 * array gives an empty adapter.
	 */
	BaseAdapter adapter(JSONArray jray) throws JSONException {
		List<XingliTiaojieBean> list = new ArrayList<XingliTiaojieBean>();
		for (int i = 0; i < jray.length(); i++) {
			JSONObject jobj = jray.getJSONObject(i);
			list.add(new XingliTiaojieBean(jobj.getString("title"), jobj
					.getString("thumb"), jobj.getString("nid")));
		}
		return new XingLitiaojieAdapter(getActivity(), list);
	}

	@Override
	public void onRefresh() {
		sendLater(1);
	}

	@Override
	public void onLoadMore() {
		sendLater(2);
	}

	/**
	 * Each call makes its own Timer, which cancels itself after its single run, so its thread
	 * ends. For example, sendLater(1) reaches the handler as message 1 about 1000 ms later.
	 */
	private void sendLater(final int what) {
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(what);
				timer.cancel();
			}
		}, 1000);
	}
}
