/*
 * Stand-in for the emulator's main screen. The emulator itself (its emulation core and renderer)
 * is not rebuilt here: this plain screen only shows the ROM that it would run and the cheats file
 * that the launcher copied, with their sizes.
 */
package com.brirerel.ds4droid;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.widget.TextView;

import java.io.File;

public class MainActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String sd = Environment.getExternalStorageDirectory().getAbsolutePath();
		TextView tv = new TextView(this);
		tv.setText("模拟器（替身）\n" + describe("ROM", new File(sd + "/xahlygzjrom/mydsrom.nds")) + "\n"
				+ describe("金手指", new File(sd + "/xahlygzj/Cheats/mydsrom.dct")));
		setContentView(tv);
	}

	private String describe(String name, File f) {
		return name + ": " + f.getAbsolutePath() + (f.isFile() ? " (" + f.length() + " 字节)" : " (没有文件)");
	}
}
