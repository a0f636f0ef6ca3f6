/*
 * Shows one Flurry AppCircle offer, picked by a fixed hook, with a reward of 1000 or 2000 by the
 * offer's price. onCreate scales the views, registers this activity as the AppCircle callback and
 * shows the offer at once if ads are loaded; otherwise onAdsUpdated shows it when ads arrive.
 * processOffer stores the offer in a field that the yes button later reads. Accepting sets five
 * user cookies, among them the reward and an md5 hash over the user id, ids, reward and key,
 * before accepting the offer and logging an event. Each start and stop of the activity opens and
 * closes a Flurry session.
 */
package com.dalrilor.btr;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.AdImage;
import com.flurry.android.AppCircle;
import com.flurry.android.AppCircleCallback;
import com.flurry.android.CallbackEvent;
import com.flurry.android.FlurryAgent;
import com.flurry.android.Offer;

import java.util.HashMap;

/**
 * Shows a single AppCircle offer and lets the user accept or decline it.
 */

public class SingleFlurryActivity extends Activity implements View.OnClickListener, AppCircleCallback {
    
	/**
	 * These three values are joined into the string hashed in acceptOffer, and the first two are
	 * also sent as cookies.
	 */
	private static final String GAME_ID = "5";
	private static final String PLATFORM_ID = "3";
	private static final String SECRET_KEY = "YOUR_SECRET_KEY";
	
    /**
     * String TAG used when logging
     */
    private static final String TAG = "FlurryOffersActivity";
    
    /**
     * Publisher hook. Here this string is used to place the offer for this activity within AppCircle.  
     */
    private static final String FLURRYHOOK = "BTRLite_FlurryActivity";
     
    /**
     * Key passed to FlurryAgent.onStartSession in onStart.
     */
    public static final String FLURRYKEY = "YOUR_FLURRY_API_KEY";
    
    public static final String FLURRY_APPCIRCLE_INTENT = "burntheropelite.APPCIRCLE_CATALOG";
    
    /**
     * Appcircle instance declaration
     */    
    private AppCircle appCircle = null;
    /**
     * Used only to post the offer's view update in processOffer.
     */
    private FrameLayout mFrameLayout;
	
    /**
     * Set by processOffer and read when the yes button is pressed; if it is still null,
     * acceptOffer sets the cookies but accepts nothing.
     */
    private Offer offer;
    
