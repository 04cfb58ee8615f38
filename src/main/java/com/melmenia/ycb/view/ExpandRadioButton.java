/*
 * After the normal button drawing, paints a red circle with an 8dp radius near the top right
 * corner and centres the white count in it. setNum stores the count and invalidates, so onDraw
 * repaints the badge at once.
 */
package com.melmenia.ycb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.melmenia.ycb.lib.R;

/**
 * Tab button without the radio mark, with a red count badge at its top right (hidden at 0).
 */
public class ExpandRadioButton extends RadioButton {
	private int mNum;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;

	public ExpandRadioButton(Context context) {
		this(context, null);
	}

	public ExpandRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setButtonDrawable((Drawable) null);
		// At density 2 the radius is 16 px and the text size is 19.2 px.
		mRadius = 8 * getResources().getDisplayMetrics().density;
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(mRadius * 1.2f);
	}

	public void setNum(int num) {
		mNum = num;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mNum > 0) {
			// The centre sits 1.5 radii in from the top and right edges, which leaves half a
			// radius of margin: 24 px in at a 16 px radius.
			float cx = getWidth() - mRadius * 1.5f;
			float cy = mRadius * 1.5f;
			mPaint.setColor(getResources().getColor(R.color.red));
			canvas.drawCircle(cx, cy, mRadius, mPaint);
			mPaint.setColor(Color.WHITE);
			// Ascent is negative, so subtracting half of descent plus ascent centres the glyphs
			// vertically on cy.
			canvas.drawText(mNum > 99 ? "99+" : String.valueOf(mNum), cx,
					cy - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
		}
	}
}
