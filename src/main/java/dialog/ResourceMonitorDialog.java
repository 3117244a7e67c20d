/*
 * Shows a table of project resource usage: one row per item type with its count and limit, then a
 * project size row, plus the minimum firmware in a status line. The constructor builds the empty
 * table and the layout once. refresh clears and refills the rows from the project's tree and the
 * feature flags on each call, then packs and shows the dialog. Row colors come from
 * ResourceCellRenderer, and ResourceTableModel keeps the cells read-only.
 */
package dialog;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

import i18n.Messages;
import core.FeatureFlags;
import core.Project;
import app.project.tree.FirmwareVersion;
import app.project.tree.ProjectTree;
import app.project.tree.ResourceCounts;

public final class ResourceMonitorDialog extends BaseDialog
{
    private JTable table;
    private JLabel statusLabel;

    private DefaultTableModel tableModel;

    private Project project;

    /**
     * Static, so every instance of the dialog shares this one renderer.
     */
    private static DefaultTableCellRenderer cellRenderer = new ResourceCellRenderer();

    /**
     * Each pair holds a message key for the row label and the section id passed to ResourceCounts.
     * Rows appear in this order.
     */
    private static final String[][] itemSections =
        {
            { "resourcemon.item.maps", "sectionId.map" },
            { "resourcemon.item.zones", "sectionId.zone" },
            { "resourcemon.item.pages", "sectionId.page" },
            { "resourcemon.item.scenes", "sectionId.scene" },
            { "resourcemon.item.sceneObjs", "sectionId.sceneObj" },
            { "resourcemon.item.timers", "sectionId.timerChannel" },
            { "resourcemon.item.alarms", "sectionId.alarm" },
            { "resourcemon.item.psimObjs", "sectionId.psimObj" },
            { "resourcemon.item.logic", "sectionId.logic" },
            { "resourcemon.item.emailNotifications", "sectionId.emailNotification" },
            { "resourcemon.item.gsmActions", "sectionId.gsmAction" },
            { "resourcemon.item.gsmNotifications", "sectionId.gsmNotification" },
            { "resourcemon.item.doorStations", "sectionId.doorStation" },
            { "resourcemon.item.phonebookEntries", "sectionId.phonebookEntry" },
            { "resourcemon.item.cameras", "sectionId.camera" },
            { "resourcemon.item.sharedVarObjs", "sectionId.sharedVarObj" },
        };

    //--------------------------------------------------------------------------------

    public ResourceMonitorDialog( Project project, JFrame parentFrame )
    {
        super( parentFrame, Messages.get( "resourcemon.title" ) );

        this.project = project;

        tableModel = new ResourceTableModel( this );
        tableModel.addColumn( Messages.get( "resourcemon.col.item" ) );
        tableModel.addColumn( Messages.get( "resourcemon.col.count" ) );
        tableModel.addColumn( Messages.get( "resourcemon.col.limit" ) );

        table = new JTable( tableModel );
        table.setRowHeight( table.getRowHeight() + 2 );
        table.getTableHeader().setReorderingAllowed( false );
        table.setDefaultRenderer( Object.class, cellRenderer );

        TableColumnModel columnModel = table.getColumnModel();
        columnModel.getColumn( 0 ).setPreferredWidth( 180 );
        columnModel.getColumn( 1 ).setPreferredWidth( 50 );
        columnModel.getColumn( 2 ).setPreferredWidth( 50 );

        statusLabel = new JLabel();

        JPanel innerPanel = new JPanel();
        innerPanel.setLayout( new BorderLayout() );
        innerPanel.setBorder( BorderFactory.createCompoundBorder( BorderFactory.createEmptyBorder( 4, 4, 4, 4 ), BorderFactory.createEtchedBorder() ) );
        // The header is added by hand because the table is not inside a JScrollPane, which would
        // otherwise place it.
        innerPanel.add( table.getTableHeader(), BorderLayout.NORTH );
        innerPanel.add( table, BorderLayout.CENTER );

        JPanel outerPanel = new JPanel();
        outerPanel.setLayout( new BorderLayout() );
        outerPanel.add( innerPanel, BorderLayout.CENTER );
        outerPanel.add( statusLabel, BorderLayout.SOUTH );
        statusLabel.setBorder( BorderFactory.createEmptyBorder( 0, 7, 4, 7 ) );

        finishLayout();

        this.getContentPane().add( outerPanel );
    }


    public final void refresh()
    {
        // Clearing first lets refresh be called repeatedly without stacking rows.
        tableModel.setRowCount( 0 );

        ProjectTree tree = project.getProjectTree();
        ResourceCounts counts = tree.getResourceCounts();

        boolean sharedVarsEnabled = FeatureFlags.isEnabled( "features.sharedVars" );
        boolean telephonyEnabled = FeatureFlags.isEnabled( "features.telephony" );

        int itemCount = itemSections.length;
        // itemIndex counts the rows actually added, so it falls behind i when entries are skipped.
        // With both flags off, the 16 entries yield 14 rows and the size row lands at index 14.
        int itemIndex = 0;

        for( int i = 0; i < itemCount; i++ )
        {
            String[] item = itemSections[i];

            // Shared variable objects appear only with features.sharedVars, and phonebook entries
            // only with features.telephony. Every other entry is always listed.
            if( ( sharedVarsEnabled || !item[1].equals( "sectionId.sharedVarObj" ) ) &&
                    ( telephonyEnabled || !item[1].equals( "sectionId.phonebookEntry" ) ) )
            {
                tableModel.addRow( new Object[]
                    {
                        Messages.get( item[0] ), null, null
                    } );

                int count = counts.getCount( item[1] );
                int limit = counts.getLimit( item[1] );

                tableModel.setValueAt( Integer.valueOf( count ), itemIndex, 1 );
                tableModel.setValueAt( Integer.valueOf( limit ), itemIndex, 2 );

                itemIndex++;
            }
        }

        tableModel.addRow( new Object[]
            {
                Messages.get( "resourcemon.item.projectSize" ), null, null
            } );

        int size = Project.getSize();

        // A size of -1 is shown as 0 KB.
        if( size == -1 )
        {
            size = 0;
        }

        // Rounds up to whole kilobytes: 0 bytes gives 0, 1024 gives 1 and 1025 gives 2.
        int sizeKB = ( size + 1023 ) / 1024;
        tableModel.setValueAt( Integer.valueOf( sizeKB ), itemIndex, 1 );
        // The limit for the size row comes from the platform rather than from ResourceCounts.
        tableModel.setValueAt( Integer.valueOf( tree.getPlatform().getLimit() ), itemIndex, 2 );

        FirmwareVersion firmware = tree.getRequiredVersion();
        statusLabel.setText( Messages.get( "resourcemon.minFirmware" ) + ": " + firmware.getVersion() );

        // Packing after the rows are filled sizes the dialog to the current row count. The dialog
        // is then made fixed-size.
        pack();
        this.setLocationRelativeTo( this.getOwner() );
        setResizable( false );
        setVisible( true );
    }
}
