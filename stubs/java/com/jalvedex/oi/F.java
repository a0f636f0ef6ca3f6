// Stand-in for the offer SDK's typed offer with its price points.
package com.jalvedex.oi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class F extends z
{
	/** A price point: amount, payout and description. */
	public static class a implements Serializable
	{
		public String bC;
		public String bA;
		public String bD;
	}

	/** Offer id and payout. */
	public String bz;
	public String bA;
	private final ArrayList<a> pricePoints = new ArrayList<a>();

	public F()
	{
		type = 3;
	}

	public List<a> getPricePoints()
	{
		return pricePoints;
	}

	/** The price points as the spinner shows them. */
	public String[] x()
	{
		String[] labels = new String[pricePoints.size()];
		for (int i = 0; i < labels.length; i++)
			labels[i] = pricePoints.get(i).bC + " - " + pricePoints.get(i).bA + " " + currency;
		return labels;
	}
}
