package com.safedk.android.internal.partials;

import com.safedk.android.SafeDK;

/**
 * The files switch of each SDK, read by the *FilesBridge classes.
 */
public class FilesBridge {

    public static boolean isFilesEnabled(String sdk) {
        SafeDK safeDK = SafeDK.getInstance();
        return safeDK == null || safeDK.isPermissionEnabled(sdk, "files");
    }
}
