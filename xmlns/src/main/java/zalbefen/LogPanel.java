/*
 * Shows one of the service's .txt log files as read-only text. The first time the panel is shown,
 * or on refresh, FileNameReader fetches the service's file list off the event thread. It fills the
 * combo box with the .txt entries and selects the last one, and that selection's item event starts
 * FileDataReader, which writes the file's lines into the text area. m_inhibit blocks item events
 * while the list is rebuilt. The wait cursor and disabled refresh button stay until the last
 * worker in that chain ends or fails.
 */
package zalbefen;

import java.awt.Cursor;
import java.awt.event.ItemEvent;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingWorker;

/**
 * Load and display logs to user.
 */
public class LogPanel
    extends JPanel
{
    /**
     * Appended after every line, including the last; it falls back to \r\n when the property is
     * unset.
     */
    private static final String NEWLINE = System.getProperty( "line.separator", "\r\n" );

    private Monitor m_monitor = null;
    /**
     * Starts true so that no item event starts a read before the first list load;
     * FileNameReader.done clears it after rebuilding the combo box.
     */
    private boolean m_inhibit = true;
    /**
     * Cleared by formHierarchyChanged so the automatic list load happens only on the first
     * showing.
     */
    private boolean m_initialize = true;

    /** Select the log file. */
    private JComboBox<FileInfo> m_fileComboBox;

    /** Text area for log file display. */
    private JTextArea m_logTextArea;

    /** Refresh the <code>m_logTextArea</code> control. */
    private JButton m_refreshButton;

    /** Scrolling text area pane. */
    private JScrollPane m_scrollPane;

    /**
     * Create the panel.
     *
     * @param monitor Monitor access to settings and service methods.
     */
    public LogPanel( final Monitor monitor )
    {
        m_monitor = monitor;
        initComponents();
        // Users can still select and copy the text.
        m_logTextArea.setEditable( false );
    }

    /**
     * Load content list of <code>.txt</code> log files.
     */
    private class FileNameReader
        extends SwingWorker<List<String>, Object>
    {
        @Override
        protected List<String> doInBackground()
            throws Exception
        {
            // Runs off the event thread; each entry is a name, a comma, then a millisecond time,
            // as FileInfo parses it.
            return m_monitor.getWxService().getFileNames();
        }
        
        @Override
        protected void done()
        {
            try
            {
                List<String> fileNames = get();
                // The whole entry string is sorted, so the entry selected below is the greatest
                // name in string order.
                Collections.sort( fileNames );

                m_inhibit = true; // Ignore selection events while repopulating
                // Adding to an empty combo box selects the first item and fires SELECTED, which
                // m_inhibit keeps from starting a read.
                m_fileComboBox.removeAllItems();
                for ( final String fileName : fileNames )
                {
                    // An entry with no comma, or with a non-numeric time, throws here and ends in
                    // the catch below.
                    FileInfo fileInfo = new FileInfo( fileName );
                    if ( fileInfo.getName().endsWith( ".txt" ) )
                    {
                        m_fileComboBox.addItem( fileInfo );
                    }
                }
                // Clearing the selection first makes the next selection fire SELECTED even when
                // the same entry is chosen again.
                m_fileComboBox.setSelectedIndex( -1 );
                m_inhibit = false; // React to selection events again

                if ( m_fileComboBox.getItemCount() > 0 )
                {
                    // The resulting item event starts FileDataReader, which restores the cursor
                    // and button, so they stay busy here.
                    m_fileComboBox.setSelectedIndex( m_fileComboBox.getItemCount() - 1 );
                }
                else
                {
                    // With no .txt entries no read follows, so the busy state must end here.
                    setCursor( Cursor.getDefaultCursor() );
                    m_refreshButton.setEnabled( true );
                }
            }
            catch ( RuntimeException | InterruptedException | ExecutionException errorMessage )
            {
                setCursor( Cursor.getDefaultCursor() );
                m_refreshButton.setEnabled( true );
                m_monitor.displayException( errorMessage );
            }
        }
    }

    // ------------------------------------------------------------------------
    /**
     * File name and modification time combo box entry.
     */
    private class FileInfo
    {
        private String m_info = "";
        private String m_name = "";
        private long m_time = 0L;

        private FileInfo( final String info )
        {
            // For example, "run.txt,5000" gives the name run.txt and the time 5000 milliseconds.
            final String[] nameTime = info.split( "," );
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
            return new Date( m_time ).toString() + " [" + m_name + "]";
        }

        @Override
        public boolean equals( final Object other )
        {
            // Equality uses the full entry string, so a changed time makes a different entry.
            return ( other != null ) && ( other instanceof FileInfo ) && m_info.equals( ( (FileInfo) other ).m_info );
        }

        @Override
        public int hashCode()
        {
            return 0x19d + ( ( m_info != null ) ? m_info.hashCode() : 0 );
        }
    }

    /**
     * Load selected log file content.
     */
    private class FileDataReader
        extends SwingWorker<List<String>, Object>
    {
        /**
         * Read on the event thread when the worker is built, so doInBackground never touches the
         * combo box.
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
                // Selecting all and replacing it with an empty string clears the previous log
                // before the new lines are appended.
                m_logTextArea.selectAll();
                m_logTextArea.replaceSelection( "" );
                for ( final String line : lines )
                {
                    m_logTextArea.append( line );
                    m_logTextArea.append(NEWLINE );
                }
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
        m_logTextArea = new javax.swing.JTextArea();

        addHierarchyListener( new java.awt.event.HierarchyListener()
        {
            public void hierarchyChanged( java.awt.event.HierarchyEvent evt )
            {
                formHierarchyChanged( evt );
            }
        } );

        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("zalbefen/LogPanel"); // NOI18N
        m_fileComboBox.setToolTipText(bundle.getString("list.tool.tip.file")); // NOI18N
        m_fileComboBox.setPreferredSize(new java.awt.Dimension(875, 22));
        m_fileComboBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                m_fileComboBoxItemStateChanged(evt);
            }
        });
        add(m_fileComboBox);

        m_refreshButton.setMnemonic(java.lang.Integer.parseInt( java.util.ResourceBundle.getBundle("zalbefen/LogPanel").getString( "button.mnemonic.refresh" )));
        m_refreshButton.setText(bundle.getString("button.text.refresh")); // NOI18N
        m_refreshButton.setToolTipText(bundle.getString("button.tool.tip.refresh")); // NOI18N
        m_refreshButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                m_refreshButtonActionPerformed(evt);
            }
        });
        add(m_refreshButton);

        m_scrollPane.setPreferredSize(new java.awt.Dimension(950, 480));

        m_scrollPane.setViewportView(m_logTextArea);

        add(m_scrollPane);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Handles event that occurs when the switch is made to this panel in the
     * main User Interface.
     *
     * @param evt Event information.
     */
    private void formHierarchyChanged( final java.awt.event.HierarchyEvent evt )
    {
        // Loads the file list only once, the first time the panel is actually showing.
        if ( m_initialize && isShowing() )
        {
            setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
            m_refreshButton.setEnabled( false );
            new FileNameReader().execute();
            m_initialize = false;
        }
    }

    private void m_refreshButtonActionPerformed( final java.awt.event.ActionEvent evt )
    {
        setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
        m_refreshButton.setEnabled( false );
        // Refresh reloads the list, and the auto-selection in FileNameReader.done then reloads the
        // last log file.
        new FileNameReader().execute();
    }

    private void m_fileComboBoxItemStateChanged( final java.awt.event.ItemEvent evt )
    {
        // Only SELECTED starts a read, so the previous item's DESELECTED event and events during a
        // rebuild do nothing.
        if ( !m_inhibit && ( evt.getStateChange() == ItemEvent.SELECTED ) )
        {
            setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
            m_refreshButton.setEnabled( false );
            new FileDataReader().execute();
        }
    }
}
