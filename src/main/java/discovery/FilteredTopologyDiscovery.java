/*
 * Narrows JmDNS interface selection to addresses on up, multicast-capable, non-loopback
 * interfaces, and rejects every IPv6 address.
 */
package discovery;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;

import javax.jmdns.impl.NetworkTopologyDiscoveryImpl;

final class FilteredTopologyDiscovery extends NetworkTopologyDiscoveryImpl {

    @Override
    public boolean useInetAddress(NetworkInterface networkInterface, InetAddress address) {
        // The interface queries can throw SocketException, so any exception rejects the address
        // instead of aborting discovery.
        try {
            return (networkInterface.isUp() && networkInterface.supportsMulticast() &&
                !networkInterface.isLoopback() && !(address instanceof Inet6Address));

        } catch(Exception ex) {
            return (false);
        }
    }
}
