/*
 * This settings screen has two buttons. The exit button empties the app-private file
 * xingliuser.txt through saveInfo, opens MainActivity and closes this screen. The back button only
 * closes this screen. The exit handler ignores saveInfo's boolean result.
 */
package com.sollenix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.dorrolor.R;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 
 * 类名称：Xingtongshezhi 
 * 类描述：行童账号登录，显示设置页面，点击退出，清空本地保存的用户信息，
 *        跳转到主页面
 
 */
public class Xingtongshezhi extends Activity {

	Button tuichu;
	ImageButton btnimg;//返回键

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xingtongshezhi);
		tuichu=(Button)findViewById(R.id.tuichu);//退出
		btnimg=(ImageButton)findViewById(R.id.btnimg);//返回
		
		tuichu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {  //点击退出，跳转到主界面
				// Writing an empty string in MODE_PRIVATE truncates xingliuser.txt to zero bytes
				// rather than deleting it.
				String TXT = "";//清空缓存
				saveInfo(TXT);
				Intent tiao=new Intent(); //跳转
				tiao.setClass(Xingtongshezhi.this, MainActivity.class);
				startActivity(tiao);
				// Finishing after startActivity drops this screen from the back stack, so back in
				// MainActivity does not return here.
				Xingtongshezhi.this.finish(); //直接退出本页面
			}
		});
		btnimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Xingtongshezhi.this.finish();
			}
		});
	}

	/*
	 * 清空Txt缓存文件内容
	 */
	private boolean saveInfo(String TXT) {
		// Stays false unless open, write and close all succeed; each exception is only printed.
		boolean isOk = false;
		FileOutputStream out = null;
		try {
			out = getApplicationContext().openFileOutput(
					"xingliuser.txt", Context.MODE_PRIVATE);
			out.write(TXT.getBytes());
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
}
