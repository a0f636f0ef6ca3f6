// Stand-in for the Android Market's in-app billing service (the Market app's side of IMarketBillingService).
package com.android.vending.billing;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import java.util.ArrayList;

/**
 * Answers the app's billing requests as the Market does: at once with a response code and a
 * request id, later (on the main looper) through the request's reply receiver. Billing is
 * supported. Unpaid (the default) a purchase ends user-cancelled; paid, it is OK and the item
 * is kept as bought. A restore reports every bought item purchased, then OK.
 */
public class MarketBillingService extends IMarketBillingService.Stub
{
	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;
	private static final int PURCHASED = 0;
	private static final int REPLY_RESPONSE_CODE = 1;
	private static final int REPLY_PURCHASE_STATE_CHANGED = 2;

	private static boolean sPaid;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final ArrayList<String> mBought = new ArrayList<String>();
	private long mNextRequestId = 1;

	public MarketBillingService()
	{
	}

	/** Only tests call this: whether the user pays for a purchase. */
	public static void setPaid(boolean paid)
	{
		sPaid = paid;
	}

	@Override
	public Bundle sendBillingRequest(final Bundle request)
	{
		final Bundle response = new Bundle();
		response.putInt("RESPONSE_CODE", RESULT_OK);
		final String method = request.getString("BILLING_REQUEST");
		if ("CHECK_BILLING_SUPPORTED".equals(method))
			return response;
		final long requestId = mNextRequestId++;
		response.putLong("REQUEST_ID", requestId);
		final ResultReceiver replyTo = request.getParcelable("REPLY_TO");
		final boolean paid = sPaid;
		mHandler.post(() ->
		{
			if ("REQUEST_PURCHASE".equals(method))
			{
				if (paid)
					mBought.add(request.getString("ITEM_ID"));
				answer(replyTo, requestId, paid ? RESULT_OK : RESULT_USER_CANCELED);
			}
			else
			{
				for (final String item : mBought)
				{
					final Bundle state = new Bundle();
					state.putInt("PURCHASE_STATE", PURCHASED);
					state.putString("ITEM_ID", item);
					state.putInt("QUANTITY", 1);
					state.putLong("PURCHASE_TIME", System.currentTimeMillis());
					replyTo.send(REPLY_PURCHASE_STATE_CHANGED, state);
				}
				answer(replyTo, requestId, RESULT_OK);
			}
		});
		return response;
	}

	private static void answer(ResultReceiver replyTo, long requestId, int code)
	{
		final Bundle answer = new Bundle();
		answer.putLong("REQUEST_ID", requestId);
		answer.putInt("RESPONSE_CODE", code);
		replyTo.send(REPLY_RESPONSE_CODE, answer);
	}
}
