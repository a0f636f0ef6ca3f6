/*
 * Shows a list of reward offers: one row per offer from the Flurry AppCircle, plus a final row
 * that opens the Publisher activity from the radiumone library. A back button and a button leading
 * to the purchase menu sit above the list. onCreate scales widgets to the screen and registers
 * this activity as the AppCircle callback; it builds the list at once if ads are already
 * available, and otherwise onAdsUpdated builds it later. processOffers turns the offers list into
 * the offer_data array on the UI thread. Both onListItemClick and OfferAdapter.getView index that
 * array and then reach back into offers through each entry's index, so the two must stay built
 * from the same list.
 */
package com.dalrilor.btr;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.AdImage;
import com.flurry.android.AppCircle;
import com.flurry.android.AppCircleCallback;
import com.flurry.android.CallbackEvent;
import com.flurry.android.FlurryAgent;
import com.flurry.android.Offer;
import com.radiumone.Publisher;

import java.util.HashMap;
import java.util.List;

public class FlurryActivity extends ListActivity implements View.OnClickListener, AppCircleCallback
{	
	public static final String FLURRY_APPCIRCLE_INTENT = "burntheropelite.APPCIRCLE_CATALOG";

	private static final String TAG = "libbtrflurry";
	/**
	 * Offers fetched for the FLURRYHOOK placement; it stays null until processOffers or
	 * onAdsUpdated loads it, and is indexed by BBBOffer.index.
	 */
	private List<Offer> offers;
	private AppCircle appCircle = null;
	private static final String FLURRYHOOK = "BTRLite_FlurryActivity";
	private static final String GAME_ID = "5";
	private static final String PLATFORM_ID = "3";
	private static final String SECRET_KEY = "YOUR_SECRET_KEY";
	
