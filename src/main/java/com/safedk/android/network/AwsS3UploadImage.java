package com.safedk.android.network;

import com.safedk.android.SafeDK;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Uploads a banner image to an S3 bucket with a signed browser-form POST. The address is the
 * image upload URL of the settings, or the bucket host when none is set.
 */
public class AwsS3UploadImage {
    private static final String TAG = "AwsS3UploadImage";
    private static final Pattern LOCATION = Pattern.compile("<Location>\\s*(.*?)\\s*</Location>", Pattern.DOTALL);

    private final String bucketHost;
    private final int timeout;
    private final String fileName;
    private final String hash;
    private final String accessKey;
    private final String policy;
    private final String signature;
    private final String keyPrefix;

    public AwsS3UploadImage(String bucketHost, int timeout, String fileName, String hash, String accessKey, String policy,
                            String signature, String keyPrefix) {
        this.bucketHost = bucketHost;
        this.timeout = timeout;
        this.fileName = fileName;
        this.hash = hash;
        this.accessKey = accessKey;
        this.policy = policy;
        this.signature = signature;
        this.keyPrefix = keyPrefix;
    }

    /**
     * Null when the file cannot be sent or the bucket answers with a failure code.
     */
    public AWSResponseData upload() {
        String uploadUrl = SafeDK.getInstance().getImageUploadURL();
        if (uploadUrl == null || uploadUrl.isEmpty()) {
            uploadUrl = "https://" + bucketHost + "/";
        }
        try {
            File file = new File(fileName);
            String key = keyPrefix + hash + ".png";
            Logger.d(TAG, "Uploading " + fileName + " to " + uploadUrl + " as " + key);
            MultipartUtility multipart = new MultipartUtility("POST", uploadUrl, "UTF-8", timeout, new HashMap<String, String>());
            multipart.addFormField("key", key);
            multipart.addFormField("AWSAccessKeyId", accessKey);
            multipart.addFormField("Policy", policy);
            multipart.addFormField("Signature", signature);
            multipart.addFormField("Content-Type", "image/png");
            multipart.addFormField("success_action_status", "201");
            // S3 reads every field before the file, so the file goes last.
            multipart.addFilePart("file", file);
            String response = multipart.finish();
            int responseCode = multipart.getResponseCode();
            Logger.d(TAG, "Upload response " + responseCode + ": " + response);
            if (responseCode < 200 || responseCode >= 300) {
                return null;
            }
            String imageUrl = null;
            Matcher location = response == null ? null : LOCATION.matcher(response);
            if (location != null && location.find()) {
                imageUrl = location.group(1);
            }
            return new AWSResponseData(imageUrl, responseCode);
        } catch (Exception e) {
            Logger.e(TAG, "Failed to upload " + fileName, e);
            return null;
        }
    }

    public static class AWSResponseData {
        private final String imageUrl;
        private final int responseCode;

        AWSResponseData(String imageUrl, int responseCode) {
            this.imageUrl = imageUrl;
            this.responseCode = responseCode;
        }

        /**
         * The uploaded object's URL from the bucket's answer, null when it gave none.
         */
        public String getImageUrl() {
            return imageUrl;
        }

        public int getResponseCode() {
            return responseCode;
        }
    }
}
