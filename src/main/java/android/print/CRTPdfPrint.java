package android.print;

import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.bridalor.crt.utils.nonCRTutils.GeneratePdfFromWebViewUtility;

import java.io.File;
import java.io.IOException;

/**
 * Lives in package android.print so it can create the layout and write callbacks, whose
 * constructors are not public outside that package.
 */
public class CRTPdfPrint {
    private final static String TAG = CRTPdfPrint.class.getSimpleName();
    private final PrintAttributes printAttributes;

    public CRTPdfPrint(PrintAttributes printAttributes) {
        this.printAttributes = printAttributes;
    }

    public void print(final PrintDocumentAdapter printAdapter, final String path, final GeneratePdfFromWebViewUtility.OnCompletion onCompletion) {
        printAdapter.onLayout(null, printAttributes, null, new PrintDocumentAdapter.LayoutResultCallback() {

            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                // Writing starts only after layout has finished. onCompletion is called only from
                // onWriteFinished, so a write that fails or is cancelled never reaches it.
                final ParcelFileDescriptor destination = getOutputFile(path);
                printAdapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, destination, new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
                    @Override
                    public void onWriteFinished(PageRange[] pages) {
                        super.onWriteFinished(pages);
                        closeDescriptor(destination);
                        onCompletion.onSuccess(path);
                    }

                    @Override
                    public void onWriteFailed(CharSequence error) {
                        super.onWriteFailed(error);
                        closeDescriptor(destination);
                    }

                    @Override
                    public void onWriteCancelled() {
                        super.onWriteCancelled();
                        closeDescriptor(destination);
                    }
                });
            }
        }, null);
    }

    /**
     * Returns null if the file cannot be created or opened; the error is only logged.
     */
    private ParcelFileDescriptor getOutputFile(String path) {
        File file = new File(path);
        try {
            // Deleting first means the output starts empty, so no bytes from an older, longer file
            // remain past the new end.
            if (file.exists()) file.delete();
            file.createNewFile();
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE);
        } catch (Exception e) {
            Log.e(TAG, "Failed to open ParcelFileDescriptor", e);
        }
        return null;
    }

    private void closeDescriptor(ParcelFileDescriptor descriptor) {
        if (descriptor == null) return;
        try {
            descriptor.close();
        } catch (IOException e) {
            Log.e(TAG, "Failed to close ParcelFileDescriptor", e);
        }
    }

}
