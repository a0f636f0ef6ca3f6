/*
 * Builds a full-screen cover-flow screen from assets. readGmgFile parses gmg.txt into the static
 * images, texts and urls lists, the background colour and the FB/TW flags; myOnCreate then stores
 * the screen size and orientation in static fields. ImageAdapter.createReflectedImages uses those
 * fields to render one bitmap per entry, holding a caption, the scaled image and its flipped lower
 * third as a reflection. The order matters: the adapter sizes its view array from images when it
 * is constructed and reads the static screen fields while drawing, so the file must be parsed and
 * the screen measured first.
 */
package com.dalrilor.btr;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Entry screen. All parsed data and screen measurements sit in static fields that ImageAdapter
 * reads directly instead of taking them as arguments.
 */
public class CoverFlowExample extends Activity {

	/**
	 * image asset names read from gmg.txt
	 */
	public static ArrayList<String> images = new ArrayList<String>();
	/**
	 * app urls read from gmg.txt
	 */
	public static ArrayList<String> urls = new ArrayList<String>();

	/**
	 * Caption per entry, kept index-aligned with images and urls; readGmgFile removes all three
	 * together so position i always describes one entry.
	 */
	private static ArrayList<String> texts = new ArrayList<String>();

	/**
	 * background color get from gmg.txt
	 */
	public static String bkgColor = "#000000";

	/**
	 * facebook switched on in gmg.txt
	 */
	public static boolean fb = false;
	/**
	 * twitter switched on in gmg.txt
	 */
	public static boolean tw = false;

	/**
	 * ratio of the screen size to the reference resolution
	 */
	public static float ratio = 1f;
	/**
	 * margin info
	 */
	public static int xMargin = 0;
	/**
	 * Together with xMargin, overwritten for every image in createReflectedImages as the absolute
	 * gap between screen and scaled image size, so after the loop both hold the last image's
	 * values; the draw helpers add them to their y offsets.
	 */
	public static int yMargin = 0;
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Larger of screenWidth and screenHeight, chosen in myOnCreate together with ratio.
	 */
	public static int screen;
	/**
	 * Holds a Surface.ROTATION_* value, with ROTATION_270 folded into ROTATION_90 by myOnCreate,
	 * so the switches below only need three cases.
	 */
	public static int screenOrientation;
	/**
	 * Serves views that are all rendered ahead of time, so getView never inflates or recycles
	 * anything.
	 */
	public static class ImageAdapter extends BaseAdapter {
		int mGalleryItemBackground;
		private Context mContext;

		/**
		 * One prebuilt view per image, filled by createReflectedImages and returned by getView.
		 */
		private ImageView[] mImages;

		// constructor
		public ImageAdapter(Context c) {
			mContext = c;
			// Sized from images at construction, so readGmgFile must already have pruned the
			// lists; a later change in their size would leave this array out of step.
			mImages = new ImageView[images.size()];
		}

