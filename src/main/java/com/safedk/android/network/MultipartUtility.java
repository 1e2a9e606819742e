/*
 * Builds and sends one multipart/form-data HTTP request over a single HttpURLConnection. The
 * constructor opens the connection and its output stream at once, so each part written by
 * addFormField or addFilePart goes straight onto the stream in call order, each opened by a
 * boundary line. finish writes the closing boundary, closes the stream, reads the status and body,
 * and disconnects. Calls must keep that order: nothing can be added after finish, and
 * getResponseCode gives -1 until finish has read a status.
 */
package com.safedk.android.network;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

/**
 * A multipart/form-data request: the constructor opens the connection, each add writes one part,
 * finish closes the body and reads the response.
 */
public class MultipartUtility {

    /**
     * The multipart format ends header lines, blank separator lines and parts with CRLF.
     */
    private static final String LINE_FEED = "\r\n";

    private final String boundary;
    private final String charset;
    private final HttpURLConnection httpConn;
    private final OutputStream outputStream;
    /**
     * Stays -1 if finish was never called or getResponseCode threw; finish stores failure codes
     * too.
     */
    private int responseCode = -1;

    public MultipartUtility(String method, String requestURL, String charset, int timeout, Map<String, String> headers) throws IOException {
        this.charset = charset;
        // The boundary is the nano clock in hex after a fixed prefix; for example, nanoTime 255
        // gives "----SafeDKff".
        boundary = "----SafeDK" + Long.toHexString(System.nanoTime());
        httpConn = (HttpURLConnection) new URL(requestURL).openConnection();
        httpConn.setRequestMethod(method);
        httpConn.setConnectTimeout(timeout);
        httpConn.setReadTimeout(timeout);
        httpConn.setUseCaches(false);
        // HttpURLConnection hands out an output stream only when doOutput is set, so this must
        // come before getOutputStream.
        httpConn.setDoOutput(true);
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            httpConn.setRequestProperty(header.getKey(), header.getValue());
        }
        // Getting the output stream connects, and request properties cannot be set after
        // connecting, so every header is set above.
        outputStream = httpConn.getOutputStream();
    }

    public void addFormField(String name, String value) throws IOException {
        write("--" + boundary + LINE_FEED
                + "Content-Disposition: form-data; name=\"" + name + "\"" + LINE_FEED
                + "Content-Type: text/plain; charset=" + charset + LINE_FEED + LINE_FEED
                + value + LINE_FEED);
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        String fileName = uploadFile.getName();
        String contentType = URLConnection.guessContentTypeFromName(fileName);
        write("--" + boundary + LINE_FEED
                + "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"" + LINE_FEED
                + "Content-Type: " + (contentType != null ? contentType : "application/octet-stream") + LINE_FEED
                + "Content-Transfer-Encoding: binary" + LINE_FEED + LINE_FEED);
        // The file's raw bytes go between the part headers and the CRLF written below, which ends
        // the part before the next boundary.
        InputStream inputStream = new FileInputStream(uploadFile);
        try {
            copy(inputStream, outputStream);
        } finally {
            inputStream.close();
        }
        write(LINE_FEED);
    }

    /**
     * Ends the body, sends it and returns the response body (the error body for a failure code).
     */
    public String finish() throws IOException {
        // A boundary followed by "--" marks the last part, so the server expects no more.
        write("--" + boundary + "--" + LINE_FEED);
        outputStream.close();
        try {
            responseCode = httpConn.getResponseCode();
            // For codes of 400 and up, getInputStream throws, so the body is read from
            // getErrorStream. getErrorStream can return null when there is no body, which the
            // check below turns into a null result.
            InputStream in = responseCode < HttpURLConnection.HTTP_BAD_REQUEST ? httpConn.getInputStream() : httpConn.getErrorStream();
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            try {
                copy(in, response);
            } finally {
                in.close();
            }
            // The body is decoded with the request's charset, not with any charset the response
            // declares.
            return response.toString(charset);
        } finally {
            // Runs whether reading succeeded or threw, so the connection is always released.
            httpConn.disconnect();
        }
    }

    public int getResponseCode() {
        return responseCode;
    }

    private void write(String text) throws IOException {
        outputStream.write(text.getBytes(charset));
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Reads in 4096-byte chunks until read returns -1 and writes only the count read, so a
        // short last chunk adds no stale bytes.
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
