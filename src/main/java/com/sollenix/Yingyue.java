/*
 * This activity switches the R.id.mylinefr container between a Myfragment1 page and a Myfragment2
 * page in response to the two buttons it listens to. onCreate shows the Myfragment1 page first.
 * Each click builds a new fragment instance and replaces whatever the container holds, so no
 * fragment state carries over between switches. The selected button gets the greendeep background
 * and the other gets green.
 */
package com.sollenix;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.frag.Myfragment1;
import com.frag.Myfragment2;
import com.dorrolor.R;

/*
 * 类名称：Yingyue 
 * 心理反应与生理反应两个页面的切换
 */
public class Yingyue extends FragmentActivity implements View.OnClickListener {

	Button heartreax,bodyreax;//心理反应,生理反应
	LinearLayout mylinefr;
	ProgressDialog press;
	Myfragment1 myfrag1;
	Myfragment2 myfrag2;
	ViewPager page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yingyue);
		// 心理反应
		heartreax = (Button) findViewById(R.id.heartreax);
		// 生理反应
		bodyreax = (Button) findViewById(R.id.bodyreax);
		heartreax.setOnClickListener(this);
		bodyreax.setOnClickListener(this);

		press = new ProgressDialog(this);
		press.setMessage("正在加载中...");
		press.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		myfrag1 = new Myfragment1(0);
		// Only heartreax is coloured here; bodyreax keeps its layout background until the first
		// click.
		heartreax.setBackgroundResource(R.color.greendeep);// 改变背景颜色 ,默认为心理反应
		getSupportFragmentManager().beginTransaction()
		/* 显示心理反应的界面 */
		.replace(R.id.mylinefr, myfrag1).commit();
	}

	@Override
	public void onClick(View v) { // 心理反应或生理反应，选择
		switch (v.getId()) {
		case R.id.heartreax: // 显示心理反应的界面
			myfrag1 = new Myfragment1(0);
			// replace removes the current fragment, so tapping the already selected button still
			// swaps in a fresh instance.
			getSupportFragmentManager().beginTransaction().replace(
					R.id.mylinefr, myfrag1).commit();
			heartreax.setBackgroundResource(R.color.greendeep);
			bodyreax.setBackgroundResource(R.color.green);
			break;
		case R.id.bodyreax: // 生理反应的界面
			myfrag2 = new Myfragment2(0);
			heartreax.setBackgroundResource(R.color.green);
			bodyreax.setBackgroundResource(R.color.greendeep);
			getSupportFragmentManager().beginTransaction().replace(
					R.id.mylinefr, myfrag2).commit();
			break;
		}
	}
}
