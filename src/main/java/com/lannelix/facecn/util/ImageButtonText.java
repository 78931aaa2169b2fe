/*
 * Builds a clickable, focusable vertical layout with an image stacked above a horizontally centred
 * text label. Both children are created here from the same context and attributes and are exposed
 * as public fields, so callers set the picture and text on them directly.
 */
package com.lannelix.facecn.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ImageButtonText  extends LinearLayout {
	public ImageView imageViewbutton;
	public TextView	textView;
	public String	personID;
	public ImageButtonText(Context context,AttributeSet att) {
		super(context,att);
		// Both children receive the same attribute set, so attributes given to this view in XML
		// are applied to the image and the text as well.
		imageViewbutton=new ImageView(context,att);
		imageViewbutton.setPadding(0, 0, 0, 0);
		textView=new TextView(context,att);
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		textView.setPadding(0, 0, 0, 0);
		setClickable(true);
		setFocusable(true);
		setOrientation(LinearLayout.VERTICAL);
		this.addView(imageViewbutton);
		this.addView(textView);
		// The weights 6 and 1 split spare height: 70 px left over after wrapping gives the image
		// 60 px and the text 10 px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT, 6.0f);
		imageViewbutton.setLayoutParams(params);
		params = new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT, 1.0f);
		textView.setLayoutParams(params);
		
	}

}
