// Stand-in for the Zong SDK's price point item: one price the carrier payment service offers.
package com.zong.android.engine.xml.pojo.lookup;

public class ZongPricePointItem
{
	private final String purchaseKey;
	private final float workingPrice;

	public ZongPricePointItem(String purchaseKey, float workingPrice)
	{
		this.purchaseKey = purchaseKey;
		this.workingPrice = workingPrice;
	}

	public float getWorkingPrice()
	{
		return workingPrice;
	}

	public String getPurchaseKey()
	{
		return purchaseKey;
	}
}