		// Create a bitmap with reflection and typeface
		public boolean createReflectedImages(AssetManager am, String textColor) {
			System.out.println("createReflectedImages");
			// Computed once before the loop because it depends only on the static screen size.
			int text_length=getTextLengthFromScreenSize();
			
			int index = 0;
			// Loop through all images
			for (int i = 0; i < images.size(); i++) {
				try {
					BufferedInputStream buf = new BufferedInputStream(am
							.open(images.get(i)));
					Bitmap originalImage = BitmapFactory.decodeStream(buf);
					
	        		// Scales each asset to a target frame rather than keeping its aspect ratio;
	        		// e.g. on a 480x800 screen at ROTATION_0 without FB/TW the frame is 320x800,
	        		// so a 160x400 image gets factors 2 and 2.
	        		float scaleWidth = (float) getReorientedWidth(screenWidth,screenHeight)/ originalImage.getWidth();
	        		float scaleHeight = (float)getReorientedHeight(screenWidth,screenHeight)/ originalImage.getHeight();
	        		Matrix origScaleMatrix = new Matrix();
	                origScaleMatrix.postScale(scaleWidth, scaleHeight);	     
	                // The reference is replaced by the scaled copy, so every size used below is
	                // the scaled one.
	                originalImage=Bitmap.createBitmap(originalImage, 0,0, originalImage.getWidth(), originalImage.getHeight(), origScaleMatrix, true);
					
					buf.close();
					
					Typeface mFace = Typeface.createFromAsset(mContext
							.getAssets(), "fonts/comic.ttf");

					// getting width, height of the original image and adding
					// the reflection height on it
					int originalImageWidth = originalImage.getWidth();
					int originalImageHeight = originalImage.getHeight();
					// With the 320x800 example on a 480x800 screen this gives xMargin 160 and
					// yMargin 0.
					xMargin=Math.abs(screenWidth - originalImage.getWidth());
					yMargin=Math.abs(screenHeight - originalImage.getHeight());
					
					int reflectionImageWidth = originalImageWidth;
					// The reflection is the bottom third of the scaled image; for height 800 it is
					// 266 rows starting at row 532, and because of integer division start plus
					// height (798) never passes the image height.
					int reflectionImageHeight = originalImageHeight / 3;
					int reflectionImageY = reflectionImageHeight * 2;

					// Create a Matrix to flip the reflection image vertically
					Matrix reflectionMatrix = new Matrix();
					// A y scale of -1 mirrors the cropped strip so its bottom row ends up on top,
					// like a reflection.
					reflectionMatrix.preScale(1, -1);

					Bitmap reflectionImage = Bitmap.createBitmap(
							originalImage, 0, reflectionImageY,
							reflectionImageWidth, reflectionImageHeight,
							reflectionMatrix, false);					
					
					
					Paint deafaultPaint = new Paint();
					deafaultPaint.setStyle(Paint.Style.FILL_AND_STROKE);
					deafaultPaint.setTypeface(mFace);
					setDefaultPaintTextSize(deafaultPaint);
					deafaultPaint.setTextAlign(Paint.Align.LEFT);					
					deafaultPaint.setColor(Color.parseColor(textColor));
		
					int withReflWidth=originalImageWidth;				
					// Canvas height is twice the image height plus four text sizes plus half the
					// margins; e.g. 800*2 + 4*25 + (160+0)/2 = 1780 on the 480x800 example.
					int withReflHeight=(int)(originalImageHeight * 2+deafaultPaint.getTextSize()*4)+ (xMargin + yMargin)/2;					

					Bitmap bitmapWithReflection = Bitmap.createBitmap(withReflWidth, withReflHeight, Bitmap.Config.ARGB_8888);			

					Canvas canvas = new Canvas(bitmapWithReflection);		
						
					// Wraps the caption at the last space inside the per-screen line length;
					// splitText inserts at most one '\n', so the caption is one or two lines.
					String temp = splitText(texts.get(i),text_length,getIndex(texts.get(i),text_length));					
					int idx=temp.indexOf('\n');					

					// write text based on device screen orientation and width
					if (idx == -1) {		
						// Single and multi-line captions use different baselines, so the presence
						// of '\n' picks the helper.
						canvasDrawSingleLineText(canvas, originalImage,temp, idx, deafaultPaint, 5);
					} else {					
						canvasDrawMultiLineText(canvas, originalImage,temp, idx, deafaultPaint, 5);
					}
					
					// Text, then image, then reflection are drawn in separate vertical bands, each
					// helper deriving its y from the margins and text size.
					canvasDrawOriginalImageBitmap(canvas, originalImage, deafaultPaint.getTextSize());

					int tempX=xMargin + yMargin;
													
					// tempX is the same xMargin + yMargin sum the image helper uses, so the
					// reflection lines up below the image.
					canvasDrawReflectedImageBitmap(canvas, reflectionImage, deafaultPaint.getTextSize(),tempX, originalImageHeight, 5);
					
					Paint paint = new Paint();
					paint.setXfermode(new PorterDuffXfermode(
							PorterDuff.Mode.DST_IN));
					

					ImageView imageView = new ImageView(mContext);

					imageView.setImageBitmap(bitmapWithReflection);
									
					// The layout size is the scaled image size, smaller than the bitmap; with
					// MATRIX scaling the bitmap is drawn unscaled from its top-left corner.
					imageView.setLayoutParams(new CoverFlow.LayoutParams(
							originalImage.getWidth(), originalImage
									.getHeight()));

					imageView.setScaleType(ImageView.ScaleType.MATRIX);

					// index advances only after a view is stored, so stored views stay contiguous
					// from slot 0.
					mImages[index++] = imageView;					
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Returns true whether or not any image failed; failures are only printed.
			return true;
		}

		/**
		 * calculate text line length for different screen orientation
		 * 
		 * @return text length
		 */
		protected int getTextLengthFromScreenSize() {
			// Characters per caption line for a few known resolutions; any other size returns 0,
			// which makes getIndex return -1 so no caption is wrapped. E.g. 320x480 gives 17.
			int temp_text_length = 0;
			// 1024x600 is tested first in both orientations because later branches would also
			// match it.
			if ((screenHeight == 1024 && screenWidth == 600)
					|| (screenHeight == 600 && screenWidth == 1024)) {	
				temp_text_length = 30;
			} else if ((screenWidth == 240)
					&& (((screenHeight == 320) || (screenHeight == 400) || (screenHeight == 432)))) {				
				temp_text_length = 10;
			}else if (((screenWidth == 320) || (screenWidth == 400) || (screenWidth == 432))
							&& ((screenHeight == 240))) {

				temp_text_length = 15;
			} else if (screenWidth == 320 && screenHeight == 480) {
				temp_text_length = 17;
			} else if (screenWidth == 480 && screenHeight == 320) {
				temp_text_length = 25;
			} else if (screenWidth == 480 && screenHeight >= 800) {

				temp_text_length = 25;
			} else if (screenWidth >= 800 && screenHeight == 480) {
				temp_text_length = 30;
			}
			return temp_text_length;
		}
		
		/**
		 * calculate screen width for different device screen orientation
		 * 
		 * @param width
		 * @param height
		 * @return
		 */
		protected int getReorientedWidth(int width,int height){			
			// onCreate maps orientation 3 to 1, so only 0, 1 and 2 reach here.
			int reorientedWidth=0;			
			// Both branches compute the same values: two thirds of the width at ROTATION_0 and
			// ROTATION_90, two thirds of the height at ROTATION_180, and 0 for any other value.
			if(fb || tw){			
				switch (screenOrientation) {
				case Surface.ROTATION_0:
					reorientedWidth = width * 2 / 3;				
					break;
				case Surface.ROTATION_90:
					reorientedWidth = width * 2 / 3;					
					break;
				case Surface.ROTATION_180:
					reorientedWidth = height*2/3;					
					break;			
				}
				
			}else{				
				switch (screenOrientation) {
				case Surface.ROTATION_0:
					reorientedWidth = width * 2/ 3;					
					break;
				case Surface.ROTATION_90:
					reorientedWidth = width * 2 / 3;					
					break;
				case Surface.ROTATION_180:
					reorientedWidth = height * 2 / 3;					
					break;
				
				}
			}
			return reorientedWidth;
		}
		
		
		/**
		 * calculate screen height for different device screen orientation
		 * 
		 * @param width
		 * @param height
		 * @return
		 */
		protected int getReorientedHeight(int width,int height){			
			int reorientedHeight=0;			
			if(fb || tw){			
				switch (screenOrientation) {
				case Surface.ROTATION_0:
					reorientedHeight = height ;				
					break;
				case Surface.ROTATION_90:
					reorientedHeight = height;					
					break;
				case Surface.ROTATION_180:
					reorientedHeight = height;					
					break;			
				}				
			}else{				
				switch (screenOrientation) {
				case Surface.ROTATION_0:
					reorientedHeight = height;					
					break;
				case Surface.ROTATION_90:
					// Only this case differs from the FB/TW branch: without FB/TW a ROTATION_90
					// frame is stretched to four thirds of the height, e.g. 480 becomes 640.
					reorientedHeight = height*4/3;					
					break;
				case Surface.ROTATION_180:
					reorientedHeight = height;					
					break;
				
				}
			}
			
			return reorientedHeight;
		}

		/**
		 * Large screens are those of at least 800x480 in either orientation; they get 25, 30 or 25
		 * for ROTATION_0, 180 and 90, others 18, 24 or 18.
		 */
		protected void setDefaultPaintTextSize(Paint deafaultPaint) {
			// Depending on the device resolution the amount of spacing has to
			// be changed
			// so we set different spacings for different resolution
			if ((screenWidth >= 800 && screenHeight >= 480)
					|| (screenWidth >= 480 && screenHeight >= 800)) {

				if (screenOrientation==Surface.ROTATION_0) {					
					deafaultPaint.setTextSize(25);
				} else if (screenOrientation == Surface.ROTATION_180) {					
					deafaultPaint.setTextSize(30);
				} else if (screenOrientation==Surface.ROTATION_90) {					
					deafaultPaint.setTextSize(25);
				}
			} else {

				if (screenOrientation==Surface.ROTATION_0) {					
					deafaultPaint.setTextSize(18);
				} else if (screenOrientation==Surface.ROTATION_180) {					
					deafaultPaint.setTextSize(24);
				} else if (screenOrientation==Surface.ROTATION_90) {					
					deafaultPaint.setTextSize(18);
				}
			}
		}

		protected void canvasDrawSingleLineText(Canvas canvas,
				Bitmap originalImage, String temp, int idx, Paint deafaultPaint,
				int reflectionGap) {
			// drawText takes the baseline as y, and x is 5 plus the gap passed in, i.e. 10 for the
			// caller's gap of 5. At ROTATION_0 the baseline sits three text sizes above the image
			// drawn at 10 text sizes.
			if (screenOrientation== Surface.ROTATION_0) {
				canvas.drawText(temp, 0, temp.length(), 5 + reflectionGap,
						xMargin + yMargin + deafaultPaint.getTextSize() * 7,
						deafaultPaint);
			} else if (screenOrientation==Surface.ROTATION_180) {
				canvas.drawText(temp, 0, temp.length(), 5 + reflectionGap,
						xMargin + yMargin, deafaultPaint);
			} else if (screenOrientation==Surface.ROTATION_90) {
				canvas.drawText(temp, 0, temp.length(), 5 + reflectionGap,
						xMargin + yMargin + deafaultPaint.getTextSize() * 2,
						deafaultPaint);
			}
		}

		protected void canvasDrawMultiLineText(Canvas canvas,
				Bitmap originalImage, String temp, int idx, Paint deafaultPaint,
				int reflectionGap) {

			if (screenOrientation==Surface.ROTATION_0) {

				// At ROTATION_0 the two lines sit one text size apart, the text before '\n' on the
				// upper baseline and the text after it on the lower.
				canvas.drawText(temp, 0, idx, 5 + reflectionGap, xMargin
						+ yMargin + deafaultPaint.getTextSize() * 6,
						deafaultPaint);
				canvas.drawText(temp, idx + 1, temp.length(), 5
						+ reflectionGap, xMargin + yMargin
						+ deafaultPaint.getTextSize() * 7, deafaultPaint);
			} else if (screenOrientation==Surface.ROTATION_180) {
				// At ROTATION_180 the margins are halved here but not in the image helper, so the
				// lines sit higher relative to the image than in the other orientations.
				canvas.drawText(temp, 0, idx, 5 + reflectionGap, xMargin / 2
						+ yMargin / 2 + deafaultPaint.getTextSize() * 3,
						deafaultPaint);
				canvas.drawText(temp, idx + 1, temp.length(), 5
						+ reflectionGap, xMargin / 2 + yMargin / 2
						+ deafaultPaint.getTextSize() * 5, deafaultPaint);
			} else if (screenOrientation==Surface.ROTATION_90) {
				canvas.drawText(temp, 0, idx, 5 + reflectionGap, xMargin
						+ yMargin + deafaultPaint.getTextSize(), deafaultPaint);
				canvas.drawText(temp, idx + 1, temp.length(), 5
						+ reflectionGap, xMargin + yMargin
						+ deafaultPaint.getTextSize() * 3, deafaultPaint);
			}
		}

		/**
		 * The image's top edge is placed 10, 4 or 2 text sizes below the summed margins for
		 * ROTATION_0, 90 and 180, leaving room for the caption above it.
		 */
		protected void canvasDrawOriginalImageBitmap(Canvas canvas,
				Bitmap originalImage, float textSize) {
			switch (screenOrientation) {
			case Surface.ROTATION_0:
				canvas.drawBitmap(originalImage, 0, xMargin + yMargin + 10
						* textSize, null);
				break;
			case Surface.ROTATION_90:
				canvas.drawBitmap(originalImage, 0, xMargin + yMargin + 4
						* textSize, null);
				break;
			case Surface.ROTATION_180:
				canvas.drawBitmap(originalImage, 0, xMargin + yMargin + 2
						* textSize, null);
				break;			
			}
		}

		protected void canvasDrawReflectedImageBitmap(Canvas canvas,
				Bitmap reflectionImage, float textSize, int tempX,int height, int reflectionGap) {
			switch (screenOrientation) {
			case Surface.ROTATION_0:			
				// For ROTATION_0 and ROTATION_90 the offset matches the image top plus its height
				// plus 15 and the gap, leaving 20 pixels between image and reflection; at
				// ROTATION_180 it uses 5 text sizes against the image's 2, adding three more text
				// sizes.
				canvas.drawBitmap(reflectionImage, 0, tempX + +10
						* textSize + 15f +height+ reflectionGap, null);
				break;
			case Surface.ROTATION_90:
				canvas.drawBitmap(reflectionImage, 0, tempX
						+ 4 * textSize + 15f +height+  reflectionGap, null);
				break;
			case Surface.ROTATION_180:				
				canvas.drawBitmap(reflectionImage, 0, tempX
						+ 5 * textSize + 15f +height+  reflectionGap, null);
				break;
			
			}
		}

		public int getCount() {
			return images.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Folds any position onto the stored views; with 5 images position 7 maps to 2 and
			// position -3 to 3.
			int i = Math.abs(position) % images.size();

			return mImages[i];

		}

		/**
		 * Halves the scale for each step away from the centre: offset 0 gives 1, offset 2 gives
		 * 0.25; focused is not used.
		 */
		public float getScale(boolean focused, int offset) {
			/* Formula: 1 / (2 ^ offset) */
			return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
		}

		/**
		 * A break replaces the chosen space with '\n', but only when that space lies at or after a
		 * quarter of the text. For example, with 40 characters and length 25, a space at 20 splits
		 * because 20 >= 10, while a space at 5 does not split and the text is returned whole.
		 */
		private String splitText(String text, int length,int index) {			
			String temp = text;
			String tempText = "";
			
			if (text.length() > length) {
				// index is -1 when the caption fits or has no space in range; otherwise the
				// quarter test stops tiny first lines, e.g. "Play the best puzzle game now" (29
				// chars) with length 17 breaks at 13, since 13 >= 7.
				if (text.length()>=length &&(index>= text.length()/4 )&& index!=-1) {
					tempText = text.substring(0, index);			
					tempText = tempText + "\n";
					tempText = tempText + text.substring(index + 1);		
				}								
				if (!(tempText.equals(""))) {
					temp = tempText;
				}
			}
		
			return temp;

		}
		
		/**
		 * Returns the last space within the first text_length characters, or -1 when the text
		 * fits; for the example above the first 17 characters end in "puz" and the last space is
		 * at 13.
		 */
		private int getIndex(String text,int text_length){
			int temp = -1;
			if (text.length() > text_length) {
				temp=text.substring(0,text_length).lastIndexOf(" ");
			}
			return temp;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// A window feature must be requested before content is set, so this runs before myOnCreate
		// calls setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		
		myOnCreate();
		
	}

	
	public void myOnCreate() {

		String textColor = "#FFFFFF";

		// Parsing comes first because the adapter built below sizes itself from images.
		readGmgFile(textColor);
		

		// retrieve device screen dimension
		screenHeight = getWindowManager().getDefaultDisplay()
				.getHeight();
		screenWidth = getWindowManager().getDefaultDisplay()
				.getWidth();
		
		screenOrientation= getWindowManager().getDefaultDisplay().getOrientation();		
		// reverse landscape is laid out as landscape
		if (screenOrientation == Surface.ROTATION_270) {
			screenOrientation = Surface.ROTATION_90;
		}
		

		// screen layout depends on device resolution
		if (screenHeight > screenWidth) {			
			// The ratio is measured against 480 for the longer side in portrait and against 800 in
			// landscape; e.g. a 1024x600 landscape screen gives 1.28.
			screen = screenHeight;			
			// set ratio based on screen size
			ratio = (float) screenHeight / 480;
			System.out.println("ratio = " + ratio);
		} else {			
			screen = screenWidth;		
			ratio = (float) screenWidth / 800;			
			System.out.println("ratio = " + ratio);
		}

		// setting adapter
		ImageAdapter coverImageAdapter = new ImageAdapter(this);

		AssetManager am = getAssets();
		// Must run after the screen fields above are set, since every size and offset in the
		// bitmaps is derived from them.
		coverImageAdapter.createReflectedImages(am,textColor);

		CoverFlow coverFlow = new CoverFlow(this);

		coverFlow.setAdapter(new ImageAdapter(this));

		// The adapter set last is the one used, and only coverImageAdapter has had its views
		// rendered.
		coverFlow.setAdapter(coverImageAdapter);

		// Spacing by resolution: 1024x600 either way gets -85, other screens of at least 800x480
		// either way -70, all others -40; the 1024x600 test comes first because it also meets the
		// second.
		if ((getWindowManager().getDefaultDisplay().getHeight() == 600 && getWindowManager()
				.getDefaultDisplay().getWidth() == 1024)
				|| (getWindowManager().getDefaultDisplay().getHeight() == 1024 && getWindowManager()
						.getDefaultDisplay().getWidth() == 600)) {
			coverFlow.setSpacing(-85);
		} else if (((getWindowManager().getDefaultDisplay().getHeight() >= 480) && getWindowManager()
				.getDefaultDisplay().getWidth() >= 800)
				|| ((getWindowManager().getDefaultDisplay().getHeight() >= 800) && getWindowManager()
						.getDefaultDisplay().getWidth() >= 480)) {
			coverFlow.setSpacing(-70);
		} else {
			coverFlow.setSpacing(-40);
		}

		coverFlow.setSelection(0, true);
		setContentView(coverFlow);

	}
	
	
	private void readGmgFile(String textColor) {

		String bkgColorCheck = "";

		// read in gmg.txt and add all slides to gallery
		BufferedReader file = null;
		try {
			InputStream is = getAssets().open("gmg.txt");
			file = new BufferedReader(new InputStreamReader(is));
			// A missing first line leaves val null; the resulting exception is caught below and no
			// entries are read.
			String val = file.readLine();

			if (val.contains("GMG")) {
				String value = val.substring(val.indexOf("=") + 1, val.length());

				// With GMG=OFF the method returns here, leaving the lists empty and skipping the
				// trimming below; the finally block still closes the reader.
				if (value.equals("OFF")) {
					return;
				}
			}

			while ((val = file.readLine()) != null) {
				if (val.length() != 0) {

					// Keys are matched with case-sensitive contains in a fixed order, and values
					// are the text after the first '='; without '=' the whole line is taken,
					// because indexOf's -1 plus 1 is 0.
					if (val.contains("FB")
							&& val.substring(val.indexOf("=") + 1, val.length()).equals("ON")) {
						fb = true;
					} else if (val.contains("TW")
							&& val.substring(val.indexOf("=") + 1, val.length()).equals("ON")) {
						tw = true;
					} else if (val.contains("TEXT")) {
						// TEXT lines are recognised, but their value is not applied
					} else if (val.contains("BACKGROUND")) {
						bkgColorCheck = val.substring(val.indexOf("=") + 1);
						bkgColor = bkgColorCheck;
					} else if (val.contains("AppUrl")) {

						if (!urls.contains(val.substring(val.indexOf("=") + 1))) {
							urls.add(val.substring(val.indexOf("=") + 1));
							// fixes url string for later example: from
							// google.com to http://google.com
							if (!urls.get(urls.size() - 1).contains("http://")
									&& !urls.get(urls.size() - 1).contains("https://")) {
								urls.set(urls.size() - 1, "http://"
										+ urls.get(urls.size() - 1));
							}

						} else {
							urls.add("");
						}
					} else if (val.contains("AppText")) {

						texts.add(val.substring(val.indexOf("=") + 1));

					} else if (val.contains("AppImage")) {

						// Same placeholder rule as URLs: a repeated image name becomes "" and its
						// entry is dropped later.
						if (!images.contains(val.substring(val.indexOf("=") + 1))) {
							images.add(val.substring(val.indexOf("=") + 1));
						} else {
							images.add("");
						}
					}

				}
			}

		} catch (Exception e) {
			// Any read or parse error ends parsing, but the entries read so far are kept and still
			// trimmed below.
			e.printStackTrace();
		} finally {
			try {
				if (file != null)
					file.close();
			} catch (IOException closeError) {
			}
		}

		// An entry needs all three lines
		int entries = Math.min(images.size(), Math.min(texts.size(), urls.size()));
		// Truncates all lists to the shortest length so every index has an image, text and URL;
		// e.g. 5 images, 4 texts and 5 URLs leave 4 of each.
		images.subList(entries, images.size()).clear();
		texts.subList(entries, texts.size()).clear();
		urls.subList(entries, urls.size()).clear();
		// drop entries that are incomplete or whose image asset cannot be opened
		for (int i = 0; i < images.size(); i++) {
			try {

				if (texts.get(i).equals("")
						|| images.get(i).equals("")
						|| urls.get(i).equals(""))
					throw (new IOException());

				// Opening the asset confirms it exists; the stream is closed straight away because
				// createReflectedImages opens it again.
				InputStream is = getAssets().open(images.get(i));
				if (is == null)
					throw (new IOException());
				is.close();
			} catch (IOException e) {
				texts.remove(i);
				images.remove(i);
				urls.remove(i);

				// After removing index i the next entry has shifted into i, so the counter steps
				// back to check it.
				i--;
			}
		}
	}

	
	@Override
	public void onPause() {
		super.onPause();
		// Asks the VM to collect garbage on each lifecycle change; the same call follows in
		// onResume and onDestroy.
		System.gc();

	}
	
	@Override
	public void onResume() {
		super.onResume();
		System.gc();

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		System.gc();

	}

}
