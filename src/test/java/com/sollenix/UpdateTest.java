/*
 * Covers the update check MainActivity makes when it starts. A different server version brings up
 * a CustomDialog, while an equal one brings nothing. A download not signed as this app is deleted,
 * and a download that breaks off offers to continue. newProcess resets static state before each
 * test, and offered waits for the latest dialog to be a CustomDialog.
 */
package com.sollenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.dorrolor.R;
import com.jalnovex.Myapolication;
import com.util.Constant;
import com.view.CustomDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class UpdateTest extends AppTest {

	@Before
	public void newProcess() {
		// Static fields survive from one test to the next in the same JVM, so they are reset to
		// let the check run again. External storage is reported as mounted.
		Myapolication.FIRST = 0;
		Constant.version = null;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	static CustomDialog offered() {
		idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
		return (CustomDialog) ShadowDialog.getLatestDialog();
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void anotherVersionIsOfferedAndLaterClosesTheDialog() throws Exception {
		main(new Intent());
		CustomDialog dialog = offered();
		// The dialog's message is the server's description setting.
		assertEquals("检查更新", text(dialog, R.id.title));
		assertEquals(api.settings.getProperty("description"), text(dialog, R.id.message));
		assertEquals("以后再说", text(dialog, R.id.positiveButton));
		dialog.findViewById(R.id.positiveButton).performClick();
		// The positive button, labelled for later, only closes the dialog.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void theSameVersionOffersNothing() throws Exception {
		// The test takes "1.0" as the app's own version.
		api.settings.setProperty("version", "1.0");
		main(new Intent());
		long until = System.currentTimeMillis() + 1500;
		// The main looper runs for 1.5 s, which gives the check time to answer before the test
		// asserts that no dialog appeared.
		idleUntil(() -> System.currentTimeMillis() > until);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void theDownloadIsDeletedWhenNotSignedAsThisApp() throws Exception {
		MainActivity main = main(new Intent());
		// The negative button starts the download and shows mCheckUpdatePg.
		offered().findViewById(R.id.negativeButton).performClick();
		ProgressDialog progress = main.mCheckUpdatePg;
		assertTrue(progress.isShowing());
		File apk = new File(main.getFilesDir(), "download/sollenix.apk");
		long size = new File("stubs/webapi/files/update.apk").length();
		// The download is complete once the saved file's length equals the served update.apk and
		// progress has reached at least 99.
		idleUntil(() -> apk.length() == size && progress.getProgress() >= 99);
		// The file is then removed and no install screen is started.
		idleUntil(() -> !apk.exists());
		assertFalse(progress.isShowing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void aBrokenDownloadOffersToGoOn() throws Exception {
		AtomicInteger tries = new AtomicInteger();
		ServerSocket server = new ServerSocket(0);
		Thread breaking = new Thread(() -> {
			while (true) {
				// Each connection counts as one try. Once server.close() makes accept throw, the
				// thread returns.
				try (Socket s = server.accept()) {
					tries.incrementAndGet();
					BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream()));
					// Reads request header lines until the blank line that ends them.
					while (!request.readLine().isEmpty()) {
					}
					OutputStream out = s.getOutputStream();
					// The response claims 100000 bytes but sends 4096. setSoLinger(true, 0) makes
					// the close reset the connection, so the client sees a broken transfer.
					out.write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n".getBytes());
					out.write(new byte[4096]);
					out.flush();
					s.setSoLinger(true, 0);
				} catch (Exception closed) {
					return;
				}
			}
		});
		breaking.start();
		try {
			MainActivity main = main(new Intent());
			CustomDialog update = offered();
			// Points the download at the local socket in place of the server's URL.
			main.strUpdatUrl = "http://127.0.0.1:" + server.getLocalPort() + "/update.apk";
			update.findViewById(R.id.negativeButton).performClick();
			// Waits for a new CustomDialog, distinct from the update offer.
			idleUntil(() -> ShadowDialog.getLatestDialog() != update && ShadowDialog.getLatestDialog() instanceof CustomDialog);
			CustomDialog retry = (CustomDialog) ShadowDialog.getLatestDialog();
			assertEquals("下载失败", text(retry, R.id.message));
			assertEquals("继续下载", text(retry, R.id.negativeButton));
			retry.findViewById(R.id.negativeButton).performClick();
			assertTrue(main.mCheckUpdatePg.isShowing());
			// A second accepted connection shows that continuing fetched the file again.
			idleUntil(() -> tries.get() == 2);
		} finally {
			server.close();
		}
	}
}
