/*
 * Hooks into the JmDNS topology factory so each new topology discovery it creates is a
 * FilteredTopologyDiscovery.
 */
package discovery;

import javax.jmdns.NetworkTopologyDiscovery;

final class DiscoveryDelegate implements NetworkTopologyDiscovery.Factory.ClassDelegate {

    DiscoveryDelegate(MultiDnsBackend mdns) {
    }


    /**
     * {@inheritDoc}
     */
    public NetworkTopologyDiscovery newNetworkTopologyDiscovery() {
        return (new FilteredTopologyDiscovery());
    }

}
