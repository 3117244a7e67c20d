/*
 * Modal dialog base where showDialog blocks until okAction or cancelAction hides the window, then
 * reports which of them closed it. Subclasses attach the two listeners to their controls and call
 * finishLayout before showDialog, so that Escape cancels and the dialog is sized and centred.
 */
package dialog;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

public class BaseDialog extends JDialog
{
    private boolean accepted;

    protected final ActionListener okAction = new ActionListener()
    {
        public final void actionPerformed( ActionEvent e )
        {
            close( true );
        }
    };

    protected final ActionListener cancelAction = new ActionListener()
    {
        public final void actionPerformed( ActionEvent e )
        {
            close( false );
        }
    };


    //--------------------------------------------------------------------------------

    public BaseDialog( Frame parentFrame, String title )
    {
        super( parentFrame, title, true );
    }


    protected void finishLayout()
    {
        this.getRootPane().registerKeyboardAction( cancelAction, KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 ), JComponent.WHEN_IN_FOCUSED_WINDOW );
        setDefaultCloseOperation( WindowConstants.HIDE_ON_CLOSE );

        // A size set by a subclass is kept; otherwise pack fits the dialog to its content.
        if( getWidth() == 0 )
        {
            pack();
        }

        setLocationRelativeTo( getOwner() );
    }


    public boolean showDialog()
    {
        // Reset before showing, so closing through the window frame, which only hides the dialog,
        // counts as a cancel.
        accepted = false;
        setVisible( true );
        return accepted;
    }


    final void close( boolean accept )
    {
        accepted = accept;
        setVisible( false );
    }
}
