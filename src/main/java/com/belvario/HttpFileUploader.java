/*
 * Uploads the bytes of an open file stream as one multipart/form-data part in a single POST to the
 * URL given at construction, then reads the whole reply body into responseString as UTF-8. Callers
 * construct it, call doStart, then read responseString. On an IOException the error is logged
 * together with params, and responseString keeps its former value, which is null if it was never
 * set.
 */
package com.belvario;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one file as a multipart/form-data POST and keeps the server's answer in responseString.
 */
public class HttpFileUploader {
    /**
     * The boundary goes in the Content-Type header and again around the single part, so it must
     * not occur inside the file bytes.
     */
    private static final String BOUNDARY = "*****belvario*****";

    private final String urlString;
    /**
     * params is only read when a failure is logged.
     */
    private final String params;
    private final String fileField;
    public String responseString;

    public HttpFileUploader(String urlString, String params, String fileField) {
        this.urlString = urlString;
        this.params = params;
        this.fileField = fileField;
    }

    public void doStart(FileInputStream stream) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(urlString).openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);

            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            // The part header uses fileField as both the form field name and the filename.
            out.writeBytes("--" + BOUNDARY + "\r\n");
            out.writeBytes("Content-Disposition: form-data; name=\"" + fileField + "\"; filename=\"" + fileField + "\"\r\n");
            out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
            copy(stream, out);
            out.writeBytes("\r\n--" + BOUNDARY + "--\r\n");
            out.flush();
            // Closing out ends the request body; the response is read only after that.
            out.close();
            stream.close();

            // Codes of 400 and above carry their body on the error stream, where getInputStream
            // would throw, so in both cases the body ends up in responseString.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            copy(in, answer);
            in.close();
            responseString = answer.toString("UTF-8");
        } catch (IOException e) {
            Log.e("HttpFileUploader", "upload of " + params + " failed", e);
        }
    }

    /**
     * Copies in 4096-byte chunks until read returns -1; neither stream is closed here, and doStart
     * closes them afterwards.
     */
    private static void copy(InputStream in, java.io.OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
