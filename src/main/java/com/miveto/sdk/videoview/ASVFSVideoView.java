package com.miveto.sdk.videoview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.miveto.sdk.utils.ASVConnectionUtils;
import com.miveto.sdk.utils.ASVConstant;
import com.miveto.sdk.utils.ASVScreenReceiver;
import com.miveto.sdk.utils.ASVUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.json.JSONArray;

public class ASVFSVideoView extends Activity implements Runnable{

    /**
	 * Variable Declarations
	 */
	private ProgressDialog dialog;  // Progress dialog shown while the video loads

	private float scale;

	
	private String BackgroundImageUrl,VideoStartUrl
			,VideoHeight,VideoWidth,VideoLeftPad,VideoTopPad,TapToWebUrl,
			Skippable,SkipCuePoint,Android3GUrl,AndroidWiFiUrl,Text,FontSize,
			FontColor,FontPadding,BackgroundHeight,BackgroundColor,
			BackgroundOpacity,envURL,current;

	ASVUtils utils = new ASVUtils();   

	private Display display;  

	private RelativeLayout rl;   // Relative layout, To show video layout design
	private ASVCustomVideoView mVideoView;  // Create an object of ASVCustomVideoView for playing Video
	private ImageButton skip,learnMore,max; // To keep skip , tap to web and maximize button
	private RelativeLayout.LayoutParams lpVideo,lpImage,lpTable,lpText;  // To keep the different parameter of different parameters of videoview 
	Handler skipHanlder = new Handler(); // For skip button

