// Stand-in for the Zong SDK's price point lookup: the price points the carrier payment service
// offers per country and currency, kept in a cache until flushed.
package com.zong.android.engine.task;

import android.content.Context;

import com.zong.android.engine.activities.ZongPaymentRequest;
import com.zong.android.engine.xml.pojo.lookup.ZongPricePointItem;

import java.util.ArrayList;
import java.util.HashMap;

public class PricePointTask
{
	// country, currency, price
	private static final String[][] OFFERED = {
		{ "US", "USD", "0.99" }, { "US", "USD", "2.99" }, { "US", "USD", "4.99" },
		{ "CA", "CAD", "3.00" },
		{ "GB", "GBP", "1.50" }, { "GB", "GBP", "3.00" },
		{ "DE", "EUR", "1.99" }, { "DE", "EUR", "2.99" },
	};

	private static final PricePointTask instance = new PricePointTask();

	private final HashMap<String, ArrayList<ZongPricePointItem>> cache = new HashMap<String, ArrayList<ZongPricePointItem>>();

	public static PricePointTask getInstance()
	{
		return instance;
	}

	public synchronized void flushCache(Context context)
	{
		cache.clear();
	}

	public synchronized ArrayList<ZongPricePointItem> getFilteredPricePointsItems(Context context, ZongPaymentRequest request)
	{
		String key = request.getCountry() + "/" + request.getCurrency();
		ArrayList<ZongPricePointItem> items = cache.get(key);
		if (items == null)
		{
			items = new ArrayList<ZongPricePointItem>();
			for (String[] row : OFFERED)
			{
				if (row[0].equals(request.getCountry()) && row[1].equals(request.getCurrency()))
					items.add(new ZongPricePointItem(row[0] + "-" + row[1] + "-" + row[2], Float.parseFloat(row[2])));
			}
			cache.put(key, items);
		}
		return new ArrayList<ZongPricePointItem>(items);
	}
}
