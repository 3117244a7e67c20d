/*
 * Lets the user pick a file and applies each of its lines as a feature argument through
 * AboutDialog.applyFeatureArg, then reports how many were applied. A missing file or a read
 * failure ends in a message box rather than an exception.
 */
package dialog;

import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

import i18n.Messages;
import app.ui.FileDialogs;

final class FeatureFileAction extends AbstractAction
{
    private JFrame frame;
    private AboutDialog dialog;

    //--------------------------------------------------------------------------------

    FeatureFileAction( AboutDialog dialog, JFrame frame )
    {
        super();
        this.dialog = dialog;
        this.frame = frame;
    }


    public final void actionPerformed( ActionEvent e )
    {
        // A null result from the chooser ends the action without any message.
        File file = FileDialogs.chooseOpenFile( frame, "features" );

        if( file != null )
        {
            if( !file.exists() )
            {
                FileDialogs.showError( frame, Messages.get( "aboutDialog.featureFile.fileNotFound" ) );
            }
            else
            {
                BufferedReader reader = null;

                try
                {
                    String line;
                    int appliedCount = 0;

                    // Lines are decoded as ISO-8859-1, so each byte of the file maps to exactly
                    // one char.
                    reader = new BufferedReader( new InputStreamReader( new FileInputStream( file ), "iso-8859-1" ) );
                    while( ( line = reader.readLine() ) != null )
                    {
                        // Only non-blank lines count: a file with the lines "a", "" and "-b"
                        // reports 2.
                        if( AboutDialog.applyFeatureArg( line ) )
                        {
                            appliedCount++;
                        }
                    }

                    FileDialogs.showInfo( frame, Messages.format( "aboutDialog.featureFile.summary", new Integer( appliedCount ) ) );
                }
                catch( IOException ioe )
                {
                    FileDialogs.showError( frame, Messages.get( "aboutDialog.featureFile.ioError" ) );
                }
                finally
                {
                    // reader stays null if opening the file failed, and then there is nothing to
                    // close.
                    if( reader != null )
                    {
                        try
                        {
                            reader.close();
                        }
                        catch( IOException ioe )
                        {
                            // not important
                        }
                    }
                }
            }
        }
    }
}
