// Stand-in for TransferUtility (AWS Android SDK, S3): upload copies the file to <filesDir>/s3/<bucket>/<key>.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;

import com.amazonaws.services.s3.AmazonS3Client;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Ignores the S3 client: upload copies the file at once to filesDir/s3/bucket/key, where the SDK
 * sends it to S3.
 */
public class TransferUtility {
    private static final AtomicInteger IDS = new AtomicInteger();

    private final Context context;

    public TransferUtility(AmazonS3Client s3, Context context) {
        this.context = context;
    }

    public TransferObserver upload(String bucket, String key, File file) {
        int id = IDS.incrementAndGet();
        try {
            File target = new File(new File(context.getFilesDir(), "s3/" + bucket), key);
            target.getParentFile().mkdirs();
            Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return new TransferObserver(id, file.length(), null);
        } catch (Exception e) {
            return new TransferObserver(id, 0, e);
        }
    }
}
