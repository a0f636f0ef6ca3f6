/*
 * Presents a purchase screen that unlocks the game through in-app billing. onCreate builds a
 * handler-backed PurchaseObserver and a BillingService, registers the observer with
 * ResponseHandler and asks whether billing is supported. The answer arrives in onBillingSupported,
 * which restores past transactions once and enables the buy and cancel buttons. A buy click
 * requests the fixed "unlock_btr" item, and the purchase responses show dialogs, unlocking the
 * game through BTRLib on success. The observer is registered in onCreate and onStart and
 * unregistered in onStop, and the service is unbound in onDestroy.
 */
package com.dalrilor.btr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Locale;

public class InAppBillingActivity extends Activity implements View.OnClickListener
{
    private static final String LOG_TEXT_KEY = "IN_APP_BILLING_LOG_TEXT";

    /**
     * The SharedPreferences key for recording whether we initialized the
     * database.  If false, then we perform a RestoreTransactions request
     * to get all the purchases for this user.
     */
    private static final String DB_INITIALIZED = "db_initialized";

    private static final String TAG = "libbtrbilling";

    /**
     * Ids passed to showDialog and mapped to title and message strings in onCreateDialog; the
     * platform creates each managed dialog once per id and shows that same instance again later.
     */
    private static final int DIALOG_CANNOT_CONNECT_ID = 1;
    private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
    private static final int DIALOG_PURCHASE_COMPLETE_ID = 3;
    private static final int DIALOG_PURCHASE_CANCELLED_ID = 4;
    private static final int DIALOG_PURCHASE_FAILED_ID = 5;
    private static final int DIALOG_PREVIOUSLY_PURCHASED_ID = 6;

    private String mItemName;
    private String mSku;

    private Handler mHandler;

    private InAppBillingActivityPurchaseObserver mInAppBillingActivityPurchaseObserver;

    private BillingService mBillingService;
    /**
     * Stays null here, so purchase requests carry a null developer payload.
     */
    private String mPayloadContents = null;

    private Button mBuyButton;
    private Button mCancelButton;
    private Button mBackButton;
   
