/*
 * Shows ad HTML in a WebView that can also play video full screen, and reports ad events as
 * tracking URLs built by ASVUtils.EventURLType and sent through ASVConnectionUtils. init nests
 * this view inside a FrameLayout tree returned by getLayout, beside a container that the chrome
 * client fills with the full-screen video view. When a video becomes ready, a Handler task
 * repeatedly samples its position to fire quartile events once each. Start, completion and click
 * events are sent from the listener and client callbacks. Back presses walk page history only
 * while no full-screen view is shown.
 */
package com.miveto.sdk.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.miveto.sdk.utils.ASVConnectionUtils;
import com.miveto.sdk.utils.ASVConstant;
import com.miveto.sdk.utils.ASVUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * WebView that supports full-screen video playback
 * and reports video progress events.
 *
 */

public class ASVCustomWebView extends WebView{
	/**
	 * Instance is needed because EventURLType is not static; it builds each tracking URL from the
	 * event type, envURL and eventValue.
	 */
	ASVUtils utils = new ASVUtils();
	private Context mContext;

	private VideoView mVideoView;
	private View mCustomView;
	private FrameLayout mBrowserFrameLayout;
	private FrameLayout mContentView;
	private FrameLayout mCustomViewContainer;
	private WebChromeClient.CustomViewCallback mCustomViewCallback;
	private FrameLayout mLayout;
	private MyWebChromeClient mWebChromeClient;
	static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = 
		new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

	/**
	 * Each flag is set once its progress event has been sent, so the event fires at most once per
	 * view instance.
	 */
	private boolean check25;
	private boolean check50;
	private boolean check75;
	private ProgressDialog dialog;
	private int videoDuration;
	private int videoSeek;
	private String envURL;
	/**
	 * Ad values read by index by EventURLType (0 to 4), so the array needs at least five entries.
	 */
	private String[] eventValue;
	boolean bVideo;

	public ASVCustomWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ASVCustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Only this constructor sets envURL and eventValue; the other two leave them null.
	 */
	public ASVCustomWebView(Context context, String envURL, String[] eventValue) {
		super(context);
		init(context);
		this.envURL = envURL;
		this.eventValue = eventValue;
	}

