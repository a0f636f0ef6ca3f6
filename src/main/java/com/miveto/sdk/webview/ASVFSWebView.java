package com.miveto.sdk.webview;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.VideoView;

import com.miveto.sdk.utils.ASVConnectionUtils;
import com.miveto.sdk.utils.ASVConstant;
import com.miveto.sdk.utils.ASVScreenReceiver;
import com.miveto.sdk.utils.ASVUtils;

/*
 * Full screen activity which loads the ad response into a WebView and
 * displays the content.
 */
public class ASVFSWebView extends Activity implements ASVConstant
{
	String eventValue[];
	ASVUtils utils=new ASVUtils();
	ASVCustomWebView mWebView;
	String sdkFrameStyle;
	String envURL;
	VideoView mVideoView;
	String adResponse;
	boolean bVideo;
	ASVScreenReceiver mScreenReceiver = new ASVScreenReceiver();
	
	
	/*
	 * Method is overridden to set the current content view and loads the WebView
	 * according to the parameters of the ad response JSON string.
	 * 
	 */
	@Override  
    public void onCreate(Bundle icicle) 
	{    
        super.onCreate(icicle);
        registerReceiver(mScreenReceiver, ASVScreenReceiver.filter());
        
        // request full screen for host app 
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // get flags and set it to window 
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);   
        
        //Get SDKframSTyle, ad response ,environment URL and event parameters from intent. 
        Bundle extras = getIntent().getExtras(); 
        if(extras !=null)
        {
        	sdkFrameStyle = extras.getString("sdkFrameStyle");
        	adResponse = extras.getString("adResponse");
        	envURL = extras.getString("envURL");
        	eventValue = extras.getStringArray("eventValue");
        }      	       	
    	
    	//Load Ad response in ASVCustomeWebView 
        mWebView = new ASVCustomWebView(this, envURL, eventValue);       	        
    	mWebView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
    	mWebView.setVerticalScrollBarEnabled(false);
    	mWebView.setHorizontalScrollBarEnabled(false);        
        
        try 
        {
        	// report event "6" to the server.
        	ASVConnectionUtils.doHttpUrlConnectionAction(utils.EventURLType(OPENAD,envURL, getBaseContext(),eventValue));
        	
        	// call loadData on ASVCustomeWebView with Ad response        		
        	webViewLoadData(mWebView,ASVUtils.placeAdResponseValue(sdkFrameStyle, adResponse));
		} 
        catch (Exception e) 
        {
		e.printStackTrace();
		}
               
        // Append ASVCustomeWebView to current activity view. 
        setContentView(mWebView.getLayout());          
        
        // creating instance of ASVJSInterface 
        ASVJSInterface jsInterface = new ASVJSInterface(mWebView);
        
        /*
         *  set exit listner on jsInterface. if any third party advertiser try show 
         *  close button on full screen ad then user can use this interface for closed full screen
         *  WebView from JS viewable container.
         */
        jsInterface.setOnExitAppListener(new ASVOnExitAppListener() 
        {                      
            @Override
            public void onAppExit() 
            {
                // callback function
                mWebView.loadUrl("javascript:updateOrientation();");
                try 
                {
                //report exit event "14" to the server.
				ASVConnectionUtils.doHttpUrlConnectionAction(utils.EventURLType(CLOSEAD, envURL, getBaseContext(),eventValue));
				setResult(1);
				finish();
                } 
                catch (Exception e) 
                {
				e.printStackTrace();
				}                                               
            }           
        });
                        
        // add jsInterface to ASVCustomWebView
        mWebView.addJavascriptInterface(jsInterface, "jsinterface");
    }
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	
		super.onSaveInstanceState(outState);
		mWebView.saveState(outState);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);

	    setContentView(mWebView.getLayout());
	    if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) 
	    {
	    	 mWebView.loadUrl("javascript:updateOrientation(0);");
	    	 
	    	 if(mWebView.getVideoInfo().containsKey("vView"))
	    	 {
	    	 Log.e("test", "I am in Portrait");
	    	 mVideoView=(VideoView) mWebView.getVideoInfo().get("vView");
	    	 bVideo = true;
	    	 mVideoView.start();
	    	 mVideoView.seekTo(mWebView.getSeekValue());
	    	 }
	    }
	
	    else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) 
	    {
	    	mWebView.loadUrl("javascript:updateOrientation(90);");
	    	
	    	//start video
	    	if(mWebView.getVideoInfo().containsKey("vView"))
	    	{
	    		Log.e("test", "I am in Landscape");
	    	    mVideoView=(VideoView) mWebView.getVideoInfo().get("vView");
	    	    bVideo = true;
	    	    mVideoView.start();
	    	    mVideoView.seekTo(mWebView.getSeekValue());
	    	}
	    }
	}	
	
	// This method will trigger automatically calling when user is return to activity.
	@Override
	protected void onResume() 
	{		
		super.onResume();
		
		// if screen is on and it has video in WebView then video view 
		// requests focus for self.
		if(ASVScreenReceiver.wasScreenOn && bVideo)
			mVideoView.requestFocus();
		
		//Request focus for the WebView and redraw it when returning to the activity.
		mWebView.requestFocus();
		mWebView.invalidate();
	}
	
	// This method will trigger automatically calling when user is leave the activity.
	@Override
	protected void onPause() 
	{
		super.onPause();
		
		// if app in background mode and it has Video
		if(ASVScreenReceiver.wasScreenOn && bVideo)
			mVideoView.pause();					
	}
	
	// Called when the activity is destroyed.
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();					
		unregisterReceiver(mScreenReceiver);
		mWebView.destroy();
	}  
	
	@Override
	public void onStop() 
	{
		super.onStop();	
		// stop loading WebView,if any 
		mWebView.stopLoading();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean result;
	    if ( (keyCode == KeyEvent.KEYCODE_BACK) && mWebView.inCustomView() ) 
	    {
	    	mWebView.hideCustomView();
	        result=true;	        
	    }	    		
	    else
	    {
	    	result = super.onKeyDown(keyCode, event);
	    }		
		return result;
	}
	
	/*
	 * This method will call loadData of WebView
	 * */
	public final void webViewLoadData(WebView view, String htmlData) 
    {
        String adData = ASVUtils.parseHTML(htmlData);
        view.loadData(adData, "text/html", "utf-8");       
    }
}
