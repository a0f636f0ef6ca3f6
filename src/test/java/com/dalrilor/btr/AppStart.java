package com.dalrilor.btr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.android.vending.billing.MarketBillingService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (see README): runs the app under Robolectric from the manifest's launcher activity,
 * lets its threads and looper run, prints the texts on the screen and saves a screenshot under
 * target/. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart
{
	@Test
	public void start() throws Exception
	{
		final Application app = RuntimeEnvironment.getApplication();
		// The Market's billing service, answered by its stand-in's binder, as Android would wire it.
		final ComponentName market = new ComponentName("com.android.vending", "com.android.vending.billing.MarketBillingService");
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(market);
		shadowOf(app.getPackageManager()).addIntentFilterForService(market, new IntentFilter("com.android.vending.billing.MarketBillingService.BIND"));
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending"), market, new MarketBillingService());
		// The store's server is not to be had here: its requests go to a closed port on this machine.
		MobirooActivityTest.noStore();
		final Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		final List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
		final String name = launchers.get(0).activityInfo.name;
		main.setComponent(new ComponentName(app, name));
		System.out.println("Starting " + name);
		final Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), main).setup().get();
		for (int i = 0; i < 100; i++)
		{
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		final View root = activity.getWindow().getDecorView();
		System.out.println("On the screen:");
		for (final String text : MobirooActivityTest.texts(root))
			System.out.println("  " + text);
		final Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		root.draw(new Canvas(shot));
		final File out = new File("target/start.png");
		out.getParentFile().mkdirs();
		try (FileOutputStream os = new FileOutputStream(out))
		{
			shot.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		System.out.println("Screenshot: " + out.getAbsolutePath());
	}
}
