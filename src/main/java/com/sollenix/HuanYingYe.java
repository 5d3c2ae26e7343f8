/*
 * Splash screen that waits two seconds, then opens Yingdaoye on the first launch and MainActivity
 * after that, closing itself either way.
 */
package com.sollenix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.dorrolor.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 启动欢迎页面  class
 * 
 */
public class HuanYingYe extends Activity {
	SharedPreferences share;
	boolean isone;
	Timer timer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huanying);
		
		share = getSharedPreferences("firstenter", Context.MODE_PRIVATE);
		// A missing key reads as true, so a fresh install counts as the first launch; the task
		// writes false before leaving, so later launches skip Yingdaoye.
		isone = share.getBoolean("isfirst", true);
		
		timer = new Timer();
		TimerTask  timertask = new TimerTask() {
			
			@Override
			public void run() {
				// This runs on the Timer's background thread after the delay; isone was read only
				// once, in onCreate.
				if(isone){
					share.edit().putBoolean("isfirst", false).commit();
					Intent to = new Intent();
					to.setClass(HuanYingYe.this, Yingdaoye.class);
					HuanYingYe.this.startActivity(to);
					HuanYingYe.this.finish();
				}else{
					Intent to = new Intent();
					to.setClass(HuanYingYe.this, MainActivity.class);
					HuanYingYe.this.startActivity(to);
					HuanYingYe.this.finish();
				}
			}
		};
		timer.schedule(timertask, 2000);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel(); // 提前离开时不再跳转
	}

}
