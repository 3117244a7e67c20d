/*
 * On the first showDialog call, lays out a dialog with a subclass-supplied table in a scroll pane
 * above an accept/cancel button bar. Later calls reuse that layout, so setWidth only takes effect
 * if it is called before the first showing.
 */
package dialog;

import com.jgoodies.forms.factories.ButtonBarFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import i18n.Messages;

public abstract class TableDialog extends BaseDialog
{
    /**
     * Preferred viewport width in pixels, read once when the layout is built.
     */
    private int width = 400;
    private JTable table;


    //--------------------------------------------------------------------------------

    public TableDialog( JFrame parentFrame, String title )
    {
        super( parentFrame, title );
    }


    public final void setWidth( int width )
    {
        this.width = width;
    }


    protected abstract JTable createTable();


    /**
     * Subclasses may build their table on this model; every cell reports not editable, so the
     * table only displays data.
     */
    protected DefaultTableModel createModel()
    {
        return new DefaultTableModel()
        {
            @Override
            public final boolean isCellEditable( int row, int column )
            {
                return false;
            }
        };
    }


    @Override
    public boolean showDialog()
    {
        // The table doubles as a built flag; without this check a second showing would add a
        // second panel to the content pane.
        if( table == null )
        {
            table = createTable();
            // Only the width is replaced; the height keeps the table's own preferred viewport
            // height.
            table.setPreferredScrollableViewportSize( new Dimension( width, table.getPreferredScrollableViewportSize().height ) );

            JButton okButton = new JButton( Messages.get( "dialog.accept" ) );
            okButton.addActionListener( this.okAction );

            JButton cancelButton = new JButton( Messages.get( "dialog.cancel" ) );
            cancelButton.addActionListener( this.cancelAction );

            JPanel panel = new JPanel( new BorderLayout( 0, 10 ) );
            panel.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
            panel.add( new JScrollPane( table ), BorderLayout.CENTER );
            panel.add( ButtonBarFactory.buildOKCancelBar( okButton, cancelButton ), BorderLayout.SOUTH );

            this.getContentPane().add( panel );
            // Pressing Enter in the dialog triggers the accept button.
            getRootPane().setDefaultButton( okButton );

            finishLayout();
        }

        return super.showDialog();
    }
}
