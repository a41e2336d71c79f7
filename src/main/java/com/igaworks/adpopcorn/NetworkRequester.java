/*
 * Every public method funnels into send, which starts a new thread for each request. That thread
 * runs either checkPackage or execute, then posts the NetResponse to the main looper. Nothing is
 * queued or pooled, so answers can arrive in any order. The request code, plus the optional tag,
 * is what tells them apart.
 */
package com.igaworks.adpopcorn;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP requests on a background thread. A request with a body is a JSON POST; no body, or an
 * empty one, is a GET. Request code 3 asks the PackageManager, not a server, whether the package
 * named by its url is installed. The answer reaches the listener on the main thread with its
 * request code.
 */
public class NetworkRequester
{
  public interface ResponseListener
  {
    void onNetResponseListener(int requestCode, NetResponse response);
  }

  /**
   * Applied separately to connecting and to each read, so one request can take longer than 15 s in
   * total.
   */
  private static final int TIMEOUT_MS = 15000;
  private final Context context;
  private final Handler mainHandler = new Handler(Looper.getMainLooper());

  public NetworkRequester(Context context) {
    this.context = context;
  }

  public void request(int requestCode, String url, ResponseListener listener) {
    send(requestCode, url, null, null, listener);
  }

  public void request(int requestCode, String url, String body, ResponseListener listener) {
    send(requestCode, url, body, null, listener);
  }

  /**
   * A null JSONObject becomes a null body, which is sent as a GET.
   */
  public void request(int requestCode, String url, JSONObject body, ResponseListener listener) {
    send(requestCode, url, (body == null) ? null : body.toString(), null, listener);
  }

  /**
   * The tag is not sent; it only comes back in the answer's getTag.
   */
  public void postWithTag(int requestCode, String url, JSONObject body, String tag, ResponseListener listener) {
    send(requestCode, url, (body == null) ? null : body.toString(), tag, listener);
  }

  /** Posts {key: array}. */
  public void postArray(int requestCode, String url, String key, JSONArray array, ResponseListener listener) {
    JSONObject body = new JSONObject();
    try {
      // If put throws, the empty object "{}" is still posted.
      body.put(key, array);
    } catch (JSONException e) {
      DebugLogger.log(this.context, "ADPOPCORN", "postArray : " + e.getMessage(), 0);
    }
    send(requestCode, url, body.toString(), null, listener);
  }

  private void send(final int requestCode, final String url, final String body, final String tag, final ResponseListener listener) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        // For code 3 the url is taken as a package name and any body is ignored.
        final NetResponse response = (requestCode == 3) ? checkPackage(url, tag) : execute(url, body, tag);
        NetworkRequester.this.mainHandler.post(new Runnable() {
          @Override
          public void run() {
            // With a null listener the answer is dropped, though the request has already run.
            if (listener != null)
              listener.onNetResponseListener(requestCode, response);
          }
        });
      }
    }).start();
  }

  /** Succeeds when the package is installed, fails when it is not. */
  private NetResponse checkPackage(String packageName, String tag) {
    try {
      // getPackageInfo throws when the package is not installed, which gives an error answer with
      // an empty body; on success the body is the package name.
      this.context.getPackageManager().getPackageInfo(packageName, 0);
      return new NetResponse(packageName, tag, false, false);
    } catch (Exception e) {
      return new NetResponse("", tag, false, true);
    }
  }

  private NetResponse execute(String url, String body, String tag) {
    HttpURLConnection connection = null;
    try {
      connection = (HttpURLConnection)new URL(url).openConnection();
      connection.setConnectTimeout(TIMEOUT_MS);
      connection.setReadTimeout(TIMEOUT_MS);
      // A null or empty body is a GET.
      if ((body != null) && (!(body.isEmpty()))) {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        // Uses the byte count, not the character count: {"a":"é"} is 9 characters but 10 UTF-8
        // bytes.
        connection.setFixedLengthStreamingMode(bytes.length);
        OutputStream out = connection.getOutputStream();
        out.write(bytes);
        out.close();
      } else {
        connection.setRequestMethod("GET");
      }
      int status = connection.getResponseCode();
      // 200 to 299 count as success; for example, 204 is a success and 304 is an error.
      boolean ok = (status >= 200) && (status < 300);
      // An error status reads the error stream, which can be null; read then gives "".
      String text = read(ok ? connection.getInputStream() : connection.getErrorStream());
      DebugLogger.log(this.context, "ADPOPCORN", "http " + status + " " + url, 3);
      return new NetResponse(text, tag, false, !ok);
    } catch (SocketTimeoutException e) {
      DebugLogger.log(this.context, "ADPOPCORN", "http timeout " + url, 0);
      return new NetResponse("", tag, true, true);
    } catch (IOException e) {
      DebugLogger.log(this.context, "ADPOPCORN", "http failed " + url + " : " + e.getMessage(), 0);
      return new NetResponse("", tag, false, true);
    } finally {
      // Runs on every path, including failures, so the connection is always released.
      if (connection != null)
        connection.disconnect();
    }
  }

  /**
   * Reads the whole stream and decodes it as UTF-8, closing the stream even when a read fails.
   */
  private static String read(InputStream in) throws IOException {
    if (in == null)
      return "";
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      int n;
      while ((n = in.read(buffer)) != -1)
        out.write(buffer, 0, n);
      return out.toString("UTF-8");
    } finally {
      in.close();
    }
  }
}
