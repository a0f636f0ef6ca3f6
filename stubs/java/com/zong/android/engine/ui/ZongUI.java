// Stand-in for the Zong SDK's payment screen: shows what would be charged, then answers. The
// carrier never confirms a payment here, so it answers unpaid (RESULT_CANCELED); only a test may
// switch it to paid (RESULT_OK, with the request under "com.zong.intent.RequestObject").
package com.zong.android.engine.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.zong.android.engine.activities.ZongPaymentRequest;

public class ZongUI extends Activity
{
	private static boolean paid = false;

	// For tests only.
	public static void setPaid(boolean isPaid)
	{
		paid = isPaid;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ZongPaymentRequest request = getIntent().getParcelableExtra("com.zong.intent.Request");
		TextView text = new TextView(this);
		text.setText(request.getAppName() + ": " + request.getProductName());
		setContentView(text);
		Log.i("libbtr", "Zong payment " + request.getTransactionRef() + (paid ? " paid" : " not paid"));
		if (paid)
			setResult(RESULT_OK, new Intent().putExtra("com.zong.intent.RequestObject", request));
		else
			setResult(RESULT_CANCELED);
		finish();
	}
}
