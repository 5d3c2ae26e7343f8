/*
 * Handles a password reset by phone: one request asks the server to send a verification code, and
 * a second submits the code together with the new password. Both requests are form POSTs. Each
 * carries a timestamp and a sign built as an MdFive.MD5 digest over the fields, the timestamp and
 * a fixed secret, so the server can recompute the sign. A 60-second countdown on the send link,
 * together with the canSendCode flag, limits code requests to one per countdown. A "200" retcode
 * on reset opens Login.
 */
package com.sollenix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.jalnovex.Allurl;
import com.dorrolor.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Wangjimima extends Activity implements View.OnClickListener {

	ImageButton btnimg;
	EditText user;
	EditText pwd;
	EditText repwd;
	EditText phone;
	EditText codeyan;
	Button oksub;
	RequestQueue que;
	/**
	 * Cleared after a code request is sent and set back only when a countdown finishes.
	 */
	boolean canSendCode = true;
	/**
	 * Written by getJson2 and read by its getParams. getJson declares its own local num and leaves
	 * this field alone.
	 */
	String num;
	TextView fasongyanzhengma;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wangjimima);
		que = Volley.newRequestQueue(this);
		phone = (EditText) findViewById(R.id.phone);
		codeyan = (EditText) findViewById(R.id.code);
		pwd = (EditText) findViewById(R.id.pwd);
		repwd = (EditText) findViewById(R.id.repwd);
		oksub = (Button) findViewById(R.id.oksub);
		btnimg = (ImageButton) findViewById(R.id.btnimg);
		btnimg.setOnClickListener(this);
		fasongyanzhengma = (TextView) findViewById(R.id.fasongyanzhengma);
		fasongyanzhengma.setOnClickListener(this);
		oksub.setOnClickListener(this);
	}

	/**
	 * Requests a verification code for the entered phone number, or only shows a prompt when the
	 * field is empty.
	 */
	private void getJson() {
		String num = phone.getText().toString();
		Log.e("===========", num);
		if ("".equals(num)) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
		} else {
			final String mobile = num;
			// The same formatted string is both sent as "datetime" and hashed into the sign, so
			// the two always agree.
			SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddhhmmss");
			final String datetime = sf.format(new Date());
			// Signed in the order datetime, mobile, secret. getJson2 uses a different order, and
			// the server must match each one.
			final String sign = MdFive.MD5(datetime + mobile
					+ "YOUR_SIGN_SECRET");
			StringRequest request = new StringRequest(Method.POST,
					Allurl.url3, new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							// The response is only logged. No retcode is checked here, so a
							// refused send looks the same to the user as a successful one.
							Log.e("", response);
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(getApplicationContext(), "错了", Toast.LENGTH_LONG)
									.show();
						}
					}) {
				// Volley calls this when building the POST body. The values come from the final
				// locals captured above.
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("mobile", mobile);
					map.put("datetime", datetime);
					map.put("sign", sign);
					return map;
				}
			};
			que.add(request);
		}
	}

	/**
	 * Validates the form, then posts the reset. The checks run in order and the first failing one
	 * shows its toast and stops; the verification code is not checked for emptiness.
	 */
	public void getJson2() {
		num = phone.getText().toString();
		final String password = pwd.getText().toString();
		String repassword = repwd.getText().toString();
		final String code = codeyan.getText().toString();
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddhhmmss");
		final String datetime = sf.format(new Date());
		if ("".equals(num)) {
			Toast.makeText(this, "请输入手机号码", Toast.LENGTH_LONG).show();
		} else if ("".equals(password)) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
		} else if (repassword.equals(password) == false) {
			Toast.makeText(this, "两次密码输入不一致", Toast.LENGTH_LONG).show();
		} else {
			Log.e("=====can======", num + "==" + datetime);
			// Signed in the order phone, datetime, password, secret.
			final String sign = MdFive.MD5(num + datetime
					+ pwd.getText().toString() + "YOUR_SIGN_SECRET");
			StringRequest request = new StringRequest(Method.POST,
					Allurl.url2, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								Log.e("hhhhhhhh", response);
								JSONObject obj = new JSONObject(response);
								String reCod = obj.getString("retcode");
								// On success Login is started without finishing this screen, so it
								// stays on the back stack.
								if (reCod.equals("200")) {
									Toast.makeText(getApplicationContext(),
											"修改密码成功", Toast.LENGTH_LONG).show();
									Intent to = new Intent();
									to.setClass(Wangjimima.this, Login.class);
									startActivity(to);
								} else {
									Toast.makeText(getApplicationContext(),
											"修改密码失败", Toast.LENGTH_LONG).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(getApplicationContext(),
										"修改密码失败", Toast.LENGTH_LONG).show();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e("===========", "090909099999999999");
							Toast.makeText(getApplicationContext(), "是不是错了",
									Toast.LENGTH_LONG).show();
						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("password", password);
					map.put("mobile", num);
					map.put("code", code);
					map.put("datetime", datetime);
					map.put("sign", sign);
					return map;
				}
			};
			que.add(request);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnimg:
			finish();
			break;
		case R.id.oksub:
			getJson2();
			break;
		case R.id.fasongyanzhengma:
			// With an empty number, getJson only shows its prompt, and no countdown is started.
			if ("".equals(phone.getText().toString())) {
				getJson(); // only asks for the number: nothing is sent, so no wait
				break;
			}
			// Runs 60 s in 1 s ticks, and each tick shows whole seconds left. For example, 59400
			// ms remaining becomes 59400 / 1000 = 59.
			CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
				@Override
				public void onTick(long arg0) {
					fasongyanzhengma.setEnabled(false);
					fasongyanzhengma.setText(Long.toString(arg0 / 1000) + "秒后重新获取");
				}

				@Override
				public void onFinish() {
					fasongyanzhengma.setEnabled(true);
					fasongyanzhengma.setText("发送验证码");
					canSendCode = true;
				}
			};
			countDownTimer.start();
			// A new countdown starts on each tap that reaches here, but only a tap made while the
			// flag is true sends a request, and the flag stays false until a countdown finishes.
			if (canSendCode == true) {
				getJson();
				canSendCode = false;
			}
			break;
		}
	}
}
