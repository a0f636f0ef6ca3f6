package com.miveto.sdk.utils;

/**
 * This interface class will be exposed to the client application of the SDK. It contains all the expected events
 * like Ad Opened, Ad being fetched, Ad could not be fetched, Ad Closed.
 * 
 * 
 */
public interface ASVAdListener {
	/**
	 * Called while an ad is being fetched or has been opened.
	 * 
	 * @param message
	 *            one of these Strings { resultCodeOPENED, resultCodeWORKING, resultCodeNOADs, resultCodeNOTONLINE,
	 *            resultCodeSERVERNOTREACHABLE, resultCodeSERVERTIMEOUT } indicating the status of the ad.
	 */
	public void attemptingToFetchAd(String message);

	/**
	 * Called when an ad request failed. Normally this is because of network connectivity or because the ad server
	 * sent no ad.
	 * 
	 * @param message
	 *            one of these Strings { resultCodeNOADs, resultCodeNOTONLINE, resultCodeSERVERNOTREACHABLE,
	 *            resultCodeSERVERTIMEOUT } indicating the reason for the failure of the ad request.
	 */
	public void failedToReceiveAd(String message);
	
	/**
	 * Called when the user has closed the ad.
	 * 
	 * @param success
	 *            closed status
	 */
	public void userClosedAd(boolean success);
	
	/**
	 * Displays the ad opened status
	 * 
	 * @param status
	 *            opened status
	 */
	public void adOpened(boolean status);
}
