package app.project.tree;

/**
 * Firmware version of a panel; a project requires the version its features need.
 */
public final class FirmwareVersion {
  public static final FirmwareVersion V3_0 = new FirmwareVersion(3, 0);
  public static final FirmwareVersion V3_1 = new FirmwareVersion(3, 1);
  public static final FirmwareVersion V3_2 = new FirmwareVersion(3, 2);
  public static final FirmwareVersion V3_3 = new FirmwareVersion(3, 3);
  public static final FirmwareVersion V3_4 = new FirmwareVersion(3, 4);
  public static final FirmwareVersion V4_0 = new FirmwareVersion(4, 0);

  /**
   * The newest version this program writes.
   */
  private static final FirmwareVersion LATEST = V4_0;

  private final int major;
  private final int minor;

  private FirmwareVersion(int major, int minor) {
    this.major = major;
    this.minor = minor;
  }

  /**
   * Parses "major.minor", ignoring further parts such as a build number.
   */
  private static FirmwareVersion parse(String version) {
    String[] parts = version.trim().split("\\.");
    if (parts.length < 2) {
      throw new IllegalArgumentException("Invalid version: " + version);
    }
    try {
      return new FirmwareVersion(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
    } catch (NumberFormatException e) {
      throw new IllegalArgumentException("Invalid version: " + version, e);
    }
  }

  private int compareTo(FirmwareVersion other) {
    return major != other.major ? major - other.major : minor - other.minor;
  }

  public FirmwareVersion max(FirmwareVersion other) {
    return compareTo(other) >= 0 ? this : other;
  }

  public String getVersion() {
    return major + "." + minor;
  }

  /**
   * Tells whether a document version is later than the newest version this program supports; a
   * missing version is not.
   */
  public static boolean isNewer(String version) {
    return version != null && parse(version).compareTo(LATEST) > 0;
  }

  /**
   * Tells whether a panel with the given firmware can run a project that requires this version.
   */
  public boolean isSatisfiedBy(String firmware) {
    try {
      return firmware != null && parse(firmware).compareTo(this) >= 0;
    } catch (IllegalArgumentException e) {
      return false;
    }
  }

  @Override
  public String toString() {
    return getVersion();
  }
}
