/*
 * Builds a screen that lists flame packs for papayas and lets the user buy one or go to a screen
 * for earning more. Each row's text and papaya cost come from the parallel arrays in
 * BuyFlamesDelegate, and the row index is also the index into sale_data. Tapping a row spends
 * papayas through BTRLib, while the swap button opens FlurryActivity when a network is connected
 * and closes this screen either way. The back button, the swap button's right padding and the
 * list's side padding are scaled by the screen size measured against a 320x480 reference.
 */
package com.dalrilor.btr;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import android.widget.Toast;

public class PurchaseMenuActivity extends ListActivity implements View.OnClickListener{
	
    /**
     * One entry per pack, in list order, so onListItemClick can read the tapped row's text and
     * cost by its position.
     */
    SaleItem [] sale_data;
    
    /**
     * This class is used to define a custom row in the ListView
     */
    public class SaleItem {
	    /**
	     * Drawable resource id, passed to setImageResource in getView.
	     */
	    public int icon;
	    public String text;
	    /**
	     * Papaya cost of the pack, passed to spendPapayas when the row is tapped.
	     */
	    public int numPapayas;
	
	    public SaleItem() {
	        super();
	    }
	
	    public SaleItem(int icon, String text, int numPapayas) {
	    	this.icon = icon;
	       	this.text = text;
	       	this.numPapayas = numPapayas;
	    }
}
       
    ListView mList;         
         
    /**
     * Builds each list row from its own copy of the item array, reading data[position] for the row
     * being drawn.
     */
    public class SaleAdapter extends ArrayAdapter<SaleItem> {

        Context context; 
        int layoutResourceId;    
        SaleItem data[] = null;
        
        public SaleAdapter(Context context, int layoutResourceId, SaleItem[] data) {
            super(context, layoutResourceId, data);
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.data = data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            SaleHolder holder = null;
        
            // A row is inflated only when there is none to reuse; recycled rows were inflated
            // here, so their tag is always a SaleHolder and findViewById is not repeated.
            if(row == null) {
                // The cast needs an Activity as context; onCreate passes this activity.
                LayoutInflater inflater = ((Activity)context).getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);
                
                holder = new SaleHolder();
                holder.imgIcon = (ImageView)row.findViewById(R.id.icon);
                holder.txtTitle = (TextView)row.findViewById(R.id.text);
                
                row.setTag(holder);
            }
            else {
                holder = (SaleHolder)row.getTag();
            }
            
            SaleItem offer = data[position];
            holder.txtTitle.setText(offer.text);
            holder.imgIcon.setImageResource(offer.icon);
            
            return row;
        }
        
    }

    /**
     * Caches a row's icon and title views so that reused rows skip the lookups.
     */
    static class SaleHolder {
        ImageView imgIcon;
        TextView txtTitle;
    }
	 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offers_view);
       	
       	mBackButton = (Button)findViewById(R.id.back_button);
       	mBackButton.setOnClickListener(this);

		// Scale factors compare the screen with 320x480; on a 480x800 screen scaleX is 1.5 and
		// scaleY about 1.667, so a 60x40 back button becomes 90x66 after truncation.
		Display display = getWindowManager().getDefaultDisplay();
		int w = display.getWidth();
		int h = display.getHeight();

		float scaleX, scaleY;
		scaleX = w/320F;
		scaleY = h/480F;
		
		//scale back button
		int bw = (int)(mBackButton.getLayoutParams().width * scaleX);
		int bh = (int)(mBackButton.getLayoutParams().height * scaleY);
		
		// The new params replace the button's XML params, so CENTER_IN_PARENT is the only layout
		// rule the button keeps.
		RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(bw,bh);
		lay.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		mBackButton.setLayoutParams(lay);
		
        // Set typeface
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/SF_Comic_Script_Extended.ttf");
        
        //swap button
        mSwapButton = (Button)findViewById(R.id.swap_button);
        mSwapButton.setTypeface(tf);
        // Alpha 0 hides the background so only the text shows.
        mSwapButton.getBackground().setAlpha(0);
        mSwapButton.setText( getString(R.string.earn_flames));
        mSwapButton.setOnClickListener(this);
        //scale right padding
        mSwapButton.setPadding(mSwapButton.getPaddingLeft(), mSwapButton.getPaddingTop(), 
        		(int)(mSwapButton.getPaddingRight()*scaleX), mSwapButton.getPaddingBottom());
	    
        //title
        TextView txt = (TextView)findViewById(R.id.main_title);
        txt.setTypeface(tf);
        txt.setText( getString(R.string.buy_flames));
	    
	    //list view
        sale_data = new SaleItem[BuyFlamesDelegate.NUM_ITEMS];

        // Fills the two placeholders in buy_amount for each pack; with 10 flames and 500 papayas
        // at an index, the tokens become "10" and "500".
        for( int ii = 0; ii < BuyFlamesDelegate.NUM_ITEMS; ++ii )
        {
        	String text = getString(R.string.buy_amount);
        	text = text.replaceAll("VaLuE1", ""+BuyFlamesDelegate.NUM_FLAME_ARR[ii]);
        	text = text.replaceAll("VaLuE2", ""+BuyFlamesDelegate.PAPAYA_AMOUNT_ARR[ii]);
        	
        	// Every row uses the same flame_pack01 icon.
        	sale_data[ii] = new SaleItem(R.drawable.flame_pack01, text, BuyFlamesDelegate.PAPAYA_AMOUNT_ARR[ii]);
        }
        
        SaleAdapter adapter = new SaleAdapter(this, R.layout.offer_list_item, sale_data);
        
        // set the offer adapter
        setListAdapter(adapter);		
		
        //scale the listView padding
		mList = getListView();
		// Only the left and right padding scale, by scaleX; top and bottom stay as laid out.
		mList.setPadding((int)(mList.getPaddingLeft()*scaleX), mList.getPaddingTop(),
				(int)(mList.getPaddingRight()*scaleX), mList.getPaddingBottom());
       
    }
    
    public void onClick(View v) {

    	if (v == mBackButton) {
    		finish();
    	}
    	else if( v == mSwapButton )

        {
    		// The screen closes after this branch whether or not the next screen was started.
    		if(checkInternetConnection())
    		{
    		Intent myIntent = new Intent(this, FlurryActivity.class);
            startActivity(myIntent);
    		}
    		else
    		{
    	   	 	Toast toast = Toast.makeText(this, "Internet Connection Unavailable", Toast.LENGTH_LONG);
				toast.show();
    		}
    		finish();
        }  
    }
      
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        
        Log.d( "onListItemClick", "clicked item "+position );
        
        // spendPapayas gets the buy_flames title, the row's text, its papaya cost and the
        // application context.
        BTRLib btr = BTRLib.getInstance();
        btr.spendPapayas( getString(R.string.buy_flames), sale_data[position].text, sale_data[position].numPapayas, getApplicationContext() );
    }
    
    private Button mBackButton;
    private Button mSwapButton;
    
/**
 * True only when an active network exists and reports itself both available and connected.
 */
private boolean checkInternetConnection() {
		ConnectivityManager conMgr =  (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conMgr.getActiveNetworkInfo();	
		if(info != null && info.isAvailable() && info.isConnected()) 
			return true;

		return false;
	}
    
}
