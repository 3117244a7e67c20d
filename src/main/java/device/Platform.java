/*
 * Describes panel hardware platforms from a fixed table with one row per platform, whose
 * positional columns the getters read by index. Each instance refers to its row and holds a
 * mutable current resolution. The resolution starts at the row's first listed entry and can change
 * only to another listed one. Equality and hash use the name alone, so two instances of one
 * platform with different resolutions are equal.
 */
package device;

/**
 * Panel hardware platform: its capabilities, limits and current display resolution.
 */
public final class Platform {
  /**
   * This must match a name in the table, or getDefault throws IllegalArgumentException.
   */
  private static final String DEFAULT = "hc1";

  // name, headless, zones, maps, inputs, room thermostats, limit (KB), cameras, door bell,
  // door phone, encryption, shared variables, telephony, supported resolutions
  private static final Object[][] PLATFORMS = {
    {"hc1", Boolean.FALSE, 16, 4, 4, 1, 4096, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE,
      Boolean.TRUE, Boolean.TRUE, new int[][] {{800, 480}, {1024, 600}}},
    {"hc2", Boolean.FALSE, 32, 8, 4, 8, 16384, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE,
      Boolean.TRUE, Boolean.TRUE, new int[][] {{1024, 600}, {1280, 800}}},
    {"hcl", Boolean.FALSE, 8, 0, 0, 0, 1024, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE,
      Boolean.FALSE, Boolean.FALSE, new int[][] {{480, 272}}},
    {"hs1", Boolean.TRUE, 32, 0, 4, 8, 8192, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.TRUE,
      Boolean.TRUE, Boolean.FALSE, new int[][] {{0, 0}}},
  };

  private final Object[] spec;
  private int width;
  private int height;

  private Platform(Object[] spec) {
    this.spec = spec;
    // The first listed entry is the starting resolution: hc1 starts at 800x480, and the headless
    // hs1 starts at 0x0.
    int[] resolution = getResolutions()[0];
    width = resolution[0];
    height = resolution[1];
  }

  public static Platform fromName(String name) {
    for (Object[] spec : PLATFORMS) {
      // The match is case-sensitive and a null name matches no row, so both cases end in
      // IllegalArgumentException.
      if (spec[0].equals(name)) {
        return new Platform(spec);
      }
    }
    throw new IllegalArgumentException("Unknown platform: " + name);
  }

  public static Platform getDefault() {
    return fromName(DEFAULT);
  }

  public String getName() {
    return (String) spec[0];
  }

  public boolean isHeadless() {
    return (Boolean) spec[1];
  }

  public int getZoneCount() {
    return (Integer) spec[2];
  }

  public int getMapCount() {
    return (Integer) spec[3];
  }

  public int getInputCount() {
    return (Integer) spec[4];
  }

  public int getRoomThermostatCount() {
    return (Integer) spec[5];
  }

  /**
   * Maximum size of a project for this platform, in KB.
   */
  public int getLimit() {
    return (Integer) spec[6];
  }

  public boolean supportsCameras() {
    return (Boolean) spec[7];
  }

  public boolean supportsDoorBell() {
    return (Boolean) spec[8];
  }

  public boolean supportsDoorPhone() {
    return (Boolean) spec[9];
  }

  public boolean supportsEncryption() {
    return (Boolean) spec[10];
  }

  public boolean supportsSharedVars() {
    return (Boolean) spec[11];
  }

  public boolean supportsTelephony() {
    return (Boolean) spec[12];
  }

  private int[][] getResolutions() {
    return (int[][]) spec[13];
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  public boolean supportsResolution(int width, int height) {
    for (int[] resolution : getResolutions()) {
      // Only exact pairs match, and width and height are never swapped, so 480x800 is unsupported
      // on hc1.
      if (resolution[0] == width && resolution[1] == height) {
        return true;
      }
    }
    return false;
  }

  public void setResolution(int width, int height) {
    // Checking before assigning leaves the previous resolution unchanged when the new one is
    // rejected.
    if (!supportsResolution(width, height)) {
      throw new IllegalArgumentException("Unsupported resolution " + width + "x" + height);
    }
    this.width = width;
    this.height = height;
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof Platform && ((Platform) other).getName().equals(getName());
  }

  @Override
  public int hashCode() {
    return getName().hashCode();
  }

  @Override
  public String toString() {
    return getName();
  }
}
