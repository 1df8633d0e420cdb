package com.syrario.igcmobilemover.businesslogic;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * An asynchronous task that sends notification to those interested when
 * the task has finished without success.
 * 
 */
public abstract class CancellableAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>
{
	/**
	 * Listeners keep their add order, and a listener added twice is notified twice.
	 */
	private List<OnCancelledListener> cancelledListeners;
	private final Context _context;
	
	public CancellableAsyncTask(Context context)
	{
		this.cancelledListeners = new ArrayList<CancellableAsyncTask.OnCancelledListener>();
		_context = context;
	}
	
	/**
	 * Executes this task and returns it typed as the caller expects.
	 * 
	 * @param params The parameters passed to the task
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public final <T extends CancellableAsyncTask<Params, Progress, Result>> T executeTask(Params... params)
	{
		// AsyncTask.execute returns this task, so the unchecked cast only narrows its type; a T
		// the task is not makes the caller's assignment throw ClassCastException.
		return (T) super.execute(params);
	}
	
	/**
	 * This method adds a new <code>OnCancelledListener</code> to the list of listeners that will recieve notice
	 * when this task has been cancelled without successfully completing.
	 * 
	 * @param listener New listener to add
	 */
	public final void addOnCancelledListener(OnCancelledListener listener)
	{
		if(listener != null)
		{
			if(this.cancelledListeners == null)
				this.cancelledListeners = new ArrayList<CancellableAsyncTask.OnCancelledListener>();
			
			this.cancelledListeners.add(listener);
		}
	}
	
	/**
	 * Removes a <code>OnCancelledListener</code> from the list of currently listening listeners.
	 * 
	 * @param listener The listener to stop listening.
	 */
	public final void removeOnCancelledListener(OnCancelledListener listener)
	{
		if(listener != null && (this.cancelledListeners != null && !this.cancelledListeners.isEmpty()))
		{
			// Only the first occurrence of a listener added more than once is removed.
			if(this.cancelledListeners.contains(listener))
				this.cancelledListeners.remove(listener);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#onCancelled(java.lang.Object)
	 */
	@Override
	protected void onCancelled(Result result)
	{
		callOnCancelledListeners(false);
		
		super.onCancelled(result);
	}

	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Result result)
	{
		// AsyncTask calls onPostExecute only for tasks that were not cancelled, so this normally
		// reports completion.
		callOnCancelledListeners(!isCancelled());
		
		super.onPostExecute(result);
	}

	/**
	 * Loops through and calls all listeners on the results of this task.
	 * Will initiate these calls back in the main thread (The UI thread).
	 * 
	 * @param isComplete true to notify completion, false to notify cancellation
	 */
	@SuppressWarnings("rawtypes")
	private void callOnCancelledListeners(final boolean isComplete)
	{		
		if(this.cancelledListeners == null || this.cancelledListeners.isEmpty())
			return;
		
		// Callbacks are posted to the main looper, so they run after this callback and super's
		// have returned, and removing a listener later does not stop a call already posted.
		Handler handler = new Handler(_context.getMainLooper());
		for ( final OnCancelledListener listener : cancelledListeners ) 
		{
			if(isComplete)
			{
				handler.post(new Runnable()
				{
					@SuppressWarnings("unchecked")
					@Override
					public void run()
					{
						listener.onComplete(_context, CancellableAsyncTask.this);
					}
				});
				
			}
			else
			{
				handler.post(new Runnable()
				{
					@SuppressWarnings("unchecked")
					@Override
					public void run()
					{
						listener.onCancelled(_context, CancellableAsyncTask.this);
					}
				});
			}
		}
	}
	
	/**
	 * <code>OnCancelledListener</code>s listen for when a not completed
	 * task is cancelled without succeeding.
	 * 
	 * 
	 */
	public static interface OnCancelledListener
	{
		@SuppressWarnings("rawtypes")
		public abstract <T extends CancellableAsyncTask<?, ?, ?>> void onCancelled(Context context, T task);
		
		@SuppressWarnings("rawtypes")
		public abstract <T extends CancellableAsyncTask<?, ?, ?>> void onComplete(Context context, T task);
	}
	
}
