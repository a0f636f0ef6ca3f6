/*
 * Turns a numeric status code into one of the result-code messages and reports it through
 * attemptingToFetchAd, even for failure codes; the listener given to the constructor must be
 * non-null, as it is called without a check.
 */
package com.miveto.sdk.utils;

public class ASVAdStatusListener implements ASVConstant {
	private ASVAdListener mAdListener;

	public ASVAdStatusListener(ASVAdListener adListener) {
		mAdListener = adListener;
	}

	public void adListenerStatus(int errorCode) {

		// Any code other than 0 to 4, including negatives, falls through to the WORKING message,
		// the same as code 3.
		switch (errorCode) {
		case 0:
			mAdListener.attemptingToFetchAd(resultCodeNOTONLINE);
			break;
		case 1:
			mAdListener.attemptingToFetchAd(resultCodeSERVERNOTREACHABLE);
			break;
		case 2:
			mAdListener.attemptingToFetchAd(resultCodeSERVERTIMEOUT);
			break;
		case 3:
			mAdListener.attemptingToFetchAd(resultCodeWORKING);
			break;
		case 4:
			mAdListener.attemptingToFetchAd(resultCodeNOADs);
			break;
		default:
			mAdListener.attemptingToFetchAd(resultCodeWORKING);
			break;
		}
	}

}
