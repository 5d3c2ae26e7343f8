/*
 * This registration screen requests a verification code for the entered phone number. It then
 * posts the username, password, phone, code and a signature through the Volley queue created in
 * onCreate. Each request pairs a datetime stamp with a sign that MdFive.MD5 builds from that same
 * stamp. The code button starts a 60-second countdown that disables it. A reply whose retcode is
 * "200" opens Login.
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
import com.android.volley.Request;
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

/**
 * 
 * 类名称：Zhuce 
 * 类描述：注册账号，获取验证码，提交注册信息
 * 
 */
public class Zhuce extends Activity implements View.OnClickListener {

	EditText user, pwd, phonenum, repwd, codeyan;//用户名，密码，手机号，再次输入密码，验证码
	Button oksub;//注册，将全部数据发送至服务器
	TextView fasongyanzhengma;

	String num;
	ImageButton btnimg;//返回键
	RequestQueue que;
	/**
	 * Set false right after a code request and reset to true only in a countdown's onFinish.
	 */
	boolean canSendCode = true;// 验证码是否可以发送

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhuce);
		que = Volley.newRequestQueue(this);
		phonenum = (EditText) findViewById(R.id.phonenumthis);//手机号
		user = (EditText) findViewById(R.id.user);//注册行童账号
		codeyan = (EditText) findViewById(R.id.code);//验证码
		pwd = (EditText) findViewById(R.id.pwd);//密码
		repwd = (EditText) findViewById(R.id.repwd); //再次输入密码
		oksub = (Button) findViewById(R.id.oksub);//确定注册
		btnimg = (ImageButton) findViewById(R.id.btnimg); //返回键
		btnimg.setOnClickListener(this);
		fasongyanzhengma = (TextView) findViewById(R.id.fasongyanzhengma); //验证码
		fasongyanzhengma.setOnClickListener(this);
		oksub.setOnClickListener(this);
	}

	private void getJson() {//发送验证码
		num = phonenum.getText().toString();//得到手机号码
		Log.e("===========", num);
		if ("".equals(num)) {// 没有输入手机号码，显示消息
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
		} else {
			final String mobile = num;
			// The pattern yields 14 digits, and hh is the 12-hour hour field (01 to 12).
			final String datetime = new SimpleDateFormat("yyyyMMddhhmmss") //设置时间
					.format(new Date());
			// The sign input is stamp, then phone, then the fixed suffix "tx"; the same stamp and
			// phone strings are sent as datetime and mobile.
			final String sign = MdFive.MD5(datetime + mobile + "tx"); //签名

			String url = Allurl.url3; //验证码所在网址
			StringRequest sr = new StringRequest(Request.Method.POST, url,   
					new Response.Listener<String>() {
						@Override
						public void onResponse(String arg0) {
							Log.e("", arg0);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							Toast.makeText(Zhuce.this.getApplicationContext(),
									"错了", Toast.LENGTH_LONG).show();
						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					// Volley calls getParams when it builds the POST body and form-encodes these
					// entries. The values are the final copies captured when the click was
					// handled, not re-read from the fields.
					Map<String, String> map = new HashMap<String, String>();
					map.put("mobile", mobile);
					map.put("datetime", datetime);
					map.put("sign", sign);
					return map;
				}
			};
			que.add(sr);
		}
	}

	public void getJson2() {// 注册账号
		num = phonenum.getText().toString();
		final String username = user.getText().toString(); //行童账号
		final String password = pwd.getText().toString(); //密码
		final String repassword = repwd.getText().toString();
		final String code = codeyan.getText().toString();//验证码
		final String datetime = new SimpleDateFormat("yyyyMMddhhmmss")
				.format(new Date());

		// Checks run in order, and only the first failing one shows its toast. Username and code
		// are not checked, so they can go out as empty strings.
		if ("".equals(num)) { //判断输入数据是否为空
			Toast.makeText(this, "请输入手机号码", Toast.LENGTH_LONG).show();
		} else if ("".equals(password)) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
		} else if (!repassword.equals(password)) {
			Toast.makeText(this, "两次密码输入不一致", Toast.LENGTH_LONG).show();
		} else {
			Log.e("=====can======", username + code + num + "=="+ datetime);

			String url = Allurl.url4;//输入数据的网址
			// The sign order is username, stamp, password; pwd is read again here and gives the
			// same text as password.
			final String sign = MdFive.MD5(username + datetime	//签名
					+ pwd.getText().toString());
			StringRequest sr = new StringRequest(Request.Method.POST, url,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String arg0) {
							try {
								Log.e("hhhhhhhh", arg0);
								JSONObject jb = new JSONObject(arg0);
								// A body that is not JSON or lacks retcode throws JSONException
								// and gets the same failure toast as any other retcode.
								if (jb.getString("retcode").equals("200")) { //注册成功
									Toast.makeText(
											Zhuce.this.getApplicationContext(),
											"注册成功", Toast.LENGTH_LONG).show();
									Intent si = new Intent();
									si.setClass(Zhuce.this, Login.class);
									// Login is started without finishing this screen, so going
									// back from Login returns here.
									startActivity(si);// 跳转
								} else {//注册失败
									Toast.makeText(
											Zhuce.this.getApplicationContext(),
											"注册失败", Toast.LENGTH_LONG).show();
								}

							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(
										Zhuce.this.getApplicationContext(),
										"注册失败", Toast.LENGTH_LONG).show();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError arg0) {
							Log.e("===========", "090909099999999999");
							Toast.makeText(
									Zhuce.this.getApplicationContext(),
									"是不是错了", Toast.LENGTH_LONG).show();

						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("username", username);
					map.put("password", password);
					map.put("mobile", num);
					map.put("code", code);
					map.put("datetime", datetime);
					map.put("sign", sign);
					return map;
				}
			};
			que.add(sr);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {  //选中id
		case R.id.oksub:
			getJson2();//确定注册
			break;
		case R.id.btnimg://返回上一级
			Zhuce.this.finish();
			break;
		case R.id.fasongyanzhengma://验证码
			// With an empty number, getJson only shows its prompt, so no countdown starts and the
			// button stays enabled.
			if ("".equals(phonenum.getText().toString())) {
				getJson();//只提示输入手机号，没有发送，不必等待
				break;
			}
			// Counts 60000 ms down in 1000 ms steps; a tick with 42500 ms left shows 42 because
			// integer division truncates. CountDownTimer calls onTick once right at start, so the
			// button is disabled at once.
			CountDownTimer timer = new CountDownTimer(60000, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {//计时
					fasongyanzhengma.setEnabled(false);
					fasongyanzhengma.setText(millisUntilFinished / 1000
							+ "秒后重新获取");
				}

				@Override
				public void onFinish() {//倒计时结束，允许重新发送
					fasongyanzhengma.setEnabled(true);
					fasongyanzhengma.setText("发送验证码");
					canSendCode = true;
				}
			};
			timer.start();
			// A timer starts on each accepted click, but the request goes out only while
			// canSendCode is true. The flag keeps a second request from going out until a timer's
			// onFinish resets it.
			if (canSendCode) {
				getJson();//发送验证码，若可以发送
				canSendCode = false;
			}
			break;
		default:
			break;
		}
	}
}
