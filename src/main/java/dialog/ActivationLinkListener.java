/*
 * Opens the activation web page when a link in the license text is activated, appending the serial
 * given at construction to the URL read from the message bundle. Hover and exit events are
 * ignored.
 */
package dialog;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import app.desktop.UrlOpener;
import i18n.Messages;

final class ActivationLinkListener implements HyperlinkListener
{
    private String serial;

    //--------------------------------------------------------------------------------

    ActivationLinkListener( LicenseDialog dialog, String serial )
    {
        this.serial = serial;
    }


    public final void hyperlinkUpdate( HyperlinkEvent e )
    {
        if( e.getEventType() == HyperlinkEvent.EventType.ACTIVATED )
        {
            UrlOpener.open( Messages.get( "license.activationUrl" ) + serial );
        }
    }
}
