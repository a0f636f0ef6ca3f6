/*
 * Reads slide settings and entries from the gmg.txt asset, fills up to six prebuilt layout groups
 * inside a ViewFlipper with a scaled image, a caption and optional share buttons, and flips
 * between them on horizontal swipes. onCreate parses the file into three parallel lists (images,
 * texts, urls) that stay aligned by index. It then drops incomplete entries and calls
 * initializeView once per remaining entry, in index order, so the per-slide view lists line up
 * with the data lists. onTouchEvent advances the flipper and keeps the static currentIndex in step
 * with it. Tapping an image opens the url at currentIndex, not the url of the entry the view was
 * built for.
 */
package com.dalrilor.btr;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Activity that shows the images listed in gmg.txt as slides
 */
public class Slide extends Activity {
	/** Number of views on the slide */
	private static final int NUMBER_OF_VIEWS = 6;
	/**
	 * Holds one child per layout group; children past the number of valid entries are removed at
	 * the end of onCreate.
	 */
	private ViewFlipper flipper;
	/** Arraylist for the paths of the images to be displayed */
	private ArrayList<String> images = new ArrayList<String>();
	/** Arraylist for the text associated to each image */
	private ArrayList<String> texts = new ArrayList<String>();
	/** Arraylist for the url associated to each image */
	private ArrayList<String> urls = new ArrayList<String>();
	/** ImageView showing images */
	private ArrayList<ImageView> imageView = new ArrayList<ImageView>();
	/** TextView showing texts associated to images */
	private ArrayList<TextView> textView = new ArrayList<TextView>();
	/** ImageView showing facebook button */
	private ArrayList<ImageView> fbImage = new ArrayList<ImageView>();
	/** ImageView showing twitter button */
	private ArrayList<ImageView> twitterImage = new ArrayList<ImageView>();
	/** Text color */
	private static String textColor = "#FFFFFF";
	/** Background color */
	private static String bkgColor = "#000000";
	/**
	 * Flag that tells whether the facebook buttons are displayed or not (read
	 * from gmg.txt)
	 */
	private boolean showFacebook = false;
	/**
	 * Flag that tells whether the twitter buttons are displayed or not (read
	 * from gmg.txt)
	 */
	private boolean showTwitter = false;
	/**
	 * Item ids passed to menu.add and matched in onOptionsItemSelected; the two values must stay
	 * distinct.
	 */
	final int MENU_ID_RESUME = 0;
	final int MENU_ID_EXIT = 1;
	/** Old x value of the touch point */
	private int oldX = -1;
	/** Old y value of the touch point */
	private int oldY = -1;
	/** Height of the screen */
	private int screenHeight;
	/** Width of the screen */
	private int screenWidth;
	/** The width of the displayed image */
	private int imageWidth;
	/** The height of the displayed image */
	private int imageHeight;

