package com.dalrilor.btr;

/**
 * The Market billing's names and codes: its service, the keys of a request's Bundle and of
 * its answers, and the codes it answers with.
 */
public class Consts
{
	/** The Market's answer to a request. */
	public enum ResponseCode
	{
		RESULT_OK,
		RESULT_USER_CANCELED,
		RESULT_SERVICE_UNAVAILABLE,
		RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE,
		RESULT_DEVELOPER_ERROR,
		RESULT_ERROR;

		public static ResponseCode valueOf(int index)
		{
			return values()[index];
		}
	}

	/** The state of a purchased item. */
	public enum PurchaseState
	{
		PURCHASED,
		CANCELED,
		REFUNDED;

		public static PurchaseState valueOf(int index)
		{
			return values()[index];
		}
	}

	public static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
	public static final String MARKET_PACKAGE = "com.android.vending";

	// The request's keys: which request, its item and payload, and where the later answers go.
	public static final String BILLING_REQUEST_METHOD = "BILLING_REQUEST";
	public static final String BILLING_REQUEST_ITEM_ID = "ITEM_ID";
	public static final String BILLING_REQUEST_DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
	public static final String BILLING_REQUEST_REPLY_TO = "REPLY_TO";

	// The requests.
	public static final String CHECK_BILLING_SUPPORTED = "CHECK_BILLING_SUPPORTED";
	public static final String REQUEST_PURCHASE = "REQUEST_PURCHASE";
	public static final String RESTORE_TRANSACTIONS = "RESTORE_TRANSACTIONS";

	// The answers' keys.
	public static final String BILLING_RESPONSE_RESPONSE_CODE = "RESPONSE_CODE";
	public static final String BILLING_RESPONSE_REQUEST_ID = "REQUEST_ID";
	public static final String BILLING_RESPONSE_PURCHASE_STATE = "PURCHASE_STATE";
	public static final String BILLING_RESPONSE_QUANTITY = "QUANTITY";
	public static final String BILLING_RESPONSE_PURCHASE_TIME = "PURCHASE_TIME";

	// The kinds of later answer the reply receiver gets: a request's response code, a purchase's state.
	public static final int REPLY_RESPONSE_CODE = 1;
	public static final int REPLY_PURCHASE_STATE_CHANGED = 2;
}
