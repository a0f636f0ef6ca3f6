package com.dalrilor.btr;

import android.content.Context;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * A Gallery that shows the covers of CoverFlowExample: each cover is scaled by its adapter's
 * getScale for its distance from the selected one.
 */
public class CoverFlow extends Gallery
{
	public CoverFlow(Context context)
	{
		super(context);
		setStaticTransformationsEnabled(true);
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
