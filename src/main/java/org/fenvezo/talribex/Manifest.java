package org.fenvezo.talribex;

public final class Manifest {
  /**
   * Permission names: the download ones use the com.jallemex namespace, and the push one uses
   * this app's package.
   */
  public static final class permission {
    public static final String ACCESS_DOWNLOAD_MANAGER = "com.jallemex.permission.ACCESS_DOWNLOAD_MANAGER";
    public static final String ACCESS_DOWNLOAD_MANAGER_ADVANCED = "com.jallemex.permission.ACCESS_DOWNLOAD_MANAGER_ADVANCED";
    public static final String JPUSH_MESSAGE = "org.fenvezo.talribex.permission.JPUSH_MESSAGE";
    public static final String SEND_DOWNLOAD_COMPLETED_INTENTS = "com.jallemex.permission.SEND_DOWNLOAD_COMPLETED_INTENTS";
  }
}
