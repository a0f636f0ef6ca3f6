// Stand-in for the offer SDK's base screen.
package com.jalvedex.offer.internal;

import android.app.Activity;

public class BaseActivity extends Activity
{
}
