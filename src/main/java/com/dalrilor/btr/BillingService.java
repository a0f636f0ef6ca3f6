/*
 * Each request picks its own route: runRequest either sends at once through the bound
 * IMarketBillingService, or queues itself and binds, and onServiceConnected then sends the queue.
 * A sent request is kept under the id the Market returned until the reply receiver gets a response
 * code for that id; then it is removed and told the code. Purchase-state answers skip the request
 * objects and go straight to ResponseHandler. setContext must come before the first request that
 * has to bind.
 */
package com.dalrilor.btr;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Sends the app's billing requests to the Market's billing service, binding to it first.
 * The Market answers a request at once (its response code and a request id), and later, through
 * the reply receiver the request carries, with the request's final response code and the states
 * of purchases; both go to the ResponseHandler.
 */
public class BillingService implements ServiceConnection
{
	private static final String TAG = "libbtr";

	/**
	 * bindToMarketBillingService and unbind use this, so it has to be set before them.
	 */
	private Context mContext;
	private IMarketBillingService mService;
	/**
	 * This is true from a successful bindService until unbind, while mService stays null until
	 * onServiceConnected; requests made in between are queued without binding again.
	 */
	private boolean mBound;
	/**
	 * Requests made before the binder arrived, sent in the order they were added.
	 */
	private final ArrayList<BillingRequest> mPendingRequests = new ArrayList<BillingRequest>();
	/**
	 * Accepted requests, keyed by the Market's request id, each waiting for its
	 * REPLY_RESPONSE_CODE answer.
	 */
	private final HashMap<Long, BillingRequest> mSentRequests = new HashMap<Long, BillingRequest>();

