package com.jalnovex;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.concurrent.CountDownLatch;

public class GetJson {

	private String json;

	/**
	 * Waits for the answer, and returns it, or null when the request fails. Volley answers on the
	 * main thread, so call this on another.
	 */
	public String jiexiJson(String url, RequestQueue meque) {
		final CountDownLatch answered = new CountDownLatch(1);
		StringRequest stringRequest = new StringRequest(url,

		new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				json = response;
				answered.countDown();
			}
		},

		new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				json = null;
				answered.countDown();
			}
		}

		);

		meque.add(stringRequest);// 绑定volley
		try {
			answered.await();
		} catch (InterruptedException e) {
			return null;
		}
		return json;

	}
}
