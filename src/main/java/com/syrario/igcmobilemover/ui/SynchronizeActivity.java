/*
 * Hands a text view to a SynchronizeAsync task and keeps that view scrolled as its text grows,
 * with an indeterminate spinner in the title bar while the task runs. The button reads Cancel
 * during the run and Close once the task finishes or is cancelled. Back, okButtonClick and
 * destruction each cancel a task that is not yet cancelled, and okButtonClick also closes the
 * screen.
 */
package com.syrario.igcmobilemover.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.OnCancelledListener;
import com.syrario.igcmobilemover.businesslogic.SynchronizeAsync;

public class SynchronizeActivity extends Activity
{
	private Button btnOk;
	private TextView textView;
	private AsyncTask<String, String, String> syncThread;

	@Override
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);

		// Window features must be requested before setContentView, or the call throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.synchronize_layout);
		setProgressBarIndeterminateVisibility(true);

		textView = findViewById(R.id.SynchronizeTextView);
		btnOk = findViewById(R.id.ok_button);

		syncThread = new SynchronizeAsync(this, textView, new SynchronizeAsync.OnFinishedListener()
		{
			@Override
			public void onFinished(String result)
			{
				setProgressBarIndeterminateVisibility(false);
				btnOk.setText("Close");
			}
		}, new OnCancelledListener()
		{
			@Override
			public void onCancelled()
			{
				setProgressBarIndeterminateVisibility(false);
				btnOk.setText("Close");
			}
		}).execute();

		textView.setText("");
		btnOk.setText("Cancel");
		textView.addTextChangedListener(new TextWatcher()
		{
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// The text view's direct parent must be a ScrollView; each change scrolls by the
				// view's height, which keeps the newest lines in sight.
				ScrollView sview = (ScrollView)textView.getParent();
				sview.scrollTo(0, textView.getHeight());
			}

			public void afterTextChanged(Editable s)
			{
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
		});
	}

	@Override
	public void onBackPressed()
	{
		if(syncThread != null && !syncThread.isCancelled())
			syncThread.cancel(true);
		super.onBackPressed();
	}

	public void okButtonClick(View view)
	{
		if(syncThread != null && !syncThread.isCancelled())
			syncThread.cancel(true);
		finish();
	}

	@Override
	protected void onDestroy()
	{
		if(syncThread != null && !syncThread.isCancelled())
			syncThread.cancel(true);
		super.onDestroy();
	}
}
