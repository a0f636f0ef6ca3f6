/*
 * Gates launching BTRActivity behind a library APK that is downloaded into the app's files dir,
 * checked against an MD5 kept in SharedPreferences, and loaded with DexClassLoader. onCreate shows
 * a splash, then either loads the stored library at once or, when verification fails or the last
 * download is older than LIB_CHECK_PERIOD, shows a progress dialog whose onPrepareDialog starts
 * ProgressThread. The thread reports its outcome through msg.arg1 to handler, which either loads
 * the library or shows onLibraryFailure's error screen. The library's static methods are reached
 * by reflection, and because LIB_CLASS is static, getBanner, MobirooOnOpen and MobirooOnClose
 * serve other activities and do nothing while it is null.
 */
package com.dalrilor.btr;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import dalvik.system.DexClassLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class MobirooActivity extends Activity
{
	private final static Class<BTRActivity>	MAIN_ACTIVITY	= BTRActivity.class;
	private static final String	LOG_TAG	= "MobirooActivity";
	/**
	 * Set by loadLib and shared by all instances and the static helpers; null means no library is
	 * loaded yet.
	 */
	private static Class		LIB_CLASS;

	/**
	 * Becomes true when the library splash's button is pressed; after that, onRestart finishes
	 * this activity and the close notifications are skipped.
	 */
	private boolean				launchingApp;
	/**
	 * True when a download is only the weekly recheck of an already verified file, so a connection
	 * error falls back to loading the existing file instead of failing.
	 */
	private boolean				periodicCheck;
	/**
	 * Set to this in onCreate; it is used by the inner thread and the click listeners.
	 */
	private MobirooActivity		instance;

	private ProgressDialog		progressDialog;
	private ProgressThread		progressThread;
	private static final int	PROGRESS_DIALOG	= 0;
	private static final byte	BANNER_TYPE		= 2;

	/**
	 * Outcome codes carried in msg.arg1 from ProgressThread; handler also passes them to
	 * setProgress.
	 */
	private static final int	LIBRARY_CONNECTION	= 0;
	private static final int	LIBRARY_WRITEERROR	= 1;
	private static final int	LIBRARY_COMPLETE	= 2;
	private final String ERROR_NoConnection = "Could not connect to remote location, please check your connection and try again later.";
	private final String ERROR_FileWriteError = "Could not save required data to device.";
	private String		         error_msg				= "";

	private final String	LIB_PACKAGE		= "com.mobiroo.Mobiroo";
	private final String	LIB_PREFTAG		= "MobiLibHash";
	private final String	LIB_NAME		= "MobirooLibraries.apk";
	private final String	LIB_URL			= "http://mobile.appstore.example/appLibrary.aspx?";
	/**
	 * 7*24*60*60*1000 = 604,800,000 ms, one week; this is below 2^31, so the int arithmetic does
	 * not overflow before widening to long.
	 */
	private final long		LIB_CHECK_PERIOD		= 7 * 24 * 60 * 60 * 1000;

	/**
	 * Called on the first showDialog(PROGRESS_DIALOG); any other id gets no dialog.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
		case PROGRESS_DIALOG:
			progressDialog = new ProgressDialog(instance);
			progressDialog.setMessage("Loading...");
			dialog = progressDialog;
			break;
		default:
			dialog = null;
		}
		return dialog;
	}

	/**
	 * Runs on every showDialog, so each showing of the progress dialog starts a fresh download
	 * thread.
	 */
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch(id) {
		case PROGRESS_DIALOG:
			progressDialog.setProgress(0);
			progressThread = new ProgressThread(handler);
			progressThread.start();
		}
	}

	/**
	 * Created without a Looper argument, so it binds to the thread that constructs the activity,
	 * and its messages are handled there rather than on ProgressThread.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int msgVal = msg.arg1;
			progressDialog.setProgress(msgVal);

			if (msgVal == LIBRARY_COMPLETE){
				dismissDialog(PROGRESS_DIALOG);
				loadLib();
			}

			// During a periodic recheck the previously verified file is still loaded, so an
			// unreachable server does not block the user.
			if (msgVal == LIBRARY_CONNECTION) {
				Log.e(LOG_TAG, "Library Connection Error");
				dismissDialog(PROGRESS_DIALOG);
				if(periodicCheck){
					loadLib();
				}else {
					onLibraryFailure(ERROR_NoConnection, error_msg);
				}
			}

			if (msgVal == LIBRARY_WRITEERROR) {
				Log.e(LOG_TAG, "Library Write Error");
				dismissDialog(PROGRESS_DIALOG);
				onLibraryFailure(ERROR_FileWriteError, error_msg);
			}
		}
	};

	/**
	 * Replaces the content with a blank white page; the download itself starts through showDialog
	 * and onPrepareDialog.
	 */
	private void getOnlineLib(){
		//Do UI for library download here:
		LinearLayout 	splashPage = new LinearLayout(instance);
		splashPage.setOrientation(LinearLayout.VERTICAL);
		splashPage.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		splashPage.setBackgroundColor(Color.WHITE);

		//Exit button (not attached to the layout)
		Button				splashButton = new Button(instance);
		splashButton.setText("Exit");
		splashButton.setGravity(Gravity.CENTER);
		splashButton.setOnClickListener(new OnClickListener()
				{
			public void onClick(View view)
			{
				instance.finish();
			}
				});
		setContentView(splashPage);
		showDialog(PROGRESS_DIALOG);
	}

	/**
	 * Does the network and file work off the handler's thread and reports its result as one
	 * message.
	 */
	private class ProgressThread extends Thread {

		Handler mHandler;
		ProgressThread(Handler h) {
			mHandler = h;
		}

		public void run() {
			Message msg = mHandler.obtainMessage();

			//Download Library
			byte[] fileData = null;
			HttpURLConnection httpCon = null;
			File libFile = new File(instance.getFilesDir().toString() + "/" + LIB_NAME );
			StringBuilder urlString = new StringBuilder(LIB_URL);

			try
			{
				//Build MD5 of current file
				urlString.append("md5=");
				// The query carries the hex MD5 of the current file (or 0 when there is none) and
				// the package name; the server's 4-byte reply prefix then decides what happens.
				if(libFile.exists()) {
					FileInputStream fis = new FileInputStream(libFile);
					// available() is taken as the whole file size for this local file.
					byte[] md5Data = new byte[ fis.available() ];
					fis.read(md5Data);
					fis.close();
					urlString.append( md5(md5Data));
				}else{
					urlString.append(0);
				}
				urlString.append("&p=");
				urlString.append(instance.getPackageName());

				httpCon = (HttpURLConnection) new URL(urlString.toString()).openConnection();
				InputStream is = httpCon.getInputStream();
				//create byte array to get new file
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				//read in first 4 bytes to see if new lib is available
				byte[] code = new byte[4];
				is.read(code,0,4);
				String successCode = new String(code);
				// "0001" means the rest of the stream is the new library, which is read into
				// memory in 2048-byte chunks.
				if(successCode.compareTo("0001") == 0){
					Log.e(LOG_TAG,"Writing to file");
					//Write MobiroolLibraries.apk to byte array.
					byte[] data = new byte[2048];
					int nRead;
					while ((nRead = is.read(data, 0, data.length)) != -1) {
						buffer.write(data, 0, nRead);
					}
					buffer.flush();
					fileData = buffer.toByteArray();
					is.close();
					buffer.close();
				}
				// "0002" means the current file is kept, so completion is reported without
				// rewriting it.
				if(successCode.compareTo("0002") == 0){
					msg.arg1 = LIBRARY_COMPLETE;
					mHandler.sendMessage(msg);
					httpCon.disconnect();
					return;
				}
			}catch(Exception e){
				//Connection error
				//Failure to connect
				e.printStackTrace();
				error_msg = e.getMessage();
				msg.arg1 = LIBRARY_CONNECTION;
				mHandler.sendMessage(msg);
				return;
			}finally{
				httpCon.disconnect();
			}

			//Success connecting, write Downloaded File
			try
			{
				// The old file is deleted and recreated before the new bytes are written.
				if(libFile.exists()) {
					libFile.delete();
				}
				libFile.createNewFile();
				FileOutputStream f = new FileOutputStream(libFile);
				f.write(fileData);
				f.flush();
				f.close();

				//Calculate and save MD5
				long time = System.currentTimeMillis();
				// The stored hash is not of the file as written: after writing, the first byte of
				// the buffer is replaced by the low 8 bits of the download time and then hashed.
				// For example, time 1000 ms is 0x3E8, so the byte becomes 0xE8. verifyLibrary
				// repeats this with the saved time.
				fileData[0] = (byte)( 0xFF & (long)time);
				String md5Hash =  md5(fileData);
				SharedPreferences prefs = getSharedPreferences(LIB_PREFTAG, MODE_PRIVATE);
				// Hash and time are stored under LIB_PREFTAG and LIB_PREFTAG+"Time" in a
				// preferences file that is also named LIB_PREFTAG.
				prefs.edit().putString(LIB_PREFTAG,md5Hash).commit();
				prefs.edit().putLong(LIB_PREFTAG + "Time",time).commit();

			}catch(Exception e){
				//File Writting Error
				error_msg = e.getMessage();
				msg.arg1 = LIBRARY_WRITEERROR;
				mHandler.sendMessage(msg);
				e.printStackTrace();
				return;
			}
			msg.arg1 = LIBRARY_COMPLETE;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Returns true only when the file exists, a hash is stored, and the recomputed hash matches
	 * it; read errors give false.
	 */
	private boolean verifyLibrary(){
		//Verifty Library:
		File libFile = new File(instance.getFilesDir().toString() + "/" + LIB_NAME );
		if(!libFile.exists()){
			return false;
		}
		SharedPreferences prefs = getSharedPreferences(LIB_PREFTAG, MODE_PRIVATE);
		String tagValue = prefs.getString(LIB_PREFTAG, "None");

		if(tagValue == "None"){
			return false;
		}else{
			//Do MD5 Check
			try {
				FileInputStream fis = new FileInputStream(libFile);
				byte[] fileData = new byte[ fis.available() ];
				fis.read(fileData);
				fis.close();
				// Rebuilds the same altered bytes as ProgressThread, using the saved download
				// time.
				long time = prefs.getLong(LIB_PREFTAG + "Time", System.currentTimeMillis());
				fileData[0] = (byte) (0xFF & (long) time);
				String md5Hash =  md5(fileData);
				if (md5Hash.compareTo(tagValue) == 0) {
					return true;
				} else {
					return false;
				}
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}
			return false;
		}
	}

	/**
	 * Returns lowercase hex, two characters per digest byte (32 in all), or an empty string if MD5
	 * is unavailable. For example, byte 0x0A gives "a", which is padded to "0a".
	 */
	private static final String md5(final byte[] s) {
		String s1 = "";
		try
		{
			final String MD5 = "MD5";
			// Create MD5 Hash
			MessageDigest digest = MessageDigest
					.getInstance(MD5);
			digest.update(s);
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				String h = Integer
						.toHexString(0xFF & messageDigest[i]);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			s1 = hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return s1;
	}

	//Check to see if sub-app is already running
	private boolean needStartApp() {
		// Finds the first of up to 1024 running tasks whose base activity is in this package. If
		// that task holds one activity, the main activity must be started; otherwise finishing
		// returns to it. No matching task also gives true.
		List<RunningTaskInfo> tasksInfo = ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningTasks(1024);
		if (!tasksInfo.isEmpty()) {
			String ourAppPackageName = getPackageName();
			for (int i = 0, size = tasksInfo.size(); i < size; i++) {
				RunningTaskInfo taskInfo = tasksInfo.get(i);
				if (ourAppPackageName.equals(taskInfo.baseActivity.getPackageName())) {
					return taskInfo.numActivities == 1;
				}
			}
		}
		return true;
	}

	private void loadLib(){
		//Load LIB_CLASS so Mobiroo functions can be called.
		try{
			// The files dir doubles as the output directory for optimized dex, and the system
			// class loader is the parent.
			ClassLoader loader = new DexClassLoader(instance.getFilesDir().toString() + "/" + LIB_NAME, instance.getFilesDir().toString(), null, ClassLoader.getSystemClassLoader());
			LIB_CLASS = loader.loadClass("com.mobiroo.Mobiroo");
		}catch(Exception e){
			Log.e(LOG_TAG, "Error reading MobirooLibraries File");
			onLibraryFailure(ERROR_FileWriteError,e.getMessage());
			return;
		}

		//Get Splash page
		View [] views;
		try{
			Method m = LIB_CLASS.getMethod("getMobirooSplash", new Class[] { Context.class });
			// The method is static, so it is invoked with a null receiver; it is expected to
			// return the splash layout at index 0 and the launch button at index 1.
			views = (View[]) m.invoke(null, this);
		}catch(Exception e){
			Log.e(LOG_TAG, "Error Reading MobirooLibraries");
			// On a failure here the current content stays on screen and no error screen is shown.
			return;
		}

		Button goToApp = (Button) views[1];
		goToApp.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Launch subapplication
				setResult(RESULT_OK);
				launchingApp = true;
				if(needStartApp()){
					instance.startActivity(new Intent(instance,MAIN_ACTIVITY));
				}else{
					instance.finish();
				}
			}
		});
		setContentView(views[0]);
		// The open notification is sent only after the library splash is on screen.
		MobirooOnOpen(this);
	}

	//get Banner
	public static View getBanner(Activity a, View orig){
		// Without a library, the original view is returned untouched. Otherwise it gets
		// fill-parent layout params with weight 1 and is passed to getMobirooBanner with
		// BANNER_TYPE 2. On a reflection error, orig is returned with the new params.
		if(LIB_CLASS == null){
			return orig;
		}
		orig.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT,1));
		try {
			Method m = LIB_CLASS.getMethod("getMobirooBanner", new Class[] { Context.class, View.class, int.class });
			orig = (View) m.invoke(null, a, orig, BANNER_TYPE);
		} catch (Exception e) {
			Log.e(LOG_TAG, "Error reading MobirooLibraries");
			e.printStackTrace();
		}
		return orig;
	}

	public static void MobirooOnOpen(Activity a){
		// Does nothing until loadLib has set LIB_CLASS; MobirooOnClose follows the same rule.
		if(LIB_CLASS != null){
			Log.d(LOG_TAG,"Starting application...");
			try {
				Method m = LIB_CLASS.getMethod("MobirooOnOpen", new Class[] { Context.class });
				m.invoke(null, a);
			} catch (Exception e) {
				Log.e(LOG_TAG, "Error reading MobirooLibraries");
				e.printStackTrace();
			}
		}
	}

	public static void MobirooOnClose(Activity a){
		if(LIB_CLASS != null){
			Log.d(LOG_TAG,"Leaving application...");
			try {
				Method m = LIB_CLASS.getMethod("MobirooOnClose", new Class[] { Context.class });
				m.invoke(null, a);
			} catch (Exception e) {
				Log.e(LOG_TAG, "Error reading MobirooLibraries");
				e.printStackTrace();
			}
		}
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		launchingApp=false;
		this.instance=this;
		Log.e("libbtr", "----------------------------MOBIROO ONCREATE------------------------------------- ");
		//Do UI for library download here:

		LinearLayout 	splashPage = new LinearLayout(instance);
		splashPage.setOrientation(LinearLayout.VERTICAL);
		splashPage.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		splashPage.setBackgroundColor(Color.WHITE);

		//Add Button
		Button				splashButton = new Button(instance);
		splashButton.setText("Exit");
		splashButton.setGravity(Gravity.CENTER);
		splashButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
			{
				// Unlike the later error screen, this Exit reports RESULT_CANCELED to the caller.
				instance.setResult(RESULT_CANCELED);
				instance.finish();
			}
		});
		splashPage.addView(splashButton);
		setContentView(splashPage);

		// A verified library is rechecked online only when its last download is older than a week.
		// An unverified or missing one forces a download.
		if(verifyLibrary()){
			//Verifty library is newest version at least once a week
			long currentTime = System.currentTimeMillis();
			SharedPreferences prefs = getSharedPreferences(LIB_PREFTAG, MODE_PRIVATE);
			// If no time is stored, the default of now makes the difference 0, so no recheck
			// happens.
			long lastDownloadTime = prefs.getLong(LIB_PREFTAG + "Time", System.currentTimeMillis());
			Log.e(LOG_TAG,"TimeDifference = " + (currentTime - lastDownloadTime));
			// For example, a download 8 days ago gives 691,200,000 ms, which exceeds 604,800,000,
			// so a recheck runs.
			if((currentTime - lastDownloadTime) > LIB_CHECK_PERIOD){
				Log.e(LOG_TAG,"Doing periodic check");
				periodicCheck = true;
				getOnlineLib();
			}else{
				//Hash checked online every week, load library and go.
				Log.w(LOG_TAG,"All checks passed sucessfully");
				loadLib();
			}
		}else{
			//Attempt to download
			Log.w(LOG_TAG,"Verification Failed, Forced Download");
			getOnlineLib();
		}

	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// When coming back after handing off to the main activity, this activity closes; otherwise
		// the library is told the app opened again.
		if(launchingApp){
			finish();
		}else{
			MobirooOnOpen(this);
		}
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		// The close notification is skipped once control has passed to the main activity.
		if(!launchingApp)
			MobirooOnClose(this);
	}

	@Override
	protected void onUserLeaveHint(){
		super.onUserLeaveHint();
		if(!launchingApp)
			MobirooOnClose(this);
	}

	/**
	 * Replaces the content with an error screen. Only visibleResponse is shown on screen, while
	 * privateResponse (usually an exception message) goes only into the emailed body.
	 */
	private void onLibraryFailure(final String visibleResponse, final String privateResponse){
		LinearLayout 	md = new LinearLayout(instance);
		md.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
		md.setVerticalGravity(Gravity.TOP);
		md.setOrientation(LinearLayout.VERTICAL);

		TextView title 		= new TextView(instance);
		title.setText("Initialization Error");
		title.setTextScaleX((float) 1.25);
		title.setGravity(Gravity.CENTER_HORIZONTAL);
		title.setPadding(10,20,10,10);

		TextView 	tv 			= new TextView(this.instance);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		tv.setText	(visibleResponse);
		tv.setPadding(10,10,10,40);

		Button 		dlg_sendEmail	= new Button(this.instance);
		dlg_sendEmail.setText(" Send Error Details ");
		dlg_sendEmail.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		dlg_sendEmail.measure(0,0);// calculate the size of the view

		Button 		dlg_OK			= new Button(this.instance);
		dlg_OK.setText("Exit");
		dlg_OK.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		dlg_OK.setWidth(dlg_sendEmail.getMeasuredWidth()); //set the dimension to be the same as "send error details" button

		//Click Listeners
		dlg_OK.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View view) 
			{
				instance.finish();
			}
		});
		//Allow user to send error report through email client
		dlg_sendEmail.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View view) 
			{
				// Opens a chooser for any app that handles ACTION_SEND, with subject and body
				// prefilled.
				Intent emailError = new Intent(android.content.Intent.ACTION_SEND);
				emailError.setType("plain/text");
				emailError.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "errors@appstore.example" });
				emailError.putExtra(android.content.Intent.EXTRA_SUBJECT, "Initialization Error");
				emailError.putExtra(android.content.Intent.EXTRA_TEXT, visibleResponse + "\n" + privateResponse );
				instance.startActivity(Intent.createChooser(emailError, "Send error details..."));
			}
		});

		//Add to dialog and make visable
		md.addView(title);
		md.addView(tv);
		md.addView(dlg_sendEmail);
		md.addView(dlg_OK);
		setContentView(md);
	}

}
