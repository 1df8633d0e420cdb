package com.syrario.igcmobilemover.ui;

import android.content.Context;
import android.os.AsyncTask;

import com.syrario.igcmobilemover.businesslogic.CancellableAsyncTask;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base activity which keeps track of registered async tasks and cancels
 * them when the activity is paused.<br>
 * Derived classes must call the base methods of <tt>onPause()</tt> and
 * <tt>onResume()</tt>.
 * 
 */
public abstract class MMBaseActivityWithAsyncTasks extends MMBaseActivity {
  
	/**
	 * Holds the tasks registered since the last pause. onResume keeps it, and
	 * onPause clears it.
	 */
	private ArrayList<CancellableAsyncTask<?, ?, ?>> runningTasks = new ArrayList<CancellableAsyncTask<?,?,?>>();
	private final Object objectSyncThreads = new Object();
	
	/** Flag whether the activity is running (set in onStart / onResume, cleared in onPause) or not. */
	private final AtomicBoolean mIsRunning = new AtomicBoolean(true);

	/** 
	 *  This onCancelledListener is set to each async task which is added via the
	 *  {@link MMBaseActivityWithAsyncTasks#cancelAsyncTaskOnPause}
	 */
	private final CancellableAsyncTask.OnCancelledListener cancelledListener = new CancellableAsyncTask.OnCancelledListener() {
		public <T extends CancellableAsyncTask<?, ?, ?>> void onCancelled(
				Context c, final T task) {
			// The callbacks may arrive on any thread. Posting the removal to the UI thread keeps
			// it off the list while onPause iterates and clears it.
			runOnUiThread(new Runnable() {

				public void run() {
					removeFromRunningTasks(task);
				}
			});
		}

		public <T extends CancellableAsyncTask<?, ?, ?>> void onComplete(
				Context c, final T task) {
			runOnUiThread(new Runnable() {

				public void run() {
					removeFromRunningTasks(task);
				}
			});
		}
		
		private <T extends CancellableAsyncTask<?, ?, ?>> void removeFromRunningTasks(final T task){
			if (task != null) {
				synchronized (objectSyncThreads) {
					if (runningTasks != null
							&& runningTasks.contains(task))
						runningTasks.remove(task);
				}
				// Detaches the listener so the finished task no longer refers back to this
				// activity.
				task.removeOnCancelledListener(this);
			}
		}
		
	};
	
	/**
	 * Creates a new instance of MMBaseActivityWithAsyncTasks.
	 */
	public MMBaseActivityWithAsyncTasks() {
		super();
	}

	/**
	 * Creates a new instance of MMBaseActivityWithAsyncTasks.
	 */
	public MMBaseActivityWithAsyncTasks(final boolean keepScreenOn) {
		super(keepScreenOn);
	}

    @Override
    protected void onPause() {        	   
    	// Cleared first, so a task registered from here on is cancelled immediately instead of
    	// started.
    	mIsRunning.set(false);
    	
    	if (runningTasks != null && !runningTasks.isEmpty())
	 	{
	 		for (CancellableAsyncTask<?, ?, ?> t: runningTasks)
				t.cancel(true);

	 		runningTasks.clear();
	 	}    	
    	
         super.onPause();
    }
            
    @Override
    protected void onStart() {
    	mIsRunning.set(true);
    	
    	super.onStart();
    }
    
    @Override
    protected void onResume() {
        // The list is kept, so tasks registered before the first resume stay tracked.
        if (runningTasks == null)
            runningTasks = new ArrayList<CancellableAsyncTask<?,?,?>>();
    	 
    	mIsRunning.set(true);
    	
        super.onResume();   
    }
    
	/**
	 * Adds a new async task to the activity which is running when the
	 * {@link Activity#onPause()} method is called. When the activity is paused
	 * all tasks which are running are automatically canceled. <br>
	 * Additionally a running task is not started via
	 * {@link AsyncTask#execute(Object...)} anymore and the task object is
	 * canceled.
	 * 
	 * @param newTask
	 *            A running task which should be cancelled (also if there are
	 *            some started threads).
	 */
	public final <T extends CancellableAsyncTask<Void, ?, ?>>void cancelAsyncTaskOnPause(
			T newTask) {
		
		if (newTask != null) {					
			newTask.addOnCancelledListener(cancelledListener);

			// Add task to tasks which should cancel
			runningTasks.add(newTask);

			if (isRunning()) {
				// Only a PENDING task is started, because an AsyncTask runs only once. A task that
				// is already running or finished is just tracked.
				if (newTask.getStatus() == AsyncTask.Status.PENDING)
					newTask.executeTask();
			} else {
				newTask.cancel(true);
			}
		}
	}

    /**
     * This method adds a new async task to the activity which is running when the {@link Activity#onPause()} method is called. When the activity is paused all tasks
     * which are running are automatically canceled. <br>
     * Additionally a running task is not started via {@link AsyncTask#execute(Object...)} anymore and the task object is canceled.
     * 
     * @param newTask
     *            A running task which should be cancelled (also if there are some started threads).
     */
    public final <T extends CancellableAsyncTask<?, ?, ?>> void cancelAsyncTaskOnPauseWithoutExecute(T newTask)
    {
        if(newTask!=null)
        {
            // Add onCancelledListener to task
        	newTask.addOnCancelledListener(cancelledListener);

            runningTasks.add(newTask);

            // The caller must start this task. Only its cancellation on pause is managed here.
            if(!isRunning()){
                newTask.cancel(true);
            }
        }
    }

    /**
     * Gets a flag if the activity is running or not.
     */
    public final boolean isRunning()
    {
        return mIsRunning.get();
    }
}
