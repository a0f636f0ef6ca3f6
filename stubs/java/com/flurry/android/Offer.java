/**
 * Stand-in for a Flurry AppCircle offer: an app to try, free (price 0) or paid, with its image.
 */
package com.flurry.android;

public class Offer
{
	private final long id;
	private final String name;
	private final int price;
	private final AdImage image;

	Offer(long id, String name, int price, AdImage image)
	{
		this.id = id;
		this.name = name;
		this.price = price;
		this.image = image;
	}

	public long getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public int getPrice()
	{
		return price;
	}

	public AdImage getImage()
	{
		return image;
	}
}
