package com.safedk.android.analytics.brandsafety;

/**
 * Answers the server's decision on a reported banner image: upload it or throw it away.
 */
public interface BrandSafetyImageHandler {

    void handleUploadRequest(ImageUploadManager.AwsUploadParams awsUploadParams, String hash);

    void handleDiscardRequest(String hash);
}
