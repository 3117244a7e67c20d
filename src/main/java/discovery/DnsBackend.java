package discovery;

import javax.jmdns.ServiceListener;

/**
 * This interfaces declares the contracts of the DNS backend to be use
 * in the device discovery process. Different implementations of this
 * interfaces allows to use JmDNS with different profiles of interfaces
 * or network topology.
 */
public interface DnsBackend {

    /**
     * Initialize the DNS backend.
     */
    public void initialize();


    /**
     * Add a <code>javax.jmdns.ServiceListener</code> for the
     * <code>_http._tcp.local.</code> service to discover.
     * @param listener ServiceListener which will be added
     */
    public void addListener(ServiceListener listener);


    /**
     * Remove the <code>javax.jmdns.ServiceListener</code> previously
     * added by <code>addListener</code>.
     */
    public void removeListener();

}
