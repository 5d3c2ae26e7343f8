/*
 * Runs the "my account" screen. On creation it shows the stored real name and a round avatar cut
 * from a bundled drawable. Each entry row opens MainActivity with its web page in the "h5" extra
 * and "one" set to true, while the settings row opens Xingtongshezhi. Every route goes through the
 * single onClick switch on the clicked view's id.
 */
package com.sollenix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrolor.R;
import com.prinoza.CircleTransform;

public class Wode extends Activity implements View.OnClickListener {

	TextView zhongxing;
	TextView cpbaogao;
	TextView wodeyvyue;
	TextView lianxikefu;
	LinearLayout changezhiliao;
	TextView shezhiyvbangzhu;
	Dialog dialog;
	TextView laoshi;
	TextView xuexiaoxinwen;
	TextView uname;
	ImageView touxiang;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wode);
		zhongxing = (TextView) findViewById(R.id.zhongxing);
		zhongxing.setOnClickListener(this);
		cpbaogao = (TextView) findViewById(R.id.cpbaogao);
		cpbaogao.setOnClickListener(this);
		wodeyvyue = (TextView) findViewById(R.id.wodeyvyue);
		wodeyvyue.setOnClickListener(this);
		lianxikefu = (TextView) findViewById(R.id.lianxikefu);
		lianxikefu.setOnClickListener(this);
		changezhiliao = (LinearLayout) findViewById(R.id.changezhiliao);
		changezhiliao.setOnClickListener(this);
		shezhiyvbangzhu = (TextView) findViewById(R.id.shezhiyvbangzhu);
		shezhiyvbangzhu.setOnClickListener(this);
		laoshi = (TextView) findViewById(R.id.laoshi);
		laoshi.setOnClickListener(this);
		touxiang = (ImageView) findViewById(R.id.touxiang);
		xuexiaoxinwen = (TextView) findViewById(R.id.xuexiaoxinwen);
		xuexiaoxinwen.setOnClickListener(this);
		uname = (TextView) findViewById(R.id.uname);
		// Reads "realname" from the "yourname" preferences file. If no name has been stored, the
		// default label "用户名" is shown instead.
		SharedPreferences ss = getSharedPreferences("yourname", MODE_PRIVATE);
		uname.setText(ss.getString("realname", "用户名"));
		// The avatar always comes from the packaged tubiao drawable, made circular by
		// CircleTransform, and is not loaded from the user's data.
		Bitmap bit = BitmapFactory.decodeResource(getResources(),
				R.drawable.tubiao);
		touxiang.setImageBitmap(CircleTransform.transform(bit));
	}

	@Override
	public void onClick(View v) {
		// The cases differ only in the page passed as "h5". Each one starts a new MainActivity and
		// keeps this screen on the stack.
		switch (v.getId()) {
		case R.id.zhongxing:
			Intent to = new Intent();
			to.putExtra("h5",
					"http://www.psytest.example/index.php/Home/TestSys/ceshi.shtml");
			to.putExtra("one", true);
			to.setClass(Wode.this, MainActivity.class);
			this.startActivity(to);
			break;
		case R.id.cpbaogao:
			Intent to2 = new Intent();
			to2.putExtra("h5",
					"http://www.psytest.example/index.php/Home/TestSys/historyReport.shtml");
			to2.putExtra("one", true);
			to2.setClass(Wode.this, MainActivity.class);
			this.startActivity(to2);
			break;
		case R.id.wodeyvyue:
			Intent to3 = new Intent();
			to3.putExtra("h5",
					"http://www.psytest.example/index.php/Home/App/myyuyue");
			to3.putExtra("one", true);
			to3.setClass(Wode.this, MainActivity.class);
			this.startActivity(to3);
			break;
		case R.id.changezhiliao:
			Intent to4 = new Intent();
			to4.putExtra("h5",
					"http://www.psytest.example/index.php/Home/TestSys/person.shtml");
			to4.putExtra("one", true);
			to4.setClass(Wode.this, MainActivity.class);
			this.startActivity(to4);
			break;
		case R.id.laoshi:
			Intent to5 = new Intent();
			to5.putExtra("h5",
					"http://www.psytest.example/index.php/Home/TestSys/con_list");
			to5.putExtra("one", true);
			to5.setClass(Wode.this, MainActivity.class);
			this.startActivity(to5);
			break;
		case R.id.xuexiaoxinwen:
			Intent to6 = new Intent();
			to6.putExtra("h5",
					"http://www.psytest.example/index.php/Home/TestSys/index.shtml");
			to6.putExtra("one", true);
			to6.setClass(Wode.this, MainActivity.class);
			this.startActivity(to6);
			break;
		case R.id.shezhiyvbangzhu:
			Intent to7 = new Intent();
			// The settings route passes "one" but no "h5" page, and it targets Xingtongshezhi
			// rather than MainActivity.
			to7.putExtra("one", true);
			to7.setClass(Wode.this, Xingtongshezhi.class);
			this.startActivity(to7);
			break;
		}
	}
}
