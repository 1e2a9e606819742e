/*
 * Holds, as an immutable value, the upload fields that come with a server's upload request; the
 * outer class holds nothing else.
 */
package com.safedk.android.analytics.brandsafety;

public class ImageUploadManager {

    /**
     * The signed S3 form fields the server hands out with an upload request.
     */
    public static class AwsUploadParams {
        /**
         * Set once in the constructor and read through the getters; none are checked for null.
         */
        private final String awsAccessKey;
        private final String policy;
        private final String signature;
        private final String keyPrefix;

        public AwsUploadParams(String awsAccessKey, String policy, String signature, String keyPrefix) {
            this.awsAccessKey = awsAccessKey;
            this.policy = policy;
            this.signature = signature;
            this.keyPrefix = keyPrefix;
        }

        public String getAwsAccessKey() {
            return awsAccessKey;
        }

        public String getPolicy() {
            return policy;
        }

        public String getSignature() {
            return signature;
        }

        public String getKeyPrefix() {
            return keyPrefix;
        }
    }
}
