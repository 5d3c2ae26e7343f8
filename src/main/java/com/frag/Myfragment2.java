/*
 * Same list as Myfragment1, but it requests with mid "198", inflates its own layout and builds its
 * rows as ShengtitiaojieBean items shown by ShengtitiaojieAdapter.
 */
package com.frag;

import android.widget.BaseAdapter;

import com.cyvelia.ShengtitiaojieAdapter;
import com.javabean.ShengtitiaojieBean;
import com.dorrolor.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名称：Myfragment2
 * 类描述：生理反应的列表，加载与刷新同 Myfragment1
 */
public class Myfragment2 extends Myfragment1 {

	public Myfragment2(int type) {
		super(type);
		// Set after super(type) and before onCreateView, so the inherited getJson and onCreateView
		// use these values.
		mid = "198";
		layout = R.layout.myfragment2;
	}

	/**
	 * The parent's getJson calls this override. It reads the same three keys, so the server data
	 * must have the same shape for both lists.
	 */
	@Override
	BaseAdapter adapter(JSONArray jray) throws JSONException {
		List<ShengtitiaojieBean> list = new ArrayList<ShengtitiaojieBean>();
		for (int i = 0; i < jray.length(); i++) {
			JSONObject jobj = jray.getJSONObject(i);
			list.add(new ShengtitiaojieBean(jobj.getString("title"), jobj
					.getString("thumb"), jobj.getString("nid")));
		}
		return new ShengtitiaojieAdapter(getActivity(), list);
	}
}
