package com.igaworks.adpopcorn;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

/**
 * Logging through android.util.Log. Levels: 0 error, 1 warn, 2 info, 3 debug, others verbose.
 */
public class DebugLogger
{
  /**
   * The context is not used for logging.
   */
  public static void log(Context context, String tag, String msg, int level) {
    switch (level) {
    case 0:
      Log.e(tag, msg);
      break;
    case 1:
      Log.w(tag, msg);
      break;
    case 2:
      Log.i(tag, msg);
      break;
    case 3:
      Log.d(tag, msg);
      break;
    default:
      Log.v(tag, msg);
    }
  }

  /**
   * The same as log.
   */
  public static void logInfo(Context context, String tag, String msg, int level) {
    log(context, tag, msg, level);
  }

  /** Logs the message with the place it was raised (the first element of the trace). */
  public static void logError(Context context, String tag, StackTraceElement[] trace, String msg, int level) {
    // A null or empty trace logs the message alone.
    String where = ((trace != null) && (trace.length > 0)) ? " at " + trace[0] : "";
    log(context, tag, msg + where, level);
  }

  /** Shows the message as a Toast on the main thread. */
  public static void showMessage(final String msg, final Context context) {
    // Posted to the main looper, so callers on any thread can show a Toast.
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
      }
    });
  }
}
