package discovery;

import javax.jmdns.JmDNS;
import javax.jmdns.JmmDNS;
import javax.jmdns.NetworkTopologyDiscovery;
import javax.jmdns.ServiceListener;
import javax.jmdns.impl.JmDNSImpl;

/**
 * This class implements a DNS backend which uses multiple JmDNS instances
 * (through JmmDNS) to support devices on several network interfaces.
 */
public class MultiDnsBackend implements DnsBackend {

    /**
     * The JmmDNS service.
     */
    private JmmDNS jmmDns;


    /**
     * The listener used in this service.
     */
    private ServiceListener listener;


    /**
     * {@inheritDoc}
     */
    public void initialize() {
        // The delegate is installed before the JmmDNS instance is obtained, so that interface
        // discovery through the factory uses FilteredTopologyDiscovery.
        NetworkTopologyDiscovery.Factory.setClassDelegate(new DiscoveryDelegate(this));
        jmmDns = JmmDNS.Factory.getInstance();
    }


    /**
     * {@inheritDoc}
     */
    public void addListener(ServiceListener listener) {
        // Each cache is cleared so that services are looked up afresh rather than answered from
        // earlier records. This cast requires every instance to be a JmDNSImpl.
        for (JmDNS dns : jmmDns.getDNS()) {
            ((JmDNSImpl) dns).getCache().clear();
        }

        jmmDns.addServiceListener("_http._tcp.local.", listener);
        // Only the most recent listener is kept; removeListener unregisters just that one.
        this.listener = listener;
    }


    /**
     * {@inheritDoc}
     */
    public void removeListener() {
        if (listener != null) {
            jmmDns.removeServiceListener("_http._tcp.local.", listener);
            listener = null;
        }
    }

}
