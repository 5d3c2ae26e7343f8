/*
 * Checks the Wode profile tab: the shown name and round avatar, the menu entries that reopen
 * MainActivity with an H5 page or open the settings, and signing out. profile() saves an account
 * before starting MainActivity, so clicking the last tab hosts Wode rather than Login.
 */
package com.sollenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrolor.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

public class WodeTest extends AppTest {

	static Wode profile() throws Exception {
		saveAccount("zhangsan");
		MainActivity main = main(new Intent());
		main.findViewById(R.id.three).performClick();
		return tab(main);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void showsTheSavedNameAndARoundAvatar() throws Exception {
		Wode profile = profile();
		// With no realname stored, the name field keeps its default label.
		assertEquals("用户名", ((TextView) profile.findViewById(R.id.uname)).getText().toString());
		Bitmap avatar = ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.touxiang)).getDrawable()).getBitmap();
		// Native graphics give real pixels: a clear corner and an opaque centre show the avatar is
		// clipped round.
		assertEquals(0, avatar.getPixel(0, 0) >>> 24);
		assertEquals(0xff, avatar.getPixel(avatar.getWidth() / 2, avatar.getHeight() / 2) >>> 24);

		// A realname in the "yourname" preferences appears once the profile is built again.
		RuntimeEnvironment.getApplication().getSharedPreferences("yourname", 0).edit().putString("realname", "张三").commit();
		assertEquals("张三", ((TextView) profile().findViewById(R.id.uname)).getText().toString());
	}

	@Test
	public void menuEntriesOpenTheirPages() throws Exception {
		Wode profile = profile();
		int[] entries = { R.id.zhongxing, R.id.cpbaogao, R.id.wodeyvyue, R.id.changezhiliao, R.id.laoshi, R.id.xuexiaoxinwen };
		for (int id : entries) {
			profile.findViewById(id).performClick();
			Intent opened = nextStarted();
			assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
			assertTrue(opened.getBooleanExtra("one", false));
			// Every entry reopens MainActivity with "one" and an H5 address under the same site.
			assertTrue(opened.getStringExtra("h5").startsWith("http://www.psytest.example/index.php/Home/"));
		}
		profile.findViewById(R.id.shezhiyvbangzhu).performClick();
		assertEquals(Xingtongshezhi.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void signingOutEmptiesTheAccountAndTheProfileTabOffersLogin() throws Exception {
		Wode profile = profile();
		profile.findViewById(R.id.shezhiyvbangzhu).performClick();
		Xingtongshezhi settings = follow();
		settings.findViewById(R.id.tuichu).performClick();
		assertTrue(settings.isFinishing());
		// Signing out leaves xingliuser.txt with zero length, which File.length also reports for a
		// missing file.
		assertEquals(0, RuntimeEnvironment.getApplication().getFileStreamPath("xingliuser.txt").length());
		// follow returns the MainActivity started by the sign-out.
		MainActivity main = follow();
		main.findViewById(R.id.three).performClick();
		assertEquals(Login.class, tab(main).getClass());

		settings = launch(new Intent(main, Xingtongshezhi.class));
		// In the settings screen, btnimg just finishes it.
		settings.findViewById(R.id.btnimg).performClick();
		assertTrue(settings.isFinishing());
	}
}
