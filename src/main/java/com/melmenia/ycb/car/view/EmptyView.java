/*
 * Builds a centered vertical placeholder with an icon above a text, both picked by the type
 * constant passed in.
 */
package com.melmenia.ycb.car.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrolio.driver.R;

public class EmptyView extends LinearLayout {

	public static final int DEFAULT = 0;
	public static final int ORDER = 1;
	public static final int CARGO = 2;
	public static final int CAR = 3;

	public EmptyView(Context context, int type) {
		super(context);
		// Fills its parent so the content is centered in the whole area.
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);

		ImageView icon = new ImageView(context);
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		// Leaves an 8 px gap between the icon and the text.
		tv.setPadding(0, 8, 0, 0);

		// CAR reuses the generic list drawable with its own text; a type outside the four
		// constants adds an ImageView and a TextView with nothing set.
		switch (type) {
		case DEFAULT:
			tv.setText(R.string.list_empty);
			icon.setImageResource(R.drawable.list_empty);
			break;
		case ORDER:
			icon.setImageResource(R.drawable.order_empty);
			tv.setText(R.string.order_empty);
			break;
		case CARGO:
			icon.setImageResource(R.drawable.cargo_empty);
			tv.setText(R.string.cargo_empty);
			break;
		case CAR:
			tv.setText(R.string.car_empty);
			icon.setImageResource(R.drawable.list_empty);
			break;
		}

		addView(icon);
		addView(tv);
	}
}
