// Stand-in for the Papaya social service (social screen, entrance banner, news feed,
// recommendations, achievements, leaderboards, offer wall and payments), kept on the device.
package com.jalvedex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalvedex.offer.OfferDetailActivity;
import com.jalvedex.oi.B;
import com.jalvedex.oi.J;
import com.jalvedex.oi.z;
import com.jalvedex.purchase.PPYPayment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Papaya
{
	public static final String USER_ID = "YOUR_PAPAYA_USER_ID";
	public static final String OFFER_URL = "http://offers.example/earn_flames";
	public static final int OFFER_WALL_ID = 1;
	public static final int PAYMENT_DECLINED = 1;

	private static final Map<String, Float> scores = new HashMap<String, Float>();
	private static final Set<Integer> achievements = new LinkedHashSet<Integer>();
	private static final List<String> posts = new ArrayList<String>();
	private static final List<String> recommendations = new ArrayList<String>();
	private static TextView banner;
	private static boolean paid = false;

	public static void show(Context context)
	{
		open(context, PapayaActivity.SOCIAL);
	}

	public static void showAchievements(Context context)
	{
		open(context, PapayaActivity.ACHIEVEMENTS);
	}

	private static void open(Context context, String screen)
	{
		Intent intent = new Intent(context, PapayaActivity.class).putExtra(PapayaActivity.SCREEN, screen);
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** Shows the banner over the activity; call on its main thread. */
	public static void showEntranceBanner(Activity activity)
	{
		if (banner != null && banner.getContext() == activity && banner.getParent() != null)
			return;
		banner = new TextView(activity);
		banner.setText("Welcome to Papaya");
		banner.setTextColor(Color.WHITE);
		banner.setBackgroundColor(Color.rgb(0, 120, 60));
		banner.setGravity(Gravity.CENTER);
		activity.addContentView(banner, new FrameLayout.LayoutParams(-1, -2, Gravity.TOP));
	}

	public static void removeEntranceBanner(Activity activity)
	{
		if (banner != null && banner.getParent() != null)
			((ViewGroup) banner.getParent()).removeView(banner);
		banner = null;
	}

	public static boolean isBannerShowing()
	{
		return banner != null && banner.getParent() != null;
	}

	public static void postNewsFeed(String text, String message)
	{
		posts.add(text + ": " + message);
	}

	public static void recommend(String message)
	{
		recommendations.add(message);
	}

	public static void unlockAchievement(int id)
	{
		achievements.add(id);
	}

	public static void setScore(float score, String category)
	{
		scores.put(category, score);
	}

	public static Map<String, Float> scores()
	{
		return scores;
	}

	public static Set<Integer> achievements()
	{
		return achievements;
	}

	public static List<String> posts()
	{
		return posts;
	}

	public static List<String> recommendations()
	{
		return recommendations;
	}

	/** The offer wall: starts the offer SDK and opens the detail of its offer. */
	public static void showOfferWall(Context context)
	{
		B.bo = context.getApplicationContext();
		z offer = new z();
		offer.type = 1;
		offer.bi = "earn_flames";
		offer.bd = "Earn flames";
		offer.bf = 100;
		offer.currency = "Papayas";
		offer.description = "Complete the offer to earn papayas.";
		offer.url = OFFER_URL;
		J.z().add(offer);
		Intent intent = new Intent(context, OfferDetailActivity.class);
		intent.putExtra("offer", offer).putExtra("parent", OFFER_WALL_ID).putExtra("user_id", USER_ID);
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** Only tests call this: payments are declined unless set paid. */
	public static void setPaid(boolean isPaid)
	{
		paid = isPaid;
	}

	public static void startPayment(Context context, PPYPayment payment)
	{
		Log.d("libbtr", "Papaya payment: " + payment.getItemId() + " / " + payment.getItemName() + " for " + payment.getPapayas() + (paid ? " paid" : " declined"));
		if (paid)
			payment.getDelegate().onPaymentFinished(payment);
		else
			payment.getDelegate().onPaymentFailed(payment, PAYMENT_DECLINED, "Payment declined");
	}
}
