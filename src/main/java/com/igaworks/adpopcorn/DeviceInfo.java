package com.igaworks.adpopcorn;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Device facts for requests: the network type, and the request sign.
 */
public class DeviceInfo
{
  /** "wifi", "mobile", or "none" when there is no connected network. */
  public static String getNetworkType(Context context) {
    // getActiveNetworkInfo needs the ACCESS_NETWORK_STATE permission.
    ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = (manager == null) ? null : manager.getActiveNetworkInfo();
    if ((info == null) || (!(info.isConnected())))
      return "none";
    // Any connected type other than wifi, such as ethernet, counts as "mobile".
    return (info.getType() == ConnectivityManager.TYPE_WIFI) ? "wifi" : "mobile";
  }

  /** HMAC-SHA256 of auth under secret, as lower-case hex. */
  public static String createSign(String secret, String auth) {
    try {
      Mac mac = Mac.getInstance("HmacSHA256");
      // secret and auth must not be null, and both are read as UTF-8.
      mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
      byte[] digest = mac.doFinal(auth.getBytes(StandardCharsets.UTF_8));
      StringBuilder hex = new StringBuilder();
      for (byte b : digest)
        hex.append(String.format("%02x", b & 0xff));
      return hex.toString();
    } catch (GeneralSecurityException e) {
      // "" when HmacSHA256 is not available.
      return "";
    }
  }
}
