/**
 * Stand-in for the Flurry AppCircle callback event: its type (202 means "ads updated").
 */
package com.flurry.android;

public class CallbackEvent
{
	public static final int ADS_UPDATED = 202;

	private final int type;

	public CallbackEvent(int type)
	{
		this.type = type;
	}

	public int getType()
	{
		return type;
	}
}
