package discovery;

import core.FeatureFlags;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Observable;

import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

/**
 * This class does the device discovery through mDNS (multicast DNS) and
 * notifies its observers with the sorted list of the devices found.
 */

public final class DeviceDiscovery extends Observable implements ServiceListener {

    /**
     * The DNS backend used for the discovery.
     */
    private DnsBackend backend = null;

    /**
     * The device cache. Devices are stored in one Hashtable keyed by their
     * mDNS service name and type.
     */
    private Hashtable devices = new Hashtable();


    /**
     * Creates a new device discovery that can be started and stopped.
     */
    public DeviceDiscovery() {
        // The mdns.legacy flag selects the single-instance JmDNS backend; otherwise JmmDNS is
        // used. The choice is fixed for the life of this object.
        backend = FeatureFlags.isEnabled("mdns.legacy") ?
                        new SingleDnsBackend() :
                        new MultiDnsBackend();

        // The backend is initialised once, here, before any start(). MultiDnsBackend must be
        // initialised before its addListener is called.
        backend.initialize();
    }

    /**
     * Starts the device discovery.
     */
    public final void start() {
        // Calling start() again after stop() reuses the same backend. Cached devices survive a
        // stop unless clearDevices() is called.
        backend.addListener(this);
    }

    /**
     * Stops the device discovery.
     */
    public final void stop() {
        backend.removeListener();
    }


    /**
     * Removes the currently cached devices.
     */
    public final void clearDevices() {
        // Observers are not notified here. They keep the last list until the next add or removal.
        devices.clear();
    }


    // javax.jmdns.ServiceListener implementation
    public final void serviceAdded(ServiceEvent event) {
        // Added and resolved events both go through tryAddDevice. The first event whose service
        // info carries the vendor property adds the device; later events for the same key are
        // ignored.
        if (tryAddDevice(event)) {
            notifyChanged();
        }
    }


    // javax.jmdns.ServiceListener implementation
    public final void serviceResolved(ServiceEvent event) {
        if (tryAddDevice(event)) {
            notifyChanged();
        }
    }


    // javax.jmdns.ServiceListener implementation
    public final void serviceRemoved(ServiceEvent event) {
        String key;

        // Removal uses the same key as addition. Observers are notified only if the device was
        // actually cached.
        if ((key = deviceKey(event)) != null) {
            if (devices.remove(key) != null) {
                notifyChanged();
            }
        }
    }


    /**
     * Try to parse a DeviceInfo from a ServiceEvent, adding a device to the list.
     * <p/>
     * An existing entry for the same service is never overwritten.
     */
    private boolean tryAddDevice(ServiceEvent event) {
        ServiceInfo service;
        DeviceInfo device;

        // The service info may be null; the vendor check below then rejects the event.
        service = event.getDNS().getServiceInfo(event.getType(), event.getName());

        // only consider our devices
        String vendor = service == null ? null : service.getPropertyString("vendor");

        // The vendor value is trimmed and compared case-insensitively, so " IDDERO " also matches.
        if (vendor == null || !vendor.trim().equalsIgnoreCase("iddero"))
            return false;

        String key = deviceKey(event);

        // A service already in the cache keeps its first DeviceInfo, even if later events carry
        // different properties.
        if (key != null && !devices.containsKey(key)) {
            // "?" stands in when the service reports no host address; otherwise only the first
            // address is kept.
            String address = "?";
            String addresses[] = service.getHostAddresses();
            if (addresses != null && addresses.length > 0) {
                address = addresses[0];
            }

            // Any of these properties may be null. The port is stored as its decimal text, e.g. 80
            // becomes "80".
            device = new DeviceInfo(this, service.getPropertyString("model"), service
                                     .getPropertyString("serial"), service.getPropertyString("ethaddr"),
                                             service.getPropertyString("firmware"), address, String.valueOf(service.getPort()), service.getPropertyString("runmode"));

            devices.put(key, device);

            return true;
        }

        return false;
    }


    /**
     * To be called whenever entries have been added or removed so that the
     * listener may be notified.
     */
    private void notifyChanged() {
        // Observable.notifyObservers does nothing unless the changed flag is set first.
        setChanged();

        // Observers receive a fresh sorted copy of the cache, never the Hashtable itself.
        ArrayList list = new ArrayList(devices.values());
        Collections.sort(list);

        notifyObservers(list);
    }


    /**
     * Builds the cache key for an mDNS service from its name and type, or
     * null if either is missing.
     */
    private static String deviceKey(ServiceEvent event) {
        String name = event.getName();
        String type = event.getType();
        // For example, name "dev1" and type "_http._tcp.local." give "dev1._http._tcp.local.".
        return name != null && type != null ? name + "." + type : null;
    }
}
