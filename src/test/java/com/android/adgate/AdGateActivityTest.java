package com.android.adgate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;

import com.brirerel.ds4droid.MActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AdGateActivityTest {

	Application app = RuntimeEnvironment.getApplication();
	String sd = Environment.getExternalStorageDirectory().getAbsolutePath();
	File apk = new File(sd + "/Android/data/com.zzx.xahlygzj/9u003.apk");

	@Before
	public void setUp() {
		GameState.GameCanRun = false;
		AppFlags.isLS = false;
	}

	/**
	 * Launches the gate and lets its worker and its poll run until 开始游戏 is enabled. While this
	 * thread holds the AssetManager, the worker can't read the assets, and the gate must wait.
	 */
	AdGateActivity launch() throws Exception {
		AdGateActivity gate;
		synchronized (app.getAssets()) {
			gate = Robolectric.buildActivity(AdGateActivity.class).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
			assertFalse(gate.findViewById(11).isEnabled());
			assertTrue(gate.dialog.isShowing());
		}
		for (int i = 0; i < 100 && !gate.findViewById(11).isEnabled(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		}
		return gate;
	}

	@Test
	public void loadingWaitsForTheWorkerThenEnablesStart() throws Exception {
		AdGateActivity gate = launch();

		assertTrue(gate.findViewById(11).isEnabled());
		assertFalse(gate.dialog.isShowing());
		ByteArrayOutputStream parts = new ByteArrayOutputStream();
		for (int i = 0; i < 5; i++) {
			parts.write(app.getAssets().open("back" + i).readAllBytes());
		}
		assertArrayEquals(parts.toByteArray(), Files.readAllBytes(apk.toPath()));
		assertArrayEquals(app.getAssets().open("b.dat").readAllBytes(),
				Files.readAllBytes(new File(sd + "/xahlygzjrom/mydsrom.nds").toPath()));
	}

	@Test
	public void destroyWhileLoadingDismissesTheLoadingDialog() throws Exception {
		ActivityController<AdGateActivity> gate;
		synchronized (app.getAssets()) {
			gate = Robolectric.buildActivity(AdGateActivity.class).setup().pause().stop().destroy();
			assertFalse(gate.get().dialog.isShowing());
		}
		for (int i = 0; i < 100 && !gate.get().isAdHave; i++) {
			Thread.sleep(50);
		}
	}

	@Test
	public void startSetsGameCanRunAndRelaunchesTheLauncher() throws Exception {
		AdGateActivity gate = launch();
		gate.findViewById(11).performClick();

		assertTrue(GameState.GameCanRun);
		assertEquals(MActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(gate.isFinishing());
	}

	@Test
	public void activationDialogInstallsMergedApkAndPackageAddedMarksActivated() throws Exception {
		AdGateActivity gate = launch();
		Button act = (Button) gate.findViewById(12);
		act.performClick();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("激活提示(无需下载)", shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(apk).getPath(), install.getData().getPath());

		act.setText("免费激活");
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:cn.ninegame.gamemanager")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("已经激活", act.getText().toString());
	}
}
