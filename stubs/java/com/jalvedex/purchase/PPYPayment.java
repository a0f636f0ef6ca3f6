// Stand-in for the Papaya billing service's payment: an item bought for a number of papayas.
package com.jalvedex.purchase;

public class PPYPayment
{
	private final String itemId;
	private final String itemName;
	private final int papayas;
	private final PPYPaymentDelegate delegate;

	public PPYPayment(String itemId, String itemName, int papayas, PPYPaymentDelegate delegate)
	{
		this.itemId = itemId;
		this.itemName = itemName;
		this.papayas = papayas;
		this.delegate = delegate;
	}

	public String getItemId()
	{
		return itemId;
	}

	public String getItemName()
	{
		return itemName;
	}

	public int getPapayas()
	{
		return papayas;
	}

	public PPYPaymentDelegate getDelegate()
	{
		return delegate;
	}
}
