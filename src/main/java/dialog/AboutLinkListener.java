/*
 * Listens for hyperlink events and opens the fixed vendor address with UrlOpener on activation.
 */
package dialog;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import app.desktop.UrlOpener;

final class AboutLinkListener implements HyperlinkListener
{
    private static final String VENDOR_URL = "http://www.vendorco.example";

    //--------------------------------------------------------------------------------

    AboutLinkListener( AboutDialog dialog )
    {
    }


    public final void hyperlinkUpdate( HyperlinkEvent e )
    {
        // Entered and exited events, fired while the pointer hovers over a link, fall through, so
        // only activation opens the address.
        if( e.getEventType() == HyperlinkEvent.EventType.ACTIVATED )
        {
            UrlOpener.open( VENDOR_URL );
        }
    }
}
