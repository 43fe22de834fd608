package com.callebex.security.GameGuard;

/**
 * Splits the NUL-separated data of a detection into its items.
 */
public class GameGuardEventParser {

  private static final GameGuardEventParser instance = new GameGuardEventParser();

  /** A process named by a detection of a weird root process. */
  public static class Process {
    public final String cmdline;

    public Process(String cmdline) {
      this.cmdline = cmdline;
    }
  }

  public static GameGuardEventParser getInstance() {
    return instance;
  }

  /**
   * @return a {@link Process} an item for DETECT_WEIRD_ROOT_PROCESS, a String an item for the other codes
   */
  public Object[] parse(int category, int code, byte[] data) {
    if (data == null) {
      return new Object[0];
    }
    String[] items = new String(data).split("\0");
    Object[] parsed = new Object[items.length];
    for (int index = 0; index < items.length; ++index) {
      parsed[index] = code == GameGuardEventType.Detect.Inner.DETECT_WEIRD_ROOT_PROCESS ? new Process(items[index]) : items[index];
    }
    return parsed;
  }
}
