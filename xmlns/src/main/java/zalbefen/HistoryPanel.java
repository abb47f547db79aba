/*
 * Shows one of the service's .csv files as a sortable, read-only table. The first time the panel
 * is shown, or when refresh is pressed, FileNameReader fetches the service's file list off the
 * event thread. It fills the combo box with the .csv entries and selects the last one, and that
 * selection's item event starts FileDataReader, which fetches the file's lines and installs a new
 * table model. m_inhibit blocks item events while the list is rebuilt. The wait cursor and
 * disabled refresh button set by each starter stay until the last worker in that chain ends or
 * fails.
 */
package zalbefen;

import java.awt.Cursor;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutionException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingWorker;
import javax.swing.table.DefaultTableModel;

/**
 * Panel to display a <code>.csv</code> history file.
 */
public class HistoryPanel
    extends JPanel
{
    /**
     * Used by localize to turn .csv header keys into column titles; a key with no entry is shown
     * as written.
     */
    private static final ResourceBundle RESOURCES = ResourceBundle.getBundle( "zalbefen/HistoryPanel" );
    private static final String COMMA = ",";

    private Monitor m_monitor = null;
    /**
     * Starts true so that no item event can start a read before the first file list is loaded;
     * FileNameReader.done clears it once the combo box is rebuilt.
     */
    private boolean m_inhibit = true;
    /**
     * Stays true until the panel is first shown; formHierarchyChanged clears it so the automatic
     * list load runs only once.
     */
    private boolean m_initialize = true;

    /** <code>.csv</code> file select combo box. */
    private JComboBox<FileInfo> m_fileComboBox;

    /** <code>.csv</code> file data history table. */
    private JTable m_historyTable;

    /** Refresh data for this panel button. */
    private JButton m_refreshButton;

    /** Scrolling pane for the history <code>.csv</code> table. */
    private JScrollPane m_scrollPane;

    /**
     * Create the history panel.
     *
     * @param monitor Monitor access to settings and service methods.
     */
    public HistoryPanel( final Monitor monitor )
    {
        m_monitor = monitor;
        initComponents();
        // The sorter compares cells through ColumnDatum.compareTo because HistoryTableModel
        // reports that class for every column; JTable builds a fresh sorter whenever setModel
        // installs a new model.
        m_historyTable.setAutoCreateRowSorter( true );
    }

    /**
     * Read the list of <code>.csv</code> data history file names outside of
     * the Swing GUI thread on a SwingWorker thread.
     */
    private class FileNameReader
        extends SwingWorker<List<String>, Object>
    {
        @Override
        protected List<String> doInBackground()
            throws Exception
        {
            // Runs off the event thread and must not touch Swing components; each entry has the
            // form FileInfo parses: a name, a comma, then a millisecond time.
            return m_monitor.getWxService().getFileNames();
        }
        
        @Override
        protected void done()
        {
            try
            {
                List<String> fileNames = get();
                // The whole entry string is sorted, so names order first; the entry selected below
                // is the greatest one in this order.
                Collections.sort( fileNames );

                m_inhibit = true; // Ignore selection events while repopulating
                // Adding to an empty combo box selects the first item and fires SELECTED, so
                // m_inhibit must stay true here or each rebuild would start an extra read.
                m_fileComboBox.removeAllItems();
                for ( final String fileName : fileNames )
                {
                    // An entry with no comma, or with a non-numeric time, throws here; the catch
                    // below then restores the cursor and button and reports the error.
                    FileInfo fileInfo = new FileInfo( fileName );
                    if ( fileInfo.getName().endsWith( ".csv" ) )
                    {
                        m_fileComboBox.addItem( fileInfo );
                    }
                }
                // Clearing the selection first makes the next selection a real change, so SELECTED
                // fires even when the same entry as before is chosen again.
                m_fileComboBox.setSelectedIndex( -1 );
                m_inhibit = false; // React to selection events again

                if ( m_fileComboBox.getItemCount() > 0 )
                {
                    // This selection fires the item event that starts FileDataReader, and that
                    // worker restores the cursor and button, so they stay busy here.
                    m_fileComboBox.setSelectedIndex( m_fileComboBox.getItemCount() - 1 );
                }
                else
                {
                    // With no .csv entries no read follows, so the busy state must end here.
                    setCursor( Cursor.getDefaultCursor() );
                    m_refreshButton.setEnabled( true );
                }
            }
            catch ( InterruptedException | ExecutionException | RuntimeException errorMessage )
            {
                // get() wraps a failure from doInBackground in ExecutionException;
                // displayException follows the cause chain to find the message to show.
                setCursor( Cursor.getDefaultCursor() );
                m_refreshButton.setEnabled( true );
                m_monitor.displayException( errorMessage );
            }
        }
    }

    /**
     * Table model whose cells are not editable and whose columns hold
     * <code>ColumnDatum</code> values.
     */
    private class HistoryTableModel
        extends DefaultTableModel
    {
        @Override
        public boolean isCellEditable( final int row, final int column )
        { 
            return false;
        }

        /**
         * Reporting ColumnDatum for every column makes the row sorter use its compareTo instead of
         * comparing strings, while the default renderer shows toString, the raw text.
         */
        @Override
        public Class getColumnClass( final int column )
        {
            return ColumnDatum.class;
        }
    }

    // ------------------------------------------------------------------------
    /**
     * Class to define data items for a history table column.
     */
    private class ColumnDatum
        implements Comparable<ColumnDatum>
    {
        /**
         * compareTo subtracts these codes for mixed pairs, so their order puts text cells before
         * numeric ones.
         */
        private static final int UNKNOWN = 0;
        private static final int TEXT = 1;
        private static final int NUMERIC = 2;
        private int m_type = UNKNOWN;
        private String m_text = null;
        private Float m_value = null;

        /**
         * Sets the data type and column value.
         *
         * @param index         int Indicates column number.
         * @param text          String Column value.
         */
        public ColumnDatum( final int index, final String text )
        {
            // Column 0 is always text, so it sorts as strings even when its values parse as
            // numbers; every other column is classified lazily on the first getType call.
            m_type = ( index == 0 ) ? TEXT : UNKNOWN;
            m_text = text;
        }

        public int getType()
        {
            // The result is cached, so the parse runs at most once per cell. For example, "12.5"
            // becomes NUMERIC with value 12.5, and "n/a" becomes TEXT.
            if ( m_type == UNKNOWN )
            {
                // Determine content type
                try
                {
                    m_value = new Float( m_text );
                    m_type = NUMERIC;
                }
                catch ( final NumberFormatException NAN )
                {
                    m_type = TEXT;
                }
            }
            return m_type;
        }

        public int compareTo( final ColumnDatum other )
        {
            int thisType = getType();
            int otherType = other.getType();

            // For example, 9 and 10 compare as numbers and 9 sorts first; as strings, "10" would
            // come before "9".
            if ( ( thisType == NUMERIC ) && ( otherType == NUMERIC ) )
            {
                return m_value.compareTo( other.m_value );
            }
            else if ( ( thisType == TEXT ) && ( otherType == TEXT ) )
            {
                return m_text.compareTo( other.m_text );
            }
            else
            {
                // For mixed types, TEXT minus NUMERIC is 1 - 2 = -1, so in ascending order a text
                // cell sorts before a numeric one.
                return thisType - otherType;
            }
        }

        public String toString()
        {
            // Cells show their original text, not the parsed float.
            return m_text;
        }
    }

    // ------------------------------------------------------------------------
    /**
     * File name and modification time combo box entry.
     */
    private class FileInfo
    {
        /**
         * Holds the whole service entry, so equality and hashing cover both the name and the time.
         */
        private String m_info = "";
        private String m_name = "";
        private long m_time = 0L;

        private FileInfo( final String info )
        {
            // For example, "a.csv,5000" gives the name a.csv and the time 5000; any fields after
            // the second are ignored.
            final String[] nameTime = info.split( COMMA );
            m_name = nameTime[0];
            m_time = Long.parseLong( nameTime[1] );
            m_info = info;
        }

        private String getName()
        {
            return m_name;
        }

        private long getModifiedTime()
        {
            return m_time;
        }

        @Override
        public String toString()
        {
            // The time is read as milliseconds since the epoch, and the combo box shows the date
            // followed by the bracketed name.
            return new Date( m_time ).toString() + " [" + m_name + "]";
        }

        @Override
        public boolean equals( final Object other )
        {
            // Two entries are equal only when their full strings match, so the same name with a
            // different time counts as a different entry.
            return ( other != null ) && ( other instanceof FileInfo ) && m_info.equals( ( (FileInfo) other ).m_info );
        }

        @Override
        public int hashCode()
        {
            return 0x91 + ( ( m_info != null ) ? m_info.hashCode() : 0 );
        }
    }

    /**
     * Load the <code>.csv</code> data history file outside of the Swing GUI
     * thread on a SwingWorker thread.
     */
    private class FileDataReader
        extends SwingWorker<List<String>, Object>
    {
        /**
         * Captured when the worker is built on the event thread, before doInBackground runs, so
         * the background thread never reads the combo box; a later selection does not change which
         * file this worker loads.
         */
        private String fileName = ( (FileInfo) m_fileComboBox.getSelectedItem() ).getName();

        @Override
        protected List<String> doInBackground()
            throws Exception
        {
            return m_monitor.getWxService().getFileData( fileName );
        }

        @Override
        protected void done()
        {
            try
            {
                final List<String> lines = get();
                final DefaultTableModel model = new HistoryTableModel();

                boolean header = true;
                for ( final String line : lines )
                {
                    // First line holds the column identifiers
                    if ( header )
                    {
                        // Header cells are trimmed and translated before they become column
                        // titles.
                        model.setColumnIdentifiers( localize( line.split( COMMA ) ) );
                        header = false;
                    }
                    else // The historical data.
                    {
                        // Inserting each row at index 0 reverses file order: data lines A, B, C
                        // show unsorted as C, B, A, so the file's last line comes first.
                        model.insertRow( 0, createColumnData( line.split( COMMA ) ) );
                    }
                }
                // The new model replaces the previous file's rows and columns all at once, and
                // this also resets any sort the user chose.
                m_historyTable.setModel( model );
                setCursor( Cursor.getDefaultCursor() );
                m_refreshButton.setEnabled( true );
            }
            catch ( RuntimeException | InterruptedException | ExecutionException errorMessage )
            {
                setCursor( Cursor.getDefaultCursor() );
                m_refreshButton.setEnabled( true );
                m_monitor.displayException( errorMessage );
            }
        }

        /**
         * Each cell receives its column index so that ColumnDatum can force column 0 to text.
         */
        private ColumnDatum[] createColumnData( final String[] rowColumns )
        {
            final ColumnDatum[] columnData = new ColumnDatum[rowColumns.length];
            for ( int ii = 0; ii < rowColumns.length; ii++ )
            {
                columnData[ii] = new ColumnDatum( ii, rowColumns[ii] );
            }
            return columnData;
        }

        /**
         * A key missing from RESOURCES yields the trimmed key itself; for example, " temp " with
         * no entry becomes "temp".
         */
        private String[] localize( final String[] keys )
        {
            final List<String> strings = new ArrayList<>();
            for ( final String key : keys )
            {
                try
                {
                    strings.add( RESOURCES.getString( key.trim() ) );
                }
                catch ( final java.util.MissingResourceException warning )
                {
                    strings.add( key.trim() );
                }
            }
            return strings.toArray( new String[0] );
        } // localize
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    //<editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents()
    {
        m_fileComboBox = new javax.swing.JComboBox<>();
        m_refreshButton = new javax.swing.JButton();
        m_scrollPane = new javax.swing.JScrollPane();
        m_historyTable = new javax.swing.JTable();

        addHierarchyListener( new java.awt.event.HierarchyListener()
        {
            public void hierarchyChanged( java.awt.event.HierarchyEvent evt )
            {
                formHierarchyChanged( evt );
            }
        } );

        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle( "zalbefen/HistoryPanel" ); // NOI18N
        m_fileComboBox.setToolTipText( bundle.getString( "list.tool.tip.file" ) ); // NOI18N
        m_fileComboBox.setDoubleBuffered( true );
        m_fileComboBox.setPreferredSize( new java.awt.Dimension( 875, 22 ) );
        m_fileComboBox.addItemListener( new java.awt.event.ItemListener()
        {
            public void itemStateChanged( java.awt.event.ItemEvent evt )
            {
                m_fileComboBoxItemStateChanged( evt );
            }
        } );
        add( m_fileComboBox );

        // The bundle entry must be an integer key code; a non-numeric value makes parseInt throw
        // during construction.
        m_refreshButton.setMnemonic( java.lang.Integer.parseInt( java.util.ResourceBundle.getBundle( "zalbefen/HistoryPanel" ).getString( "button.mnemonic.refresh" ) ) );
        m_refreshButton.setText( bundle.getString( "button.text.refresh" ) ); // NOI18N
        m_refreshButton.setToolTipText( bundle.getString( "button.tool.tip.refresh" ) ); // NOI18N
        m_refreshButton.addActionListener( new java.awt.event.ActionListener()
        {
            public void actionPerformed( java.awt.event.ActionEvent evt )
            {
                m_refreshButtonActionPerformed( evt );
            }
        } );
        add( m_refreshButton );

        m_scrollPane.setDoubleBuffered( true );
        m_scrollPane.setPreferredSize( new java.awt.Dimension( 950, 480 ) );

        m_scrollPane.setViewportView( m_historyTable );

        add( m_scrollPane );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Handles event that occurs when the switch is made to this panel in the
     * main User Interface.
     *
     * @param evt Event information.
     */
    private void formHierarchyChanged( final java.awt.event.HierarchyEvent evt )
    {
        // Hierarchy events also arrive while the panel is added but not yet visible, so the list
        // is loaded only once the panel is actually showing.
        if ( m_initialize && isShowing() )
        {
            setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
            m_refreshButton.setEnabled( false );
            new FileNameReader().execute();
            m_initialize = false;
        }
    }

    private void m_fileComboBoxItemStateChanged( final java.awt.event.ItemEvent evt )
    {
        // Only SELECTED starts a read; the previous item's DESELECTED event and events during a
        // rebuild are ignored.
        if ( !m_inhibit && ( evt.getStateChange() == ItemEvent.SELECTED ) )
        {
            setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
            m_refreshButton.setEnabled( false );
            new FileDataReader().execute();
        }
    }

    private void m_refreshButtonActionPerformed( final java.awt.event.ActionEvent evt )
    {
        setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
        m_refreshButton.setEnabled( false );
        // Refresh reloads the file list, and through the auto-selection in FileNameReader.done it
        // also reloads the last file.
        new FileNameReader().execute();
    }
}
