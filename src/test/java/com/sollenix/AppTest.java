package com.sollenix;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.dorrolor.R;
import com.jalnovex.Myapolication;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import webapi.WebApiServer;

/** Runs each test against a fresh web API replacement, reached through the JVM's HTTP proxy. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected WebApiServer api;

	@Before
	public void startApi() throws Exception {
		api = new WebApiServer(new File("stubs/webapi"));
		int port = api.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(api.startTunnel(0)));
		Myapolication.FIRST = 1; // the update check has run in this process; UpdateTest clears it
	}

	@After
	public void stopApi() {
		api.stop();
	}

	/** Lets the main looper, the network and the app's timers run until the condition holds. */
	static void idleUntil(BooleanSupplier condition) {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out");
	}

	/** The next activity that the app started, waiting for it. */
	static Intent nextStarted() {
		idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Creates and shows the activity that the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
		assertNotNull(intent.getComponent());
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static <T extends Activity> T follow() throws ClassNotFoundException {
		return launch(nextStarted());
	}

	static MainActivity main(Intent extras) throws ClassNotFoundException {
		return launch(new Intent(extras).setClass(RuntimeEnvironment.getApplication(), MainActivity.class));
	}

	/** Turns the guide to its last page and taps it, as a user goes on from the guide. */
	static void tapLastGuidePage(Yingdaoye guide) {
		ViewPager pages = (ViewPager) guide.findViewById(R.id.yingpage);
		pages.setCurrentItem(pages.getAdapter().getCount() - 1);
		idleUntil(() -> pages.getChildCount() > 0);
		pages.getChildAt(pages.getChildCount() - 1).performClick();
	}

	/** Saves an account as Login does after signing in. */
	static void saveAccount(String info) throws IOException {
		try (OutputStream out = RuntimeEnvironment.getApplication().openFileOutput("xingliuser.txt", 0)) {
			out.write(info.getBytes());
		}
	}

	/** The activity shown in MainActivity's current tab. */
	static <T extends Activity> T tab(MainActivity main) {
		idleUntil(() -> main.getCurrentActivity() != null);
		@SuppressWarnings("unchecked")
		T current = (T) main.getCurrentActivity();
		return current;
	}
}
