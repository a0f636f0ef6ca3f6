/*
 * Shows a full-screen purchase screen that sells "Burn the Rope Full" through the Zong payment
 * library. onCreate builds one ZongPaymentRequest and keeps it in the paymentRequest field. It
 * then starts a background thread that attaches a single price point to that request, and a
 * Handler on the UI thread enables the pay button once that thread finishes. Pressing pay stamps a
 * transaction reference and launches ZongUI for a result. A successful result calls BTRLib's
 * buyTheDamnGame and closes the screen.
 */
package com.dalrilor.btr;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zong.android.engine.activities.ZongPaymentRequest;
import com.zong.android.engine.task.PricePointTask;
import com.zong.android.engine.ui.ZongUI;
import com.zong.android.engine.xml.pojo.lookup.ZongPricePointItem;

import java.text.NumberFormat;
import java.util.ArrayList;

public class ZongActivity extends Activity 
{
	/**
	 * Item ids for the options menu; onOptionsItemSelected acts only on MENU_ID_EXIT.
	 */
	final int MENU_ID_RESUME = 0;
	final int MENU_ID_EXIT = 1;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);
		// Resume gets order Menu.NONE (0) and exit gets Menu.FIRST (1), so exit is listed after
		// resume.
		menu.add(
				Menu.NONE,
				MENU_ID_RESUME,
				Menu.NONE,
				getString(R.string.resume_text));
		menu.add(
				Menu.NONE,
				MENU_ID_EXIT,
				Menu.FIRST,
				getString(R.string.exit_text));
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case MENU_ID_EXIT:
			finish();
			break;
		}
		// Returning false lets normal menu processing continue after this handler.
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Both window changes come before setContentView, since requestWindowFeature fails once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		Log.e("libbtr","--------------------------------------------onCreate ZongActivity\n");
		
		setContentView(R.layout.zong);
		
		TextView tv = (TextView) findViewById(R.id.custom_font);
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/SF_Comic_Script_Extended.ttf");
		tv.setTypeface(font);
		
		// The request is built on the UI thread before the loader thread starts, so the thread and
		// the pay click listener work on the same object through the paymentRequest field.
		paymentRequest = initPaymentState();
		
		final Button ppbtn = (Button) findViewById(R.id.payprovider);
		final Button cancelBtn = (Button) findViewById(R.id.cancel);
		final Button backBtn = (Button) findViewById(R.id.back_button);
		
		
		// Kept disabled until the loader thread reports back, so requestPayment never runs while a
		// price point is still being added.
		ppbtn.setEnabled(false);
		
		ppbtn.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) 
			{
				Log.e("libbtr","--------------------------------------------payprovBtn onClick\n");
				requestPayment( paymentRequest ) ;
			}

		}) ;

		cancelBtn.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) 
			{
				Log.e("libbtr","--------------------------------------------cancel onClick\n");
				finish();
			}

		}) ;
		
		backBtn.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) 
			{
				Log.e("libbtr","--------------------------------------------back onClick\n");
				finish();
			}

		}) ;

		// Price points are loaded off the UI thread; the pay button is enabled once they are in.
		final Handler uiHandler = new Handler() {
			// The Handler is created on the UI thread, so handleMessage runs there and may touch
			// ppbtn; only what == 1 is acted on.
			@Override
			public void handleMessage(Message msg) 
			{
				Log.e("libbtr","--------------------------------------------Handler handleMessage\n");
	
				if (msg.what == 1 ) {
					ppbtn.setEnabled( true ) ;
				}
			}
		};

		Thread loadThread = new Thread() {
			@Override
			public void run() 
			{
				Log.e("libbtr","--------------------------------------------Thread run\n");
				loadPricePoints(paymentRequest) ;
				// Message 1 is sent after loadPricePoints returns, including when it found no
				// items.
				uiHandler.sendEmptyMessage( 1 ) ;
			}
		};
		
		loadThread.start() ;
	}
	
	private ZongPaymentRequest initPaymentState()
	{
		Log.e("libbtr","--------------------------------------------initPaymentState:\n");
		// ---------------------------------------
		// Initialize The Payment Request Object
		// ---------------------------------------
		ZongPaymentRequest paymentRequest = ZongPaymentRequest.createPaymentRequest( this );

		paymentRequest.setDebugMode(false ) ;
		paymentRequest.setSimulationMode( false ) ;

		paymentRequest.setAppName( "YOUR_ZONG_APP_NAME" ) ;
		paymentRequest.setCustomerKey( "YOUR_ZONG_CUSTOMER_KEY" ) ;
		{
			String sUserId = Installation.id(ZongActivity.this );
			paymentRequest.setUserId( sUserId ) ;
		}

		// In simulation mode the language, country, currency and phone number are fixed, the MNO
		// is cleared and the price point cache is flushed. Otherwise an MNO matched by
		// isTelusPhone is replaced; for example "302220" becomes "302360". Any other MNO is left
		// unchanged.
		if (paymentRequest.getSimulationMode()) 
		{
			paymentRequest.setLang("en");
			paymentRequest.setCountry("CA");
			paymentRequest.setCurrency("CAD");
			Log.e("libbtr","--------------------------------------------simulationMode:\n");
			paymentRequest.setPhoneNumber("+15555551101");
			paymentRequest.setMno(null);
			// for simulation mode, we will always fetch the latest data
			// instead of depending on the cached data
			PricePointTask.getInstance().flushCache(getApplicationContext());
		}
		else if (isTelusPhone(paymentRequest)) 
		{
			paymentRequest.setMno("302360");

		}
		
		return paymentRequest;
	}
	
	private void loadPricePoints(ZongPaymentRequest paymentRequest) 
	{
		Log.e("libbtr","--------------------------------------------loadPricePoints:\n");
		PricePointTask ppTask = PricePointTask.getInstance();
		// The request's price point list is flushed first, and then the single price point chosen
		// below is added.
		paymentRequest.flushPricepointsList();
		
		Log.e("libbtr","--------------------------------------------getFilteredPricePointsItems:\n");
		ArrayList<ZongPricePointItem> items = ppTask.getFilteredPricePointsItems(getApplicationContext(), paymentRequest);
		Log.e("libbtr","--------------------------------------------if not empty:\n");
		// An empty result adds nothing, and the request is left with no price point.
		if(!items.isEmpty())
		{
			Log.e("libbtr","--------------------------------------------do stuff:\n");
			ZongPricePointItem savedPricePoint = null;
			NumberFormat formatter = paymentRequest.getCurrencyFormatter();
			
			Log.e("libbtr","--------------------------------------------amount of stuff: " + items.size());
			
			for (int i = 0; i < items.size(); i++)
			{
				ZongPricePointItem item = items.get(i);
				Log.e("libbtr","--------------------------------------------item(" + i + "): " + item.getWorkingPrice());
			}
			
			// use the second price point when there is one
			if ( items.size() >= 2 ) {
				// For example, items priced 0.99, 2.99 and 4.99 give 2.99, and a single item
				// priced 0.99 gives 0.99.
				savedPricePoint = items.get(1);
			} else {
				savedPricePoint = items.get( 0 ) ;
			}
			
			float price = savedPricePoint.getWorkingPrice();
			String sProductDesc = "Burn the Rope";
			// The formatted price comes first; for example, 2.99 under a dollar formatter gives
			// "$2.99 for Burn the Rope Full".
			String sProductName = String.format("%s for Burn the Rope Full", formatter.format(price));
			Integer quantity = 1;
			
			paymentRequest.addPricePoint( savedPricePoint.getPurchaseKey(), price, quantity, sProductDesc, sProductName );
		}
	}
	
	private void requestPayment( ZongPaymentRequest paymentRequest )
	{
		Log.e("libbtr","--------------------------------------------requestPayment:\n");
		// The reference ends with the current time in milliseconds, so each press gets a new one
		// unless two presses fall in the same millisecond.
		paymentRequest.setTransactionRef( "ZG-MO-TINY-" + System.currentTimeMillis() ) ;
		Intent intent = new Intent(ZongActivity.this, ZongUI.class);
		intent.putExtra("com.zong.intent.Request", paymentRequest);
		Log.e("libbtr","--------------------------------------------startActivityForResult:\n");
		// The result comes back to onActivityResult under PAYMENT_ACTIVITY_REQUEST_CODE.
		startActivityForResult(intent, PAYMENT_ACTIVITY_REQUEST_CODE);
		Log.e("libbtr","--------------------------------------------blah:\n");
	}
	
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		Log.e("libbtr","--------------------------------------------onActivityResult:\n");
		if (PAYMENT_ACTIVITY_REQUEST_CODE == requestCode)
		{
			if (RESULT_OK == resultCode)
			{	
				// ---------------------------------------
				// Get the Payment Request Object
				// ---------------------------------------
				ZongPaymentRequest paymentRequest = data.getExtras().getParcelable("com.zong.intent.RequestObject");
				// The request is read back under "com.zong.intent.RequestObject", a different key
				// from the "com.zong.intent.Request" used to send it. The quantity is only logged.
				int nbCredits = paymentRequest.getCurrentPricePoint().getQuantity();
				
				Log.i("BTRActivity", "Nb Credits: " + nbCredits );
				
				// Only a RESULT_OK for this request code reaches BTRLib and closes the screen. Any
				// other result just logs and leaves the screen open with the pay button still
				// enabled.
				BTRLib btr = BTRLib.getInstance();
				btr.buyTheDamnGame();
				finish();
			}
			else
			{
				Log.i("BTRActivity", "Failed Nb Credits: " + 0 );
			}
		}
	}
	
	private boolean isTelusPhone(ZongPaymentRequest paymentRequest)
	{
		// True only for the three MNO strings listed. The comparison calls equals on getMno(), so
		// it needs a non-null MNO.
		return (paymentRequest.getMno().equals("302220") || paymentRequest.getMno().equals("302302") 
		|| paymentRequest.getMno().equals("302653")); 	
	}
	
	/**
	 * Written on the UI thread in onCreate, given a price point by the loader thread, and read on
	 * the UI thread by the pay button.
	 */
	ZongPaymentRequest paymentRequest;
	/**
	 * Ties startActivityForResult in requestPayment to the check in onActivityResult.
	 */
	private static final int PAYMENT_ACTIVITY_REQUEST_CODE = 1;
}
