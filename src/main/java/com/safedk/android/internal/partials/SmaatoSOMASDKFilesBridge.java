/*
 * Wraps java.io file calls made by one ad SDK so each one passes through a per-SDK files gate.
 * Every static method logs a debug line, asks FilesBridge.isFilesEnabled with a fixed SDK key, and
 * only then forwards to the real File or stream call. When the gate is closed, query methods
 * return a neutral value (false, 0, an empty string or an empty array), while methods that open or
 * write streams throw, so callers see an ordinary I/O failure. The class holds no state, and each
 * call checks the gate afresh, so a change to the gate takes effect on the next call.
 */
package com.safedk.android.internal.partials;

import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SmaatoSOMASDKFilesBridge {

    public static boolean fileDelete(File targetInstance) {
        Logger.d("SmaatoSOMASDKFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/SmaatoSOMASDKFilesBridge;->fileDelete(Ljava/io/File;)Z");
        // With the gate closed, the file is left in place and false is returned, the same result
        // File.delete gives when deletion fails.
        return FilesBridge.isFilesEnabled("com.smaato") ?
                targetInstance.delete() : false;
    }

    public static boolean fileExists(File targetInstance) {
        Logger.d("SmaatoSOMASDKFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/SmaatoSOMASDKFilesBridge;->fileExists(Ljava/io/File;)Z");
        return FilesBridge.isFilesEnabled("com.smaato") ?
                targetInstance.exists() : false;
    }

    public static String fileGetPath(File targetInstance) {
        Logger.d("SmaatoSOMASDKFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/SmaatoSOMASDKFilesBridge;->fileGetPath(Ljava/io/File;)Ljava/lang/String;");
        // The closed-gate value is an empty string rather than null, so callers that concatenate
        // or compare the path do not hit a null.
        return FilesBridge.isFilesEnabled("com.smaato") ?
                targetInstance.getPath() : new String();
    }

    public static long fileLength(File targetInstance) {
        Logger.d("SmaatoSOMASDKFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/SmaatoSOMASDKFilesBridge;->fileLength(Ljava/io/File;)J");
        return FilesBridge.isFilesEnabled("com.smaato") ?
                targetInstance.length() : 0;
    }

    public static File[] fileListFiles(File targetInstance) {
        Logger.d("SmaatoSOMASDKFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/SmaatoSOMASDKFilesBridge;->fileListFiles(Ljava/io/File;)[Ljava/io/File;");
        // With the gate open, File.listFiles can still return null for a non-directory or on an
        // I/O error, whereas a closed gate yields a zero-length array.
        return FilesBridge.isFilesEnabled("com.smaato") ?
                targetInstance.listFiles() : new File[0];
    }

    public static boolean fileMkdirs(File targetInstance) {
        Logger.d("SmaatoSOMASDKFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/SmaatoSOMASDKFilesBridge;->fileMkdirs(Ljava/io/File;)Z");
        return FilesBridge.isFilesEnabled("com.smaato") ?
                targetInstance.mkdirs() : false;
    }

    public static boolean fileRenameTo(File targetInstance, File newPath) {
        Logger.d("SmaatoSOMASDKFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/SmaatoSOMASDKFilesBridge;->fileRenameTo(Ljava/io/File;Ljava/io/File;)Z");
        return FilesBridge.isFilesEnabled("com.smaato") ?
                targetInstance.renameTo(newPath) : false;
    }

    public static FileOutputStream fileOutputStreamCtor(File file) throws FileNotFoundException {
        Logger.d("SmaatoSOMASDKFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/SmaatoSOMASDKFilesBridge;->fileOutputStreamCtor(Ljava/io/File;)Ljava/io/FileOutputStream;");
        // The thrown FileNotFoundException is the same checked type the FileOutputStream
        // constructor declares, so existing catch blocks handle a blocked open without new code;
        // the exception carries no message.
        if (!FilesBridge.isFilesEnabled("com.smaato")) {
            throw new FileNotFoundException();
        }
        return new FileOutputStream(file);
    }

    public static FileOutputStream fileOutputStreamCtor(File file, boolean append) throws FileNotFoundException {
        Logger.d("SmaatoSOMASDKFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/SmaatoSOMASDKFilesBridge;->fileOutputStreamCtor(Ljava/io/File;Z)Ljava/io/FileOutputStream;");
        if (!FilesBridge.isFilesEnabled("com.smaato")) {
            throw new FileNotFoundException();
        }
        return new FileOutputStream(file, append);
    }

    public static void fileOutputStreamWrite(FileOutputStream targetInstance, byte[] buffer, int offset, int count) throws IOException {
        Logger.d("SmaatoSOMASDKFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/SmaatoSOMASDKFilesBridge;->fileOutputStreamWrite(Ljava/io/FileOutputStream;[BII)V");
        // The gate is checked on every write, not only at open, so a stream opened while the gate
        // was open fails with a bare IOException on its next write once the gate closes.
        if (!FilesBridge.isFilesEnabled("com.smaato")) {
            throw new IOException();
        }
        targetInstance.write(buffer, offset, count);
    }

    public static FileInputStream fileInputStreamCtor(File file) throws FileNotFoundException {
        Logger.d("SmaatoSOMASDKFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/SmaatoSOMASDKFilesBridge;->fileInputStreamCtor(Ljava/io/File;)Ljava/io/FileInputStream;");
        if (!FilesBridge.isFilesEnabled("com.smaato")) {
            throw new FileNotFoundException();
        }
        return new FileInputStream(file);
    }
}
