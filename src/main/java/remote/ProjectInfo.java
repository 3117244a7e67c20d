/*
 * Instances come only from parse, which scans the reply line by line and fills whichever of the
 * three fields it finds. Getters return null for any key the reply lacked.
 */
package remote;

import device.Platform;

/**
 * What a panel tells about itself in its getFwInfo reply
 * (<code>key=value</code> lines: platform, version, serial).
 */
public final class ProjectInfo {

    private Platform platform;
    private String version;
    private String serial;


    private ProjectInfo() {
    }


    /**
     * Reads the <code>key=value</code> lines of a getFwInfo reply.
     */
    public static ProjectInfo parse(String text) {
        ProjectInfo info = new ProjectInfo();
        // Accepts both "\n" and "\r\n" line ends.
        String[] lines = text.split("\r?\n");

        for (int i = 0; i < lines.length; i++) {
            int equalsIndex = lines[i].indexOf('=');
            // Lines without '=' are skipped; only the first '=' splits, so a value may itself
            // contain '='.
            if (equalsIndex == -1) {
                continue;
            }

            String key = lines[i].substring(0, equalsIndex).trim();
            String value = lines[i].substring(equalsIndex + 1).trim();

            // Unknown keys are ignored and a repeated key keeps its last value; "version = 1.2"
            // gives "1.2" after trimming.
            if (key.equals("platform")) {
                info.platform = Platform.fromName(value);
            } else if (key.equals("version")) {
                info.version = value;
            } else if (key.equals("serial")) {
                info.serial = value;
            }
        }

        return info;
    }


    public final Platform getPlatform() {
        return platform;
    }


    public final String getVersion() {
        return version;
    }


    public final String getSerial() {
        return serial;
    }
}
