/*
 * Login screen. The button shows a spinner, and getJson checks that both fields are filled, signs
 * the username, a timestamp and the password, and POSTs the form both into a WebView and through
 * Volley. Only the Volley response decides the outcome: recode "200" records the sign-in with
 * MobclickAgent, writes the username to a private file, stores realname in Myapolication.uname and
 * the "yourname" preferences, and opens MainActivity. Every path that ends an attempt, including
 * empty fields, dismisses the spinner. The three text links open MainActivity, Wangjimima or
 * Zhuce.
 */
package com.sollenix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.jalnovex.Myapolication;
import com.umeng.analytics.MobclickAgent;
import com.dorrolor.R;
import com.prinoza.ClearEditText;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆 class
 * 
 * 
 */
public class Login extends Activity implements View.OnClickListener {
	RequestQueue que;
	Button btn;
	WebView mywebview1;
	ClearEditText username, pwd;
	TextView quxiao, forget, zhuce;
	String yonghu, mima;
	ProgressDialog press;
	/**
	 * True when the caller set the "wode" extra; it only changes which extra the MainActivity
	 * intent carries after a successful login.
	 */
	boolean fromWode = false;
	SharedPreferences yourNamePrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		que = Volley.newRequestQueue(this);
		username = (ClearEditText) findViewById(R.id.username);
		mywebview1 = (WebView) findViewById(R.id.mywebview1);
		
		quxiao = (TextView) this.findViewById(R.id.quxiao);
		quxiao.setOnClickListener(this);
		forget = (TextView) this.findViewById(R.id.forget);
		forget.setOnClickListener(this);
		zhuce = (TextView) this.findViewById(R.id.zhuce);
		zhuce.setOnClickListener(this);
		pwd = (ClearEditText) findViewById(R.id.pwd);
		btn = (Button) findViewById(R.id.btn);

		fromWode = this.getIntent().getBooleanExtra("wode", false);
		press = new ProgressDialog(this);
		press.setMessage("正在加载...");
		press.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置ProgressDialog样式
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				press.show();
				getJson();
			}
		});

	}

	private void getJson() {
		yonghu = username.getText().toString();
		mima = pwd.getText().toString();
		// Blank fields stop here. The button has already shown the spinner, so it is dismissed
		// before the toast.
		if ("".equals(yonghu)) {
			press.dismiss();
			Toast.makeText(getApplicationContext(), "请输入用户名", Toast.LENGTH_LONG)
					.show();
		} else if ("".equals(mima)) {
			press.dismiss();
			Toast.makeText(getApplicationContext(), "请输入密码", Toast.LENGTH_LONG)
					.show();
		} else {
			Date date = new Date();
			SimpleDateFormat forament = new SimpleDateFormat("yyyyMMddhhmmssms");
			String time = forament.format(date);
			// 生成的的时间
			String md5 = yonghu + time + mima;
			// The sign input is the username, then the timestamp, then the password, joined with
			// no separator; the same timestamp string is also sent as datetime.
			String sign = MdFive.MD5(md5);
			// 表单参数需编码，避免特殊字符破坏参数
			String user = encode(yonghu);
			String pass = encode(mima);
			// 账号和密码放在 https 请求体里，不放进网址
			final String body = "username=" + user + "&password=" + pass
					+ "&datetime=" + time + "&sign=" + sign;

			String url = "https://www.shop.example/index.php/home/api/login";

			// The WebView receives the same form bytes; getWeb then keeps any further navigation
			// inside the WebView.
			mywebview1.postUrl(url, body.getBytes());
			getWeb();

			StringRequest request = new StringRequest(Request.Method.POST, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String arg0) {
							try {
								JSONObject json = new JSONObject(arg0);
								if (json.getString("recode").equals("200")) {
									press.dismiss();
									Log.e("---", arg0);

									MobclickAgent.onProfileSignIn(yonghu);
									saveInfo(yonghu);
									Intent to = new Intent();
									if (fromWode) {
										String realname = json
												.getString("realname");
										Myapolication.uname = realname;
										yourNamePrefs = getSharedPreferences(
												"yourname",
												Context.MODE_PRIVATE);
										yourNamePrefs
												.edit()
												.putString("realname", realname)
												.commit();// 保存
										// This branch marks the intent with wodelogin true, while
										// the other branch passes realname; both store realname
										// the same way.
										to.putExtra("wodelogin", true);
										to.setClass(Login.this,
												MainActivity.class);
										startActivity(to);
										finish();
									} else {
										to.setClass(Login.this,
												MainActivity.class);
										String realname = json
												.getString("realname");
										Myapolication.uname = realname;
										yourNamePrefs = getSharedPreferences(
												"yourname",
												Context.MODE_PRIVATE);
										yourNamePrefs
												.edit()
												.putString("realname", realname)
												.commit();// 保存
										to.putExtra("realname", realname);
										startActivity(to);
										finish();
									}
								} else {
									press.dismiss();
									Toast.makeText(getApplicationContext(),
											"用户名或者密码输入错误", Toast.LENGTH_LONG)
											.show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								press.dismiss();
								Toast.makeText(getApplicationContext(), "登录失败",
										Toast.LENGTH_LONG).show();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError arg0) {
							press.dismiss();
							Toast.makeText(getApplicationContext(),
									"登录失败，请检查网络", Toast.LENGTH_LONG).show();
						}
					}) {
				// Volley would otherwise build the body from getParams. Returning the prepared
				// string sends the encoded form unchanged, under Volley's default form content
				// type.
				@Override
				public byte[] getBody() {
					return body.getBytes();
				}
			};
			que.add(request);
		}

	}

	/**
	 * URL-encodes a value as form data, so "a b&c" becomes "a+b%26c" and an & or = in a username
	 * or password cannot split the body into extra fields. UTF-8 is always supported on Java, so
	 * the fallback that returns the raw text is not reached in practice.
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * 存储数据
	 * 
	 * @param info
	 */
	private boolean saveInfo(String info) {
		// Returns true only when both the write and the close succeed. MODE_PRIVATE without append
		// replaces any earlier content, so the file holds only the last signed-in username.
		boolean isOk = false;
		FileOutputStream out = null;
		try {
			out = getApplicationContext().openFileOutput(
					"xingliuser.txt", Context.MODE_PRIVATE);
			out.write(info.getBytes());
			out.close();
			isOk = true;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			try {
				out.close();
			} catch (IOException e1) {
			}
		}
		return isOk;
	}

	public void getWeb() {
		mywebview1.setWebViewClient(new WebViewClient() {
			// Returning true after loading the URL in the same view keeps link and redirect
			// navigation inside mywebview1 instead of handing it to another app.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Login is not finished here, so it stays on the back stack under the new screen.
		case R.id.quxiao:
			Intent to3 = new Intent();
			to3.setClass(this, MainActivity.class);
			startActivity(to3);
			break;
		case R.id.forget:
			Intent to = new Intent();
			to.setClass(this, Wangjimima.class);
			startActivity(to);
			break;
		case R.id.zhuce:
			Intent to2 = new Intent();
			to2.setClass(this, Zhuce.class);
			startActivity(to2);
			break;
		}
	}
}
