package com.dalrilor.btr;

import android.app.Activity;
import android.os.Handler;

/**
 * Gets the Market's answers, which the ResponseHandler hands it on its Handler's thread,
 * for the activity that shows them.
 */
public abstract class PurchaseObserver
{
	final Handler mHandler;

	public PurchaseObserver(Activity activity, Handler handler)
	{
		mHandler = handler;
	}

	public abstract void onBillingSupported(boolean supported);

	public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode);
}