    private enum Managed { MANAGED, UNMANAGED }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.in_app_billing);

        TextView txt = (TextView) findViewById(R.id.custom_font);

        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/SF_Comic_Script_Extended.ttf");
        txt.setTypeface(font);

        // The handler belongs to the main thread, where onCreate runs, and the observer receives
        // it along with this activity.
        mHandler = new Handler();
        mInAppBillingActivityPurchaseObserver = new InAppBillingActivityPurchaseObserver(mHandler);
        mBillingService = new BillingService();
        mBillingService.setContext(this);

        // Set up the widgets.
        setupWidgets();

        // Registering here as well as in onStart puts the observer in place before
        // checkBillingSupported below can produce a reply.
        ResponseHandler.register(mInAppBillingActivityPurchaseObserver);

        // Show a dialog if the billing service can't be reached.
        if(!mBillingService.checkBillingSupported())
        {
            showDialog(DIALOG_CANNOT_CONNECT_ID);
        }
    }
    
    @Override
    protected void onStart()
    {
    	Log.d(TAG, "onStart...");

        super.onStart();
        ResponseHandler.register(mInAppBillingActivityPurchaseObserver);
    }

    @Override
    protected void onStop()
    {
    	Log.d(TAG, "onStop...");

        super.onStop();
        // Unregistering while stopped keeps billing callbacks away from a hidden activity; onStart
        // registers again when it returns.
        ResponseHandler.unregister(mInAppBillingActivityPurchaseObserver);
    }

    @Override
    protected void onDestroy()
    {
    	Log.d(TAG, "onDestroy...");
        super.onDestroy();
        // The service set up in onCreate is released here, at the end of the activity's life
        // rather than in onStop.
        mBillingService.unbind();
    }

    /**
     * Creates the dialog for the given id.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {    
        Dialog dialog;

        // Ids with no case here return null.
        switch(id)
        {
            case DIALOG_PURCHASE_FAILED_ID:
                dialog = createDialog(R.string.purchase_failed_title, R.string.purchase_failed_message);
                break;

            case DIALOG_BILLING_NOT_SUPPORTED_ID:
                dialog = createDialog(R.string.billing_not_supported_title, R.string.billing_not_supported_message);
                break;

            case DIALOG_CANNOT_CONNECT_ID:
                dialog = createDialog(R.string.cannot_connect_title, R.string.cannot_connect_message);
                break;

            case DIALOG_PURCHASE_CANCELLED_ID:
                dialog = createDialog(R.string.purchase_cancelled_title, R.string.purchase_cancelled_message);
                break;

            case DIALOG_PURCHASE_COMPLETE_ID:
                dialog = createDialog(R.string.purchase_successful_title, R.string.purchase_successful_message);
                break;

            case DIALOG_PREVIOUSLY_PURCHASED_ID:
                dialog = createDialog(R.string.previously_purchased_title, R.string.previously_purchased_message);
                break;

            default:
                dialog = null;
                break;
        }

        return(dialog);
    }
    
    /**
     * Both dialog variants carry a learn-more button that opens the help URL with the device
     * language and region filled in. For the successful and previously-purchased titles, OK also
     * unlocks the game through BTRLib and closes the activity; for the other titles, OK only
     * dismisses the dialog.
     */
    private Dialog createDialog(int titleId, int messageId)
    {
        String helpUrl = replaceLanguageAndRegion(getString(R.string.help_url));

        Log.i(TAG, helpUrl);
        final Uri helpUri = Uri.parse(helpUrl);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // The variant is chosen by titleId alone, so a new success-type dialog must be added to
        // this test to get the unlocking OK button.
        if(R.string.purchase_successful_title!=titleId &&
           R.string.previously_purchased_title!=titleId)
        {
	        builder.setTitle(titleId)
	               .setIcon(android.R.drawable.stat_sys_warning)
	               .setMessage(messageId)
	               .setCancelable(false)
	               .setPositiveButton(android.R.string.ok, null)
	               .setNegativeButton(R.string.learn_more, new DialogInterface.OnClickListener()
	            	{
	                   public void onClick(DialogInterface dialog, int which)
	                   {
	               		   Log.d(TAG, "Launch Dialog...");
	                       Intent intent = new Intent(Intent.ACTION_VIEW, helpUri);
	                       startActivity(intent);
	                   }
	               });
        }
        else
        {
    		Log.d(TAG, "createDialog titleId:"+titleId);

        	builder.setTitle(titleId)
	               .setIcon(android.R.drawable.stat_sys_warning)
	               .setMessage(messageId)
	               .setCancelable(false)
	               .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
	            	{
			               public void onClick(DialogInterface dialog, int id)
			               {
			            	   // This is the path that records an unlock seen by
			            	   // onPurchaseStateChange, since that callback only shows this
			            	   // dialog.
			            	   BTRLib.getInstance().buyTheDamnGame();
			            	   InAppBillingActivity.this.finish();
			               }
	               })
	               .setNegativeButton(R.string.learn_more, new DialogInterface.OnClickListener()
	            	{
	                   public void onClick(DialogInterface dialog, int which)
	                   {
	               		   Log.d(TAG, "Launch Dialog...");
	                       Intent intent = new Intent(Intent.ACTION_VIEW, helpUri);
	                       startActivity(intent);
	                   }
	               });
        }
               
        return(builder.create());
      }

    /**
     * Replaces the language and/or region placeholders in a string.
     * 
     * @param str the string to process
     * @return the modified or unmodified string
     */
    private String replaceLanguageAndRegion(String str)
    {
        // Substitute language and or region if present in string identifier.
        if(str.contains("%lang%") || str.contains("%region%"))
        {
            // Every occurrence of each placeholder becomes the lower-cased locale part:
            // "hl=%lang%&gl=%region%" under an en_US locale becomes "hl=en&gl=us". A string
            // without either placeholder comes back unchanged.
            Locale locale = Locale.getDefault();
            
            if(str.contains("%lang%"))
            {
                String language = locale.getLanguage().toLowerCase();
                str = str.replace("%lang%", language);
            }
            
            if(str.contains("%region%"))
            {
                String region = locale.getCountry().toLowerCase();
                str = str.replace("%region%", region);
            }
        }

        return(str);
    }
   
    /**
     * Sets up the buttons.
     */
    private void setupWidgets()
    {
        // Main buttons.

        mBuyButton = (Button)this.findViewById(R.id.buy_button);
        // Buy and cancel stay disabled until onBillingSupported reports support; back works from
        // the start so the user can always leave.
        mBuyButton.setEnabled(false);
        mBuyButton.setOnClickListener(this);

        mCancelButton = (Button)this.findViewById(R.id.cancel_button);
        mCancelButton.setEnabled(false);
        mCancelButton.setOnClickListener(this);
       
        mBackButton = (Button)this.findViewById(R.id.back_button);
        mBackButton.setOnClickListener(this);
    }

    /**
     * Check whether we already initialized the database. If not, then
     * perform a RestoreTransactions request to obtain the information
     * about previously purchased items.
     */
    private void restoreDatabase()
    {
        // getPreferences is private to this activity, so the flag is not shared with other
        // activities.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        boolean initialized = prefs.getBoolean(DB_INITIALIZED, false);

        // The restore runs only while the flag is false; onRestoreTransactionsResponse sets it
        // only after a successful restore, so a failed one is tried again the next time billing
        // support is confirmed.
        if(!initialized)
        {
        	Log.d(TAG, "Calling Restore Transactions...");
            mBillingService.restoreTransactions();
        }
    }
   
    /**
     * Called when a button is clicked.
     */
    public void onClick(View v)
    {
    	Log.d(TAG, "Button Clicked...");
        if(v == mBuyButton)
        {
    		// The sku is fixed, and onPurchaseStateChange checks for the same string, so both must
    		// change together.
    		mSku = "unlock_btr";
        	
    		Log.d(TAG, "buying: " + mItemName + " sku: " + mSku + " payloadContents: " + mPayloadContents);
            // A false return is shown as billing not supported; the outcome of a request that was
            // sent arrives later in onRequestPurchaseResponse.
            if(!mBillingService.requestPurchase(mSku, mPayloadContents))
            {
                showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
            }
        }
        else if(v == mCancelButton)
        {
            InAppBillingActivity.this.finish();
        }
        else if(v == mBackButton)
        {
            InAppBillingActivity.this.finish();
        }
    }


    /**
     * A {@link PurchaseObserver} is used to get callbacks when Android Market sends
     * messages to this application so that we can update the UI.
     */
    private class InAppBillingActivityPurchaseObserver extends PurchaseObserver
    {
        public InAppBillingActivityPurchaseObserver(Handler handler)
        {
            super(InAppBillingActivity.this, handler);
        }

        @Override
        public void onBillingSupported(boolean supported)
        {
            Log.i(TAG, "InAppBillingActivity supported: " + supported);

            if(supported)
            {
                // On support, the one-time restore is requested before the buttons are enabled.
                restoreDatabase();
                Log.d(TAG, "Enabling Buttons...");
                mBuyButton.setEnabled(true);
                mCancelButton.setEnabled(true);
            }
            else
            {
                showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
            }
        }

        @Override
        public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload)
        {
    		Log.d(TAG, "item id: " + itemId);

            Log.i(TAG, "onPurchaseStateChange() itemId: " + itemId + " " + purchaseState);

    		//as soon as the item is purchased, i want to present the pop up
    		if(Consts.PurchaseState.PURCHASED == purchaseState)
            {
    			Log.d(TAG, "ITEM HAS BEEN PURCHASED");

    			//if the unlock item is purchased but not yet recorded as ad free
                if(itemId.equals("unlock_btr") && !BTRLib.getInstance().getAdFreePurchased())
                {
                	Log.d(TAG, "SHOW DIALOG FOR PREVIOUSLY PURCHASED ITEM");
                	InAppBillingActivity.this.showDialog(DIALOG_PREVIOUSLY_PURCHASED_ID);
                }
            }
        }

        @Override
        public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode)
        {
            Log.d(TAG, request.mProductId + ": " + responseCode);
            Log.d(TAG, request.mProductId + ": " + responseCode);
           
            // RESULT_OK unlocks the game right away and shows the success dialog, whose OK button
            // also calls buyTheDamnGame and then finishes the activity.
            if(responseCode == Consts.ResponseCode.RESULT_OK)
            {
            	Log.i(TAG, "purchase was successfully sent to server");
            	
                // Authorized item, give access
                BTRLib.getInstance().buyTheDamnGame();
                
                showDialog(DIALOG_PURCHASE_COMPLETE_ID);
            }
            else if(responseCode == Consts.ResponseCode.RESULT_USER_CANCELED)
            {
            	Log.i(TAG, "user canceled purchase");
                showDialog(DIALOG_PURCHASE_CANCELLED_ID);
            }
            else
            {
            	Log.i(TAG, "purchase failed");
            	showDialog(DIALOG_PURCHASE_FAILED_ID);
            }
        }
       
        @Override
        public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode)
        {
            if(responseCode == Consts.ResponseCode.RESULT_OK)
            {
            	Log.d(TAG, "completed RestoreTransactions request");

                // Update the shared preferences so that we don't perform
                // a RestoreTransactions again.
                SharedPreferences prefs = getPreferences(MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();
                // Committing the flag stops restoreDatabase from requesting another restore; on
                // error nothing is written.
                edit.putBoolean(DB_INITIALIZED, true);
                edit.commit();
            }
            else
            {
            	Log.d(TAG, "RestoreTransactions error: " + responseCode);
            }
        }
    }
   
}
