package com.easemob.helpdesk.manager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking requests outside OkHttp, for callers that are already on a worker thread.
 */
public class HttpRequestManager {

    /**
     * POSTs params, already form-encoded ("a=1&b=2"), and returns the answer's bytes; an answer
     * other than 2xx throws.
     */
    public static byte[] sendPostRequestByForm(String url, String params) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(HDUrl.getUrl(url)).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(params.getBytes("utf-8"));
            out.close();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            in.close();
            return bytes.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
