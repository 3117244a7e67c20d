/*
 * Paints every cell of a resource row red when its count in column 1 exceeds its limit in column
 * 2, for example 12 against 10; equal values stay normal. Both cells must hold Integers. Selection
 * and focus are never drawn, and only the name column is left-aligned.
 */
package dialog;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

final class ResourceCellRenderer extends DefaultTableCellRenderer
{
    @Override
    public final Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column )
    {
        super.getTableCellRendererComponent( table, value, false, false, row, column );

        int count = ( (Integer) table.getValueAt( row, 1 ) ).intValue();
        int limit = ( (Integer) table.getValueAt( row, 2 ) ).intValue();
        setForeground( count > limit ? Color.red : table.getForeground() );
        setHorizontalAlignment( column == 0 ? SwingConstants.LEFT : SwingConstants.CENTER );

        return this;
    }
}
