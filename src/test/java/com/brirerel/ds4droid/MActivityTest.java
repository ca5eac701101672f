package com.brirerel.ds4droid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.android.adgate.AdConfigChecker;
import com.android.adgate.AdGateActivity;
import com.android.adgate.AppFlags;
import com.android.adgate.GameState;
import com.android.adgate.UpdateActivity;
import com.sun.net.httpserver.HttpServer;

import confighost.ConfigHost;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MActivityTest {

	static final String SAVED = "更多精彩修改游戏访问25modzone.example";

	Application app = RuntimeEnvironment.getApplication();
	String sd = Environment.getExternalStorageDirectory().getAbsolutePath();
	File lists;
	HttpServer host;
	List<Thread> lookUpThreads = new ArrayList<Thread>();

	@Before
	public void setUp() throws Exception {
		GameState.GameCanRun = false;
		AppFlags.isLS = false;
		lists = Files.createTempDirectory("lists").toFile();
		host = ConfigHost.start(0, lists);
		// Points the look-ups at the host, and notes the thread that makes each.
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				lookUpThreads.add(Thread.currentThread());
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, host.getAddress()));
			}

			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
	}

	@After
	public void tearDown() {
		host.stop(0);
	}

	void list(String path, String text) throws Exception {
		File f = new File(lists, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes());
	}

	String nextStarted() {
		Intent next = shadowOf(app).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	void noNetwork() {
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		cm.clearAllNetworks();
		cm.setActiveNetworkInfo(null);
	}

	/** Lets the app's workers and the main looper run until done holds. */
	void waitUntil(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("waited in vain");
	}

	void waitForEmulator() throws Exception {
		waitUntil(() -> MainActivity.class.getName().equals(nextStarted()));
	}

	@Test
	public void launchWithBothListsOnOpensUpdateWhose更新BrowsesToNewVersion() throws Exception {
		list("emuapk/nds_ad.htm", "com.zzx.xahlygzj_1.0=on\n");
		list("emu_updata/nds_adup.htm", "other.app_1.0=off\ncom.zzx.xahlygzj_1.0=on\n");
		MActivity m = Robolectric.buildActivity(MActivity.class).setup().get();
		waitUntil(m::isFinishing);

		assertFalse(lookUpThreads.isEmpty());
		assertFalse(lookUpThreads.contains(Thread.currentThread()));
		assertEquals(3, ShadowToast.shownToastCount());
		assertEquals(0, app.getSharedPreferences("xahlygzj.sgzds", 0).getInt("biao", 1));
		assertTrue(m.findViewById(com.zzx.xahlygzj.R.id.about).isShown());
		assertEquals(UpdateActivity.class.getName(), nextStarted());

		Robolectric.buildActivity(UpdateActivity.class).setup();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://config-host.example/emu_updata/com.zzx.xahlygzj.apk", view.getDataString());
	}

	@Test
	public void launchWithAdListOffSetsIsLSAndOpensGate() throws Exception {
		list("emuapk/nds_ad.htm", "com.zzx.xahlygzj_1.0=off\n");
		list("emu_updata/nds_adup.htm", "com.zzx.xahlygzj_1.0=on\n");
		MActivity m = Robolectric.buildActivity(MActivity.class).setup().get();
		waitUntil(m::isFinishing);

		assertTrue(AppFlags.isLS);
		assertEquals(AdGateActivity.class.getName(), nextStarted());
		assertNull(nextStarted());
	}

	@Test
	public void lookUpIsOffForMissingListOrOtherVersion() throws Exception {
		assertFalse(AdConfigChecker.cmp("com.zzx.xahlygzj", "_1.0"));
		list("emu_updata/nds_adup.htm", "com.zzx.xahlygzj_1.0=on\n");
		assertFalse(AdConfigChecker.cmp_updata("com.zzx.xahlygzj", "_2.0"));
		assertTrue(AdConfigChecker.cmp_updata("com.zzx.xahlygzj", "_1.0"));
	}

	@Test
	public void noNetworkAtLaunchShowsDialogAndStartsNothingUntil设置网络() {
		noNetwork();
		Robolectric.buildActivity(MActivity.class).setup();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("提示", shadowOf(dialog).getTitle());
		assertEquals("未检测到可用的网络", shadowOf(dialog).getMessage());
		assertNull(nextStarted());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
	}

	@Test
	public void saveAcceptsTheLaunchTextAndThrowsForAnother() {
		MActivity.save(SAVED);
		assertThrows(NumberFormatException.class, () -> MActivity.save("更多精彩修改游戏访问26modzone.example"));
		assertThrows(NumberFormatException.class, () -> MActivity.save("更多精彩修改游戏访问25"));
	}

	@Test
	public void gameCanRunStartsAtOnceCopyingDataThenLaterRunsClearBatteryFiles() throws Exception {
		GameState.GameCanRun = true;
		ActivityController<MActivity> launcher;
		// Holding the AssetManager keeps init copying while the finished launcher is destroyed.
		synchronized (app.getAssets()) {
			launcher = Robolectric.buildActivity(MActivity.class).setup();
			waitUntil(launcher.get()::isFinishing);
			launcher.destroy();
			assertFalse(launcher.get().d.isShowing());
		}
		waitForEmulator();

		assertArrayEquals(app.getAssets().open("c.dat").readAllBytes(),
				Files.readAllBytes(new File(sd + "/xahlygzj/Cheats/mydsrom.dct").toPath()));
		assertArrayEquals(app.getAssets().open("b.dat").readAllBytes(),
				Files.readAllBytes(new File(sd + "/xahlygzjrom/mydsrom.nds").toPath()));
		assertEquals(1, app.getSharedPreferences("xahlygzj.sgzds", 0).getInt("copyfile", 0));

		File save = new File(sd + "/xahlygzj/Battery/mydsrom.dsv");
		File sub = new File(sd + "/xahlygzj/Battery/sub");
		save.createNewFile();
		sub.mkdir();
		Robolectric.buildActivity(MActivity.class).setup();
		waitForEmulator();
		assertFalse(save.exists());
		assertTrue(sub.isDirectory());
	}

	@Test
	public void startWithNoNetworkShowsDialogAndRunsNoWorker() {
		noNetwork();
		MActivity m = Robolectric.buildActivity(MActivity.class).setup().get();
		m.start.performClick();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("显示", shadowOf(dialog).getTitle());
		assertEquals("没有检测到网络。\n", shadowOf(dialog).getMessage());
		assertFalse(m.d.isShowing());
		assertFalse(new File(sd + "/xahlygzj").exists());
	}

	@Test
	public void deleteHelpersRemoveTreesAndReportMissingPaths() throws Exception {
		MActivity m = Robolectric.buildActivity(MActivity.class).get();
		File top = new File(sd, "tree");
		new File(top, "a/b").mkdirs();
		new File(top, "a/b/f").createNewFile();
		new File(top, "g").createNewFile();

		assertTrue(m.deleteDirectory(top.getPath()));
		assertFalse(top.exists());
		assertFalse(m.delete(top.getPath()));
		assertFalse(m.deletefiles(top.getPath()));
	}

	@Test
	public void updatePointsSetBiaoFromTen() {
		MActivity m = Robolectric.buildActivity(MActivity.class).get();
		m.getUpdatePoints("", 9);
		assertFalse(m.biao);
		m.getUpdatePoints("", 10);
		assertTrue(m.biao);
		m.getUpdatePointsFailed("");
		assertFalse(m.biao);
	}
}
