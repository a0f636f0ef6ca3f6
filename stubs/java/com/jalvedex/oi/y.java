// Stand-in for the offer SDK's strings, by key.
package com.jalvedex.oi;

import java.util.HashMap;
import java.util.Map;

public class y
{
	private static final Map<String, String> strings = new HashMap<String, String>();

	static
	{
		strings.put("button.open", "Open");
		strings.put("button.copy", "Copy");
		strings.put("toast.giftcard.awarded", "A gift card was awarded");
		strings.put("toast.giftcard.clipboard", "Gift card code copied");
		strings.put("toast.giftcard.fail.copy", "Could not copy the code");
		strings.put("OfferDetailActivity.error_failed_open_app", "Failed to open the app");
		strings.put("OfferDetailActivity.error_failed_open_offer", "Failed to open the offer");
		strings.put("OfferDetailActivity.alert_verify_market", "Check that the Market is installed.");
		strings.put("OfferDetailActivity.btn_open_in_market", "Open in Market");
		strings.put("OfferDetailActivity.btn_open_in_browser", "Open in browser");
		strings.put("OfferDetailActivity.text_description", "Description");
		strings.put("OfferDetailActivity.tip_remember_launch", "Launch the app after installing it to earn %s.");
		strings.put("OfferDetailActivity.tip_paid_credit", "This offer costs money; it earns %s once paid.");
		strings.put("OfferDetailActivity.tip_remember_finish", "Finish the offer to earn %s.");
		strings.put("OfferDetailActivity.tip_opening_app", "Opening the app");
		strings.put("OfferDetailActivity.tip_opening_app_2nd", "The Market opens the app's page.");
		strings.put("OfferDetailActivity.tip_opening_offer", "Opening the offer");
		strings.put("OfferDetailActivity.tip_opening_offer_2nd", "The browser opens the offer's page.");
		strings.put("OfferDetailActivity.alert_title_continue", "Continue?");
		strings.put("OfferDetailActivity.btn_ok", "OK");
		strings.put("OfferDetailActivity.btn_accept", "Accept");
		strings.put("OfferDetailActivity.btn_cancel", "Cancel");
	}

	public static String getString(String key)
	{
		String s = strings.get(key);
		return s != null ? s : key;
	}
}
