// Stand-in for the Papaya social service's screens: the player's scores, posts and achievements.
package com.jalvedex;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class PapayaActivity extends Activity
{
	public static final String SCREEN = "screen";
	public static final String SOCIAL = "social";
	public static final String ACHIEVEMENTS = "achievements";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		if (ACHIEVEMENTS.equals(getIntent().getStringExtra(SCREEN)))
			text.setText("Achievements unlocked: " + Papaya.achievements());
		else
			text.setText("Scores: " + Papaya.scores() + "\nPosts: " + Papaya.posts());
		setContentView(text);
	}
}
