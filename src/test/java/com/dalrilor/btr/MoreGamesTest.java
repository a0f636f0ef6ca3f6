/*
 * Robolectric tests of the more-games screens. Slide pages through games in a ViewFlipper, and
 * CoverFlowExample shows reflected covers in a CoverFlow; both read gmg.txt from assets, and the
 * app's own copy yields four games. variant() writes another gmg.txt into a temporary package,
 * loads it through a new AssetManager, and starts a subclass whose getAssets returns that manager.
 * The tests check which entries survive, the facebook and twitter switches, link addresses, drags
 * and taps, and cover and caption sizes under set screen qualifiers.
 */
package com.dalrilor.btr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MoreGamesTest
{
	/**
	 * This caption is 47 characters long, so at caption length 25 it must break across two lines.
	 */
	private static final String ROCKET = "Rocket Rally - race your rocket around the moon";

	private static void drag(Activity activity, int fromX, int toX)
	{
		// Down, move and up at y=2 with times 0, 10 and 20. A fromX below toX is a rightward drag.
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 2, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, 2, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, 2, 0));
	}

	private static String opened(Activity activity, int id)
	{
		// Returns the data of the intent the click started, and throws if the click started
		// nothing.
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity().getDataString();
	}

	@Test
	public void carouselShowsOneSlidePerGameAndFlips()
	{
		final BTRActivity game = Robolectric.buildActivity(BTRActivity.class).setup().get();
		BTRLib.getInstance().runGMGCarousel();
		final Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(Slide.class.getName(), intent.getComponent().getClassName());
		final Slide slide = Robolectric.buildActivity(Slide.class, intent).setup().get();
		final ViewFlipper flipper = slide.findViewById(R.id.flipper);
		assertEquals(4, flipper.getChildCount());
		assertEquals(Color.parseColor("#202040"), ((ColorDrawable) flipper.getBackground()).getColor());
		final TextView caption = slide.findViewById(R.id.firstTextView);
		assertEquals(ROCKET, caption.getText().toString());
		assertEquals(Color.parseColor("#FFFF80"), caption.getCurrentTextColor());
		// gmg.txt switches facebook on and twitter off
		assertEquals(View.VISIBLE, slide.findViewById(R.id.fbImage).getVisibility());
		assertEquals(View.INVISIBLE, slide.findViewById(R.id.twitterImage).getVisibility());
		assertEquals("http://www.facebook.com", opened(slide, R.id.fbImage2));

		// a right drag from the first slide wraps to the last one
		drag(slide, 100, 200);
		assertEquals(3, flipper.getDisplayedChild());
		assertEquals("http://www.example.com/games/snow-sprint", opened(slide, R.id.fourthImageView));
		// left drags: wrap to the first, then on to the third, whose bare address got "http://"
		drag(slide, 200, 100);
		assertEquals(0, flipper.getDisplayedChild());
		// Two more left drags step from slide 0 to 1 and then to 2.
		drag(slide, 200, 100);
		drag(slide, 200, 100);
		assertEquals(2, flipper.getDisplayedChild());
		assertEquals("Tiny Tanks", ((TextView) slide.findViewById(R.id.thirdTextView)).getText().toString());
		// the tap opens the slide shown, whichever image got it
		assertEquals("http://www.example.com/games/tiny-tanks", opened(slide, R.id.firstImageView));
	}

	/** Slide reading its gmg.txt (and the game images) from a test package instead of the app's assets. */
	public static class VariantSlide extends Slide
	{
		/**
		 * Set by variant() before the screen is built. It is static because Robolectric constructs
		 * the activity itself, and VariantCoverFlow reads it too.
		 */
		static AssetManager assets;

		@Override
		public AssetManager getAssets()
		{
			return assets;
		}
	}

	/** The cover flow reading the same test package. */
	public static class VariantCoverFlow extends CoverFlowExample
	{
		@Override
		public AssetManager getAssets()
		{
			return VariantSlide.assets;
		}
	}

	private static Slide variant(String gmg) throws Exception
	{
		return variant(VariantSlide.class, gmg);
	}

	private static <T extends Activity> T variant(Class<T> screen, String gmg) throws Exception
	{
		// Entries under assets/ in this zip are what addAssetPath exposes as assets, as in an APK.
		final File apk = File.createTempFile("gmg", ".apk");
		apk.deleteOnExit();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk)))
		{
			zip.putNextEntry(new ZipEntry("assets/gmg.txt"));
			zip.write(gmg.getBytes());
			// The image and font are copied from the app's own assets, so the variant package has
			// them too.
			for (String name : new String[] { "gmg/snow_sprint.png", "fonts/comic.ttf" })
			{
				zip.putNextEntry(new ZipEntry("assets/" + name));
				zip.write(RuntimeEnvironment.getApplication().getAssets().open(name).readAllBytes());
			}
		}
		// AssetManager's no-argument constructor and addAssetPath are hidden from the SDK, so both
		// are reached by reflection.
		VariantSlide.assets = AssetManager.class.getConstructor().newInstance();
		AssetManager.class.getMethod("addAssetPath", String.class).invoke(VariantSlide.assets, apk.getPath());
		// The screen is built only after assets is set, so it reads the new package.
		return Robolectric.buildActivity(screen).setup().get();
	}

	@Test
	public void slideDropsIncompleteGamesAndObeysTheSwitches() throws Exception
	{
		Slide slide = variant("GMG=ON\nTW=ON\n"
				+ "AppUrl=www.example.com/a\nAppText=\nAppImage=gmg/snow_sprint.png\n"
				+ "AppUrl=www.example.com/b\nAppText=Lost Game\nAppImage=gmg/lost_game.png\n"
				+ "AppUrl=www.example.com/c\nAppText=Snow Sprint\nAppImage=gmg/snow_sprint.png\nAppUrl=www.example.com/d\n");
		assertEquals(1, ((ViewFlipper) slide.findViewById(R.id.flipper)).getChildCount());
		assertEquals("Snow Sprint", ((TextView) slide.findViewById(R.id.firstTextView)).getText().toString());
		assertEquals("http://www.example.com/c", opened(slide, R.id.firstImageView));
		// TW=ON with no facebook line must hide the facebook image and make the twitter image open
		// twitter's address.
		assertEquals(View.INVISIBLE, slide.findViewById(R.id.fbImage).getVisibility());
		assertEquals("http://www.twitter.com", opened(slide, R.id.twitterImage));

		// GMG=OFF must give no slides, even for a complete entry.
		slide = variant("GMG=OFF\nAppUrl=www.example.com/c\nAppText=Snow Sprint\nAppImage=gmg/snow_sprint.png\n");
		assertEquals(0, ((ViewFlipper) slide.findViewById(R.id.flipper)).getChildCount());
	}

	@Test
	public void slideShowsSixWholeEntriesAndKeepsSecureAddresses() throws Exception
	{
		// With invalid image data refused, gmg.txt used as an image must decode to nothing, so
		// that slide has text but no picture.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// Entry 0 plus games 1 to 6 make seven complete entries, but only six slides must appear:
		// entries 0 to 5. The sixth caption is therefore Game 5, and entry 0 keeps its https
		// address.
		StringBuilder gmg = new StringBuilder("GMG=ON\nAppUrl=https://www.example.com/0\nAppText=Not an image\nAppImage=gmg.txt\n");
		for (int i = 1; i <= 6; i++)
			gmg.append("AppUrl=www.example.com/" + i + "\nAppText=Game " + i + "\nAppImage=gmg/snow_sprint.png\n");
		// lines that make no whole entry
		gmg.append("AppImage=gmg/snow_sprint.png\nAppUrl=www.example.com/7\nAppUrl=www.example.com/8\n");
		Slide slide = variant(gmg.toString());
		assertEquals(6, ((ViewFlipper) slide.findViewById(R.id.flipper)).getChildCount());
		assertEquals("Not an image", ((TextView) slide.findViewById(R.id.firstTextView)).getText().toString());
		assertNull(((ImageView) slide.findViewById(R.id.firstImageView)).getDrawable());
		assertEquals("https://www.example.com/0", opened(slide, R.id.firstImageView));
		assertEquals("Game 5", ((TextView) slide.findViewById(R.id.sixthTextView)).getText().toString());
	}

	@Test
	public void coverFlowKeepsSecureAddresses() throws Exception
	{
		// The three static lists are emptied so this screen reads the variant gmg.txt. texts is
		// private, so it is fetched by reflection.
		final List<?>[] lists = { CoverFlowExample.images, CoverFlowExample.urls, ReflectionHelpers.getStaticField(CoverFlowExample.class, "texts") };
		for (List<?> list : lists)
			list.clear();
		try
		{
			final CoverFlowExample screen = variant(VariantCoverFlow.class, "GMG=ON\nAppUrl=https://www.example.com/a\nAppText=Snow Sprint\nAppImage=gmg/snow_sprint.png\n");
			// Clicking item 0 with no view and id 0 must open the first game's address with https
			// kept.
			coverFlow(screen).performItemClick(null, 0, 0);
			assertEquals("https://www.example.com/a", shadowOf(screen).getNextStartedActivity().getDataString());
		}
		finally
		{
			for (List<?> list : lists) // the next screen reads the app's own gmg.txt afresh
				list.clear();
		}
	}

	private static CoverFlow coverFlow()
	{
		return coverFlow(Robolectric.buildActivity(CoverFlowExample.class).setup().get());
	}

	private static CoverFlow coverFlow(Activity screen)
	{
		// The CoverFlow is the first child of the content frame.
		return (CoverFlow) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static String split(CoverFlowExample.ImageAdapter adapter, String text, int length) throws Exception
	{
		// getIndex and splitText are private, so they are reached by reflection. splitText
		// receives the index that getIndex found for the same text and length.
		final Method index = CoverFlowExample.ImageAdapter.class.getDeclaredMethod("getIndex", String.class, int.class);
		final Method split = CoverFlowExample.ImageAdapter.class.getDeclaredMethod("splitText", String.class, int.class, int.class);
		index.setAccessible(true);
		split.setAccessible(true);
		return (String) split.invoke(adapter, text, length, index.invoke(adapter, text, length));
	}

	@Test
	@Config(qualifiers = "w480dp-h800dp-mdpi")
	public void coverFlowBuildsOneReflectedCoverPerGame() throws Exception
	{
		final CoverFlow flow = coverFlow();
		final CoverFlowExample.ImageAdapter adapter = (CoverFlowExample.ImageAdapter) flow.getAdapter();
		assertEquals(4, adapter.getCount());
		// Positions outside 0..3 must give the same cached views: 5 the view of 1, and -3 the view
		// of 3.
		assertSame(adapter.getView(1, null, flow), adapter.getView(5, null, flow));
		assertSame(adapter.getView(3, null, flow), adapter.getView(-3, null, flow));
		// portrait 480x800: two thirds of the width, the full height; text 25
		final ImageView cover = (ImageView) adapter.getView(0, null, flow);
		assertEquals(320, cover.getLayoutParams().width);
		assertEquals(800, cover.getLayoutParams().height);
		final Bitmap bitmap = ((BitmapDrawable) cover.getDrawable()).getBitmap();
		// twice the image, four text heights, half the margins: 1600 + 100 + 80
		assertEquals(1780, bitmap.getHeight());
		// the selected cover at full size, its neighbour at half
		final Transformation t = new Transformation();
		// mapRadius of a unit length reads the scale out of the matrix, which is 0.5 for the
		// unselected child at index 1.
		flow.getChildStaticTransformation(flow.getChildAt(1), t);
		assertEquals(0.5f, t.getMatrix().mapRadius(1f), 1e-6f);

		// captions break at the last space within 25 characters, if it lies past a quarter
		assertEquals(25, adapter.getTextLengthFromScreenSize());
		// The last space within the first 25 characters is at index 24, past 25/4, so the break
		// falls after "your".
		assertEquals("Rocket Rally - race your\nrocket around the moon", split(adapter, ROCKET, 25));
		assertEquals("Tiny Tanks", split(adapter, "Tiny Tanks", 25));
		// Here the only space within 25 characters is at index 2, not past a quarter, so no break
		// is made.
		assertEquals("Go supercalifragilisticexpialidocious", split(adapter, "Go supercalifragilisticexpialidocious", 25));
	}

	@Test
	@Config(qualifiers = "w480dp-h800dp-mdpi")
	public void tappedCoverOpensItsGameOnTheGmgBackground()
	{
		final CoverFlow flow = coverFlow();
		assertEquals(Color.parseColor("#202040"), ((ColorDrawable) flow.getBackground()).getColor());
		// a tap on the part of the second cover that the first does not overlap
		final View second = flow.getChildAt(1);
		// The second cover's right edge is clipped to the flow's width, so the tap point stays on
		// screen.
		final int x = (flow.getChildAt(0).getRight() + Math.min(second.getRight(), flow.getWidth())) / 2;
		final int y = (second.getTop() + second.getBottom()) / 2;
		flow.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		flow.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		final Intent opened = shadowOf((Activity) flow.getContext()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://www.example.com/games/puzzle-garden", opened.getDataString());
	}

	@Test
	@Config(qualifiers = "w800dp-h480dp-land-mdpi")
	public void coverFlowFollowsScreenSizeAndOrientation() throws Exception
	{
		// The qualifiers give landscape 800x480. Rotations 90 and then 270 check both ways of
		// turning.
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		final CoverFlowExample.ImageAdapter adapter = (CoverFlowExample.ImageAdapter) coverFlow().getAdapter();
		final ImageView cover = (ImageView) adapter.getView(0, null, null);
		// landscape 800x480 turned once: two thirds of the width; with facebook on, no 4/3 stretch
		assertEquals(533, cover.getLayoutParams().width);
		assertEquals(480, cover.getLayoutParams().height);
		assertEquals(30, adapter.getTextLengthFromScreenSize());
		final Paint paint = new Paint();
		adapter.setDefaultPaintTextSize(paint);
		assertEquals(25f, paint.getTextSize(), 0f);
		// turned the other way: the same landscape layout
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_270);
		assertEquals(533, ((CoverFlowExample.ImageAdapter) coverFlow().getAdapter()).getView(0, null, null).getLayoutParams().width);

		// an unlisted size: captions stay on one line, smaller text
		CoverFlowExample.screenWidth = 320;
		CoverFlowExample.screenHeight = 470;
		assertEquals(0, adapter.getTextLengthFromScreenSize());
		// With length 0 the caption comes back whole.
		assertEquals(ROCKET, split(adapter, ROCKET, 0));
		adapter.setDefaultPaintTextSize(paint);
		assertEquals(18f, paint.getTextSize(), 0f);
	}
}
