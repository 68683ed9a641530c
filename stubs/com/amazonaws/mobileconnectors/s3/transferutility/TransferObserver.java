// Stand-in for TransferObserver (AWS Android SDK, S3): the copy is already done; the listener hears the outcome
// on the main thread.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.os.Handler;
import android.os.Looper;

public class TransferObserver {
    private final int id;
    private final long bytes;
    private final Exception error;

    TransferObserver(int id, long bytes, Exception error) {
        this.id = id;
        this.bytes = bytes;
        this.error = error;
    }

    public void setTransferListener(final TransferListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error != null) {
                listener.onError(id, error);
                listener.onStateChanged(id, TransferState.FAILED);
            } else {
                listener.onStateChanged(id, TransferState.IN_PROGRESS);
                listener.onProgressChanged(id, bytes, bytes);
                listener.onStateChanged(id, TransferState.COMPLETED);
            }
        });
    }
}
