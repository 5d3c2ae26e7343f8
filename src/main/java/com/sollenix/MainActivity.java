/*
 * Hosts a bottom bar of four clickable layouts that switch a TabHost between child activities,
 * swapping each icon between its on and off drawable and each label between two colors. onCreate
 * registers three fixed tabs, then adds and opens at most one more tab (a login, H5 or profile
 * screen) chosen by boolean extras of the launching intent. It also starts push registration and,
 * once per process, asks the server for its version through Volley; a differing version opens a
 * dialog whose button starts a background download. The download thread reports progress, end and
 * failure as messages to handler on the UI thread. The handler then updates the progress dialog,
 * offers a retry, or checks the package's signature before opening the installer.
 */
package com.sollenix;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.jalnovex.GetJson;
import com.jalnovex.Myapolication;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.util.Constant;
import com.view.CustomDialog;
import com.dorrolor.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends TabActivity implements View.OnClickListener {

	/**
	 * Distinct what-codes posted by downloadApkThread and matched in handler: one per progress
	 * step, one on failure, one when the stream ends.
	 */
	private static final int CHECK_UPDATE_DOWNLOADING = 103;
	private static final int CHECK_UPDATE_DOWNLOAD_FAIL = 104;
	private static final int CHECK_UPDATE_DOWNLOAD_FINISH = 105;
	/**
	 * Starts true; a first Back press sets it false for two seconds, and a second press inside
	 * that window exits.
	 */
	private Boolean firstBackPress = true;
	LinearLayout group, one, two, three, yingyue1;
	TabHost tab;
	RadioButton shouye, fangshong, gerenzhongxing, yingyue2;
	/**
	 * Parallel to imgoff and imgs: index 0 belongs to img1 through index 3 for img4, so the order
	 * of all three arrays must stay aligned.
	 */
	int[] imgon = new int[] { R.drawable.syon, R.drawable.fson,
			R.drawable.musicon, R.drawable.grzxon };
	int[] imgoff = new int[] { R.drawable.sy, R.drawable.fs, R.drawable.music,
			R.drawable.grzx };
	ImageView img1, img2, img3, img4;
	ImageView[] imgs;
	boolean isfirst;
	/**
	 * The userlogin preferences; onClick writes isfirst as false here each time it opens the login
	 * tab.
	 */
	SharedPreferences share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		new GetJson();
		// Created before getUpdate runs at the end of onCreate, which adds its request to this
		// queue.
		que = Volley.newRequestQueue(this);
		group = (LinearLayout) findViewById(R.id.group);
		one = (LinearLayout) findViewById(R.id.one);
		two = (LinearLayout) findViewById(R.id.two);
		three = (LinearLayout) findViewById(R.id.three);
		yingyue1 = (LinearLayout) findViewById(R.id.yingyue1);

		shouye = (RadioButton) findViewById(R.id.shouye);
		fangshong = (RadioButton) findViewById(R.id.fangshong);
		gerenzhongxing = (RadioButton) findViewById(R.id.gerenzhongxing);
		yingyue2 = (RadioButton) findViewById(R.id.yingyue2);

		img1 = (ImageView) findViewById(R.id.img1);
		img2 = (ImageView) findViewById(R.id.img2);
		img3 = (ImageView) findViewById(R.id.img3);
		img4 = (ImageView) findViewById(R.id.img4);

		// Same index order as imgon and imgoff; each onClick loop dims imgs[i] with imgoff[i].
		imgs = new ImageView[4];
		imgs[0] = img1;
		imgs[1] = img2;
		imgs[2] = img3;
		imgs[3] = img4;

		share = getSharedPreferences("userlogin", MODE_PRIVATE);

		one.setOnClickListener(this);
		two.setOnClickListener(this);
		three.setOnClickListener(this);
		yingyue1.setOnClickListener(this);
		// The tags "one", "two" and "yingyue1" given here are the ones onClick selects; the
		// built-in indicators get empty labels because selection comes from the layouts' click
		// listeners.
		tab = getTabHost();
		tab.setup();
		tab.addTab(tab
				.newTabSpec("one")
				.setContent(new Intent().setClass(this, Shouye.class))
				.setIndicator(""));
		tab.addTab(tab
				.newTabSpec("two")
				.setContent(new Intent().setClass(this, FangShong.class))
				.setIndicator(""));
		tab.addTab(tab
				.newTabSpec("yingyue1")
				.setContent(new Intent().setClass(this, Yingyue.class))
				.setIndicator(""));
		// Highlights the first icon and label to match the first added tab, which the TabHost
		// shows at start.
		img1.setBackgroundResource(imgon[0]);
		shouye.setTextColor(getResources().getColor(R.color.baise));
		// Only one extra tab is added: "dengru" is checked first, then "one", "two", "three" and
		// "wodelogin" in that order. The "h5" extra is passed on as it stands, null if absent.
		final Intent intent = getIntent();
		boolean dengru=intent.getBooleanExtra("dengru", false);
		if (dengru) {
			tab.addTab(tab
					.newTabSpec("dengru")
					.setContent(new Intent().setClass(this, Login.class))
					.setIndicator(""));
			// The login screen is shown with the fourth icon and label lit.
			tab.setCurrentTabByTag("dengru");
			img1.setBackgroundResource(imgoff[0]);
			shouye.setTextColor(getResources().getColor(R.color.huise));
			gerenzhongxing.setTextColor(getResources().getColor(R.color.baise));
			img4.setBackgroundResource(imgon[3]);
		} else {
			if (intent.getBooleanExtra("one", false)) {

				Intent to2 = new Intent();
				to2.putExtra("h5", intent.getStringExtra("h5"));
				tab.addTab(tab.newTabSpec("h5yemian")
						.setContent(to2.setClass(this, H5Yemian.class))
						.setIndicator(""));
				tab.setCurrentTabByTag("h5yemian");
			} else if (intent.getBooleanExtra("two", false)) {
				Intent to3 = new Intent();
				to3.putExtra("h5", intent.getStringExtra("h5"));
				tab.addTab(tab
						.newTabSpec("FangsongH5")
						.setContent(to3.setClass(this, FangsongH5.class))
						.setIndicator(""));
				tab.setCurrentTabByTag("FangsongH5");

			} else if (intent.getBooleanExtra("three", false)) {
				Intent to4 = new Intent();
				to4.putExtra("h5", intent.getStringExtra("h5"));
				tab.addTab(tab
						.newTabSpec("YingyueH5")
						.setContent(to4.setClass(this, YingyueH5.class))
						.setIndicator(""));

				tab.setCurrentTabByTag("YingyueH5");

			} else if (intent.getBooleanExtra("wodelogin", false)) {
				// Adding "three" here lets a later tap on the profile layout find this tab instead
				// of adding another.
				Intent to = new Intent();
				tab.addTab(tab.newTabSpec("three")
						.setContent(to.setClass(this, Wode.class))
						.setIndicator(""));
				tab.setCurrentTabByTag("three");
			}
		}

		// Called for its side effect of filling Constant.version, which getUpdate's response
		// compares against; the returned string is not used.
		getVersion();
		 PushAgent.getInstance(this).onAppStart();

		 final PushAgent mPushAgent = PushAgent.getInstance(this);
		 mPushAgent.enable();
		 
		 String device_token = UmengRegistrar.getRegistrationId(this);
		 Log.e("device_token", device_token);

		
		 mPushAgent.enable(new IUmengRegisterCallback() {
		
		 @Override
		 public void onRegistered(String registrationId) {
		 Log.d("device_token",registrationId);
		 }
		 });
		// check for updates only once per process
		if(Myapolication.FIRST!=1){
			Myapolication.FIRST=1;
			getUpdate();
		}
	}

	/**
	 * Reads versionName from the package manager only when Constant.version is null or empty, then
	 * caches it there. Any exception is swallowed, so the result is "" when nothing was cached and
	 * the lookup failed.
	 */
	private String getVersion() {
		String s = "";
		try {
			if (Constant.version == null || !(Constant.version.length() > 0)) {
				PackageInfo info = this.getPackageManager().getPackageInfo(
						this.getPackageName(), 0);
				Constant.version = info.versionName;
			}
			s = Constant.version;

		} catch (Exception e) {
		}
		return s;
	}

	@Override
	public void onClick(View v) {

		// Each case lights its own icon and label, dims the other three images in a loop that
		// skips its own index, then switches the TabHost by tag.
		switch (v.getId()) {
		case R.id.one:
			img1.setBackgroundResource(imgon[0]);
			shouye.setTextColor(getResources().getColor(R.color.baise));
			gerenzhongxing.setTextColor(getResources().getColor(R.color.huise));
			yingyue2.setTextColor(getResources().getColor(R.color.huise));
			fangshong.setTextColor(getResources().getColor(R.color.huise));
			for (int i = 0; i < imgs.length; i++) {
				if (i == 0) {

				} else {
					imgs[i].setBackgroundResource(imgoff[i]);

				}

			}

			tab.setCurrentTabByTag("one");

			break;
		case R.id.two:
			img2.setBackgroundResource(imgon[1]);
			shouye.setTextColor(getResources().getColor(R.color.huise));
			gerenzhongxing.setTextColor(getResources().getColor(R.color.huise));
			yingyue2.setTextColor(getResources().getColor(R.color.huise));
			fangshong.setTextColor(getResources().getColor(R.color.baise));
			for (int i = 0; i < imgs.length; i++) {
				if (i == 1) {

				} else {
					imgs[i].setBackgroundResource(imgoff[i]);

				}
			}
			tab.setCurrentTabByTag("two");
			break;
		case R.id.yingyue1:
			shouye.setTextColor(getResources().getColor(R.color.huise));
			gerenzhongxing.setTextColor(getResources().getColor(R.color.huise));
			yingyue2.setTextColor(getResources().getColor(R.color.baise));
			fangshong.setTextColor(getResources().getColor(R.color.huise));
			img3.setBackgroundResource(imgon[2]);
			for (int i = 0; i < imgs.length; i++) {
				if (i == 2) {

				} else {
					imgs[i].setBackgroundResource(imgoff[i]);

				}
			}
			// The tag matches the one registered in onCreate for the Yingyue tab.
			tab.setCurrentTabByTag("yingyue1");
			break;
		case R.id.three:
			shouye.setTextColor(getResources().getColor(R.color.huise));
			gerenzhongxing.setTextColor(getResources().getColor(R.color.baise));
			yingyue2.setTextColor(getResources().getColor(R.color.huise));
			fangshong.setTextColor(getResources().getColor(R.color.huise));
			img4.setBackgroundResource(imgon[3]);
			for (int i = 0; i < imgs.length; i++) {
				if (i == 3) {

				} else {
					imgs[i].setBackgroundResource(imgoff[i]);

				}
			}
			// The profile layout opens Wode only when the first line of the private file
			// xingliuser.txt has text; a missing file, an empty file (readLine gives null) or an
			// empty first line leads to Login.
			String info = "";
			FileInputStream inputStream = null;
			try {
				inputStream = getApplicationContext().openFileInput(
						"xingliuser.txt");
				InputStreamReader streamReader = new InputStreamReader(
						inputStream);
				BufferedReader bufferedReader = new BufferedReader(streamReader);
				info = bufferedReader.readLine();

				inputStream.close();
				streamReader.close();
				bufferedReader.close();
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				try {
					inputStream.close();
				} catch (IOException e2) {
				}
			}
			if (info == null || info.equals("")) {
				
				// The login and profile screens have a tag each, and each is added once: a tab added
				// under a tag already in use would never be shown.
				Intent to = new Intent();
				to.putExtra("wode",true);
				// Switching first doubles as a lookup: if the current tag is still not threelogin
				// afterwards, no such tab exists yet, so it is added and then selected below.
				tab.setCurrentTabByTag("threelogin");
				if (!"threelogin".equals(tab.getCurrentTabTag())) {
					tab.addTab(tab
							.newTabSpec("threelogin")
							.setContent(to.setClass(this, Login.class))
							.setIndicator(""));
				}
				share.edit().putBoolean("isfirst", false).commit();
				tab.setCurrentTabByTag("threelogin");

			} else {
				Intent to = new Intent();
				tab.setCurrentTabByTag("three");
				if (!"three".equals(tab.getCurrentTabTag())) {
					tab.addTab(tab
							.newTabSpec("three")
							.setContent(to.setClass(this, Wode.class))
							.setIndicator(""));
				}

				tab.setCurrentTabByTag("three");
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result for request code 1 closes this activity and ends the process, whatever the
		// result code.
		switch (requestCode) {
		case 1:
			finish();
			System.exit(0);
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Each first press schedules a new Timer that re-arms the flag after 2000 ms. For example,
		// presses at 0 ms and 1500 ms exit, while presses at 0 ms and 2500 ms only re-arm the
		// window.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (firstBackPress) {
				firstBackPress = false;
				Timer timer = new Timer();
				TimerTask task = new TimerTask() {

					@Override
					public void run() {
						firstBackPress = true;
					}

				};
				timer.schedule(task, 2000);
			} else {
				finish();
				System.exit(0);
			}
		}
		// Back is consumed here; every other key, such as volume, goes on to the system.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	// 友盟统计
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public static boolean is_checkUpdateStart = false;
	RequestQueue que;

	/**
	 * Shows the description that getUpdate stored in strUpdateContent; the negative button starts
	 * downloadApk, and the positive one only dismisses and clears is_checkUpdateStart.
	 */
	void checkUpdateDialog() {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this, true);

		customBuilder
				.setTitle("检查更新")
				.setMessage(strUpdateContent)
				.setNegativeButton("立即更新",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								downloadApk();
								dialog.dismiss();

							}
						})
				.setPositiveButton("以后再说",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								is_checkUpdateStart = false;
							}
						});

		CustomDialog mdialog = customBuilder
				.create(R.layout.custom_dialog_layout);
		mdialog.show();

	}

	/**
	 * Every call, a retry included, builds a fresh progress dialog whose maximum of 100 matches
	 * the percent the thread computes, then starts a new download thread from strUpdatUrl.
	 */
	private void downloadApk() {
		mCheckUpdatePg = new ProgressDialog(this);
		mCheckUpdatePg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mCheckUpdatePg.setMessage("正在下载更新");
		mCheckUpdatePg.setMax(100);
		mCheckUpdatePg.show();
		new downloadApkThread().start();
	}

	/**
	 * Shared between the download thread and handler: the thread writes checkProgress and
	 * mUpdateFileSavePath, and the UI thread reads them when messages arrive.
	 */
	ProgressDialog mCheckUpdatePg;
	boolean cancelUpdate = false;
	int checkProgress = 0;
	String mUpdateFileSavePath = null;
	String strUpdateContent = null;
	String strUpdatUrl = null;

	/**
	 * Runs off the UI thread and reports only through handler messages. The file is written only
	 * when external storage is mounted, and into this app's private files, where no other app can
	 * replace it between the signature check and the install. Otherwise nothing is sent and the
	 * progress dialog is just dismissed.
	 */
	private class downloadApkThread extends Thread {
		public void run() {
			// Declared outside the try so the IOException branch can compare bytes received with
			// the reported length.
			int count = 0;
			int length = 0;
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					mUpdateFileSavePath = getFilesDir() + "/download";
					URL url = new URL(strUpdatUrl);
					conn = (HttpURLConnection) url
							.openConnection();
					conn.connect();
					// getContentLength gives -1 when the server sends no length, which turns off
					// the percent update below.
					length = conn.getContentLength();
					is = conn.getInputStream();

					File file = new File(mUpdateFileSavePath);
					if (!file.exists())
						file.mkdir();

					File apkFile = new File(mUpdateFileSavePath,
							"sollenix.apk");
					fos = new FileOutputStream(apkFile);

					count = 0;
					byte buf[] = new byte[1024];

					// Each pass posts a progress message before writing. When read returns 0 or
					// less (end of stream gives -1), the loop pauses three seconds, posts the
					// finish message and stops.
					do {
						int numread = is.read(buf);
						if (numread > 0)
							count += numread;
						// Percent of bytes received so far, when the server sent the length. For
						// example, 51200 of 102400 bytes gives 50.
						if (length > 0)
							checkProgress = (int) (((float) count / length) * 100);

						handler.sendEmptyMessage(CHECK_UPDATE_DOWNLOADING);
						if (numread <= 0) {
							try {
								sleep(3000);

							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							handler.sendEmptyMessage(CHECK_UPDATE_DOWNLOAD_FINISH);
							break;
						}

						fos.write(buf, 0, numread);
					} while (!cancelUpdate);

					fos.close();
					is.close();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {

				// The failure dialog is offered unless all the reported length arrived; with no
				// length known, it is always offered.
				if (length <= 0 || count < length)
					handler.sendEmptyMessage(CHECK_UPDATE_DOWNLOAD_FAIL);
				e.printStackTrace();
			} finally {
				try {
					if (fos != null)
						fos.close();
					if (is != null)
						is.close();
				} catch (IOException e) {
				}
				if (conn != null)
					conn.disconnect();
			}
			mCheckUpdatePg.dismiss();
		}
	}

	/**
	 * Acts only when the downloaded file exists. A package that fails the signature check is
	 * deleted, and the installer is never opened for it.
	 */
	private void installApk() {
		File apkfile = new File(mUpdateFileSavePath, "sollenix.apk");
		if (apkfile.exists()) {
			is_checkUpdateStart = false;
			if (!isSignedAsThisApp(apkfile)) {
				apkfile.delete();
				return;
			}
			// The installer reads the checked file through ApkProvider, as only this app can.
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_GRANT_READ_URI_PERMISSION);
			i.setDataAndType(ApkProvider.URI,
					"application/vnd.android.package-archive");
			startActivity(i);
		}
	}

	/**
	 * Reads the archive's signatures without installing it and rejects it when it has none or its
	 * package name differs from this app's. Otherwise Arrays.equals compares this app's installed
	 * signatures with the archive's, element by element, so count and order must both match.
	 */
	private boolean isSignedAsThisApp(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(own.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Created while the activity is being constructed on the UI thread, so handleMessage runs
	 * there even though the download thread posts the messages.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Finish resets progress, dismisses the dialog and hands the file to installApk.
			case CHECK_UPDATE_DOWNLOAD_FINISH:
				checkProgress = 0;

				is_checkUpdateStart = false;
				if (mCheckUpdatePg != null)
					mCheckUpdatePg.dismiss();
				installApk();

				break;
			case CHECK_UPDATE_DOWNLOADING:
				mCheckUpdatePg.setProgress(checkProgress);
				break;

			// Failure resets progress, dismisses the dialog and offers a retry through
			// goOnUpdateDialog.
			case CHECK_UPDATE_DOWNLOAD_FAIL:
				checkProgress = 0;

				if (mCheckUpdatePg != null)
					mCheckUpdatePg.dismiss();
				is_checkUpdateStart = false;
				goOnUpdateDialog();

			default:
				break;
			}
		}
	};

	/**
	 * The retry button calls downloadApk again, which starts over from the first byte; opening the
	 * FileOutputStream truncates the earlier partial file.
	 */
	void goOnUpdateDialog() {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this, true);

		customBuilder
				.setMessage("下载失败")
				.setNegativeButton("继续下载",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								downloadApk();
								dialog.dismiss();

							}
						})
				.setPositiveButton("以后再说",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								is_checkUpdateStart = false;
							}
						});

		CustomDialog mdialog = customBuilder
				.create(R.layout.custom_dialog_layout);
		mdialog.show();

	}

	/**
	 * Asks the version endpoint once. The prompt appears only when retcode is "200" and the
	 * returned version string is not equal to Constant.version, so any difference counts, not just
	 * a newer number. The "data" field is read as a string and parsed again as its own object;
	 * JSON errors are printed, and network errors are ignored.
	 */
	private void getUpdate() {

		String urlupdate = "http://www.appserver.example/index.php/home/api/version";
		StringRequest str3 = new StringRequest(urlupdate,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						try {
							JSONObject object = new JSONObject(arg0);
							if (object.getString("retcode").equals("200")) {
								String strData = object.getString("data");
								JSONObject subObject = new JSONObject(strData);
								if (subObject != null) {
									String verApk = subObject
											.getString("version");
									if (!Constant.version.equals(verApk)) {
										strUpdateContent = subObject
												.getString("description");

										strUpdatUrl = subObject
												.getString("url");
										checkUpdateDialog();
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
					}
				});
		que.add(str3);
	}
}