	/**
	 * A view can have only one parent, so callers should attach getLayout() rather than this view,
	 * which is added into mContentView at the end.
	 */
	private void init(Context context) 
	{
		mContext = context;
		mLayout = new FrameLayout(context);
		
		FrameLayout.LayoutParams centeredParams = new FrameLayout.LayoutParams( 
				FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.FILL_PARENT);
		
		centeredParams.gravity = Gravity.CENTER;

		mContentView = new FrameLayout(mContext);
		mContentView.setVisibility(View.VISIBLE);
		mContentView.setLayoutParams(centeredParams);

		mCustomViewContainer = new FrameLayout(mContext);
		mCustomViewContainer.setVisibility(View.VISIBLE);
		mCustomViewContainer.setLayoutParams(centeredParams);

		mBrowserFrameLayout = new FrameLayout(mContext);
		mBrowserFrameLayout.addView(mContentView);
		mBrowserFrameLayout.addView(mCustomViewContainer);

		mLayout.addView(mBrowserFrameLayout, COVER_SCREEN_PARAMS);

		mWebChromeClient = new MyWebChromeClient();
		setWebChromeClient(mWebChromeClient);
		
		setWebViewClient(new MyWebViewClient());
		
		WebSettings settings = getSettings();
		settings.setBuiltInZoomControls(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSavePassword(false);
		settings.setSaveFormData(true);
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(false);
		settings.setDomStorageEnabled(true);

		mContentView.addView(this);
	}
	
	/**
	 * Has the side effect of pausing the video; the map is empty until a video has been prepared,
	 * because bVideo is set in onPrepared.
	 */
	public Map<String, Object> getVideoInfo()
	{
		Map<String, Object> info = new HashMap<String, Object>();
		
		if (bVideo)
		{
			mVideoView.pause();
			info.put("vView", mVideoView);
		}
		return info;
	}
	
	public int getSeekValue()
	{
		return videoSeek;
	}
	
	public FrameLayout getLayout()
	{
		return mLayout;
	}
	
	Handler fireEventHandler=new Handler();
	
	/**
	 * Runs on the handler's thread and reposts itself after each pass with no delay, so it keeps
	 * sampling after all three flags are set. The else-if chain checks a later milestone only once
	 * the earlier one has fired. Example with a duration of 60000 ms: the first event needs a
	 * position in 14814..15000, the midpoint 29850..30000, and the third 42000..54000. A sample
	 * that misses a narrow window leaves that flag unset, and the later milestones are then not
	 * checked.
	 */
	private Runnable fireEventTask=new Runnable() 
	{
		public void run() 
		{
			try
			{
				
				videoSeek=mVideoView.getCurrentPosition();  
		    	
		    	if(check25==false)
		    	{
		    		if((int)(videoDuration/4.05)<mVideoView.getCurrentPosition() && mVideoView.getCurrentPosition()<videoDuration/4)
		    		{
		    			ASVConnectionUtils.doHttpUrlConnectionAction(utils.EventURLType(ASVConstant.VIDEO_QUARTILE_1,envURL, mContext, eventValue));
		    			check25=true;
		    		}
		    	}
		    	else if(check50==false)
		    	{
		    		if((int)(videoDuration/2.01)<mVideoView.getCurrentPosition() && mVideoView.getCurrentPosition()<videoDuration/2)
		    		{
		    			ASVConnectionUtils.doHttpUrlConnectionAction(utils.EventURLType(ASVConstant.VIDEO_MIDPOINT,envURL, mContext, eventValue));
		    			check50=true;
		    		}
		    	}
		    	else if(check75==false)
		    	{
		    		if((int)(videoDuration*.7)<mVideoView.getCurrentPosition() && mVideoView.getCurrentPosition()<(int)(videoDuration*.9))
		    		{
		    			ASVConnectionUtils.doHttpUrlConnectionAction(utils.EventURLType(ASVConstant.VIDEO_QUARTILE_3,envURL, mContext, eventValue));
		    			check75=true;
		    		}
		    	}
              }
			catch(Exception e)
			{
			  e.printStackTrace();		  
			}
			fireEventHandler.post(this);
		}

	};
	
	
	/**
	 * http links send a click event and open in an external viewer; returning true stops the
	 * WebView from loading them. Any other scheme, https included, loads in place.
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			if (url != null && url.startsWith("http://")) 
			{
				try
				{
					ASVConnectionUtils.doHttpUrlConnectionAction(utils.EventURLType(ASVConstant.CLICKEDAD,envURL, mContext, eventValue));
				}
				catch(Exception e){
					e.printStackTrace();					
				}
				view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

				return true;
			} else {
				return false;
			}
		}
		/**
		 * On every resource load, tells the page's updateOrientation script function the rotation:
		 * 0 for natural rotation and 90 for any other. It needs the context to be an Activity, and
		 * it picks the display API by SDK level.
		 */
		@Override
	    public void onLoadResource (WebView view, String url) 
		{
	        Activity parent = (Activity) getContext();
	        Display display = parent.getWindowManager().getDefaultDisplay();
	        //This method was deprecated in API level 8. Use getRotation(), which returns the screen rotation as one of the constants Surface.ROTATION_.
	        int rotation = 0;
	        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1){
	          rotation = display.getOrientation();
	        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){
	          rotation = display.getRotation();
	        }
	              
	        if(rotation == Surface.ROTATION_0){
	          view.loadUrl("javascript:updateOrientation(0);");
	        }
	        else
	        {
	          view.loadUrl("javascript:updateOrientation(90);");
	        }
		}
	}

	private class MyWebChromeClient extends WebChromeClient {
		private Bitmap mDefaultVideoPoster;
		private View mVideoProgressView;

		/**
		 * Hides this WebView first. If a custom view is already shown, the new one is refused
		 * through its callback. Otherwise, when the supplied view is a frame whose focused child
		 * is a VideoView, that child is captured and wired for start, progress and completion
		 * tracking before the view is placed in the container.
		 */
		@Override
		public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) 
		{
			setVisibility(View.GONE);
			if (mCustomView != null) {
				callback.onCustomViewHidden();
				return;
			}

			if (mContentView instanceof FrameLayout)
			{
				// The cast assumes the full-screen view handed in is a FrameLayout.
				FrameLayout fView=(FrameLayout)view;
				if (fView.getFocusedChild() instanceof VideoView) {

					mVideoView = (VideoView) fView.getFocusedChild();
					mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
					{
						@Override
						public void onCompletion(MediaPlayer mp) 
						{
							try
							{
								ASVConnectionUtils.doHttpUrlConnectionAction(utils.EventURLType(ASVConstant.VIDEO_COMPLETE,envURL, mContext, eventValue));
							}
							catch(Exception e){
								e.printStackTrace();
							}
							mp.stop();
							hideCustomView();
						}
					});

					// Dismisses the spinner created by getVideoLoadingProgressView, so that method
					// must have run before preparation completes. Then it records the duration
					// used by fireEventTask and schedules the first sample one second later.
					mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() 
					{
						public void onPrepared(MediaPlayer mp) 
						{
							dialog.dismiss();
							mVideoView.start();
							bVideo = true;

							videoDuration=mVideoView.getDuration();
							
							try {
								ASVConnectionUtils.doHttpUrlConnectionAction(utils.EventURLType(ASVConstant.VIDEO_START,envURL, mContext, eventValue));
							} catch (Exception e) {
								e.printStackTrace();
							}
							fireEventHandler.postDelayed(fireEventTask, 1000) ;

						}
					});

					// Returning false means MediaPlayer then calls the completion listener, which
					// sends the complete event and hides the view.
					mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() 
					{
						public boolean onError(MediaPlayer mp, int what,int extra) 
						{
							return false;
						}
					});	
				}
			}

			mCustomViewContainer.addView(view);
			mCustomView = view;
			mCustomViewCallback = callback;
			mCustomViewContainer.setVisibility(View.VISIBLE);
		}

		/**
		 * Reverses onShowCustomView. The callback tells the WebView that full-screen mode has
		 * ended, and the page view is shown again.
		 */
		@Override
		public void onHideCustomView() 
		{

			if (mCustomView == null)
				return;
			mCustomView.setVisibility(View.GONE);
			mCustomViewContainer.removeView(mCustomView);
			mCustomView = null;
			mCustomViewContainer.setVisibility(View.GONE);
			mCustomViewCallback.onCustomViewHidden();
			setVisibility(View.VISIBLE);

		}

		@Override
		public Bitmap getDefaultVideoPoster() 
		{
			if (mDefaultVideoPoster != null) 
			{
				mDefaultVideoPoster =ASVConnectionUtils.getBitmapFromURL("http://media.example/sdk/may/default_video_poster.png"); 
				mDefaultVideoPoster =BitmapFactory.decodeResource(getResources(),ASVUtils.getResourceID(mContext, "default_video_poster"));
				
			}
			return mDefaultVideoPoster;
		}

		/**
		 * mVideoProgressView is never assigned, so this returns null; a spinner dialog is shown
		 * instead, unless one is already showing.
		 */
		@Override
		public View getVideoLoadingProgressView() 
		{
			if (mVideoProgressView == null && (dialog == null || !dialog.isShowing())) {
				dialog = new ProgressDialog(mContext);
				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dialog.setMessage(ASVConstant.LOADINGVIDEOTEXT);
				dialog.getWindow().setGravity(Gravity.CENTER);
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
					@Override
					public void onCancel(DialogInterface dialog){
					}
				});
				dialog.show();
			}
			return mVideoProgressView;
		}

		@Override
		public void onReceivedTitle(WebView view, String title) 
		{
			((Activity) mContext).setTitle(title);
		}

		/**
		 * WebView progress runs 0 to 100, while the window progress feature expects 0 to 10000,
		 * hence the factor of 100.
		 */
		@Override
		public void onProgressChanged(WebView view, int newProgress) 
		{
			((Activity) mContext).getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress * 100);
		}

		/**
		 * Each choice is passed with retain false, so the answer is not remembered and the prompt
		 * returns on the next request.
		 */
		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) 
		{
			new AlertDialog.Builder(mContext)
				.setMessage(origin + " wants to use your location.")
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						callback.invoke(origin, true, false);
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						callback.invoke(origin, false, false);
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface d) {
						callback.invoke(origin, false, false);
					}
				})
				.show();
		}
	}

	public boolean inCustomView() {
		return (mCustomView != null);
	}

	public void hideCustomView() {
		mWebChromeClient.onHideCustomView();
	}

	/**
	 * Back moves through page history only when no full-screen view is shown and history exists;
	 * every other key, and back otherwise, goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean ret = true;
		if ( keyCode == KeyEvent.KEYCODE_BACK && mCustomView == null && canGoBack()) 
		{
			goBack();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}


}
