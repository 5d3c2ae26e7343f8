package com.jalnovex;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

public class GetJson {

	private String json;

	public String jiexiJson(String url, RequestQueue meque) {
		StringRequest stringRequest = new StringRequest(url,

		new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				json = response;

			}
		},

		new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}

		);

		meque.add(stringRequest);// 绑定volley

		return json;

	}
}
