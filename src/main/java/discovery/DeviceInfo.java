package discovery;

/**
 * This class represents the published information of a device discovered
 * through mDNS. It acts more or less like a simple value-object.
 */
public final class DeviceInfo implements Comparable {

    private String model;
    private String serial;
    private String ethAddress;
    private String firmware;
    private String address;
    private String port;
    private String runMode;


    /**
     * Constructor.
     */
    DeviceInfo(DeviceDiscovery discovery, String model, String serial, String ethAddress,
            String firmware, String address, String port, String runMode) {

        this.address = address;
        this.port = port;
        this.model = model;
        this.serial = serial;
        this.ethAddress = ethAddress;
        this.firmware = firmware;
        this.runMode = runMode;
    }


    /**
     * The order is fixed: model, serial, ethernet address, firmware, address, port, run mode.
     */
    public final Object[] toValues() {
        return new String[] {
                this.model, this.serial, this.ethAddress, this.firmware, this.address, this.port,
                this.runMode
        };
    }


    /**
     * Compares another device, based on their model first, then serial number.
     */
    public final int compareTo(Object o) {
        DeviceInfo other = (DeviceInfo) o;
        int c = 0;

        // If either model is null, models are not compared. The same holds for serials. Serials
        // compare as text, so "10" sorts before "9".
        if (this.model != null && other.model != null)
            c = this.model.compareTo(other.model);

        if (c == 0 && this.serial != null && other.serial != null)
            c = this.serial.compareTo(other.serial);

        // Returns 0 when neither field could be compared.
        return c;
    }
}