    private Button mBackButton;
    private Button mSwapButton;
    private ListView mList;
    private OfferAdapter adapter;
    /**
     * Rows shown in the list, rebuilt by processOffers; its length is offers.size()+1 and the last
     * entry is the radium row.
     */
    private BBBOffer [] offer_data = null;
    /**
     * Screen width and height ratios against the reference size, set in onCreate and reused to
     * scale button and list padding.
     */
    private float scaleX;
    private float scaleY;
    
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offers_view);
        
        mBackButton = (Button)this.findViewById(R.id.back_button);
        mBackButton.setOnClickListener(this);
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();

        // Scale relative to a 320x480 reference screen
        scaleX = width / 320.0f;
        scaleY = height / 480.0f;

        // The back button's layout size is multiplied by the ratios, and the casts truncate: on a
        // 480x800 screen (1.5 and about 1.667) a 100x40 button becomes 150x66. It is centred again
        // because these new params replace the ones from the layout file.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(mBackButton.getLayoutParams().width*scaleX), (int)(mBackButton.getLayoutParams().height*scaleY));
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mBackButton.setLayoutParams(params);  
        
        mSwapButton = (Button)this.findViewById(R.id.swap_button);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/SF_Comic_Script_Extended.ttf");

        mSwapButton.setText(getString(R.string.buy_flames));
        mSwapButton.setTypeface(font);
        // Zero alpha hides the button background so only the styled text shows.
        mSwapButton.getBackground().setAlpha(0);
        
        mSwapButton.setOnClickListener(this);
        // Only the right padding is scaled, and only horizontally.
        mSwapButton.setPadding(mSwapButton.getPaddingLeft(),mSwapButton.getPaddingTop(),(int)(mSwapButton.getPaddingRight()*scaleX),mSwapButton.getPaddingBottom());


        TextView txt = (TextView) findViewById(R.id.main_title);
        txt.setTypeface(font);
        txt.setText(getString(R.string.earn_flames));
        
        appCircle = FlurryAgent.getAppCircle();
        // Registering before checking hasAds lets a later ads update still reach onAdsUpdated when
        // none are ready yet.
        appCircle.setAppCircleCallback(this);

        if(appCircle.hasAds())
        {
        	processOffers();		
        }
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
        // The analytics session opened here is closed in onStop, so it spans the time the activity
        // is visible.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
    
	@Override
	public void onClick(View v)
	{
		if(v==mBackButton)
		{
	        finish();			
		}
		else if(v==mSwapButton)
		{
			Intent intent = new Intent(this, PurchaseMenuActivity.class);
			startActivity(intent);
			// Finishing keeps this screen off the back stack once the purchase menu opens.
			FlurryActivity.this.finish();
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);
		Log.d(TAG, "clicked item " + position);
		// position indexes offer_data directly because the adapter was built over the same array.
		BBBOffer clicked = offer_data[position];

		if(clicked.type.compareTo("flurry") == 0)
		{
			// For a flurry row, index points back into offers; e.g. the third row has index 2 and
			// accepts offers.get(2).
			acceptOffer(offers.get(clicked.index));
		}
		else if(clicked.type.compareTo("radium") == 0)
		{
			Intent publisherViewIntent = new Intent(getApplicationContext(), Publisher.class);
			startActivity(publisherViewIntent);	
		}
	}
	
    @Override
    public void onAdsUpdated(CallbackEvent event)
    {
        // Other event types are ignored; an update reloads offers from the placement, replacing
        // any earlier list, before the rows are rebuilt.
        if(CallbackEvent.ADS_UPDATED == event.getType())
        {
        	offers = appCircle.getAllOffers(FLURRYHOOK);
        	processOffers();
        }
    }

	@Override
	public void onMarketAppLaunchError(CallbackEvent event) {}

	/**
	 * Tags the offer with user cookies describing the reward, then hands it to AppCircle and logs
	 * an analytics event with its id. Any Throwable from accepting or logging is printed and
	 * swallowed, so a failure leaves the user on this screen.
	 */
	public void acceptOffer(final Offer offer)
	{
		appCircle.clearUserCookies();
		
		int reward;
		
		// Paid offers earn 2000 and free ones 1000; processOffers applies the same rule to the row
		// text, so changing one without the other makes the shown reward differ from the amount
		// sent.
		if(offer.getPrice() > 0)
			reward=2000;
		else
			reward=1000;

		String user = BTRLib.getInstance().getUUID();
		// User id, game id, platform id and reward are joined by colons with the key appended, so
		// the hash cookie is tied to exactly the values sent in the other cookies.
		String msg = user + ":" + GAME_ID + ":" + PLATFORM_ID + ":" + Integer.toString(reward) + ":" + SECRET_KEY;
		String hash = BTRLib.getInstance().md5(msg);

		// Cookies are reset right before the five values are set, so none from an earlier offer
		// remain.
		appCircle.clearUserCookies();
		appCircle.addUserCookie("userId", user);
		appCircle.addUserCookie("gameId", GAME_ID);
		appCircle.addUserCookie("pId", PLATFORM_ID);
		appCircle.addUserCookie("amount", Integer.toString(reward));
		appCircle.addUserCookie("hash", hash);
		
		try
		{
			final long offerId = offer.getId();
			appCircle.acceptOffer(this, offerId);

			FlurryAgent.logEvent("Accepted Offer", new HashMap<String, String>()
			{{
	    	    put("offerId", "" + offerId);
	    	}});
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
	}

	/**
	 * Only logs when there are no ads. Otherwise it loads offers if they are not loaded yet, then
	 * posts the row building to the list view so the array and adapter are replaced on the UI
	 * thread.
	 */
	private void processOffers()
	{
		if(appCircle.hasAds())
		{
			if(offers == null)
			{
				offers = appCircle.getAllOffers(FLURRYHOOK);
			}
			
			Log.d(TAG, "Got offers: " + offers.size());

			final FlurryActivity activity = this;
		    getListView().post(new Runnable()
		    {
		        @Override
		        public void run()
		        {
		            // One entry per Flurry offer plus a trailing "more offers" entry
		            offer_data = new BBBOffer[offers.size()+1];
		            // Every slot is filled first, so the radium entry written after the loop is
		            // never null.
		            for(int i = 0; i < offers.size()+1; ++i)
		            {
		            	offer_data[i] = new BBBOffer();
		            }
				
					Log.d(TAG, "start flurry offers.");

					for(int i = 0; i < offers.size(); ++i)
					{
						int reward;
						
						if(offers.get(i).getPrice() > 0)
							reward=2000;
						else
							reward=1000;

						offer_data[i].type = new String("flurry");
						offer_data[i].index = i;
						offer_data[i].name = offers.get(i).getName();
						// Row text is the two string resources around the reward, separated by
						// spaces; a free offer shows text1, 1000, text2.
						offer_data[i].text = getString(R.string.offers_text1) +" " + Integer.toString(reward) + " " + getString(R.string.offers_text2);
					}
					
					Log.d(TAG, "end flurry offers.");
					Log.d(TAG, "start radium offer");

					// With three offers this is slot 3, the last one; its index of 0 is not used
					// because radium rows never read offers.
					offer_data[offers.size()].type = new String("radium");
					offer_data[offers.size()].index = 0;
					offer_data[offers.size()].name = getString(R.string.more_offers);
					offer_data[offers.size()].text = " ";
					Log.d(TAG, "end radium offer");
					
					adapter=new OfferAdapter(activity, R.layout.offer_list_item, offer_data);

					setListAdapter(adapter);
					mList = FlurryActivity.this.getListView();
					// Left and right list padding are scaled by scaleX; top and bottom stay as
					// laid out.
					mList.setPadding((int)(mList.getPaddingLeft()*scaleX),mList.getPaddingTop(),(int)(mList.getPaddingRight()*scaleX),mList.getPaddingBottom());
		        }

		    });
		}
		else
		{
			Log.d(TAG, "No offers were found.");
		}
	}

	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	static class OfferHolder
	{
		ImageView imgIcon;
		TextView  txtTitle;
		TextView  txtText;
	}
	
	static class BBBOffer
	{
		String	type;	// flurry || radium
		int 	index;	// index in offers if flurry || 0 for radium
		String	name;	// name of the offer or more_offers
		String 	text;	// description or blank
	}

	/**
	 * Inner (non-static) so getView can read the activity's offers list for icons; the context
	 * passed in must be an Activity because getView casts it to get an inflater.
	 */
	public class OfferAdapter extends ArrayAdapter<BBBOffer>
	{
	    Context context;
	    int layoutResourceId;    
	    BBBOffer data[] = null;
	    
	    public OfferAdapter(Context context, int layoutResourceId, BBBOffer[] data)
	    {
	        super(context, layoutResourceId, data);
	        this.layoutResourceId = layoutResourceId;
	        this.context = context;
	        this.data = data;
	    }

	    @Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			Log.d(TAG, "start getView");
	    	View row = convertView;
	        OfferHolder holder = null;
	       
	        // A null convertView means there is no row to recycle, so a new one is inflated and
	        // its holder stored; otherwise the holder saved earlier is reused.
	        if(row == null)
	        {
	            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
	            row = inflater.inflate(layoutResourceId, parent, false);
	           
	            holder = new OfferHolder();
	            holder.imgIcon = (ImageView)row.findViewById(R.id.icon);
	            holder.txtTitle = (TextView)row.findViewById(R.id.title);
	            holder.txtText = (TextView)row.findViewById(R.id.text);
	           
	            row.setTag(holder);
	        }
	        else
	        {
	            holder = (OfferHolder)row.getTag();
	        }
	       
	        Log.d(TAG, "get BBBOffer");
	        BBBOffer offer = data[position];
	        holder.txtTitle.setText(offer.name);
	        holder.txtText.setText(offer.text);
	        Log.d(TAG, "get image");

	        if(offer.type.compareTo("flurry") == 0)
	        {
	        	Log.d(TAG, "flurry image");
	        	// The icon is decoded from the offer's image bytes on every getView call; nothing
	        	// caches the bitmap.
	        	AdImage adimg = offers.get(offer.index).getImage();
	
		        BitmapFactory.Options options = new BitmapFactory.Options();
		        options.outHeight =  adimg.getHeight();
		        options.outWidth  =  adimg.getWidth();
		        options.outMimeType =  adimg.getMimeType();
	
		        byte[] bMapArray = adimg.getImageData();
		        Bitmap bMap = BitmapFactory.decodeByteArray(bMapArray 
		                , 0
		                , bMapArray.length, options);
		        holder.imgIcon.setImageBitmap(bMap);
	        }
	        else if(offer.type.compareTo("radium") == 0)
	        {
	        	Log.d(TAG, "radium image");
	        	// Radium rows use a bundled drawable instead of downloaded image data.
	        	holder.imgIcon.setImageResource(R.drawable.offer_icon2);
	        }

	        Log.d(TAG, "end getView");
	        
	        return row;
	    }
	}
}
