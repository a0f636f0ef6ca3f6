// Stand-in for the RadiumOne SDK's publisher screen: a plain "more offers" screen with a close button.
package com.radiumone;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Publisher extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setBackgroundColor(0xFF203040);
		TextView title = new TextView(this);
		title.setText("More offers");
		title.setTextColor(0xFFFFFFFF);
		title.setTextSize(24);
		layout.addView(title);
		Button close = new Button(this);
		close.setText("Close");
		close.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
		layout.addView(close);
		setContentView(layout);
	}
}
