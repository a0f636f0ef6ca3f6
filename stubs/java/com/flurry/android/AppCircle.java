/**
 * Stand-in for Flurry AppCircle, the offer service: it holds a few offers, free and paid, and
 * keeps the offer last accepted with the user cookies it was given.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppCircle
{
	private final List<Offer> offers = new ArrayList<Offer>();
	private final Map<String, String> cookies = new LinkedHashMap<String, String>();
	private AppCircleCallback callback;
	private Offer acceptedOffer;
	private Map<String, String> acceptedCookies;

	AppCircle()
	{
		offers.add(new Offer(101, "Puzzle Pond", 0, new AdImage(48, 48, 0x2e7d32)));
		offers.add(new Offer(102, "Rocket Racer", 199, new AdImage(48, 48, 0xc62828)));
		offers.add(new Offer(103, "Word Garden", 0, new AdImage(48, 48, 0x1565c0)));
	}

	public void setAppCircleCallback(AppCircleCallback callback)
	{
		this.callback = callback;
	}

	public boolean hasAds()
	{
		return !offers.isEmpty();
	}

	public List<Offer> getAllOffers(String hook)
	{
		return Collections.unmodifiableList(offers);
	}

	public Offer getOffer(String hook)
	{
		return offers.isEmpty() ? null : offers.get(0);
	}

	public void clearUserCookies()
	{
		cookies.clear();
	}

	public void addUserCookie(String key, String value)
	{
		cookies.put(key, value);
	}

	public void acceptOffer(Context context, long offerId)
	{
		for(Offer offer : offers)
		{
			if(offer.getId() == offerId)
			{
				acceptedOffer = offer;
				acceptedCookies = new LinkedHashMap<String, String>(cookies);
				Log.d("flurry", "accepted offer " + offerId + " cookies " + acceptedCookies);
				return;
			}
		}
		Log.d("flurry", "no offer " + offerId);
	}

	/** The offer last accepted, or null. */
	public Offer getAcceptedOffer()
	{
		return acceptedOffer;
	}

	/** The user cookies the last accepted offer was given, or null. */
	public Map<String, String> getAcceptedCookies()
	{
		return acceptedCookies;
	}
}
