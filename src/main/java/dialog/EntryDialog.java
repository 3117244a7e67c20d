/*
 * Offers one button per map entry and a cancel button; a choice closes the dialog as accepted and
 * leaves its key readable through getSelectedKey.
 */
package dialog;

import com.jgoodies.forms.factories.ButtonBarFactory;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.util.Iterator;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;

import i18n.Messages;

public final class EntryDialog extends BaseDialog
{
    /**
     * Package-private and null until code in this package sets it.
     */
    String selectedKey;


    //--------------------------------------------------------------------------------

    public EntryDialog( Frame parentFrame, String title, Map entries, int columns )
    {
        super( parentFrame, title );

        // Zero rows with a fixed column count lets the grid add rows as entries grow: seven
        // entries in three columns give three rows.
        JPanel entriesPanel = new JPanel( new GridLayout( 0, columns, 4, 4 ) );

        Iterator iterator = entries.entrySet().iterator();
        while( iterator.hasNext() )
        {
            Map.Entry entry = (Map.Entry) iterator.next();
            // Keys must be Strings and values Icons, or the casts throw.
            entriesPanel.add( new JButton( new EntryAction( this, (String) entry.getKey(), (Icon) entry.getValue(), entry ) ) );
        }

        JButton cancelButton = new JButton( Messages.get( "dialog.cancel" ) );
        cancelButton.addActionListener( this.cancelAction );

        JPanel panel = new JPanel( new BorderLayout( 0, 10 ) );
        panel.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
        panel.add( entriesPanel, BorderLayout.CENTER );
        panel.add( ButtonBarFactory.buildCenteredBar( cancelButton ), BorderLayout.SOUTH );

        this.getContentPane().add( panel );

        finishLayout();
        setResizable( false );
    }


    void finish()
    {
        close( true );
    }


    public final String getSelectedKey()
    {
        return selectedKey;
    }
}
