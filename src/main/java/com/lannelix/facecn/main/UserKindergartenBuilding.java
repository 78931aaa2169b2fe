/*
 * Activity that only shows the user_kindergarten_building layout and adds no logic of its own.
 */
package com.lannelix.facecn.main;

import android.os.Bundle;

import com.lannelix.facecn.R;
import com.lannelix.facecn.base.BaseActivity;

public class UserKindergartenBuilding extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_kindergarten_building);
	}
	
}
