// Stand-in for the Zong SDK's payment request: what to charge, to whom, in which country and
// currency, carried to the payment screen and back.
package com.zong.android.engine.activities;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.TelephonyManager;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Locale;

public class ZongPaymentRequest implements Parcelable
{
	public static class PricePoint
	{
		final String key;
		final float price;
		final int quantity;
		final String description;
		final String name;

		PricePoint(String key, float price, int quantity, String description, String name)
		{
			this.key = key;
			this.price = price;
			this.quantity = quantity;
			this.description = description;
			this.name = name;
		}

		public int getQuantity()
		{
			return quantity;
		}
	}

	private boolean debugMode;
	private boolean simulationMode;
	private String appName;
	private String customerKey;
	private String userId;
	private String lang;
	private String country;
	private String currency;
	private String phoneNumber;
	private String mno;
	private String transactionRef;
	private final ArrayList<PricePoint> pricePoints = new ArrayList<PricePoint>();

	private ZongPaymentRequest()
	{
	}

	// Language from the phone's locale; country from the SIM, else the locale; the operator code
	// of the phone's network, empty where there is none.
	public static ZongPaymentRequest createPaymentRequest(Context context)
	{
		ZongPaymentRequest request = new ZongPaymentRequest();
		Locale locale = context.getResources().getConfiguration().getLocales().get(0);
		TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String simCountry = telMgr.getSimCountryIso();
		request.lang = locale.getLanguage();
		request.country = (simCountry != null && simCountry.length() > 0) ? simCountry.toUpperCase(Locale.ROOT) : locale.getCountry();
		request.currency = request.country.length() > 0 ? Currency.getInstance(new Locale("", request.country)).getCurrencyCode() : "";
		String operator = telMgr.getNetworkOperator();
		request.mno = operator != null ? operator : "";
		return request;
	}

	public void setDebugMode(boolean debugMode)
	{
		this.debugMode = debugMode;
	}

	public void setSimulationMode(boolean simulationMode)
	{
		this.simulationMode = simulationMode;
	}

	public boolean getSimulationMode()
	{
		return simulationMode;
	}

	public void setAppName(String appName)
	{
		this.appName = appName;
	}

	public String getAppName()
	{
		return appName;
	}

	public void setCustomerKey(String customerKey)
	{
		this.customerKey = customerKey;
	}

	public void setUserId(String userId)
	{
		this.userId = userId;
	}

	public void setLang(String lang)
	{
		this.lang = lang;
	}

	public void setCountry(String country)
	{
		this.country = country;
	}

	public String getCountry()
	{
		return country;
	}

	public void setCurrency(String currency)
	{
		this.currency = currency;
	}

	public String getCurrency()
	{
		return currency;
	}

	public void setPhoneNumber(String phoneNumber)
	{
		this.phoneNumber = phoneNumber;
	}

	public void setMno(String mno)
	{
		this.mno = mno;
	}

	public String getMno()
	{
		return mno;
	}

	public void setTransactionRef(String transactionRef)
	{
		this.transactionRef = transactionRef;
	}

	public String getTransactionRef()
	{
		return transactionRef;
	}

	public void flushPricepointsList()
	{
		pricePoints.clear();
	}

	public NumberFormat getCurrencyFormatter()
	{
		NumberFormat formatter = NumberFormat.getCurrencyInstance(new Locale(lang, country));
		if (currency.length() > 0)
			formatter.setCurrency(Currency.getInstance(currency));
		return formatter;
	}

	public void addPricePoint(String key, float price, int quantity, String description, String name)
	{
		pricePoints.add(new PricePoint(key, price, quantity, description, name));
	}

	// The last price point added, or null.
	public PricePoint getCurrentPricePoint()
	{
		return pricePoints.isEmpty() ? null : pricePoints.get(pricePoints.size() - 1);
	}

	public String getProductName()
	{
		PricePoint current = getCurrentPricePoint();
		return current != null ? current.name : null;
	}

	public int describeContents()
	{
		return 0;
	}

	public void writeToParcel(Parcel out, int flags)
	{
		out.writeInt(debugMode ? 1 : 0);
		out.writeInt(simulationMode ? 1 : 0);
		out.writeString(appName);
		out.writeString(customerKey);
		out.writeString(userId);
		out.writeString(lang);
		out.writeString(country);
		out.writeString(currency);
		out.writeString(phoneNumber);
		out.writeString(mno);
		out.writeString(transactionRef);
		out.writeInt(pricePoints.size());
		for (PricePoint p : pricePoints)
		{
			out.writeString(p.key);
			out.writeFloat(p.price);
			out.writeInt(p.quantity);
			out.writeString(p.description);
			out.writeString(p.name);
		}
	}

	public static final Parcelable.Creator<ZongPaymentRequest> CREATOR = new Parcelable.Creator<ZongPaymentRequest>()
	{
		public ZongPaymentRequest createFromParcel(Parcel in)
		{
			ZongPaymentRequest r = new ZongPaymentRequest();
			r.debugMode = in.readInt() == 1;
			r.simulationMode = in.readInt() == 1;
			r.appName = in.readString();
			r.customerKey = in.readString();
			r.userId = in.readString();
			r.lang = in.readString();
			r.country = in.readString();
			r.currency = in.readString();
			r.phoneNumber = in.readString();
			r.mno = in.readString();
			r.transactionRef = in.readString();
			for (int n = in.readInt(); n > 0; n--)
				r.pricePoints.add(new PricePoint(in.readString(), in.readFloat(), in.readInt(), in.readString(), in.readString()));
			return r;
		}

		public ZongPaymentRequest[] newArray(int size)
		{
			return new ZongPaymentRequest[size];
		}
	};
}
