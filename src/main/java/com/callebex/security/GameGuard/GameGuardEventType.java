/*
 * Integer constants for event types and codes, grouped in nested classes, plus a check that marks
 * detection codes as critical. Detect keeps two numbering schemes that share numbers: Inner's
 * fine-grained codes, and an outer set. Only the first three outer codes reuse Inner values; the
 * rest have numbers of their own.
 */
package com.callebex.security.GameGuard;

/**
 * Event types and code definitions.
 */

public class GameGuardEventType {

  /**
   * Event types definition.
   */
  public static final int EVENT = 0;
  public static final int ERROR = 1;
  public static final int DETECT = 2;

  /**
   * Event code definition.
   */
  public class Event {
    /**
     * Codes 3 and 4 are unused, so the numbering jumps from ENGINE_STOP to UPDATE_START.
     */
    public static final int ENGINE_START = 0;
    public static final int ENGINE_INITIALIZED = 1;
    public static final int ENGINE_STOP = 2;
    public static final int UPDATE_START = 5;
    public static final int UPDATE_COMPLETE = 6;
    public static final int UPDATE_DOWNLOAD = 7;
    public static final int UPDATE_DOWNLOADING = 8;
    public static final int UPDATE_CHECK = 9;
    public static final int UPDATE_FAIL = 10;
    public static final int UPDATE_DELAYED = 11;

  }

  /**
   * Update state code definition.
   */
  public class Update {
    public static final int STATE_UPDATABLE = 0;
    public static final int STATE_NON_UPDATABLE = 1;
  }

  /**
   * Error code definiition.
   */
  public class Error {
    /**
     * Codes 0 to 9 run without gaps; only the last constant stands well apart from them.
     */
    public static final int ERROR_NOTHING = 0;
    public static final int ERROR_CONNECT_TO_UPDATE_SERVER = 1;
    public static final int ERROR_DOWNLOAD_UPDATE_FILE = 2;
    public static final int ERROR_DOWNLOAD_MODULE_FILE = 3;
    public static final int ERROR_CONNECT_TO_GATEWAY_SERVER = 4;
    public static final int ERROR_KEY_IS_NULL = 5;
    public static final int ERROR_NETWORK_ACTIVATION = 6;
    public static final int ERROR_OPEN_REMOTE_UPDATE_FILE = 7;
    public static final int ERROR_ENGINE_INIT = 8;
    public static final int ERROR_MANDATORY_FILE_DOES_NOT_EXIST = 9;
    public static final int ERROR_LIBENGINE_FATAL = 9999;

  }

  /**
   * Detection code definiition.
   */
  public class Detect {

    /**
     * Codes 1 to 20 fall inside the range that IsCriticalLevelDectection treats as critical. Codes
     * 32 to 40 lie above it, and 21 to 31 are unused.
     */
    public class Inner {
      public static final int DETECT_WEIRD_ROOT_PROCESS = 1;
      public static final int DETECT_INVALID_APK_FILE = 2;
      public static final int DETECT_INVALID_APK_SIGN = 3;
      public static final int DETECT_INVALID_ODEX_FILE = 4;
      public static final int DETECT_INVALID_ODEX_IN_MEMORY = 5;
      public static final int DETECT_INVALID_LIBC_SO = 6;
      public static final int DETECT_INVALID_LIBDVM_SO = 7;
      public static final int DETECT_INVALID_LIBRUNTIME_SO = 8;
      public static final int DETECT_INVALID_APPLIB_SO = 9;
      public static final int DETECT_INVALID_LIBENGINE_SO = 10;
      public static final int DETECT_DEBUGGING = 11;
      public static final int DETECT_MEMORY_TAMPERING = 12;
      public static final int DETECT_INVALID_FRAMEWORK_FILES = 13;
      public static final int DETECT_INVALID_LICENSE_USES = 14;
      public static final int DETECT_INVALID_FRAMEWORK_IN_MEMORY = 15;
      public static final int DETECT_INVALID_SMITH = 16;
      public static final int DETECT_INVALID_UNITY_ASSEMBLY = 17;
      public static final int DETECT_MEMORY_SCANNING = 18;
      public static final int DETECT_CRITICAL_THREAD_NOT_RUNNING = 19;
      public static final int DETECT_INVALID_SYSTEMAPP_FILES = 20;
      public static final int DETECT_EMULATOR = 32;
      public static final int DETECT_BAD_APPLICATION_INSTALLED = 33;
      public static final int DETECT_ROOTING_ENVIRONMENT = 34;
      public static final int DETECT_SPEEDHACK = 35;
      public static final int DETECT_INVALID_FD0_PERMISSION = 36;
      public static final int DETECT_CUSTOMROM = 37;
      public static final int DETECT_USBDEBUGGING_FLAG = 38;
      public static final int DETECT_INVALID_LOCAL_HASH = 39;   
      public static final int DETECT_INSTALLABLE_NON_MARKET_APPS = 40;
    }
    /**
     * A value here must not be read as an Inner code. For example, 4 is DETECT_SYSTEM_MODIFICATION
     * here but DETECT_INVALID_ODEX_FILE in Inner, and 5 is DETECT_DEBUGGING here but
     * DETECT_INVALID_ODEX_IN_MEMORY in Inner.
     */
    public static final int DETECT_NOTHING = 0;
    public static final int DETECT_WEIRD_ROOT_PROCESS = Inner.DETECT_WEIRD_ROOT_PROCESS;
    public static final int DETECT_INVALID_INSTALLED_APK = Inner.DETECT_INVALID_APK_FILE;
    public static final int DETECT_MODULE_MODIFICATION = Inner.DETECT_INVALID_APK_SIGN;
    public static final int DETECT_SYSTEM_MODIFICATION = 4;
    public static final int DETECT_DEBUGGING = 5;
    public static final int DETECT_MEMORY_TAMPERING = 6;
    public static final int DETECT_INVALID_LICENSE_USES = 7;
    /**
     * These values, 32 to 34, are above 31, so IsCriticalLevelDectection returns false for them.
     */
    public static final int DETECT_BAD_APPLICATION_INSTALLED = 32;
    public static final int DETECT_NON_STANDARD_ENVIRONMENT = 33;
    public static final int DETECT_UNCLASSIFIED_WARNING = 34;
  }

  /**
   * Returns true for 1 to 31 inclusive. So 11 (Inner DETECT_DEBUGGING) counts as critical, while 0
   * and 32 (Inner DETECT_EMULATOR) do not. Any int is accepted, so outer Detect codes such as 5 or
   * 33 are judged by these same bounds.
   */
  public static boolean IsCriticalLevelDectection(final int type) {
    return (type >= Detect.Inner.DETECT_WEIRD_ROOT_PROCESS && type <= 31);
  }

}
