package discovery;

import core.FeatureFlags;
import logging.Log;
import util.StringUtils;

import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Pattern;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceListener;
import javax.jmdns.impl.JmDNSImpl;

public final class SingleDnsBackend
    implements Runnable, DnsBackend {

    /** The pattern for IPv4 addresses. */
    private static final Pattern IPV4_PATTERN =
        Pattern.compile("^(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])$");


    /** The mDNS service. */
    private JmDNS jmDns;


    /**
     * Address JmDNS actually bound to, read back after creation; here it is only logged.
     */
    private InetAddress bindAddress;



    /**
     * Listener currently registered, kept so removeListener can detach it; null when none is
     * registered.
     */
    private ServiceListener listener;


    /**
     * {@inheritDoc}
     */
    public final void initialize() {
    }


    /**
     * {@inheritDoc}
     */
    public final void addListener(ServiceListener listener) {
        try {
            // The JmDNS instance is created once and kept across stop and start cycles; on reuse
            // its cache is cleared so records seen before are dropped before the new listener is
            // added.
            if (jmDns == null) {
                InetAddress inetAddress;

                // getLocalHost is consulted only when no valid address is configured, and the
                // interface scan runs only when that host address is loopback or IPv6.
                if ((inetAddress = getConfiguredAddress()) == null &&
                    ((inetAddress = InetAddress.getLocalHost()).isLoopbackAddress() ||
                     inetAddress instanceof Inet6Address)) {

                    List addresses = new ArrayList();

                    Enumeration ifaces = NetworkInterface.getNetworkInterfaces();
                    while (ifaces.hasMoreElements()) {
                        NetworkInterface iface = (NetworkInterface) ifaces.nextElement();

                        if (!iface.isUp() || !iface.supportsMulticast()) {
                            continue;
                        }

                        Enumeration addrs = iface.getInetAddresses();
                        while (addrs.hasMoreElements()) {
                            InetAddress local = (InetAddress) addrs.nextElement();

                            if (local.isLoopbackAddress() || local instanceof Inet6Address) {
                                continue;
                            }

                            addresses.add(local);
                        }
                    }

                    Log.info("Found " + addresses.size() + " valid local addresses");

                    InetAddress[] addressArray = (InetAddress[]) addresses.toArray(new InetAddress[0]);

                    if (addressArray.length > 0) {
                        inetAddress = addressArray[0];

                    } else {
                        Log.info("Could not find any IPv4 non-loopback address");
                        inetAddress = InetAddress.getByName("0.0.0.0");
                    }
                }

                jmDns = JmDNS.create(inetAddress);
                this.bindAddress = jmDns.getInetAddress();

                Log.info("JmDNS bound to: " + bindAddress);

            } else {
                ((JmDNSImpl) jmDns).getCache().clear();
            }

            jmDns.addServiceListener("_http._tcp.local.", listener);
            this.listener = listener;

        } catch (IOException ex) {
            // Failures in host lookup, interface enumeration or JmDNS creation are only logged;
            // the listener is then not registered and the listener field keeps its previous value.
            Log.error(ex);
        }
    }


    /**
     * {@inheritDoc}
     */
    public final void removeListener() {
        // Only the listener is detached; the JmDNS instance stays open so a later addListener
        // reuses it.
        if (jmDns != null && listener != null) {
            jmDns.removeServiceListener("_http._tcp.local.", listener);
        }

        this.listener = null;
    }


    /**
     * Runnable implementation - waits on this object forever, logging any
     * interruption.
     */
    public final void run() {
        // The outer loop restarts the wait after each interrupt, so run never returns.
        while (true) {
            try {
                synchronized (this) {
                    while (true) {
                        wait();
                    }
                }

            } catch (InterruptedException ex) {
                Log.error(ex);
            }
        }
    }


    /**
     * Returns the address configured in <code>mdns.ipaddress</code>, or null
     * if none is configured or it is not a valid IPv4 address.
     */
    private static InetAddress getConfiguredAddress() {
        final String address = FeatureFlags.getString("mdns.ipaddress");

        if (!StringUtils.isEmpty(address)) {
            if (IPV4_PATTERN.matcher(address).matches()) {
                try {
                    return InetAddress.getByName(address);

                } catch (IOException ex) {
                    /* ignore */
                }
            }

            Log.info("Invalid IP address: " + address);
        }

        return null;
    }

}