	/**
	 * Builds a new animation on each call, shifting the incoming view from one parent width to the
	 * right back to its place over 500 ms. The accelerating interpolator makes it start slowly.
	 */
	private Animation inFromRightAnimation() {
		Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(500);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	/**
	 * Pairs with inFromRightAnimation for a left swipe: the outgoing view moves from its place to
	 * one parent width to the left over the same 500 ms.
	 */
	private Animation outToLeftAnimation() {
		Animation outtoLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoLeft.setDuration(500);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}

	/**
	 * Mirror of inFromRightAnimation for a right swipe: the incoming view starts one parent width
	 * to the left.
	 */
	private Animation inFromLeftAnimation() {
		Animation inFromLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromLeft.setDuration(500);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}

	/**
	 * Pairs with inFromLeftAnimation: the outgoing view leaves toward the right over 500 ms.
	 */
	private Animation outToRightAnimation() {
		Animation outtoRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoRight.setDuration(500);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds two items in order positions 0 and 1, and returning true makes the menu shown.
		super.onCreateOptionsMenu(menu);
		menu.add(Menu.NONE, MENU_ID_RESUME, Menu.NONE, getString(R.string.resume_text));
		menu.add(Menu.NONE, MENU_ID_EXIT, Menu.FIRST, getString(R.string.exit_text));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Resume only closes the menu; exit ends the activity. Returning false for both leaves
		// further handling to the framework.
		switch (item.getItemId()) {
		case MENU_ID_RESUME:
			break;
		case MENU_ID_EXIT:
			finish();
			break;
		}

		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Request to use full screen
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Must run before any findViewById call, since every id looked up later belongs to this
		// layout.
		setContentView(R.layout.main_small);

		// ViewPoo array for view IDs
		final ViewPoo[] viewIds = { new ViewPoo(R.id.firstImageView, R.id.fbImage,
				R.id.twitterImage, R.id.firstTextView),
				new ViewPoo(R.id.secondImageView, R.id.fbImage2, R.id.twitterImage2,
						R.id.secondTextView),
				new ViewPoo(R.id.thirdImageView, R.id.fbImage3, R.id.twitterImage3,
						R.id.thirdTextView),
				new ViewPoo(R.id.fourthImageView, R.id.fbImage4, R.id.twitterImage4,
						R.id.fourthTextView),
				new ViewPoo(R.id.fifthImageView, R.id.fbImage5, R.id.twitterImage5,
						R.id.fifthTextView),
				new ViewPoo(R.id.sixthImageView, R.id.fbImage6, R.id.twitterImage6,
						R.id.sixthTextView) };

		// Find current screen height and width
		Display display = getWindowManager().getDefaultDisplay();
		// Integer division keeps 70% of each side, rounded so the kept part is never smaller.
		// Example: a 480 by 800 screen gives 480 - 144 = 336 and 800 - 240 = 560.
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		// Calculate image view width and height
		imageWidth = screenWidth - screenWidth * 30 / 100;
		imageHeight = screenHeight - screenHeight * 30 / 100;
		System.out.println("imageWidth= " + imageWidth);
		System.out.println("imageHeight= " + imageHeight);

		// Find the viewflipper element
		flipper = (ViewFlipper) this.findViewById(R.id.flipper);
		// Current displayed index
		currentIndex = 0;

		// Any exception during reading, including a missing asset, only prints a trace; parsing
		// stops and whatever was read so far is kept.
		BufferedReader readFile = null;
		try {
			readFile = new BufferedReader(new InputStreamReader(
					getAssets().open("gmg.txt")));
			// The first line is always treated as the on/off switch and never as a setting. If the
			// asset is empty, readLine returns null, the contains call throws, and the catch below
			// leaves all lists empty.
			String line = readFile.readLine();
			// When the first line names GMG with the value OFF, every flipper child is removed and
			// the loop below is skipped, so no slides are shown.
			if (line.contains("GMG") && line.substring(line.indexOf("=") + 1, line.length()).equals("OFF")) {
				flipper.removeAllViews();
			} else {

				while ((line = readFile.readLine()) != null) {

					// Blank lines are skipped. Keys are found with case-sensitive contains, and
					// the first matching branch wins. A line such as FB=OFF matches no branch and
					// changes nothing.
					if (line.length() != 0) {
						if (line.contains("FB")
								&& line.substring(line.indexOf("=") + 1,
										line.length()).equals("ON")) {
							showFacebook = true;
						} else if (line.contains("TW")
								&& line.substring(line.indexOf("=") + 1,
										line.length()).equals("ON")) {
							showTwitter = true;
						} else if (line.contains("TEXT")) {
							// The colors keep the raw text after the first '='; Color.parseColor
							// later has to accept that text.
							textColor = line.substring(line.indexOf("=") + 1);
						} else if (line.contains("BACKGROUND")) {
							bkgColor = line.substring(line.indexOf("=") + 1);
						} else if (line.contains("AppUrl")) {
							// AppUrl, AppText and AppImage lines are appended in file order, so
							// the n-th line of each kind forms entry n. The lists only stay
							// aligned if every entry supplies all three.
							urls.add(line.substring(line.indexOf("=") + 1));
							// Check url correctness
							if (!urls.get(urls.size() - 1).contains("http://")
									&& !urls.get(urls.size() - 1).contains("https://")) {
								urls.set(urls.size() - 1, "http://"
										+ urls.get(urls.size() - 1));
							}
						} else if (line.contains("AppText")) {
							texts.add(line.substring(line.indexOf("=") + 1));
						} else if (line.contains("AppImage")) {
							images.add(line.substring(line.indexOf("=") + 1));
						}
					}

				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			try {
				if (readFile != null)
					readFile.close();
			} catch (IOException closeError) {
			}
		}
		// Set background
		flipper.setBackgroundColor(Color.parseColor(bkgColor));
		// An entry needs all three lines
		int entries = Math.min(images.size(), Math.min(texts.size(), urls.size()));
		images.subList(entries, images.size()).clear();
		texts.subList(entries, texts.size()).clear();
		urls.subList(entries, urls.size()).clear();
		// Remove images if the data is inccorect
		for (int i = 0; i < images.size(); i++) {
			try {
				// Opening the image asset throws IOException when the file does not exist, which
				// the catch below handles like an empty field.
				getAssets().open(images.get(i)).close();
				if (texts.get(i).equals("") || images.get(i).equals("")
						|| urls.get(i).equals("")) {
					texts.remove(i);
					images.remove(i);
					urls.remove(i);
					// Recheck the entry that moved into this index
					i--;
				}
			} catch (IOException e) {
				texts.remove(i);
				images.remove(i);
				urls.remove(i);
				// Recheck the entry that moved into this index
				i--;
			}

		}

		// Only as many entries as viewIds can be shown
		entries = Math.min(viewIds.length, images.size());
		images.subList(entries, images.size()).clear();
		texts.subList(entries, texts.size()).clear();
		urls.subList(entries, urls.size()).clear();

		// Debug output of each surviving entry
		for (int i = 0; i < urls.size(); i++) {
			System.out.println("link = " + texts.get(i));
			System.out.println("link = " + urls.get(i));

			System.out.println("link = " + images.get(i));
		}

		// Add views to the viewflipper
		for (int i = 0; i < images.size(); i++) {
			// Entry i is bound to the i-th layout group
			initializeView(i, viewIds[i].imageViewId, viewIds[i].facebookViewId,
					viewIds[i].twitterViewId, viewIds[i].textViewId);
		}
		// Removes the unused trailing children. Example: with 4 entries and 6 children, it removes
		// 2 views starting at index 4. With 0 entries, every child goes.
		flipper.removeViews(images.size(), flipper.getChildCount()
				- images.size());
	}

	/**
	 * Initializes views in viewflipper, sets title text and image
	 * 
	 * @param i
	 *            the index of view to be shown
	 * @param imgViewId
	 *            ImageView id
	 * @param fbViewId
	 *            facebook ImageView id to be displayed only if showFacebook is
	 *            true
	 * @param twViewId
	 *            twitter ImageView id to be displayed only if showTwitter is
	 *            true
	 * @param textViewId
	 *            TextView id for title text
	 */
	private void initializeView(final int i, int imgViewId, int fbViewId,
			int twViewId, int textViewId) {

		// The lists are appended to, not indexed, so this method must be called with i = 0, 1, 2
		// and so on in order for get(i) below to return the views just added.
		imageView.add((ImageView) findViewById(imgViewId));

		fbImage.add((ImageView) findViewById(fbViewId));
		twitterImage.add((ImageView) findViewById(twViewId));

		// Retrieve the image from the assets
		AssetManager am = getAssets();
		Bitmap bitmap = null;
		try {

			BufferedInputStream buf = new BufferedInputStream(am.open(images
					.get(i)));

			// The image is decoded at full size first and scaled after.
			bitmap = BitmapFactory.decodeStream(buf);
			if (bitmap == null) {
				throw new IOException("Unable to decode " + images.get(i));
			}
			// Find where image width and height will be compromised
			float scaleWidth = ((float) imageWidth) / bitmap.getWidth();
			float scaleHeight = ((float) imageHeight) / bitmap.getHeight();
			// Setting image to scale
			if (scaleWidth < scaleHeight) {
				scaleHeight = scaleWidth;
			} else {
				scaleWidth = scaleHeight;
			}

			// Resizing Bitmap
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);

			// The true flag asks for filtering while scaling, for smoother output.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
			imageView.get(i).setImageBitmap(bitmap);

			buf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		
		// The buttons open the Facebook or Twitter site, the same page for every slide. When the
		// button is hidden, INVISIBLE keeps its layout space so the rest of the group does not
		// shift.
		if (showFacebook) {
			fbImage.get(i).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					System.out.println("nb = " + currentIndex);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("http://www.facebook.com"));

					startActivity(intent);
				}
			});
		} else {

			fbImage.get(i).setVisibility(View.INVISIBLE);
		}

