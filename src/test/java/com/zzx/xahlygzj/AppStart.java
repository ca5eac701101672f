package com.zzx.xahlygzj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs the app in Robolectric as a device would. It opens the launch activity of the
 * app's own package, prints each screen, follows the activities that get started, then presses
 * the texts given in the system property press (comma-separated), a showing dialog's button
 * first, else the screen's.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	Application app;
	Activity shown;
	int toasts;

	@Test
	public void run() throws Exception {
		app = RuntimeEnvironment.getApplication();
		open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		settle();
		for (String text : System.getProperty("press", "").split(",")) {
			if (text.isEmpty()) {
				continue;
			}
			System.out.println("\n>>> 按下 " + text);
			if (!press(text)) {
				System.out.println("找不到按钮: " + text);
				return;
			}
			settle();
		}
	}

	void open(Intent intent) throws Exception {
		String pkg = intent.getComponent() == null ? null : intent.getComponent().getPackageName();
		if (!app.getPackageName().equals(pkg)) {
			System.out.println("\n=== 打开其他应用: " + intent.getAction() + " " + intent.getData()
					+ (intent.getType() == null ? "" : " " + intent.getType()));
			return;
		}
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		shown = Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Lets the app's threads and handlers run, printing every screen and following its starts. */
	void settle() throws Exception {
		print();
		for (int i = 0; i < 30; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				open(next);
				print();
				i = 0;
			}
		}
		print();
	}

	String last = "";

	void print() {
		StringBuilder sb = new StringBuilder();
		for (; toasts < ShadowToast.shownToastCount(); toasts++) {
			sb.append("提示: ").append(ShadowToast.getTextOfLatestToast().toString().replace('\n', ' ')).append('\n');
		}
		String screen = "=== " + shown.getClass().getName() + (shown.isFinishing() ? " (已结束)" : "") + "\n";
		screen += views(shown.getWindow().getDecorView());
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			screen += "--- 对话框\n" + views(d.getWindow().getDecorView());
		}
		if (!screen.equals(last)) {
			sb.append(screen);
			last = screen;
		}
		System.out.print(sb);
	}

	String views(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		String s = "";
		if (v instanceof Button) {
			s = "[" + ((Button) v).getText() + "]" + (v.isEnabled() ? "" : " (不可用)") + "\n";
		} else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			s = ((TextView) v).getText() + "\n";
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				s += views(((ViewGroup) v).getChildAt(i));
			}
		}
		return s;
	}

	boolean press(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing() && click(d.getWindow().getDecorView(), text)) {
			return true;
		}
		return click(shown.getWindow().getDecorView(), text);
	}

	boolean click(View v, String text) {
		if (v instanceof Button && v.getVisibility() == View.VISIBLE && text.contentEquals(((Button) v).getText())) {
			return v.performClick();
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (click(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
