/*
 * Opens a URL in the system browser through java.awt.Desktop when browsing is supported, and
 * otherwise only logs a warning; a malformed URL or a failing browse call is logged rather than
 * thrown.
 */
package app.desktop;

import java.awt.Desktop;
import java.net.URI;

import logging.Log;

/**
 * Opens web addresses in the user's browser.
 */
public final class UrlOpener
{
    public static void open( String url )
    {
        try
        {
            if( Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported( Desktop.Action.BROWSE ) )
            {
                Desktop.getDesktop().browse( new URI( url ) );
            }
            else
            {
                Log.warn( "No browser available to open " + url );
            }
        }
        catch( Exception e )
        {
            Log.error( e );
        }
    }
}
