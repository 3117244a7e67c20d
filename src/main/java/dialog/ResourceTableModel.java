/*
 * Table model whose cells can never be edited in the table, so the monitor's figures stay as
 * refresh wrote them.
 */
package dialog;

import javax.swing.table.DefaultTableModel;

final class ResourceTableModel extends DefaultTableModel
{
    ResourceTableModel( ResourceMonitorDialog owner )
    {
    }


    @Override
    public final boolean isCellEditable( int row, int column )
    {
        return false;
    }
}