		if (showTwitter) {
			twitterImage.get(i).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					System.out.println("nb = " + currentIndex);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("http://www.twitter.com"));

					startActivity(intent);
				}
			});
		} else {

			twitterImage.get(i).setVisibility(View.INVISIBLE);
		}

		// Added after the button handling but before its get(i), keeping the index i aligned with
		// the other view lists.
		textView.add((TextView) findViewById(textViewId));
		textView.get(i).setText(texts.get(i));
		textView.get(i).setTextColor(Color.parseColor(textColor));
		imageView.get(i).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// launches the link specified in the urls
				// for the currently displayed slide
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Reads the static currentIndex when tapped, so the link follows the slide that
				// onTouchEvent says is showing.
				intent.setData(Uri.parse(urls.get(currentIndex)));

				startActivity(intent);
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every handled action returns true, so this activity keeps receiving the rest of the
		// gesture.
		boolean eventConsumed = false;

		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			// oldX and oldY use -1 to mean that no gesture start is recorded.
			oldX = -1;
			oldY = -1;
			eventConsumed = true;
			break;
		case MotionEvent.ACTION_DOWN:
			// Records the start point only when none is stored.
			if (oldX == -1 || oldY == -1) {
				oldX = x;
				oldY = y;
			}
			eventConsumed = true;
			break;
		// Handle displayed slide view if the user slides the touch
		case MotionEvent.ACTION_MOVE:
			System.out.println("MOVE " + x + " " + y);
			// A horizontal travel of more than 20 pixels flips once. Resetting oldX to -1 blocks
			// further flips until the next ACTION_DOWN. oldY is stored but never used to decide a
			// flip. A leftward drag shows the next slide.
			if (x < oldX && (oldX - x) > 20 && oldX != -1) {
				oldX = -1;
				oldY = -1;
				flipper.setInAnimation(inFromRightAnimation());
				flipper.setOutAnimation(outToLeftAnimation());
				flipper.showNext();
				currentIndex++;
				// Wraps currentIndex the same way the flipper wraps its children. Example: with 4
				// slides, moving on from index 3 gives 0.
				if (currentIndex >= images.size()) {
					currentIndex = 0;
				}
			} else if (x > oldX && (x - oldX) > 20 && oldX != -1) {
				oldX = -1;
				oldY = -1;
				flipper.setInAnimation(inFromLeftAnimation());
				flipper.setOutAnimation(outToRightAnimation());
				flipper.showPrevious();
				currentIndex--;
				if (currentIndex < 0) {
					// Backward wrap: moving back from index 0 with 4 slides gives 3.
					currentIndex = images.size() - 1;
				}
			}
			eventConsumed = true;
			break;
		case MotionEvent.ACTION_CANCEL:
			eventConsumed = true;
			break;

		}
		return eventConsumed;
	}

	/**
	 * Static, so the value is shared by every instance and survives while the process lives;
	 * onCreate resets it to 0.
	 */
	private static int currentIndex;

	/**
	 * Class that holds a group of related view ids; ImageView, facebook
	 * ImageView, twitter ImageView and TextView
	 */
	class ViewPoo {
		/** ImageView id */
		int imageViewId;
		/** Facebook button id */
		int facebookViewId;
		/** Twitter button id */
		int twitterViewId;
		/** TextView id for title tect */
		int textViewId;

		/**
		 * One instance holds the four view ids of one slide group, so that onCreate can pass them
		 * to initializeView in a single array entry.
		 */
		ViewPoo(int imageViewId, int facebookViewId, int twitterViewId,
				int textViewId) {
			this.imageViewId = imageViewId;
			this.facebookViewId = facebookViewId;
			this.twitterViewId = twitterViewId;
			this.textViewId = textViewId;
		}
	}

}
