/*
 * Sends a form-encoded POST to SdkConfig.baseUrl over HTTPS and hands the outcome to the callback
 * as a single string. postAsync queues the request on an executor, and post does the work on the
 * current thread. Response bodies, HTTP error summaries and exception text all reach the callback
 * the same way, so callers tell them apart by content.
 */
package app.request;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.HttpsURLConnection;

import app.chat.ServerResponseHandler;
import app.config.SdkConfig;
import app.util.LogUtils;

public class RequestSender {

    public void postAsync(ExecutorService executorService, String content, ResultCallback callback) {
        // Returns at once; post and the callback both run on an executor thread.
        executorService.execute(new RequestRunnable(this, content, callback));
    }

    public final void post(String params, ResultCallback callback) {
        String result;
        try {
            URL url = new URL(SdkConfig.baseUrl);
            // The cast holds only for an https baseUrl, because openConnection returns an
            // HttpsURLConnection just for that scheme.
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            // Connecting may take up to 10 s and each read may wait up to 30 s.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setInstanceFollowRedirects(true);

            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
            conn.addRequestProperty("Connection", "close");
            conn.connect();

            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            // getBytes uses the platform default charset, which is UTF-8 on Android and matches
            // the header.
            dos.write(params.getBytes());
            dos.flush();
            dos.close();

            // Get the response from the server.
            int responseCode = conn.getResponseCode();
            // Only 200 and 201 count as success. A 404, for example, yields a string starting with
            // "request error: 404 ".
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                // Copies the body in 1024-byte chunks until read returns -1 at end of stream.
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                out.close();
                in.close();
                conn.disconnect();
                result = new String(out.toByteArray());
            } else {
                conn.disconnect();
                result = "request error: " + responseCode + " " + conn.getResponseMessage();
            }
        } catch (MalformedURLException e) {
            // MalformedURLException and ProtocolException both extend IOException, so these
            // catches must come before the IOException one or they would never run.
            e.printStackTrace();
            result = "MalformedURLException: " + e.getLocalizedMessage();
        } catch (ProtocolException e) {
            e.printStackTrace();
            result = "ProtocolException: " + e.getLocalizedMessage();
        } catch (IOException e) {
            e.printStackTrace();
            result = "IOException: " + e.getLocalizedMessage();
        }

        // The callback must be a ServerResponseHandler, or the cast below throws
        // ClassCastException on the worker thread.
        LogUtils.log("registerVisitorId result: " + result);

        ((ServerResponseHandler) callback).onResponse(result);
    }
}
