/*
 * Gates another ad SDK's file access in the same way: each method logs, checks
 * FilesBridge.isFilesEnabled for this SDK's key, and forwards to java.io or Context only when the
 * gate is open. Queries fall back to false, empty strings or empty arrays. Openers and writes
 * throw the checked exception the wrapped call already declares, so the SDK's own error handling
 * covers a blocked call. Path-string overloads of the stream constructors and
 * Context.openFileOutput are covered as well as the File-based ones.
 */
package com.safedk.android.internal.partials;

import android.content.Context;

import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

public class StartAppFilesBridge {

    public static boolean fileDelete(File targetInstance) {
        Logger.d("StartAppFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/StartAppFilesBridge;->fileDelete(Ljava/io/File;)Z");
        // A closed gate leaves the file untouched and returns false, which looks the same as a
        // failed delete.
        return FilesBridge.isFilesEnabled("com.startapp") ?
                targetInstance.delete() : false;
    }

    public static boolean fileExists(File targetInstance) {
        Logger.d("StartAppFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/StartAppFilesBridge;->fileExists(Ljava/io/File;)Z");
        return FilesBridge.isFilesEnabled("com.startapp") ?
                targetInstance.exists() : false;
    }

    public static String fileGetName(File targetInstance) {
        Logger.d("StartAppFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/StartAppFilesBridge;->fileGetName(Ljava/io/File;)Ljava/lang/String;");
        // A closed gate returns an empty name rather than null, so string operations on the result
        // keep working.
        return FilesBridge.isFilesEnabled("com.startapp") ?
                targetInstance.getName() : new String();
    }

    public static String fileGetPath(File targetInstance) {
        Logger.d("StartAppFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/StartAppFilesBridge;->fileGetPath(Ljava/io/File;)Ljava/lang/String;");
        return FilesBridge.isFilesEnabled("com.startapp") ?
                targetInstance.getPath() : new String();
    }

    public static String[] fileList(File targetInstance) {
        Logger.d("StartAppFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/StartAppFilesBridge;->fileList(Ljava/io/File;)[Ljava/lang/String;");
        // With the gate open, File.list may return null for a non-directory or on an I/O error, so
        // callers must still check for null; a closed gate gives a zero-length array instead.
        return FilesBridge.isFilesEnabled("com.startapp") ?
                targetInstance.list() : new String[0];
    }

    public static File[] fileListFiles(File targetInstance) {
        Logger.d("StartAppFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/StartAppFilesBridge;->fileListFiles(Ljava/io/File;)[Ljava/io/File;");
        return FilesBridge.isFilesEnabled("com.startapp") ?
                targetInstance.listFiles() : new File[0];
    }

    public static File[] fileListFiles(File targetInstance, FileFilter filter) {
        Logger.d("StartAppFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/StartAppFilesBridge;->fileListFiles(Ljava/io/File;Ljava/io/FileFilter;)[Ljava/io/File;");
        // The filter is consulted only when the gate is open; with the gate closed, the filter
        // never runs and an empty array is returned.
        return FilesBridge.isFilesEnabled("com.startapp") ?
                targetInstance.listFiles(filter) : new File[0];
    }

    public static boolean fileMkdirs(File targetInstance) {
        Logger.d("StartAppFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/StartAppFilesBridge;->fileMkdirs(Ljava/io/File;)Z");
        return FilesBridge.isFilesEnabled("com.startapp") ?
                targetInstance.mkdirs() : false;
    }

    public static boolean fileRenameTo(File targetInstance, File newPath) {
        Logger.d("StartAppFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/StartAppFilesBridge;->fileRenameTo(Ljava/io/File;Ljava/io/File;)Z");
        return FilesBridge.isFilesEnabled("com.startapp") ?
                targetInstance.renameTo(newPath) : false;
    }

    public static PrintWriter printWriterCtor(Writer wr) {
        Logger.d("StartAppFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/StartAppFilesBridge;->printWriterCtor(Ljava/io/Writer;)Ljava/io/PrintWriter;");
        // This constructor is not gated: wrapping a Writer opens no file, so the PrintWriter is
        // always built.
        return new PrintWriter(wr);
    }

    public static FileOutputStream contextOpenFileOutput(Context targetInstance, String name, int mode) throws FileNotFoundException {
        Logger.d("StartAppFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/StartAppFilesBridge;->contextOpenFileOutput(Landroid/content/Context;Ljava/lang/String;I)Ljava/io/FileOutputStream;");
        if (!FilesBridge.isFilesEnabled("com.startapp")) {
            throw new FileNotFoundException();
        }
        // Context.openFileOutput resolves name inside the app's private files directory and
        // receives mode unchanged; a blocked call throws before any file is created or truncated.
        return targetInstance.openFileOutput(name, mode);
    }

    public static FileOutputStream fileOutputStreamCtor(File file) throws FileNotFoundException {
        Logger.d("StartAppFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/StartAppFilesBridge;->fileOutputStreamCtor(Ljava/io/File;)Ljava/io/FileOutputStream;");
        if (!FilesBridge.isFilesEnabled("com.startapp")) {
            throw new FileNotFoundException();
        }
        // The File and String overloads share the same gate, so both forms behave the same when it
        // is closed.
        return new FileOutputStream(file);
    }

    public static FileOutputStream fileOutputStreamCtor(String path) throws FileNotFoundException {
        Logger.d("StartAppFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/StartAppFilesBridge;->fileOutputStreamCtor(Ljava/lang/String;)Ljava/io/FileOutputStream;");
        if (!FilesBridge.isFilesEnabled("com.startapp")) {
            throw new FileNotFoundException();
        }
        return new FileOutputStream(path);
    }

    public static void fileOutputStreamWrite(FileOutputStream targetInstance, byte[] buffer, int offset, int count) throws IOException {
        Logger.d("StartAppFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/StartAppFilesBridge;->fileOutputStreamWrite(Ljava/io/FileOutputStream;[BII)V");
        if (!FilesBridge.isFilesEnabled("com.startapp")) {
            // Each write rechecks the gate, so a stream opened earlier fails on its next write
            // after the gate closes, and nothing from buffer is written in that case.
            throw new IOException();
        }
        targetInstance.write(buffer, offset, count);
    }

    public static FileInputStream fileInputStreamCtor(File file) throws FileNotFoundException {
        Logger.d("StartAppFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/StartAppFilesBridge;->fileInputStreamCtor(Ljava/io/File;)Ljava/io/FileInputStream;");
        if (!FilesBridge.isFilesEnabled("com.startapp")) {
            throw new FileNotFoundException();
        }
        return new FileInputStream(file);
    }

    public static FileInputStream fileInputStreamCtor(String path) throws FileNotFoundException {
        Logger.d("StartAppFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/StartAppFilesBridge;->fileInputStreamCtor(Ljava/lang/String;)Ljava/io/FileInputStream;");
        if (!FilesBridge.isFilesEnabled("com.startapp")) {
            throw new FileNotFoundException();
        }
        // A closed gate throws before the path is examined, so callers get FileNotFoundException
        // even for a file that exists.
        return new FileInputStream(path);
    }
}
