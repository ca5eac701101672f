/*
 * Start screen for a game emulator front end. onCreate shows notices, reads and counts down a
 * launch counter, then checks connectivity: with no active network it offers to quit or open
 * network settings, otherwise gameloadcmp decides between running the game and leaving for an
 * update or ad screen. Running the game goes through the start button, whose handler runs init on
 * a worker thread to create the storage folders and copy the cheat and ROM assets. The handler
 * then opens MainActivity on the main thread. The fields biao, d and handler are shared between
 * these steps.
 */
package com.brirerel.ds4droid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import com.android.adgate.AdConfigChecker;
import com.android.adgate.AdGateActivity;
import com.android.adgate.AppFlags;
import com.android.adgate.GameState;
import com.android.adgate.UpdateActivity;
import com.zzx.xahlygzj.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MActivity extends Activity {

	Button start, about;
	Button start2, start3;
	/**
	 * Progress dialog shown while init runs on the worker thread; it is dismissed by the handler
	 * or by onDestroy, whichever comes first.
	 */
	ProgressDialog d;
	// rom
	String path = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/xahlygzjrom";
	/**
	 * ROM file name under path; the cheat file written by init uses the same base name with a .dct
	 * extension.
	 */
	String file = "mydsrom.nds";
	/**
	 * Asset name copied to filename by init when no ROM file exists yet.
	 */
	String file2 = "b.dat";
	// rom
	String filename=path+"/"+file;
	String chanshu;
	/**
	 * Gate checked by the handler before it starts MainActivity; it is also written by onCreate
	 * and the points callbacks.
	 */
	boolean biao = false;

	Integer total2 = 0;

	/**
	 * Unless GameState.GameCanRun, this always starts another activity and finishes.
	 * UpdateActivity is chosen only when both cmp and cmp_updata are true; every other case sets
	 * AppFlags.isLS and opens AdGateActivity. The look-ups run on a worker thread, and the choice
	 * is made back on the main thread.
	 */
	private void gameloadcmp() {
		String vname = null;
		PackageManager pm = getPackageManager();
		final String baoname = getPackageName();

		try {
			PackageInfo pinfo = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			// The version name gets a "_" prefix; if the package lookup fails, version stays null
			// and is passed to the checker as null.
			vname = "_" + pinfo.versionName;
		} catch (NameNotFoundException e) {
		}

		final String version = vname;
		new Thread() {
			public void run() {
				// Both checker calls run on this worker thread, and the activity choice is posted
				// back with runOnUiThread, so startActivity and finish run on the main thread.
				final boolean view = AdConfigChecker.cmp(baoname, version);
				final boolean view_updata = AdConfigChecker.cmp_updata(baoname, version);
				runOnUiThread(new Runnable() {
					public void run() {
						if (GameState.GameCanRun) {
							gameload();
						} else {
							if (!view) {
								AppFlags.isLS = true;
								startActivity(new Intent(MActivity.this, AdGateActivity.class));
								finish();
							}
							if (view) {
								if (view_updata) {
									startActivity(new Intent(MActivity.this, UpdateActivity.class));
									finish();
								} else {
									AppFlags.isLS = true;
									startActivity(new Intent(MActivity.this, AdGateActivity.class));
									finish();
								}
							}
						}
					}
				});
			}
		}.start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The three identical toasts are queued before super.onCreate and display one after
		// another.
		Toast.makeText(MActivity.this,
				"云端小组提供修改分享\n" + "更多精彩修改游戏访问25modzone.example",
				Toast.LENGTH_LONG).show();
		Toast.makeText(MActivity.this,
				"云端小组提供修改分享\n" + "更多精彩修改游戏访问25modzone.example",
				Toast.LENGTH_LONG).show();
		Toast.makeText(MActivity.this,
				"云端小组提供修改分享\n" + "更多精彩修改游戏访问25modzone.example",
				Toast.LENGTH_LONG).show();
		// The argument has "25" at indices 10 and 11 and contains both letters, so save returns;
		// changing this text makes save throw and abort onCreate.
		save("更多精彩修改游戏访问25modzone.example");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		d = new ProgressDialog(this);
		d.setMessage("第一次运行初始化，请稍后...");
		start = (Button) findViewById(R.id.start);
		// Also triggered programmatically by gameload via performClick, so the same network check
		// and worker start happen on that path.
		start.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 判断网络是否可用
				if (!isNetworkAvailable(MActivity.this)) {
					openDialog("没有检测到网络。");
				} else {
					d.show();
					Thread t = new Thread() {
						public void run() {
							init();
							handler.sendEmptyMessage(0);
						}
					};
					t.start();
				}
			}
		});
		about = (Button) findViewById(R.id.about);
		about.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// System.exit ends the whole process, not just this activity.
				System.exit(0);
			}
		});
		String PREFS_NAME = "xahlygzj.sgzds";
		SharedPreferences ss = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// The counter defaults to 1 and is decremented on every launch, so only the first launch
		// sets biao here: 1 gives true and stores 0, then 0 gives false and stores -1, and so on.
		int i = ss.getInt("biao", 1);
		Log.i("biao", "init biao:" + i);
		if (i > 0 && i < 2) {
			biao = true;
		}
		Editor editor = ss.edit();
		i = i - 1;
		editor.putInt("biao", i);
		editor.commit();

		isnet();
	}

	// gameload finishes while d shows and init runs; the handler's later dismiss is then a no-op.
	@Override
	protected void onDestroy() {
		d.dismiss();
		super.onDestroy();
	}

	// 判断是否网络可用
	private void isnet() {
		// Only a null active network shows the dialog; any active network, connected or not, goes
		// on to gameloadcmp.
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null) {
			dialog();
		} else {
			gameloadcmp();
		}
	}

	private void gameload() {// 允许游戏运行
		Button bt = (Button) findViewById(R.id.start);
		// performClick runs the start listener synchronously, so the dialog is shown and the init
		// thread started before finish is called.
		bt.performClick();
		finish();
	}

	// 判断网络层对话框
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("未检测到可用的网络");
		builder.setTitle("提示");
		// Both buttons finish this activity; the negative one then opens Wi-Fi settings on API
		// levels above 10, or wireless settings on older ones.
		builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		builder.setNegativeButton("设置网络",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
						if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
							startActivity(new Intent(
									Settings.ACTION_WIFI_SETTINGS));
						} else {
							startActivity(new Intent(
									Settings.ACTION_WIRELESS_SETTINGS));
						}
					}

				});
		builder.create().show();
	}

	/**
	 * Performs the same version lookup as gameloadcmp but calls cmp on the calling thread and only
	 * shows the boolean result as a toast.
	 */
	private void test() {
		String vname = null;
		PackageManager pm = getPackageManager();
		final String baoname = getPackageName();

		try {
			PackageInfo pinfo = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			vname = "_" + pinfo.versionName;
		} catch (NameNotFoundException e) {
		}

		boolean view = AdConfigChecker.cmp(baoname, vname);

		Toast.makeText(MActivity.this, view + "", Toast.LENGTH_LONG).show();
	}

	/**
	 * Returns true on the first CONNECTED entry of getAllNetworkInfo; a null service, a null array
	 * or no connected entry gives false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean result = false;
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			return result;
		} else {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info == null) {
				return result;
			} else {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
				return result;
			}
		}
	}

	private void openDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("显示");
		builder.setMessage(message + "\n");
		// A null listener means the button just closes the dialog.
		builder.setNegativeButton("确定", null);
		builder.show();
	}

	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs
	 * there; the message code sent by the worker is not read.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			d.dismiss();
			// biao is set to true right before the check, so every message starts MainActivity
			// regardless of the launch counter or points callbacks.
			biao = true;
			if (biao) {
				Intent intent = new Intent();
				intent.setClass(MActivity.this, MainActivity.class);
				MActivity.this.startActivity(intent);
			}
		}

	};

	/**
	 * Runs on the worker thread started by the start button. Each mkdir creates a single level,
	 * which is why the base folder is made before its subfolders.
	 */
	private void init() {
		String pp = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/xahlygzj";
		File dir2 = new File(pp);
		if (!dir2.exists()) {
			dir2.mkdir();
		}
		File tempDir = new File(pp + "/Temp");
		if (!tempDir.exists()) {
			tempDir.mkdir();
		}
		File States = new File(pp + "/States");
		if (!States.exists()) {
			States.mkdir();
		}
		File Battery = new File(pp + "/Battery");
		if (!Battery.exists()) {
			Battery.mkdir();
		}
		File Cheats = new File(pp + "/Cheats");
		if (!Cheats.exists()) {
			Cheats.mkdir();
		}
		// cheats
		try {
			// The cheat asset is copied on every run, replacing any existing mydsrom.dct; read
			// returns -1 at end of stream, which ends the loop.
			InputStream in = getResources().getAssets().open("c.dat");
			FileOutputStream fos = new FileOutputStream(pp
					+ "/Cheats/mydsrom.dct");
			int count = 0;
			byte[] buffer = new byte[1024 * 8];
			while ((count = in.read(buffer)) > 0) {
				fos.write(buffer, 0, count);
			}
			fos.close();
			in.close();
		} catch (IOException e) {
			Log.e("em:", e.getMessage());
		}
		// cheats

		String PREFS_NAME = "xahlygzj.sgzds";
		SharedPreferences ss = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// copy files
		int settint = ss.getInt("copyfile", 0);
		// copyfile becomes 1 only after a complete ROM copy, so later runs skip the copy and
		// instead clear the regular files in Battery.
		if (settint == 1) {
			deletefiles(pp + "/Battery");
		} else
		// copy files
		{
			File dir = new File(path);
			if (!dir.exists()) {
				dir.mkdir();
			}
			File romfile = new File(filename);
			// The copy is skipped whenever a file already exists at filename. After an IOException
			// the flag stays 0, so a later run re-enters this branch and copies only if that file
			// is absent.
			if (!romfile.exists()) {
				try {
					// rom
					final InputStream localzip = getResources().getAssets()
							.open(file2);
					final FileOutputStream output = new FileOutputStream(
							filename);
					int count = 0;
					byte[] data = new byte[1024 * 8];
					int received = 0;
					while ((count = localzip.read(data)) > 0) {
						output.write(data, 0, count);
					}

					Log.i("Home", "file is " + received);
					output.close();
					localzip.close();

					Editor editor = ss.edit();
					editor.putInt("copyfile", 1);
					editor.commit();
				} catch (IOException e) {
					Log.e("em:", e.getMessage());
				}
			}
		}
	}

	// 删除文件夹
	// 删除文件夹和文件夹里面的文件
	public boolean delete(String pPath) {
		// A missing path returns false; otherwise the call dispatches to the file or directory
		// routine.
		File file = new File(pPath);
		if (!file.exists()) {
			return false;
		}
		if (file.isFile()) {
			return deleteFile(pPath);
		} else {
			return deleteDirectory(pPath);
		}
	}

	/**
	 * 删除单个文件
	 * 
	 * @param pPath
	 *            被删除文件的路径
	 * @return 文件删除成功返回true，否则返回false
	 */
	@Override
	public boolean deleteFile(String pPath) {
		boolean flag = false;
		File file = new File(pPath);
		// 路径为文件且不为空则进行删除
		if (file.isFile() && file.exists()) {
			file.delete();
			// The result of File.delete is ignored; the flag is true whenever the path was an
			// existing file.
			flag = true;
			System.out.println("删除单个文件" + pPath + "成功！");
		} else {
			System.out.println("删除单个文件" + pPath + "失败！");
		}
		return flag;
	}

	/**
	 * 删除目录以及目录下的文件
	 * 
	 * @param dir
	 *            被删除目录的路径
	 * @return 目录删除成功返回true，否则返回false
	 */
	public boolean deleteDirectory(String dir) {
		boolean flag = false;
		// 如果dir不以文件分隔符结尾，自动添加文件分隔符
		if (!dir.endsWith(File.separator)) {
			dir = dir + File.separator;
		}
		File dirFile = new File(dir);
		// 如果dir对应的文件不存在，或者不是一个目录，则退出
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			System.out.println("删除目录失败" + dir + "目录不存在！");
			return false;
		}
		flag = true;
		// Depth-first: contents are removed first, and the first failure stops the loop so the
		// directory itself is kept.
		File[] files = dirFile.listFiles();
		// 遍历删除文件夹下的所有文件(包括子目录)
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				// 删除子文件
				flag = deleteFile(files[i].getAbsolutePath());
				if (!flag)
					break;
			} else {
				// 删除子目录
				flag = deleteDirectory(files[i].getAbsolutePath());
				if (!flag)
					break;
			}
		}
		if (!flag) {
			System.out.println("删除目录失败");
			return false;
		}
		// 删除当前目录
		if (dirFile.delete()) {
			System.out.println("删除目录" + dir + "成功！");
			return true;
		} else {
			System.out.println("删除目录" + dir + "失败！");
			return false;
		}
	}

	/**
	 * Removes only the regular files directly inside dir and leaves subdirectories alone. Once dir
	 * exists it returns true even if the loop stopped early on a failed deletion.
	 */
	public boolean deletefiles(String dir) {
		boolean flag = false;
		// 如果dir不以文件分隔符结尾，自动添加文件分隔符
		if (!dir.endsWith(File.separator)) {
			dir = dir + File.separator;
		}
		File dirFile = new File(dir);
		// 如果dir对应的文件不存在，或者不是一个目录，则退出
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			System.out.println("删除目录失败" + dir + "目录不存在！");
			return false;
		}
		flag = true;
		File[] files = dirFile.listFiles();
		// 只删除文件夹下的文件，子目录保留
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				// 删除子文件
				flag = deleteFile(files[i].getAbsolutePath());
				if (!flag)
					break;
			}
		}
		return true;
	}

	/**
	 * The threshold is 10 points: total 9 clears biao and total 10 sets it; the total is kept in
	 * total2.
	 */
	public void getUpdatePoints(String arg0, int total) {
		total2 = total;
		if (total < 10) {
			biao = false;
		} else {
			biao = true;
		}
	}

	public void getUpdatePointsFailed(String arg0) {
		biao = false;

	}

	// 文本须含a和z且第10、11位为"25"，否则抛出NumberFormatException
	public static void save(String pp) {
		if (pp.contains("a") && pp.contains("z")) {
			int aaa = Integer.parseInt(pp.substring(10, 12));
			if (aaa == 25) {
				return;
			}
		}
		String s = "save";
		int p = Integer.parseInt(s);
	}

}
