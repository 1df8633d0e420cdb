/*
 * Base for scanner connection handlers that keeps the context, the notifier and a set of lifecycle
 * flags for subclasses. createHandler stores the context and notifier before calling
 * onCreateHandler, so the subclass can already use get_Context and get_ScannerNotifier there.
 * destroyHandler calls onDestroyHandler and then clears the active flag. Every activation change
 * goes through set_IsActive, which calls onActiveChange only on an actual change.
 */
package com.syrario.igcmobilemover.ui.utils;

import android.content.Context;
import android.content.Intent;

import com.syrario.igcmobilemover.peripherals.bluetooth.IScannerNotifier;

public abstract class ScannerConnectionHandler {

    private Context _context;
    private IScannerNotifier _notifier;
    private boolean isActive = false;

    /**
     * Is Created used to determine if the Handler has been created
     */
    private boolean isCreated;

    protected void set_isCreated(boolean isCreated) {
        this.isCreated = isCreated;
    }

    public boolean get_isCreated() {
        return isCreated;
    }

    /**
     * Supports Batch Download used to determine if the scanner supports downloading all Items
     */
    private boolean supportsBatchDownloads;

    protected void set_supportsBatchDownloads(boolean supportsBatchDownloads) {
    }

    public boolean get_supportsBatchDownloads() {
        return supportsBatchDownloads;
    }

    /**
     * is Destroyed used to determine if Destroy should be called
     */
    private boolean isDestroyed;


    protected void set_isDestroyed(boolean isDestroyed) {
        this.isDestroyed = isDestroyed;
    }

    public boolean get_isDestroyed() {
        return isDestroyed;
    }

    public abstract boolean IsConnected();


    public Context get_Context() {
        return _context;
    }


    public IScannerNotifier get_ScannerNotifier() {
        return _notifier;
    }

    public void set_ScannerNotifier(IScannerNotifier notifier, boolean isDifferent) {
        this._notifier = notifier;
    }

    public void set_IsActive(boolean isActive) {
        // Repeated calls with the same value are ignored, so onActiveChange sees only transitions.
        // For example, the sequence true, true, false fires it twice.
        if (this.isActive != isActive) {
            this.isActive = isActive;
            onActiveChange(isActive);
        }
    }

    /**
     * The default hook does nothing; subclasses override it to react to activation changes.
     */
    public void onActiveChange(boolean isActive) {

    }

    public boolean get_IsActive() {
        return isActive;
    }

    public abstract int get_ScannerType();

    public final void createHandler(Context context, IScannerNotifier notifier) {
        this._context = context;
        this._notifier = notifier;
        onCreateHandler(context, notifier);
    }

    protected abstract void onCreateHandler(Context context, IScannerNotifier notifier);

    public final void destroyHandler() {
        onDestroyHandler();
        // Because the flag is cleared after onDestroyHandler, any onActiveChange(false) runs after
        // the subclass's teardown, and only if the handler was active.
        set_IsActive(false);
    }

    protected abstract void onDestroyHandler();

    public abstract boolean connectDevice();

    public abstract void connectToDeviceResult(int requestCode, int resultCode, Intent data);


}
