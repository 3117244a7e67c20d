/*
 * Renders KnxImportDialog cells left-aligned except the address column, which is centered; the
 * focus border is never drawn.
 */
package dialog;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

final class AlignmentRenderer extends DefaultTableCellRenderer
{
    private KnxImportDialog owner;

    //--------------------------------------------------------------------------------

    AlignmentRenderer( KnxImportDialog owner )
    {
        super();
        this.owner = owner;
    }


    @Override
    public final Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column )
    {
        super.getTableCellRendererComponent( table, value, isSelected, false, row, column );
        // The renderer receives view column indexes. When the dialog has removed a column, the
        // address moves from view column 3 to 2, so the check follows showGroupColumn.
        setHorizontalAlignment( column == (owner.showGroupColumn ? 3 : 2) ? SwingConstants.CENTER : SwingConstants.LEFT );
        return this;
    }
}
