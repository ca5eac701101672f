/*
 * Full-screen launcher screen that keeps the start button disabled until a ROM file and an ad APK
 * are ready. onCreate builds three buttons, shows a loading dialog, posts FileTest on the main
 * handler and starts MyThread. That thread copies the ROM out of assets, checks for the APK and
 * joins it from five parts through FileMerger, setting the two flags FileTest polls every 300 ms.
 * A package-added receiver, registered in onStart and removed in onDestroy, updates the activation
 * label when ADPname is installed.
 */
package com.android.adgate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zzx.xahlygzj.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class AdGateActivity extends Activity {

	AlertDialog.Builder lastDialogBuilder;
	AlertDialog dialog;
	String ADname = "9u003.apk";
	String ADPname = "cn.ninegame.gamemanager";
	String Pname;
	/**
	 * Matches only installs of ADPname, as checked in onReceive.
	 */
	private final BroadcastReceiver receiver = new PackageAddedReceiver();
		
	/**
	 * Written by MyThread and read by FileTest on the main thread; FileTest needs it and isRomHave
	 * both true before enabling start.
	 */
	boolean isAdHave = false;
	boolean isRomHave = false;
	boolean isAct = true;
	/**
	 * External storage root with a trailing slash; every file path in this class is built by
	 * appending to it.
	 */
	String SDPATH=Environment.getExternalStorageDirectory()+"/";
	
	/**
	 * Created while the activity is constructed on the UI thread, so FileTest runs and reposts
	 * itself on the main looper.
	 */
	final Handler handlerLD=new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    Pname = getPackageName();
	    isAct = isAvilible(this,ADPname);
	    bujuset();
	    showLoadingDialog();
		// FileTest does not depend on the thread having started; it keeps reposting until both
		// flags are true.
		handlerLD.post(FileTest);
	    (new MyThread()).start();
	}
	
	@Override
	protected void onStart() {
		GBreg();					
		super.onStart();		
	}
	
	@Override
	protected void onResume() {
		// The result is discarded, and isAct is then set to true, so the label shows the activated
		// text on every resume.
		isAvilible(this,ADPname);
		isAct=true;
		ActView(isAct);
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		// dialog holds the loading dialog from showLoadingDialog; it is dismissed here in case
		// FileTest never reached its dismiss.
		dialog.dismiss();
		super.onDestroy();
	}
		
	private void bujuset() {
		LinearLayout layout = new LinearLayout(this);
		layout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundResource(R.drawable.zzx);

		Button bt1 = new Button(this);
		Button bt2 = new Button(this);		
		// Ids 11 and 12 let FileTest and ActView find the start and activation buttons later with
		// findViewById.
		bt1.setId(11);
		bt2.setId(12);
		Button bt3 = new Button(this);
		bt1.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		bt2.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		
		// isLS starts true in AppFlags, so by default the activation button is hidden.
		if (AppFlags.isLS==true){
			bt2.setVisibility(View.GONE);
		}
	
		bt3.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		bt1.setText("开始游戏");
		// Stays disabled and grey until FileTest enables it and turns it red.
		bt1.setEnabled(false);
		
		isAct=true;
		if (isAct){
			bt2.setText("已经激活");
		}
		else {
			bt2.setText("免费激活");
		}
		bt3.setText("退出游戏");
		bt1.setTextColor(Color.GRAY);
		bt2.setTextColor(Color.RED);
		bt3.setTextColor(Color.RED);
		bt1.setTextSize(30);
		bt2.setTextSize(30);
		bt3.setTextSize(30);
		bt1.setTypeface(Typeface.SANS_SERIF, android.R.style.TextAppearance);
		bt2.setTypeface(Typeface.SANS_SERIF, android.R.style.TextAppearance);
		bt3.setTypeface(Typeface.SANS_SERIF, android.R.style.TextAppearance);
		bt1.setBackgroundColor(Color.TRANSPARENT);
		bt2.setBackgroundColor(Color.TRANSPARENT);
		bt3.setBackgroundColor(Color.TRANSPARENT);
		layout.addView(bt1);
		layout.addView(bt2);
		layout.addView(bt3);
		setContentView(layout);
		
		bt1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Starting needs either isLS or isAct; with neither, a long toast is shown
				// instead.
				if ((AppFlags.isLS==true) || (isAct==true)) {
					GameState.GameCanRun=true;
					restart();
				} else {
					Toast.makeText(v.getContext(), "游戏未激活 请点击免费激活", Toast.LENGTH_LONG).show();
				}
			}
		});

		bt2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ActD();
			}
		});

		bt3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Clears the run flag, finishes, then ends the whole process with System.exit.
				GameState.GameCanRun=false;
				finish();
				System.exit(0);
			}
		});

	}
	
	/**
	 * Relaunches this package's own launch intent with CLEAR_TOP and finishes this instance.
	 * getLaunchIntentForPackage returns null for a package with no launcher activity.
	 */
	private void restart() {
		Intent i = getBaseContext().getPackageManager()
				.getLaunchIntentForPackage(getBaseContext().getPackageName());
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}

	class PackageAddedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A package: URI's scheme-specific part is the bare package name, so only an install
			// of ADPname flips isAct.
			if (ADPname.equals(intent.getData().getSchemeSpecificPart())) {
				isAct = true;
				ActView(isAct);
			}
		}
	}

	class MyThread extends Thread {
		@Override
		public void run() {
			// Runs off the UI thread. isRomHave is set after the ROM step, and isAdHave after the
			// existence check or after the merge attempt.
			copyRomAssets();
			checkAdFile();
			mergeAdFiles();
		}
	}

	private void checkAdFile() {		
		// SDPATH + Android/data/<package>/<ADname>: the same path that mergeAdFiles writes and
		// that ActD passes to instAD.
		File f = new File(SDPATH+"Android/data/"+Pname+"/"+ADname);		
        if (f.exists()) {			
        		isAdHave = true;
        }
	}
	
	private void showLoadingDialog() {				
			lastDialogBuilder = new AlertDialog.Builder(this);
			lastDialogBuilder.setTitle("正在加载数据...");
			final LinearLayout linear = new LinearLayout(this);
			linear.setOrientation(LinearLayout.HORIZONTAL);
			linear.setGravity(Gravity.CENTER_HORIZONTAL);
			ProgressBar pb = new ProgressBar(this);
			linear.addView(pb);
			lastDialogBuilder.setView(linear);				
			// show() builds and displays the dialog; the handle is kept so FileTest and onDestroy
			// can dismiss it.
			dialog =lastDialogBuilder.show();	
	}	
	
	// Polls until the ROM and ad files are ready, then enables the start button.
	Runnable FileTest=new Runnable(){		
		@Override
		public void run() {
			// When both flags are true, it dismisses the loading dialog, enables button 11 and
			// stops. Otherwise it posts itself again 300 ms later.
			if (isRomHave&&isAdHave) {
			dialog.dismiss();	
			Button bt1=(Button)findViewById(11);
			bt1.setEnabled(true);
			bt1.setTextColor(Color.RED);
			handlerLD.removeCallbacks(FileTest);
			}else{
			handlerLD.postDelayed(FileTest, 300);	
			}			
		}};
		
		/**
		 * Builds a new dialog on each call. The positive button hands the APK path to instAD, and
		 * the negative button finishes the activity.
		 */
		private void ActD () {
			lastDialogBuilder=new AlertDialog.Builder(this);
			lastDialogBuilder.setTitle("激活提示(无需下载)");
			lastDialogBuilder.setMessage("安装九游客户端即可激活并且永久免费无广告");
			lastDialogBuilder.setPositiveButton("安装", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					instAD(SDPATH+"Android/data/"+Pname+"/"+ADname);			        
				}
			});
			lastDialogBuilder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			lastDialogBuilder.show();
		}		
	    
	   private void instAD(String filename){
		   File file = new File(filename);
		   Intent intent = new Intent();
		   intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		   intent.setAction(Intent.ACTION_VIEW);
		   intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		   startActivity(intent);
	   }
	   	   
	   /**
	    * The package data scheme is required because PACKAGE_ADDED carries a package: URI, and a
	    * filter without that scheme would not match it.
	    */
	   private void GBreg() {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
			intentFilter.addDataScheme("package");
			registerReceiver(receiver, intentFilter);
		}
	   
	   /**
	    * Collects every installed package name and checks membership; a null list from the package
	    * manager gives false.
	    */
	   private boolean isAvilible(Context context,String packageName) {
		   //获取packagemanager 
		   final PackageManager packageManager=context.getPackageManager();
		   //获取所有已安装程序的信息
		   List<PackageInfo> pinfo=packageManager.getInstalledPackages(0);
		   //用于存储所有已安装程序的包名
		   List<String> pName=new ArrayList<String>();
		   //从paclageinfo中取出包名放入pName中
			   if (pinfo!=null) {
				   for(int i=0;i<pinfo.size();i++){
					   String pn=pinfo.get(i).packageName;
					   pName.add(pn);
				   }
			   }
		   //判断pname中是否含有指定的包名
		   return pName.contains(packageName);
	   }
	   
	   /**
	    * Finds button 12 by id, so it only works after bujuset has called setContentView.
	    */
	   private void ActView(boolean activated) {
		   Button bt2=(Button)findViewById(12);
		   if (activated){
			   bt2.setText("已经激活");
		     }
		   else {
			   bt2.setText("免费激活");
		     }
	   }
	   
	   /**
	    * Passes the five part names, target file and directory to FileMerger.mergeFile. isAdHave
	    * is set afterwards whether or not the call threw.
	    */
	   private void mergeAdFiles(){
			String[] parts = {"back0","back1","back2","back3","back4"};
			String outDir = SDPATH+"Android/data/"+Pname+"/";
			String outFile = outDir+ADname;
			try {
				FileMerger.mergeFile(this, parts, outFile,outDir);
			} catch (IOException e) {
			}
			isAdHave=true;
		}
		
		private void copyRomAssets(){
			// SDPATH already ends in a slash; asset b.dat is written into the xahlygzjrom folder
			// as mydsrom.nds.
			CopyAssets(SDPATH+"/xahlygzjrom/","b.dat","mydsrom.nds");
		}
		
		/**
		 * Creates the folder if needed and copies NameIn only when NameOut is absent. isRomHave is
		 * set true in both branches, including after a swallowed copy error.
		 */
		private void CopyAssets(String path1,String NameIn,String NameOut) {
			File ft = new File(path1);
			if (!ft.exists()) {
				ft.mkdirs();
			}
			File f = new File(path1+NameOut);
			if (f.exists()) {
				isRomHave = true;
			} else {
				AssetManager assets = getAssets();
				try {
					InputStream in = assets.open(NameIn);
					OutputStream out = new FileOutputStream(path1+NameOut);
					copyFile(in, out);
					in.close();
			        out.flush();
			        out.close();
				} catch (Exception e) {
				}
				isRomHave = true;
			}
		}
		/**
		 * Copies in 1024-byte chunks until read returns -1; flushing and closing both streams is
		 * left to the caller.
		 */
		private void copyFile(InputStream in, OutputStream out) throws IOException {
	        byte[] buffer = new byte[1024];
	             int read;
	             while((read = in.read(buffer)) != -1){
	              out.write(buffer, 0, read);
	             }
	        }
	
}
