// Stand-in for the Papaya billing service's payment callback interface.
package com.jalvedex.purchase;

public interface PPYPaymentDelegate
{
	void onPaymentClosed(PPYPayment payment);

	void onPaymentFailed(PPYPayment payment, int errorCode, String errorMessage);

	void onPaymentFinished(PPYPayment payment);
}