	/** Gets the Market's later answers on the main thread. */
	private final ResultReceiver mReplyTo = new ResultReceiver(new Handler(Looper.getMainLooper()))
	{
		@Override
		protected void onReceiveResult(int kind, Bundle answer)
		{
			if (kind == Consts.REPLY_RESPONSE_CODE)
			{
				// remove both finds the request and drops it from the map, so the id is answered
				// once; an id that is not in the map is ignored.
				final BillingRequest request = mSentRequests.remove(answer.getLong(Consts.BILLING_RESPONSE_REQUEST_ID));
				if (request != null)
					request.responseCodeReceived(Consts.ResponseCode.valueOf(answer.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE)));
			}
			else if (kind == Consts.REPLY_PURCHASE_STATE_CHANGED)
			{
				// The state int indexes PurchaseState by ordinal: 0 is PURCHASED, 1 CANCELED and 2
				// REFUNDED.
				ResponseHandler.purchaseResponse(Consts.PurchaseState.valueOf(answer.getInt(Consts.BILLING_RESPONSE_PURCHASE_STATE)),
					answer.getString(Consts.BILLING_REQUEST_ITEM_ID), answer.getInt(Consts.BILLING_RESPONSE_QUANTITY),
					answer.getLong(Consts.BILLING_RESPONSE_PURCHASE_TIME), answer.getString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD));
			}
		}
	};

	/** A request to the Market: sent now if bound, else once the Market is bound. */
	abstract class BillingRequest
	{
		private final String mMethod;

		BillingRequest(String method)
		{
			mMethod = method;
		}

		/** Whether the request was sent, or will be once the Market is bound. */
		boolean runRequest()
		{
			if (mService != null)
				return run();
			// If a bind is already under way, the request only joins the queue; if binding fails,
			// it returns false and is not queued.
			if (!mBound && !bindToMarketBillingService())
				return false;
			mPendingRequests.add(this);
			return true;
		}

		boolean run()
		{
			// mService must be non-null here; runRequest and onServiceConnected call this only
			// once the binder exists.
			final Bundle request = new Bundle();
			request.putString(Consts.BILLING_REQUEST_METHOD, mMethod);
			request.putParcelable(Consts.BILLING_REQUEST_REPLY_TO, mReplyTo);
			addParams(request);
			try
			{
				final Bundle response = mService.sendBillingRequest(request);
				// The int indexes ResponseCode by ordinal; for example, 2 gives
				// RESULT_SERVICE_UNAVAILABLE. Bundle.getInt gives 0, that is RESULT_OK, when the
				// key is missing.
				final Consts.ResponseCode code = Consts.ResponseCode.valueOf(response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE));
				final long requestId = response.getLong(Consts.BILLING_RESPONSE_REQUEST_ID, -1);
				Log.d(TAG, mMethod + " sent: " + code + " id " + requestId);
				// An accepted request with an id is answered later; any other answer is final now.
				if (code == Consts.ResponseCode.RESULT_OK && requestId >= 0)
					mSentRequests.put(requestId, this);
				else
					responseCodeReceived(code);
				// The result is true whatever code came back; it is false only when the call
				// threw, and then responseCodeReceived is not called.
				return true;
			}
			catch (RemoteException e)
			{
				Log.w(TAG, mMethod + " could not reach the Market", e);
				return false;
			}
		}

		/**
		 * Subclasses add their own keys here; RequestPurchase adds the item and the payload.
		 */
		void addParams(Bundle request)
		{
		}

		abstract void responseCodeReceived(Consts.ResponseCode code);
	}

	class CheckBillingSupported extends BillingRequest
	{
		CheckBillingSupported()
		{
			super(Consts.CHECK_BILLING_SUPPORTED);
		}

		@Override
		void responseCodeReceived(Consts.ResponseCode code)
		{
			// The code is reduced to a yes or no: only RESULT_OK counts as supported.
			ResponseHandler.checkBillingSupportedResponse(code == Consts.ResponseCode.RESULT_OK);
		}
	}

	public class RequestPurchase extends BillingRequest
	{
		/**
		 * Public, so that an observer given the request can tell which item it was for.
		 */
		public final String mProductId;
		private final String mDeveloperPayload;

		RequestPurchase(String itemId, String developerPayload)
		{
			super(Consts.REQUEST_PURCHASE);
			mProductId = itemId;
			mDeveloperPayload = developerPayload;
		}

		@Override
		void addParams(Bundle request)
		{
			request.putString(Consts.BILLING_REQUEST_ITEM_ID, mProductId);
			request.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, mDeveloperPayload);
		}

		@Override
		void responseCodeReceived(Consts.ResponseCode code)
		{
			ResponseHandler.responseCodeReceived(this, code);
		}
	}

	public class RestoreTransactions extends BillingRequest
	{
		RestoreTransactions()
		{
			super(Consts.RESTORE_TRANSACTIONS);
		}

		@Override
		void responseCodeReceived(Consts.ResponseCode code)
		{
			ResponseHandler.responseCodeReceived(this, code);
		}
	}

	public void setContext(Context context)
	{
		mContext = context;
	}

	public boolean checkBillingSupported()
	{
		return new CheckBillingSupported().runRequest();
	}

	public boolean requestPurchase(String productId, String developerPayload)
	{
		return new RequestPurchase(productId, developerPayload).runRequest();
	}

	public boolean restoreTransactions()
	{
		return new RestoreTransactions().runRequest();
	}

	/** Binds to the Market's billing service; false when no Market answers its intent. */
	private boolean bindToMarketBillingService()
	{
		// setPackage limits the intent to the Market's package, so only its billing service can
		// match.
		final Intent intent = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE);
		if (mContext.getPackageManager().resolveService(intent, 0) == null)
		{
			Log.w(TAG, "No Market billing service: billing cannot be reached");
			return false;
		}
		// With BIND_AUTO_CREATE the service is started if it is not running yet; the binder
		// arrives later in onServiceConnected.
		mBound = mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
		return mBound;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		// Stub.asInterface gives null only for a null binder; then every queued request is
		// answered RESULT_SERVICE_UNAVAILABLE instead of being sent.
		mService = IMarketBillingService.Stub.asInterface(service);
		if (mService == null)
		{
			Log.w(TAG, "The Market gave no billing binder: billing cannot be reached");
			for (final BillingRequest request : mPendingRequests)
				request.responseCodeReceived(Consts.ResponseCode.RESULT_SERVICE_UNAVAILABLE);
			mPendingRequests.clear();
			unbind();
			return;
		}
		// The results of run are ignored, so a queued request whose call throws is neither
		// answered nor retried.
		for (final BillingRequest request : mPendingRequests)
			request.run();
		mPendingRequests.clear();
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		// mBound stays true, so runRequest queues new requests without binding again, and
		// onServiceConnected sends them once the connection is back.
		mService = null;
	}

	public void unbind()
	{
		if (mBound)
			mContext.unbindService(this);
		mBound = false;
		mService = null;
	}
}