	Handler dHandler = new Handler();  // For video duration 

	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {

			// Mobile data gets Android3GUrl and any other network type gets AndroidWiFiUrl. A null
			// or empty path ends the activity without playing.
			String videoPath = null;
			if("mobile".equals(ASVUtils.getNetWorkInfo(getBaseContext()))){

				videoPath = Android3GUrl;

			}

			else{

				videoPath = AndroidWiFiUrl;


			}


			try {
				if ((videoPath != null) && videoPath.length() != 0){
					// Start-up events and VideoStartUrl requests fire only when the path differs
					// from the one already playing. The same path just restarts playback.
					if (!videoPath.equals(current) || mVideoView == null) {

						current = videoPath;
						mVideoView.setVideoPath(videoPath);
						mVideoView.start();

						ASVConnectionUtils.doHttpUrlConnectionAction(utils.EventURLType(ASVConstant.OPENAD,envURL,getBaseContext(),eventValue));
						ASVConnectionUtils.doHttpUrlConnectionAction(utils.EventURLType(ASVConstant.VIDEO_START,envURL,getBaseContext(),eventValue));


						// VideoStartUrl is read as a JSON array of URL strings, and each one is
						// requested in order.
						JSONArray arr = new JSONArray(VideoStartUrl);
						for (int i=0; i<arr.length(); i++){

							ASVConnectionUtils.doHttpUrlConnectionAction(arr.getString(i));
						}


						mVideoView.requestFocus();


					}else {
						mVideoView.start();
						mVideoView.requestFocus();

					}
				}
				else{
					finish();
				}
			} 
			catch (Exception e) {
				// Any failure while starting, including bad JSON in VideoStartUrl, stops playback
				// and closes the activity.
				if(mVideoView!=null){

					mVideoView.stopPlayback();
					finish();
				}

			}

		}

	};

	private boolean check25,check50,check75;
	private int videoSeek,videoDuration;
	private String[] eventValue;   // For event value like campaign id , creative id etc
	private TextView mTv;  // For video duration
	private TableLayout mTl;  // For function bar
	private ImageView mImageView;   // Image view , used for inline 
	boolean isInlineVideo;    // For inline video
	ASVScreenReceiver mScreenReceiver = new ASVScreenReceiver();

	/** 
	 * Skip time task for skiping ad at specific time  
	 */
	private Runnable skipTimeTask = new Runnable() {

		public void run() {
			skip.setBackgroundResource(ASVUtils.getResourceID(getBaseContext(),"skipenabled"));  // set background for enabled 
			skip.setEnabled(true);
		}
	};

	/**
	 * Update time task for updating video duration 
	 */
	private Runnable mUpdateTimeTask = new Runnable() {

		public void run() {

			int trackDuration = mVideoView.getDuration();
			int currentPosition = mVideoView.getCurrentPosition();
			// Remaining time is shown in whole seconds, truncated. For example, 60000 - 12500 =
			// 47500 ms shows as 47.
			int remaining = trackDuration - currentPosition;

			Map<String, String> m = ASVUtils.getDurationString(Text);
			mTv.setText(m.get("beforeTime") + remaining / 1000 + m.get("afterTime"));
			// This reposts immediately, which keeps the countdown current on every pass of the
			// main loop.
			dHandler.post(this);


		}
	};

	Handler fireEventHandler = new Handler();

	/**
	 * Fire event time task for getting event like 25 , 50 , 75 percent whatching video
	 */
	private Runnable fireEventTask = new Runnable() {

		public void run() {
			try{

				// Milestones are checked strictly in order. 50 is tested only after 25 has fired,
				// and 75 only after 50, so each fires at most once.
				if(!check25){
					// The 25 window is narrow. For a 60000 ms video it fires only while the
					// position is between 14814 and 15000 ms.
					if(((int) (videoDuration / 4.05) < mVideoView.getCurrentPosition()) && (mVideoView.getCurrentPosition() < videoDuration / 4)){

						ASVConnectionUtils.doHttpUrlConnectionAction(utils.EventURLType(ASVConstant.VIDEO_QUARTILE_1,envURL,getBaseContext(),eventValue));
						check25 = true;
					}

				}
				else if (!check50){

					// For a 60000 ms video this window runs from 29850 to 30000 ms.
					if(((int) (videoDuration / 2.01) < mVideoView.getCurrentPosition()) && (mVideoView.getCurrentPosition() < videoDuration / 2)){
						ASVConnectionUtils.doHttpUrlConnectionAction(utils.EventURLType(ASVConstant.VIDEO_MIDPOINT,envURL,getBaseContext(),eventValue));
						check50 = true;
					}
				}

				else if (!check75){

					// The 75 window is wider. For a 60000 ms video it runs from 42000 to 54000 ms.
					if(((int) (videoDuration * 0.7) < mVideoView.getCurrentPosition()) && (mVideoView.getCurrentPosition() < (int)(videoDuration * .9))){

						ASVConnectionUtils.doHttpUrlConnectionAction(utils.EventURLType(ASVConstant.VIDEO_QUARTILE_3,envURL,getBaseContext(),eventValue));
						check75 = true;
					}

				}
			}
			catch(Exception e)
			{
				e.printStackTrace();

			}



			// The task reposts itself with no delay, so it polls on every pass of the main loop
			// for as long as the activity exists.
			fireEventHandler.post(this);


		}
	};

	/**
	 * Called when the activity is first created. 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		registerReceiver(mScreenReceiver, ASVScreenReceiver.filter());

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);   // For setting landscape screen

		requestWindowFeature(Window.FEATURE_NO_TITLE);    // For No Title Bar

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,     // For FullScreen 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Pixel sizes from the extras are multiplied by this density. For example, a width of 320
		// at density 1.5 becomes 480 px.
		scale= getBaseContext().getResources().getDisplayMetrics().density;  // get screen density


		// Initialize rl for containing all items of video 

		rl = new RelativeLayout(this);   //  Create the object of Relative layout
		setContentView(rl);   // set content view of Relative layout

		Bundle extras = getIntent().getExtras();   // get video data from intent 

		if (extras != null) {

			BackgroundImageUrl =extras.getString("BackgroundImageUrl");
			VideoTopPad =extras.getString("VideoTopPad");
			VideoHeight  =extras.getString("VideoHeight");
			VideoLeftPad = extras.getString("VideoLeftPad");
			VideoWidth = extras.getString("VideoWidth");
			TapToWebUrl  = extras.getString("TapToWebUrl");
			VideoStartUrl  = extras.getString("VideoStartUrl");
			AndroidWiFiUrl = extras.getString("AndroidWiFiUrl");
			Skippable = extras.getString("Skippable");
			SkipCuePoint = extras.getString("SkipCuePoint");
			Android3GUrl = extras.getString("Android3GUrl");
			Text = extras.getString("Text");
			FontColor = extras.getString("FontColor");
			FontPadding =extras.getString("FontPadding");
			BackgroundHeight = extras.getString("BackgroundHeight");
			FontSize = extras.getString("FontSize");
			BackgroundColor = extras.getString("BackgroundColor");
			BackgroundOpacity = extras.getString("BackgroundOpacity");
			envURL = extras.getString("envURL");
			eventValue = extras.getStringArray("eventValue");


		}

		dialog=new ProgressDialog(ASVFSVideoView.this,android.R.style.Theme_Black_NoTitleBar_Fullscreen);  // Create progress dialog 

		// The worker thread only posts a message to handler, which is bound to the main thread, so
		// handleMessage runs after onCreate returns. That is why it can use mVideoView even though
		// the view is created after t.start().
		final Thread t = new Thread(this);

		dialog.setMessage(ASVConstant.LOADINGVIDEOTEXT);   // set message for progress dialog
		dialog.show();   // show progress dialog

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {   // For cancellation of progress dialog
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});

		t.start();   // start thread

		// Initialize video, duration view and functionbar  view

		mImageView = new ImageView(this); // for Image

		mTv = new TextView(this);  // For Duration

		mVideoView = new ASVCustomVideoView(this);  // For Video

		mTl  =  new TableLayout(this);  // For function bar 

		// A background image with a video size marks the video as inline. The max button and touch
		// handler rely on isInlineVideo to toggle between inline and full screen.
		if(BackgroundImageUrl != null){ // include inline Image

			rl.addView(mImageView, getImageView(BackgroundImageUrl));  
			isInlineVideo = VideoWidth != null && VideoHeight != null;
		}

		// The video must be added before the duration view, because getVideoPlayer sets the id
		// that getDurationView aligns to.
		rl.addView(mVideoView, getVideoPlayer()); // add Video player 

		rl.addView(mTv, getDurationView());  // add duration

		// getFunctionbarView creates skip, learnMore and max, so the listeners below must be attached
		// after this call.
		rl.addView(mTl,getFunctionbarView());  // add Functionbar

		mTl.setVisibility(View.INVISIBLE); // set Invisible  
		mTv.setVisibility(View.INVISIBLE); // set Invisible 

		// listener for media player , If video is prepared then do the tasks 
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {


			public void onPrepared(MediaPlayer mp) {

				dialog.dismiss(); 

				videoDuration = mVideoView.getDuration();   // get duration of Video

				if(SkipCuePoint != null){    // If cue point is not null

					// SkipCuePoint is given in seconds. For example, "5" enables skip after 5000
					// ms.
					skipHanlder.postDelayed(skipTimeTask,Integer.parseInt(SkipCuePoint) * 1000);  // schedule time for skipping
				}

				// This is disabled on every prepare. The skip button becomes clickable only when
				// skipTimeTask runs, which needs a SkipCuePoint.
				skip.setEnabled(false);  // skip button is disabled until the cue point
				mTl.setVisibility(View.VISIBLE);  // show all video tool
				mTv.setVisibility(View.VISIBLE);  // show duration 
				// Timers start only after the video is prepared, so getDuration returns the real
				// length.
				dHandler.postDelayed(mUpdateTimeTask, 100); // schedule  for duration update 
				fireEventHandler.postDelayed(fireEventTask, 1000); // schedule  for fire event
			}

		});

		// Listener for completion of media player ..mediaplayer is completed then do the task of completion

		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			public void onCompletion(MediaPlayer mp) {

				try {

					ASVConnectionUtils.doHttpUrlConnectionAction(utils.EventURLType(ASVConstant.VIDEO_COMPLETE,envURL,getBaseContext(),eventValue));
					ASVConnectionUtils.doHttpUrlConnectionAction(utils.EventURLType(ASVConstant.CLOSEAD,envURL,getBaseContext(),eventValue));
					finish();

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		// Listener for error , errors are left unhandled

		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			public boolean onError(MediaPlayer mp, int what, int extra) {

				// Returning false leaves error handling to the media player's default behaviour.
				return false;
			}
		});

		// Listener for skip button click , If skip button is click then do this task

		skip.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {

				try{
					ASVConnectionUtils.doHttpUrlConnectionAction(utils.EventURLType(ASVConstant.CLOSEAD,envURL,getBaseContext(),eventValue));
					finish();
				}
				catch(Exception e){
					e.printStackTrace();
				}

			}

		});

		//   Listener for tap to web button

		learnMore.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {

				try{
					mVideoView.pause();
					Uri uri = Uri.parse(TapToWebUrl);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
					ASVConnectionUtils.doHttpUrlConnectionAction(utils.EventURLType(ASVConstant.CLICKEDAD,envURL,getBaseContext(),eventValue));	                
				}
				catch(Exception e){
					e.printStackTrace();

				}

			}

		});

		max.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {


				// For non-inline video this button can only hide the controls; showing them again
				// is done by touch.
				if(isInlineVideo){

					// Full screen is detected by the view matching the display size exactly. In
					// that case it is shrunk back to the inline size and margins, and the controls
					// are shown again.
					if(mVideoView.getWidth() == display.getWidth() &&  mVideoView.getHeight() == display.getHeight()){

						mVideoView.setDimensions((int)(Integer.parseInt(VideoWidth) * scale), (int)(Integer.parseInt(VideoHeight)* scale));
						lpVideo.setMargins((int)(Integer.parseInt(VideoLeftPad) * scale), (int)(Integer.parseInt(VideoTopPad) * scale), 0, 0);
						mTv.setVisibility(View.VISIBLE);  // show duration
						mTl.setVisibility(View.VISIBLE);  // show all video tool
						checkVersionForVideoResume();
					}

					else{

						mTv.setVisibility(View.INVISIBLE);  // hide duration
						mTl.setVisibility(View.INVISIBLE);  // hide all video tool
						lpVideo.setMargins(0,0, 0, 0);
						mVideoView.setDimensions(display.getWidth(), display.getHeight());
						checkVersionForVideoResume();

					}
				}
				else{

					if ((mTv.getVisibility() == View.VISIBLE) && (mTl.getVisibility() == View.VISIBLE)) {

						mTv.setVisibility(View.INVISIBLE);
						mTl.setVisibility(View.INVISIBLE);
					}

				}

			}

		});

		// Listener for RelativeLayout

		rl.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if(isInlineVideo){

					// Same toggle as the max button. Any touch switches between inline size and
					// full-screen display size.
					if((mVideoView.getWidth() == display.getWidth()) &&  (mVideoView.getHeight() == display.getHeight())){

						mVideoView.setDimensions((int)(Integer.parseInt(VideoWidth) * scale), (int)(Integer.parseInt(VideoHeight)* scale));
						lpVideo.setMargins((int)(Integer.parseInt(VideoLeftPad) * scale), (int)(Integer.parseInt(VideoTopPad) * scale), 0, 0);
						mTv.setVisibility(View.VISIBLE);  // show duration
						mTl.setVisibility(View.VISIBLE);  // show all video tool
						checkVersionForVideoResume();

					}
					else{

						mTv.setVisibility(View.INVISIBLE);  // hide duration
						mTl.setVisibility(View.INVISIBLE);  // hide all video tool
						lpVideo.setMargins(0,0, 0, 0);
						mVideoView.setDimensions(display.getWidth(), display.getHeight());
						checkVersionForVideoResume();

					}
				}
				else
				{
					// For non-inline video a touch toggles the visibility of the duration and
					// function bar together.
					if ((mTv.getVisibility() == View.VISIBLE) && (mTl.getVisibility() == View.VISIBLE)) {

						mTv.setVisibility(View.INVISIBLE);
						mTl.setVisibility(View.INVISIBLE);
					}
					else
					{	mTv.setVisibility(View.VISIBLE);
					mTl.setVisibility(View.VISIBLE);
					}

				}
				// Returning false lets the event continue to other handlers.
				return false;
			}

		});
	}
	/**
	 * Called to restore the saved instance state
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);
		videoSeek = savedInstanceState.getInt("videoSeek");

	}

	/**
	 * Called when the activity will start interacting with the user
	 */
	@Override
	protected void onResume() {
		if (ASVScreenReceiver.wasScreenOn) {
			
			checkVersionForVideoResume();
	    }
		super.onResume();

		// videoSeek starts at 0 and is set from getCurrentPosition in onSaveInstanceState, and
		// read back in onRestoreInstanceState.
		// Playback resumes from that position.
		if(videoSeek < 0 ){

			finish();
		}

		mVideoView.requestFocus(); // for resume last video

		checkVersionForVideoResume();

		mVideoView.seekTo(videoSeek);  // set point for resuming video
		mVideoView.start();   // start video
	}

	/**
	 * Called when the system is about to start resuming a previous activity.
	 */
	@Override
	protected void onPause() {

		if (ASVScreenReceiver.wasScreenOn) {
			
			mVideoView.pause();
	    }
		
		super.onPause();

		mVideoView.pause();
	}
	
	/**
	 * Called before the activity is destroyed
	 */
	@Override
	protected void onDestroy() {

		super.onDestroy();
		unregisterReceiver(mScreenReceiver);
		dialog.dismiss();

		skipHanlder.removeMessages(0);
		
		handler.removeMessages(0);
		
		dHandler.removeMessages(0);
		
		fireEventHandler.removeMessages(0);

	}

	/**
	 * Called to retrieve per-instance state from an activity before being killed
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// The current position is kept both in the field and in the bundle, so onResume can seek
		// back to it.
		videoSeek = mVideoView.getCurrentPosition();

		outState.putInt("videoSeek", videoSeek);

		super.onSaveInstanceState(outState);

	}

	/**
	 * Called when the device configuration changes while the activity is running.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		// The activity is locked to landscape. A switch to portrait requests landscape again.
		if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		super.onConfigurationChanged(newConfig);

	}

	/**
	 * Relative layout for setting background image of Video,   
	 * @param path image url for background image
	 * @return RelativeLayout params
	 */

	public RelativeLayout.LayoutParams getImageView( String path){

		lpImage = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);

		new DownloadImageTask().execute(path);
		mImageView.setScaleType(ImageView.ScaleType.FIT_START);
		lpImage.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lpImage.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		return lpImage;
	}

	/**
	 * Relative layout for creating player
	 * @return RelativeLayout params
	 */

	public RelativeLayout.LayoutParams getVideoPlayer(){

		lpVideo = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		// Both pads must be present to apply the offset; otherwise the video sits at the top left.
		if (VideoTopPad != null && VideoLeftPad != null)  // if video top pad and video left pad is not null 
		{
			lpVideo.setMargins((int)(Integer.parseInt(VideoLeftPad) * scale), (int)(Integer.parseInt(VideoTopPad) * scale), 0, 0);  // set margin for specific top and left pad
		}
		else
		{
			lpVideo.setMargins(0,0, 0, 0);  // set default margin

		}
		
		getWindow().setFormat(PixelFormat.TRANSLUCENT);  // set translucent window format

		display = getWindowManager().getDefaultDisplay();

		// The given size is used only for inline video. Without a background image the video fills
		// the display.
		if(VideoWidth !=null && VideoHeight != null && BackgroundImageUrl != null ){  // inline video with given width and height
			mVideoView.setDimensions((int)(Integer.parseInt(VideoWidth) * scale), (int)(Integer.parseInt(VideoHeight)* scale));
		}
		else{
			mVideoView.setDimensions(display.getWidth(), display.getHeight());  // set dimensions of height and width
		}
		mVideoView.requestFocus();   // focus on videoview
		// Other views align to this id, so it must stay set before getDurationView runs.
		mVideoView.setId(3);
		lpVideo.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		return lpVideo;

	}

	/**
	 * getDurationView for getting duration view like duration
	 * @return Relative Layout param
	 */

	public RelativeLayout.LayoutParams getDurationView(){

		lpText= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpText.addRule(RelativeLayout.ALIGN_TOP,mVideoView.getId());
		lpText.addRule(RelativeLayout.ALIGN_LEFT,mVideoView.getId());


		if(FontSize != null){

			mTv.setTextSize(Integer.parseInt(FontSize));
		}


		if(BackgroundColor != null){

			mTv.setBackgroundColor(Color.parseColor(BackgroundColor));
		}


		if(BackgroundHeight != null){

			mTv.setHeight((int)(Integer.parseInt(BackgroundHeight)* scale));

		}


		if(FontPadding != null){

			// FontPadding is used as raw pixels and is not scaled by density, unlike the other
			// sizes.
			mTv.setPadding(Integer.parseInt(FontPadding), 0, 0, 0);
		}


		if(FontColor != null){

			mTv.setTextColor(Color.parseColor(FontColor));
		}




		// BackgroundOpacity is applied as a drawable alpha in the range 0 to 255. It acts on the
		// background set from BackgroundColor above.
		if(BackgroundOpacity != null && BackgroundColor != null){

			mTv.getBackground().setAlpha(Integer.parseInt(BackgroundOpacity));
		}

		return lpText;       
	}

	/**
	 * getFunctionbarView for getting functionbar view like skip , tap to web  and maximize or minimize size
	 * @return Relative Layout param
	 */

	public RelativeLayout.LayoutParams getFunctionbarView(){

		Display display = getWindowManager(). getDefaultDisplay();
		int w = display. getWidth();
		// Button spacing is derived from a quarter of the display width. For example, an 800 px
		// width gives w = 200, a url margin of 180 and a max margin of 100.
		w = w / 4;


		lpTable = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		mTl.setWeightSum(1.0f);

		mTl.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);

		mTl.setOrientation(LinearLayout.HORIZONTAL);

		TableRow tr =  new TableRow(this);

		tr.setBackgroundResource(ASVUtils.getResourceID(getBaseContext(),"toolbarlandscape"));

		TableRow.LayoutParams trlp =  new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);

		trlp.gravity = Gravity.CENTER_HORIZONTAL;

		tr.setLayoutParams(trlp);




		skip = new ImageButton(this);

		TableRow.LayoutParams skiptrlp =  new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);

		skiptrlp.gravity = Gravity.CENTER_VERTICAL;

		skip.setLayoutParams(skiptrlp);


		// A skippable ad starts with the disabled image, and skipTimeTask switches it to the
		// enabled image at the cue point.
		if(Boolean.parseBoolean(Skippable)){  
			skip.setBackgroundResource(ASVUtils.getResourceID(getBaseContext(),"skipdisabled"));
		}
		else{

			skip.setBackgroundResource(ASVUtils.getResourceID(getBaseContext(),"skipenabled"));

		}

		tr.addView(skip);



		learnMore =  new ImageButton(this);

		TableRow.LayoutParams urltrlp =  new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);

		urltrlp.setMargins(w - 20, 0, 0, 0);

		learnMore.setLayoutParams(urltrlp);

		urltrlp.gravity = Gravity.CENTER;


		learnMore.setBackgroundResource(ASVUtils.getResourceID(getBaseContext(),"learnmore"));

		tr.addView(learnMore);




		max = new ImageButton(this);

		TableRow.LayoutParams maxtrlp =  new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);

		maxtrlp.setMargins(w / 2, 0, 0, 0);

		max.setLayoutParams(maxtrlp);

		maxtrlp.gravity = Gravity.RIGHT;

		max.setBackgroundResource(ASVUtils.getResourceID(getBaseContext(),"max"));

		tr.addView(max);


		mTl.addView(tr, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)); 

		return lpTable;

	}

	/**
	 * Called to do work in a worker thread
	 */
	public void run() {

		handler.sendEmptyMessage(0);

	}



	/**
	 * checkVersionForVideoResume() for resume video at any different api version
	 */
	public void checkVersionForVideoResume()
	{
		// resume() is called only on API level 8 and above. Older levels do nothing here.
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.ECLAIR_MR1){

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){

				mVideoView.resume();
			}


		}
	}


	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

		Bitmap bitmap;

		/**
		 * Called to do work in a background thread
		 */
		@Override
		protected Bitmap doInBackground(String... urls) {
			try {

				// If the download or decode fails, bitmap stays null and onPostExecute leaves the
				// image empty.
				if(urls[0] != null){
					InputStream stream = (InputStream) new URL(urls[0]).getContent();
					bitmap =  BitmapFactory.decodeStream(stream);
					stream.close();
					if(bitmap != null){
						mImageView.setMaxWidth((int)(bitmap.getWidth() * scale));
						mImageView.setMaxHeight((int)(bitmap.getHeight() * scale));
					}
				}

			} catch (MalformedURLException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			}
			return bitmap;

		}

		protected void onPostExecute(Bitmap result) {

			if(result != null){
				mImageView.setImageBitmap(result);
			}

		}
	}

}
