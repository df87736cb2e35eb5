/*
 * Holds app-wide constants, including a shared date format. The private constructor throws, so the
 * class can never be instantiated.
 */
package com.ralrorix.livestream.client;

import java.text.SimpleDateFormat;

/** 程序的配置信息 */
public final class Conf {

  public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

  public static SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy hh:mm");

  private Conf() {
    throw new AssertionError("You should never instantiate this class!!");
  }

  public static final String DEFAULT_USER = "defaultUser";
  public static final String PKG = "com.yun";
}
