/*
 * Credits in-game currency when a payment in papayas completes. The paid amount is matched against
 * five fixed price points, the matching flame count is added through the static BTRLib instance,
 * and a toast is shown. Closed and failed payments are only logged.
 */
package com.dalrilor.btr;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.jalvedex.purchase.PPYPayment;
import com.jalvedex.purchase.PPYPaymentDelegate;

public class BuyFlamesDelegate implements PPYPaymentDelegate
{
	
	private static final int	TEST_FLAMES		= 1000;
	private static final int	TEST_PAPAYAS	= 1;
	public static final int	FLAMES_BOUGHT1 = 200;
	public static final int	PAPAYA_AMOUNT1	= 60;

	public static final int	FLAMES_BOUGHT2 = 1000;
	public static final int	PAPAYA_AMOUNT2	= 300;
	
	public static final int	FLAMES_BOUGHT3 = 2000;
	public static final int	PAPAYA_AMOUNT3	= 600;
	
	public static final int	FLAMES_BOUGHT4 = 5000;
	public static final int	PAPAYA_AMOUNT4	= 1500;

	public static final int	FLAMES_BOUGHT5 = 10000;
	public static final int	PAPAYA_AMOUNT5	= 3000;

	/**
	 * Index i here and in PAPAYA_AMOUNT_ARR describe the same offer; for example, index 1 pairs
	 * 1000 flames with 300 papayas.
	 */
	public static final int[] NUM_FLAME_ARR = new int[] { FLAMES_BOUGHT1, FLAMES_BOUGHT2, FLAMES_BOUGHT3, FLAMES_BOUGHT4, FLAMES_BOUGHT5 };
	public static final int[] PAPAYA_AMOUNT_ARR = new int[] { PAPAYA_AMOUNT1, PAPAYA_AMOUNT2, PAPAYA_AMOUNT3, PAPAYA_AMOUNT4, PAPAYA_AMOUNT5 };


	public static final int	NUM_ITEMS		= PAPAYA_AMOUNT_ARR.length;
	
	private Context btrContext;
	public BuyFlamesDelegate(Context currentContext)
	{
		btrContext = currentContext; 
	}
	@Override
	public void onPaymentClosed(PPYPayment payment)
	{
		Log.d(BTRLib.APP_TAG, "BuyFlamesDelegate::onPaymentClosed\n");
	}

	@Override
	public void onPaymentFailed(PPYPayment payment, int errorCode, String errorMessage)
	{
		Log.d(BTRLib.APP_TAG, "BuyFlamesDelegate::onPaymentFailed\n");
	}

	@Override
	public void onPaymentFinished(PPYPayment payment)
	{
		int currencyToAdd = 0;
		int papayas = payment.getPapayas();
		
		// Matched by exact amount. Any other amount leaves currencyToAdd at 0, but addCurrency(0)
		// is still called and the toast still shows.
		switch (papayas)
		{
		case PAPAYA_AMOUNT1:
			currencyToAdd = FLAMES_BOUGHT1;
			
			break;
		case PAPAYA_AMOUNT2:
			currencyToAdd = FLAMES_BOUGHT2;
			
			break;
		case PAPAYA_AMOUNT3:
			currencyToAdd = FLAMES_BOUGHT3;
			break;
		case PAPAYA_AMOUNT4:
			currencyToAdd = FLAMES_BOUGHT4;
			break;
		case PAPAYA_AMOUNT5:
			currencyToAdd = FLAMES_BOUGHT5;
			break;
		default:
			break;
		}
		
		// Needs a BTRLib to have been built first, because getInstance returns null until then.
		BTRLib.getInstance().addCurrency(currencyToAdd);
		Toast.makeText(btrContext, "Flames Successfully Purchased", Toast.LENGTH_LONG).show();
	}
}
