/*
 * post reads the observer under the class lock, then hands the call to that observer's Handler, so
 * the observer method runs later on the Handler's thread and not on the caller's.
 */
package com.dalrilor.btr;

/**
 * Hands the Market's answers, as the BillingService gets them, to the registered
 * PurchaseObserver, on that observer's Handler. With no observer registered an answer is dropped.
 */
public class ResponseHandler
{
	private static PurchaseObserver sObserver;

	public static synchronized void register(PurchaseObserver observer)
	{
		// Only one observer is held; registering another replaces it.
		sObserver = observer;
	}

	public static synchronized void unregister(PurchaseObserver observer)
	{
		// Only the observer that is registered is cleared, so an older screen that unregisters
		// late does not drop a newer one.
		if (sObserver == observer)
			sObserver = null;
	}

	private interface Call
	{
		void to(PurchaseObserver observer);
	}

	private static synchronized void post(final Call call)
	{
		// The observer read here is the one that gets the call, even if it is unregistered before
		// its Handler runs it.
		final PurchaseObserver observer = sObserver;
		if (observer != null)
			observer.mHandler.post(() -> call.to(observer));
	}

	static void checkBillingSupportedResponse(final boolean supported)
	{
		post(observer -> observer.onBillingSupported(supported));
	}

	static void purchaseResponse(final Consts.PurchaseState state, final String itemId, final int quantity, final long purchaseTime, final String developerPayload)
	{
		post(observer -> observer.onPurchaseStateChange(state, itemId, quantity, purchaseTime, developerPayload));
	}

	static void responseCodeReceived(final BillingService.RequestPurchase request, final Consts.ResponseCode code)
	{
		post(observer -> observer.onRequestPurchaseResponse(request, code));
	}

	static void responseCodeReceived(final BillingService.RestoreTransactions request, final Consts.ResponseCode code)
	{
		post(observer -> observer.onRestoreTransactionsResponse(request, code));
	}
}
