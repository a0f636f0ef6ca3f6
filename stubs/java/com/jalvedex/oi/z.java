// Stand-in for the offer SDK's offer.
package com.jalvedex.oi;

import java.io.Serializable;

public class z implements Serializable
{
	/** 0 an app to install, 1 a web offer, 3 a typed offer (F). */
	public int type;
	/** The offer key. */
	public String bi;
	/** The price to the user: 0 free. */
	public int bj;
	/** -1 new, 0 started, 1 done. */
	public int status = -1;
	/** Icon URL. */
	public String bg;
	/** Title. */
	public String bd;
	/** Reward amount. */
	public int bf;
	public String currency;
	/** Gift card awarded, and its code. */
	public boolean bh;
	public String be;
	public String description;
	public String url;

	public String v()
	{
		return String.valueOf(bf);
	}
}
