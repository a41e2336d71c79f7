package com.igaworks.adpopcorn.cores.common;

/**
 * Version of this SDK.
 */
public class APUpdateLog
{
  /**
   * A constant: classes compiled against it keep this value until they are rebuilt.
   */
  public static final String SDK_VERSION = "2026.4.4";
}
