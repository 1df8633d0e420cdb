/*
 * Base AsyncTask that keeps the activity's screen on while the task runs and can show a modal
 * ProgressDialog during it. One static dialog reference is shared by all instances, so showing a
 * new dialog dismisses any earlier one. Completion or cancellation dismisses whichever dialog is
 * current, even one another instance opened. Subclasses that override the lifecycle methods must
 * call super to keep this behaviour.
 */
package com.syrario.igcmobilemover.businesslogic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.syrario.igcmobilemover.AndroidUtils;

public abstract class AsyncWithScreenLock<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>
{

    /**
     * Static, so at most one dialog is tracked across all tasks at a time.
     */
    private static ProgressDialog mDialog;

	private Activity mActivity;
	private final String mDialogTitle;
	private final String mDialogMessage;
	private boolean mIsProgressBar;
	
	/**
	 * With no title and no message, onPreExecute only keeps the screen on and shows no dialog.
	 */
	public AsyncWithScreenLock(Activity pActivity)
	{
		this.mActivity = pActivity;
		this.mDialogTitle = null;
		this.mDialogMessage = null;
        // Only this constructor clears the shared reference, and it dismisses the dialog it held
        // first.
        hideDialog();
	}
	
	public AsyncWithScreenLock(Activity pActivity, String dialogTitle, String dialogMessage)
	{
		mActivity = pActivity;
		mDialogTitle = dialogTitle;
		mDialogMessage = dialogMessage;
		mIsProgressBar = false;
	}
	
	/**
	 * When pIsProgressBar is true, onPreExecute shows no dialog even if a title or message is
	 * given.
	 */
	public AsyncWithScreenLock(Activity pActivity, String dialogTitle, String dialogMessage, boolean pIsProgressBar)
	{
		mActivity = pActivity;
		mDialogTitle = dialogTitle;
		mDialogMessage = dialogMessage;
		mIsProgressBar = pIsProgressBar;
	}
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		AndroidUtils.enableKeepScreenOn(mActivity);
		
		// A dialog needs either a title or a message; either one alone is enough.
		if (mDialogTitle != null || mDialogMessage != null )
		{			
			if (!mIsProgressBar)
			{
                hideDialog();
                mDialog = ProgressDialog.show(mActivity, mDialogTitle, mDialogMessage);
			}
		}
	}

	@Override
	protected void onPostExecute(Result result)
	{
		super.onPostExecute(result);
        hideDialog();
		AndroidUtils.disableKeepScreenOn(mActivity);
	}

    /**
     * The reference is cleared only when the dialog is still showing. An exception from dismiss is
     * printed and the reference is cleared anyway.
     */
    private void hideDialog()
    {
        if (mDialog != null && mDialog.isShowing())
        {
            try
            {
                mDialog.dismiss();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            mDialog = null;
        }
    }

    @Override
    protected void onCancelled()
    {
        super.onCancelled();
        hideDialog();
    }

    @Override
    protected void onCancelled(Result result)
    {
        super.onCancelled(result);
        hideDialog();
    }
}
