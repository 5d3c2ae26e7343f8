/*
 * Shows in a WebView the address passed in the "h5" string extra. Links followed in the page load
 * in the same WebView, and the image button finishes the activity. FangsongH5 and YingyueH5 reuse
 * it unchanged.
 */
package com.sollenix;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.dorrolor.R;

/**
 * 类名称：H5Yemian
 * 类描述：在应用内显示"h5"所给的网页，点开的链接也留在应用内，返回键关闭本页
 */
public class H5Yemian extends Activity {

	WebView web;
	ImageButton btnimg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.h5yemian);
		web = (WebView) findViewById(R.id.web);
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		web.loadUrl(getIntent().getStringExtra("h5"));
		btnimg = (ImageButton) findViewById(R.id.btnimg);
		btnimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the screen directly, without stepping back through the WebView's history.
				finish();
			}
		});
	}
}
