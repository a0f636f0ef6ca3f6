package com.miveto.sdk.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.miveto.sdk.utils.ASVAdListener;
import com.miveto.sdk.utils.ASVConnectionUtils;
import com.miveto.sdk.utils.ASVConstant;
import com.miveto.sdk.utils.ASVEnvironment;
import com.miveto.sdk.utils.ASVJSONUtils;
import com.miveto.sdk.utils.ASVUtils;
import com.miveto.sdk.videoview.ASVFSVideoView;
import com.miveto.sdk.webview.ASVFSWebView;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * This file contains all the details about the Ad Response. After getting the Ad Response this class will
 * decide how the Ad will be displayed.
 *
 */
public class ASVAdManager implements ASVConstant {

	Map<String, String> apiRequestParams;
	String width = "0", height = "0";
	private ASVAdListener mAdListener;
	String response;
	Activity activity;
	Context context;
	String envURL;
	String ecode;
	boolean waitForResponse;

	/**
	 * Constructor which accepts parent application context and the activity object in case we need any specific
	 * information about it.
	 * 
	 * @param ctx
	 *            Application Context
	 * @param act
	 *            Activity object of the parent application
	 * 
	 * @return No return value
	 */
	public ASVAdManager(Context ctx, Activity act) {
		context = ctx;
		activity = act;
	}

	/**
	 * While we display the Ad, we come across different situations viz, Opened, Closed, etc. For the purpose of User
	 * application developer, need to know when the Ad is Opened, when closed, etc.
	 * 
	 * @param adListener
	 *            Ad Listener Object
	 * 
	 * @return No return value
	 */
	public void setAdListener(ASVAdListener adListener) {
		mAdListener = adListener;
	}

