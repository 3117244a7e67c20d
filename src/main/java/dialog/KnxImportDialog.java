/*
 * Lists imported group objects in a four-column table of main, intermediate and group names plus a
 * colored address. While filling the rows, createTable notes whether any object has type 3. If
 * none does, the intermediate column is hidden from the view but stays in the model, and
 * AlignmentRenderer reads showGroupColumn to find the address column.
 */
package dialog;

import java.util.Iterator;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import i18n.Messages;
import app.project.tree.ImportedObject;

public final class KnxImportDialog extends TableDialog
{
    private List groups;
    /**
     * Package-visible for AlignmentRenderer. It is set once any group has type 3 and is never
     * reset here.
     */
    boolean showGroupColumn;

    private final TableCellRenderer renderer = new AlignmentRenderer( this );


    //--------------------------------------------------------------------------------

    public KnxImportDialog( JFrame parentFrame, List groups )
    {
        super( parentFrame, Messages.get( "knxImport.title" ) );
        this.groups = groups;

        setWidth( 500 );
    }


    @Override
    protected final JTable createTable()
    {
        DefaultTableModel model = createModel();
        model.addColumn( Messages.get( "knxImport.col.mainName" ) );
        model.addColumn( Messages.get( "knxImport.col.intermediateName" ) );
        model.addColumn( Messages.get( "knxImport.col.groupName" ) );
        model.addColumn( Messages.get( "knxImport.col.address" ) );

        JTable table = new JTable( model );
        table.setRowSelectionAllowed( true );
        table.setDefaultRenderer( Object.class, renderer );

        TableColumnModel columnModel = table.getColumnModel();
        columnModel.getColumn( 0 ).setPreferredWidth( 150 );
        columnModel.getColumn( 1 ).setPreferredWidth( 150 );
        columnModel.getColumn( 2 ).setPreferredWidth( 180 );
        columnModel.getColumn( 3 ).setPreferredWidth( 90 );

        Iterator iterator = groups.iterator();
        while( iterator.hasNext() )
        {
            ImportedObject group = (ImportedObject) iterator.next();
            boolean isThreeLevel = group.type == 3;

            if( isThreeLevel )
            {
                showGroupColumn = true;
            }

            // Indexed entries get a fixed 0x7f top byte ORed with value. Other entries pack the
            // alpha and red bytes above the low 16 bits of value, with negative fields clamped to
            // 0. For example, alpha 255, red 1 and value 0x1234 give 0xFF011234.
            int argb = group.indexed ? 0x7f000000 | group.value :
                (Math.max( group.alpha, 0 ) & 0xff) << 24 |
                (Math.max( group.red, 0 ) & 0xff) << 16 |
                Math.max( group.value, 0 ) & 0xffff;

            model.addRow( new Object[]
                {
                    group.mainName,
                    group.intermediateName != null ? group.intermediateName : "",
                    group.groupName,
                    new ColoredText( group.address.replace( '/', '.' ), argb )
                } );
        }

        if( !showGroupColumn )
        {
            // removeColumn affects only the view, so the row data at model index 1 is kept.
            table.removeColumn( columnModel.getColumn( 1 ) );
        }

        return table;
    }
}
