package com.dalrilor.btr;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.Gallery;

/**
 * A Gallery that shows the covers of CoverFlowExample on its gmg.txt background: each cover is
 * scaled by its adapter's getScale for its distance from the selected one, and a tapped cover opens
 * its game's AppUrl.
 */
public class CoverFlow extends Gallery
{
	public CoverFlow(Context context)
	{
		super(context);
		setStaticTransformationsEnabled(true);
		setBackgroundColor(Color.parseColor(CoverFlowExample.bkgColor));
		setOnItemClickListener(new OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(CoverFlowExample.urls.get(position))));
			}
		});
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t)
	{
		final int offset = getPositionForView(child) - getSelectedItemPosition();
		final float scale = ((CoverFlowExample.ImageAdapter) getAdapter()).getScale(child == getSelectedView(), offset);
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		final Matrix matrix = t.getMatrix();
		matrix.setScale(scale, scale, child.getWidth() / 2f, child.getHeight() / 2f);
		return true;
	}
}