	/**
	 * One of the first checks we do for each request is checking whether the device is on-line or not. Then update
	 * local variables &amp; objects. Then we get actual ad response from the ad server and then take the necessary
	 * action
	 * 
	 * @param apiRequestJson
	 *            A JSON string object which contains all the request key-value pair.
	 * 
	 * @return No return value
	 */
	public void init(final String apiRequestJson) {
		if (ASVUtils.isOnline(context) && apiRequestJson != null) {
			try {
				apiRequestParams = ASVJSONUtils.getJsonValues(apiRequestJson);
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			if (ASVUtils.isNullOrEmpty(apiRequestParams.get("env"))) {
				envURL = PRODURL;
			} else {
				envURL = ASVEnvironment.takeAction(apiRequestParams.get("env"));
			}
			if (!ASVUtils.isNullOrEmpty(apiRequestParams.get("width"))
					&& !ASVUtils.isNullOrEmpty(apiRequestParams.get("height"))) {
				width = apiRequestParams.get("width");
				height = apiRequestParams.get("height");
			}
			String url = new String(HTTP + envURL + SLASH + "ads" + SLASH + "mobile" + SLASH
					+ apiRequestParams.get("siteId") + EXTENSION + "&act="
					+ apiRequestParams.get("act") + "&pos=" + apiRequestParams.get("pos") + "&frame="
					+ apiRequestParams.get("frame") + "&height=" + height + "&width=" + width + "&seg="
					+ apiRequestParams.get("seg") + "&puid=" + ASVUtils.getUniqueDeviceID(context) + "&_r="
					+ ASVUtils.getGaussian() + "&deviceIP=" + ASVUtils.getLocalIpAddress() + "&client=" + CLIENT
					+ "&version=" + VERSION + "&userAgent="+ASVUtils.escapeUserAgent(context));

			if (waitForResponse == false) {
				try {
					waitForResponse = true;
					response = ASVConnectionUtils.doHttpUrlConnectionAction(url);
					if (!ASVUtils.isNullOrEmpty(response) && response != "-1") {
						if (mAdListener != null) {
							mAdListener.attemptingToFetchAd(resultCodeWORKING);
						}
						getAds();
					} else {
						if (mAdListener != null) {
							mAdListener.failedToReceiveAd(resultCodeSERVERTIMEOUT);
						}
					}
				} catch (Exception e) {
					if (mAdListener != null) {
						mAdListener.failedToReceiveAd(resultCodeSERVERNOTREACHABLE);
					}
					e.printStackTrace();
				} finally {
					waitForResponse = false;
				}
			}
		} else {
			if (mAdListener != null) {
				mAdListener.failedToReceiveAd(resultCodeNOTONLINE);
			}
		}
	}

	/**
	 * Once we receive the json as response, then we are using android.content.Intent to open activity depending on the
	 * ad format (display or video) For ad View Intent always calls @link ASVFSWebView
	 * 
	 * For video view Intent calls @link ASVFSVideoView
	 * 
	 * @throws JSONException
	 * 
	 */
	public void getAds() throws JSONException {
		Map<String, String> apiResponseParams = ASVJSONUtils.getJsonValues(response);
		if (apiResponseParams.get("response").equals("false") && apiResponseParams.get("status").equals("noAd")) {
			try {
				{
					if (mAdListener != null) {
						mAdListener.failedToReceiveAd(resultCodeNOADs);
					}
					ASVUtils sdkutils = new ASVUtils();
					ASVConnectionUtils.doHttpUrlConnectionAction(sdkutils.EventURLType(NOAD, envURL, context,
							setEventMapValue(apiResponseParams)));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (DISPLAY.equals(apiResponseParams.get("adFormat"))) {
				Intent dIntent = new Intent();
				dIntent.putExtra("sdkFrameStyle", apiResponseParams.get("sdkFrameStyle"));
				dIntent.putExtra("adResponse", apiResponseParams.get("adResponse"));
				dIntent.putExtra("envURL", envURL);
				dIntent.putExtra("eventValue", setEventMapValue(apiResponseParams));
				dIntent.setClass(context, ASVFSWebView.class);
				if (mAdListener != null) {
					mAdListener.attemptingToFetchAd(resultCodeOPENED);
				}
				activity.startActivity(dIntent);
			} else if (VIDEO.equals(apiResponseParams.get("adFormat"))) {
				Intent fsvIntent = new Intent();

				fsvIntent.putExtra("adHeight", apiResponseParams.get("adHeight"));
				fsvIntent.putExtra("adTitle", apiResponseParams.get("adTitle"));
				fsvIntent.putExtra("BackgroundImageUrl", apiResponseParams.get("BackgroundImageUrl"));
				fsvIntent.putExtra("VideoTopPad", apiResponseParams.get("VideoTopPad"));
				fsvIntent.putExtra("VideoHeight", apiResponseParams.get("VideoHeight"));
				fsvIntent.putExtra("VideoLeftPad", apiResponseParams.get("VideoLeftPad"));

				fsvIntent.putExtra("VideoWidth", apiResponseParams.get("VideoWidth"));
				fsvIntent.putExtra("TapToWebUrl", apiResponseParams.get("TapToWebUrl"));

				fsvIntent.putExtra("AS_adTitle", apiResponseParams.get("AS_adTitle"));
				fsvIntent.putExtra("AndroidWiFiUrl", apiResponseParams.get("AndroidWiFiUrl"));
				fsvIntent.putExtra("Skippable", apiResponseParams.get("Skippable"));
				fsvIntent.putExtra("SkipCuePoint", apiResponseParams.get("SkipCuePoint"));
				fsvIntent.putExtra("Android3GUrl", apiResponseParams.get("Android3GUrl"));
				fsvIntent.putExtra("VideoStartUrl", apiResponseParams.get("VideoStartUrl"));

				fsvIntent.putExtra("Text", apiResponseParams.get("Text"));
				fsvIntent.putExtra("FontColor", apiResponseParams.get("FontColor"));
				fsvIntent.putExtra("FontPadding", apiResponseParams.get("FontPadding"));
				fsvIntent.putExtra("BackgroundHeight", apiResponseParams.get("BackgroundHeight"));
				fsvIntent.putExtra("Font", apiResponseParams.get("Font"));
				fsvIntent.putExtra("FontSize", apiResponseParams.get("FontSize"));
				fsvIntent.putExtra("BackgroundColor", apiResponseParams.get("BackgroundColor"));
				fsvIntent.putExtra("BackgroundOpacity", apiResponseParams.get("BackgroundOpacity"));
				fsvIntent.putExtra("envURL", envURL);
				fsvIntent.putExtra("eventValue", setEventMapValue(apiResponseParams));
				fsvIntent.setClass(context, ASVFSVideoView.class);
				if (mAdListener != null) {
					mAdListener.attemptingToFetchAd(resultCodeOPENED);
				}
				activity.startActivity(fsvIntent);
			}
		}
	}

	public String[] setEventMapValue(Map<String, String> apiResponseParams) {
		// In the order ASVUtils.EventURLType reads them: asrId, creativeId, oasId, act, siteId.
		Map<String, String> eventMap = new LinkedHashMap<String, String>();
		eventMap.put("asrId", apiResponseParams.get("asrId"));
		eventMap.put("creativeId", apiResponseParams.get("creativeId"));
		eventMap.put("oasId", apiResponseParams.get("oasId"));
		eventMap.put("act", apiRequestParams.get("act"));
		eventMap.put("siteId", apiRequestParams.get("siteId"));
		return eventMap.values().toArray(new String[eventMap.size()]);
	}
}