    private float scaleX;
    private float scaleY;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.single_offer_view);
		
		    //set back, yes and no buttons
		mBackButton = (Button)findViewById(R.id.back_button);
		mBackButton.setOnClickListener(this);
		
		mYesButton = (Button)findViewById(R.id.button_yes);
        mYesButton.setOnClickListener(this);
        
		mNoButton = (Button)findViewById(R.id.button_no);
        mNoButton.setOnClickListener(this);
		mFrameLayout = (FrameLayout)findViewById(R.id.offer_layout);
		
		//scale to screen size
		Display display = getWindowManager().getDefaultDisplay();
		int w = display.getWidth();
		int h = display.getHeight();
		
		// Scale factors against a 320x480 reference; on a 480x800 screen scaleX is 1.5 and scaleY
		// about 1.667.
		scaleX = w/320F;
		scaleY = h/480F;
		
		//scale back button
		int bw = (int)(mBackButton.getLayoutParams().width * scaleX);
		int bh = (int)(mBackButton.getLayoutParams().height * scaleY);
		
		RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(bw,bh);
		lay.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		mBackButton.setLayoutParams(lay);

		//scale the title
		TextView txt = (TextView)findViewById(R.id.title);
		RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) txt.getLayoutParams());

		// Only the title's top margin scales; the other margins keep their layout values.
		params.setMargins(params.leftMargin, (int)(params.topMargin*scaleY), params.rightMargin, params.bottomMargin);
		txt.setLayoutParams(params);
		
		/*
        	* Get the AppCircle instance to utilize the AppCircle system.
        	*/   	
        if(appCircle == null)
        	appCircle = FlurryAgent.getAppCircle();
        
        /*
        	* Present provided AppCircleCallback to receive status updates of ad loading and errors. 
        	* Here we pass the instance of our activity.  
        	*/
	    appCircle.setAppCircleCallback(this);
	    
	    // With ads already loaded the offer shows now; otherwise onAdsUpdated shows it once they
	    // load.
	    if (appCircle.hasAds()){
	    	// show the offer for this activity
	    	processOffer();
	    }
	    
    } // public void onCreate(Bundle savedInstanceState)
    
     
    @Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, FLURRYKEY);
	}
    
    /**
	 * Ends this activity's flurry session.
	 */
    @Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
    
    /**
     * Back and no close the screen; yes accepts the offer and leaves the screen open.
     */
    public void onClick(View v) {

    	if (v == mBackButton) 
    		finish();
    	
    	if (v == mYesButton) {
    		acceptOffer(offer);
    	}
    	
    	if (v == mNoButton) {
    		finish();
    	}
    }
    
	  /**
     * Called when the AppCircle ads are updated.
     * 
     * When they are updated we show the offer.
     */
    public void onAdsUpdated(CallbackEvent event) {
    	// Only ADS_UPDATED events reload the offer.
    	if (CallbackEvent.ADS_UPDATED == event.getType()){
    		processOffer();
    	}
    }//onAdsUpdated 

	public void onMarketAppLaunchError(CallbackEvent event) {
	}
	
	public void acceptOffer(Offer offer){
		if (null != appCircle) {
			appCircle.clearUserCookies();
			
			// Free offers reward 1000 and paid ones 2000, the same rule processOffer uses for the
			// shown text, so the displayed and sent amounts match.
			int burn_reward = 1000;
			
			if (null != offer && offer.getPrice() > 0) {
				burn_reward = 2000;
			}
			
	    	BTRLib btr = BTRLib.getInstance();
			String uuid = btr.getUUID();
			String burn_reward_string = Integer.toString(burn_reward);

			// Fields are joined with colons in the order user id, game id, platform id, reward and
			// key; for a paid offer the reward part is "2000", so the hash binds that amount to
			// the user.
			String md5_string = uuid + ":" + GAME_ID + ":" + PLATFORM_ID + ":" + burn_reward_string + ":" + SECRET_KEY;
			String md5_hash = btr.md5(md5_string);
			
			// Clearing again right before adding leaves exactly these five cookies set.
			appCircle.clearUserCookies();
			
			appCircle.addUserCookie("userId",uuid);
			appCircle.addUserCookie("gameId",GAME_ID);
			appCircle.addUserCookie("pId",PLATFORM_ID);
			appCircle.addUserCookie("amount",burn_reward_string);
			appCircle.addUserCookie("hash",md5_hash);

	    	
	    	if(null != offer)
	    	{
	    		// accept the offer and report it to flurry
	    		 try{
	    			 
	    			if( null != appCircle ) {
	    	    	 // Final so the anonymous map's initializer can capture the id for the logged
	    	    	 // event.
	    	    	 final long clickOfferId = offer.getId();
	     	    	 appCircle.acceptOffer(this, clickOfferId);
	     	    			     	    	
	     	    	 //flurry event        	    	        	    	        
	     	    	 FlurryAgent.logEvent("Accepted Offer", new HashMap<String, String>() {{put("offerId", ""+clickOfferId);}});
	    			}
	    	    } catch(Throwable t){
	    	    	t.printStackTrace();
	    	    }
	    	}//offer null check
		}
    }
    
	private void processOffer() {

		if (null != appCircle && appCircle.hasAds())
		{
			Log.d(TAG, "Has offers.");
			
			// The fetched offer, possibly null, replaces the field that the yes button uses.
			offer = appCircle.getOffer(FLURRYHOOK);
			// the runnable shows this offer even if a later update changes the field
			final Offer offer = this.offer;
			
			if (null != offer)
			{ 			
				Log.d(TAG, "Has offers.");
				// post queues the view update on the UI thread, whichever thread called
				// processOffer.
				mFrameLayout.post(new Runnable() {
				    public void run() {
						Log.d(TAG, "Has offers.");
				
						TextView txt = (TextView)findViewById(R.id.title);
						
						txt.setText(offer.getName());
						
						Log.d(TAG, "Has offers.");
				
						int burn_reward = 1000;
						
						if (offer.getPrice() > 0) {
							burn_reward = 2000;
						}
						
						Log.d(TAG, "Has offers.");
				
						TextView txt1 = (TextView)findViewById(R.id.text);
				
						txt1.setText(getString(R.string.offers_text1) + " " + Integer.toString(burn_reward) + " " + getString(R.string.offers_text2));
						
						Log.d(TAG, "Has offers.");
				
						AdImage adimg = offer.getImage();
	
				        BitmapFactory.Options options = new BitmapFactory.Options();
				        
				        options.outHeight = adimg.getHeight();
				        options.outWidth = adimg.getWidth();
				        options.outMimeType = adimg.getMimeType();
	
				        byte bMapArray[] = adimg.getImageData();
				        Bitmap bMap = BitmapFactory.decodeByteArray(bMapArray, 0, bMapArray.length, options);
				        
						ImageView img = (ImageView)findViewById(R.id.icon);
				
						img.setImageBitmap(bMap);	
						
						Log.d(TAG, "Has offers.");
				    }
				});
			} else {
				// The hook has no offer, so the user is told and the screen closes.
				Log.d(TAG, "No offers were found.");
				Toast.makeText(this, getString(R.string.no_ads), Toast.LENGTH_LONG).show();
				finish();
			}
		}
		else
		{
			// No ads yet; nothing is shown until onAdsUpdated calls this again.
			Log.d(TAG, "No offers were found.");
		}
	}

    	
	private Button mNoButton;
	private Button mBackButton;
	private Button mYesButton;
	
}
