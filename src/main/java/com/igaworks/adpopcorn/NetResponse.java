package com.igaworks.adpopcorn;

/**
 * The answer to one request: the body (never null, empty when nothing came back), the tag given to
 * postWithTag, and whether the request timed out or failed in any way.
 */
public class NetResponse
{
  private final String body;
  private final String tag;
  private final boolean timeout;
  private final boolean error;

  NetResponse(String body, String tag, boolean timeout, boolean error) {
    // A null body becomes "", so callers never null-check it.
    this.body = (body == null) ? "" : body;
    this.tag = tag;
    this.timeout = timeout;
    this.error = error;
  }

  public String getBody() {
    return this.body;
  }

  public String getTag() {
    return this.tag;
  }

  /** True only when the request timed out. */
  public boolean isTimeout() {
    return this.timeout;
  }

  /** True on any failure: timeout, no connection, or a status outside 2xx. */
  public boolean hasError() {
    return this.error;
  }

  /**
   * Only the error flag counts: a 2xx with an empty body is a success.
   */
  public boolean isSuccess() {
    return !this.error;
  }
}
