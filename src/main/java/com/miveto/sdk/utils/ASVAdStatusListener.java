package com.miveto.sdk.utils;

public class ASVAdStatusListener implements ASVConstant {
	private ASVAdListener mASVAdStatusListener;

	public ASVAdStatusListener(ASVAdListener adlistner) {
		mASVAdStatusListener = adlistner;
	}

	public void adListenerStatus(int errorCode) {

		switch (errorCode) {
		case 0:
			mASVAdStatusListener.attemptingToFetchAd(resultCodeNOTONLINE);
			break;
		case 1:
			mASVAdStatusListener.attemptingToFetchAd(resultCodeSERVERNOTREACHABLE);
			break;
		case 2:
			mASVAdStatusListener.attemptingToFetchAd(resultCodeSERVERTIMEOUT);
			break;
		case 3:
			mASVAdStatusListener.attemptingToFetchAd(resultCodeWORKING);
			break;
		case 4:
			mASVAdStatusListener.attemptingToFetchAd(resultCodeNOADs);
			break;
		default:
			mASVAdStatusListener.attemptingToFetchAd(resultCodeWORKING);
			break;
		}
	}

}
