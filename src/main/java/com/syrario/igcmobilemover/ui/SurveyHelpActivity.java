/*
 * Shows one of two help images picked by the HelpScreen extra of the launching intent.
 */
package com.syrario.igcmobilemover.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.syrario.igcmobilemover.R;

public class SurveyHelpActivity extends Activity {
	private ImageView imageView;
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.survey_help );
		
		imageView = findViewById( R.id.ImageView );
		
		String item = getIntent().getStringExtra( "HelpScreen" );
		// Exact, case-sensitive match on "Actions"; any other string shows the layout help image.
		if( item.contentEquals( "Actions" ) ) {
			imageView.setImageResource (R.drawable.survey_actions_help );
		} else {
			imageView.setImageResource (R.drawable.survey_layout_help );
		}
	}
}
