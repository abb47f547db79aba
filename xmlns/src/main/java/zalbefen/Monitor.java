package zalbefen;

import java.awt.EventQueue;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import wxservice.IService;
import wxservice.ServiceException;

/**
 * The main application and code that runs within the AWT Thread.
 */
public class Monitor
    extends JFrame
{
    /** Provide optional text translation. */
    public static final ResourceBundle RESOURCES = ResourceBundle.getBundle( "zalbefen/Monitor" );

    /** The application title */
    public static final String APP_TITLE = RESOURCES.getString( "app.title" );

    /** Application connection status format. */
    private static final String DOWNLOAD_FORMAT = RESOURCES.getString( "download.format" );

    /** Application connection status format. */
    private static final String STATUS_FORMAT = RESOURCES.getString( "status.format" );

    /** System-dependent home directory. */
    public static final String USER_HOME = System.getProperty( "user.home", "" );

    /** System-dependent file separator. */
    public static final String FILE_SEPARATOR = System.getProperty( "file.separator" );

    /** Application directory. */
    public static final String BASE_DIR = USER_HOME + FILE_SEPARATOR + "wxservice";

    /** Location of the file containing the service configuration property file. */
    private static final String CONFIG_FILE = BASE_DIR + FILE_SEPARATOR + "zalbefen.properties";

    /** To access application methods from this main code. */
    private static Monitor m_instance = null;

    /** Logging facility. */
    private static final Logger LOGGER = Logger.getLogger( Monitor.class.getName() );

    /** Location of the service. */
    private String m_url = null;

    /** Service must consider all monotonic times less than this as expired. */
    private long m_time = 0L;

    /** Service connection. */
    private IService m_service = null;

    /** Service configuration properties, loaded from <code>CONFIG_FILE</code> over the service defaults. */
    private Properties m_config = null;

    /** Panel for displaying configuration properties. */
    private javax.swing.JPanel m_configPanel;

    /** Panel for presenting .csv data file history. */
    private javax.swing.JPanel m_historyPanel;

    /** Panel for presenting .txt log file content. */
    private javax.swing.JPanel m_logPanel;

    /** The main application tabbed panel in the upper section of the user interface. */
    private javax.swing.JTabbedPane m_mainTabbedPanel;

    /** Panel for presenting real time monitor data. */
    private javax.swing.JPanel m_monitorPanel;

    /** Progress status line at the bottom of the main User Interface. */
    private javax.swing.JLabel m_status;

    /**
     * A single instance of this class should be instantiated.
     *
     * @param url String Reference to the application web server.
     * @param time long Monotonic reference time from which events expire.
     */
    public Monitor( final String url, final long time )
    {
        m_url = url;
        m_time = time;
        try
        {
            File file = new File( CONFIG_FILE );
            // The service configuration becomes the defaults, and values loaded below from
            // CONFIG_FILE override them. Keys absent from the file fall back to the service. This
            // call also connects to the service first, so a connection failure ends the
            // application before any UI is built.
            m_config = new Properties( getWxService().getConfiguration() );
            if ( file.exists() )
            {
                try ( FileInputStream input = new FileInputStream( file ) )
                {
                    m_config.load( input );
                }
            }

            // The look and feel is set before initComponents so that the components are created
            // with it.
            UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() );
            initComponents();

            m_monitorPanel.add( new MonitorPanel( this ) );
            m_configPanel.add( new ConfigPanel( this ) );
            m_historyPanel.add( new HistoryPanel( this ) );
            m_logPanel.add( new LogPanel( this ) );
            m_status.setText( String.format( DOWNLOAD_FORMAT, m_url ) );
            setTitle( APP_TITLE );
            setIconImage( new javax.swing.ImageIcon( getClass().getResource( "zalbefen.gif" ) ).getImage() );
            pack();
            setLocationByPlatform( true );
        }
        catch ( RuntimeException |
            ServiceException | IOException | ClassNotFoundException |
            InstantiationException | IllegalAccessException |
            UnsupportedLookAndFeelException severe )
        {
            // displayException also logs. The dialog is shown before exiting, while the frame may
            // be only partly built.
            displayException( severe );
            LOGGER.log( Level.SEVERE, severe.toString(), severe );
            System.exit( 1 );
        }
    } // CTOR

    /**
     * Monitor application main entry point.
     *
     * @param args Application argument list.
     * @exception IllegalArgumentException Command-line argument is required
     * @exception InterruptedException Event thread enqueue began abnormally
     * @exception InvocationTargetException Event queue contains exception
     * information
     * @exception IOException General I/O failure
     */
    public static void main( final String[] args )
        throws IllegalArgumentException,
               InterruptedException,
               InvocationTargetException,
               IOException

    {
        String url = null;
        long eventTime = 0L;
        if ( args.length > 0 )
        {
            url = args[0];
        }
        if ( args.length > 1 )
        {
            // The second argument is an age in milliseconds, and the service treats earlier events
            // as expired. For example, 3600000 sets the reference time one hour before start.
            eventTime = System.currentTimeMillis() - Long.parseLong( args[1] );
        }
        // This check runs after parsing, so an empty argument list always ends here with url still
        // null. A non-numeric second argument has already thrown NumberFormatException above.
        if ( args.length < 1 )
        {
            throw new IllegalArgumentException( RESOURCES.getString( "cmd.illegal.argument" ) );
        }
        // Creates the application directory before the frame reads CONFIG_FILE from it. The result
        // of mkdirs is not checked.
        new File( BASE_DIR ).mkdirs();
        // Both steps run on the event thread and in this order, so the frame is fully built and
        // packed before it is shown. If construction throws, invokeAndWait throws and the show
        // step never runs.
        EventQueue.invokeAndWait( new MonitorInitProc( url, eventTime) );
        EventQueue.invokeAndWait( new MonitorShowProc() );
    }

    // ------------------------------------------------------------------------
    private static class MonitorInitProc
        implements Runnable
    {
        private String m_url = null;
        private long m_time = 0L;

        private MonitorInitProc( final String url, final long time )
        {
            m_url = url;
            m_time = time;
        }

        public void run()
        {
            m_instance = new Monitor( m_url, m_time );
        }
    }

    private static class MonitorShowProc
        implements Runnable
    {
        public void run()
        {
            m_instance.setVisible( true );
        }
    }

    /**
     * Indicate the last time a updateState got logged.
     *
     * @param time Last time logger took a measurement.
     */
    public void updateStatus( final long time )
    {
        // The format receives the time first and the URL second, so STATUS_FORMAT must use them in
        // that order.
        m_status.setText( String.format( STATUS_FORMAT, time, m_url ) );
    }

    /**
     * Display an exception in a dialog box.
     *
     * @param tx Throwable whose message is to be displayed.
     */
    public final void displayException( final Throwable tx )
    {
        Throwable cause;
        // Walks the cause chain to the innermost cause, but stops at the first ServiceException so
        // that its message is shown rather than a deeper one. The loop has an empty body, and the
        // header does the walk.
        for ( cause = tx; ( cause.getCause() != null ) && !( cause instanceof ServiceException ); cause = cause.getCause() ){};
        String message = cause.getLocalizedMessage();
        // A null message, or one with no space after trimming, is replaced by toString, which
        // prefixes the exception class name to the message.
        if ( ( message == null ) || !message.trim().contains( " " ) )
        {
            message = cause.toString();
        }
        LOGGER.log( Level.SEVERE, message, tx );
        JOptionPane.showMessageDialog( this, message, APP_TITLE, JOptionPane.ERROR_MESSAGE );
    }

    /**
     * Service communication.
     *
     * @return IService User service for request.
     * @throws ServiceException Problems establishing service.
     * @throws MalformedURLException URL is not accessible.
     */
    public final IService getWxService()
        throws ServiceException, MalformedURLException
    {
        if ( m_service == null )
        {
            // The service is created once and cached. The constructor calls this first, so later
            // calls from worker threads return the same instance.
            m_service = Factory.getInstance( m_url, m_time );
        }
        return m_service;
    }

    /**
     * Convenience access to locally synchronized configuration.
     * 
     * @return Properties Locally synchronized properties.
     */
    public Properties getConfiguration()
    {
        return m_config;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    //<editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents()
    {
        m_status = new javax.swing.JLabel();
        m_mainTabbedPanel = new javax.swing.JTabbedPane();
        m_monitorPanel = new javax.swing.JPanel();
        m_historyPanel = new javax.swing.JPanel();
        m_configPanel = new javax.swing.JPanel();
        m_logPanel = new javax.swing.JPanel();

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("zalbefen/Monitor"); // NOI18N
        setTitle(bundle.getString("app.title")); // NOI18N
        setMinimumSize(new java.awt.Dimension(925, 550));
        setResizable(false);

        m_status.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 5, 1, 1));
        m_status.setDoubleBuffered(true);
        m_status.setName("status"); // NOI18N
        m_status.setPreferredSize(new java.awt.Dimension(100, 20));
        getContentPane().add(m_status, java.awt.BorderLayout.SOUTH);

        m_mainTabbedPanel.setPreferredSize(new java.awt.Dimension(1000, 570));

        m_monitorPanel.setLayout(new javax.swing.BoxLayout(m_monitorPanel, javax.swing.BoxLayout.LINE_AXIS));
        m_mainTabbedPanel.addTab(bundle.getString("tab.title.monitor"), null, m_monitorPanel, bundle.getString("tab.tool.tip.monitor")); // NOI18N

        m_historyPanel.setLayout(new javax.swing.BoxLayout(m_historyPanel, javax.swing.BoxLayout.LINE_AXIS));
        m_mainTabbedPanel.addTab(bundle.getString("tab.title.history"), null, m_historyPanel, bundle.getString("tab.tool.tip.history")); // NOI18N

        m_configPanel.setLayout(new javax.swing.BoxLayout(m_configPanel, javax.swing.BoxLayout.LINE_AXIS));
        m_mainTabbedPanel.addTab(bundle.getString("tab.title.configure"), null, m_configPanel, bundle.getString("tab.tool.tip.configure")); // NOI18N

        m_logPanel.setLayout(new javax.swing.BoxLayout(m_logPanel, javax.swing.BoxLayout.LINE_AXIS));
        m_mainTabbedPanel.addTab(bundle.getString("tab.title.logs"), null, m_logPanel, bundle.getString("tab.tool.tip.logs")); // NOI18N

        getContentPane().add(m_mainTabbedPanel, java.awt.BorderLayout.PAGE_START);

        getAccessibleContext().setAccessibleName(bundle.getString("app.title")); // NOI18N

        pack();
    }// </editor-fold>//GEN-END:initComponents
}
