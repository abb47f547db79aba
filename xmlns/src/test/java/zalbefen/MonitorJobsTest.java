/*
 * Starts two monitor windows through Splash and checks each user job through them. One window
 * talks to a WxWeb endpoint published on a free local http port, the other uses the inproc:
 * address. Class setup writes a configuration with no sensor or formatter tasks, an empty devices
 * file and a sample csv under the home folder, then publishes the endpoint. Teardown disposes both
 * windows, stops the endpoint and deletes the files. The Monitor tab test uses s_inproc alone, so
 * the reset test's posts to s_monitor do not touch its readings. Swing access goes through onEdt
 * or invokeAndWait, and waitFor polls until the windows settle.
 */
package zalbefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.xml.ws.Endpoint;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.Timeout;

import wxservice.DataEvent;
import wxservice.IServiceListener;
import wxservice.Service;
import wxservice.WxWeb;

/**
 * The monitor's jobs, as a user meets them: started by Splash against the service published over
 * http in this test, then driven through its tabs. Data reaches the Monitor tab through the
 * panel's own service listener.
 */
public class MonitorJobsTest
{
    /**
     * Bounds the whole class, since the waitFor loops and the child process could otherwise block
     * indefinitely.
     */
    @ClassRule
    public static final Timeout TIMEOUT = Timeout.seconds( 180 );

    /**
     * The service's configuration, csv log and total files sit under the user's home, in the
     * folder these tests write to and clean up.
     */
    private static final File BASE = new File( System.getProperty( "user.home" ), "wxservice" );
    private static final File CONFIG = new File( BASE, "wxservice.properties" );
    private static final File CSV = new File( BASE, "log/1999-01-01.csv" );
    private static final File TOTAL = new File( BASE, "precipitation.total.english.data" );
    private static final ResourceBundle CONFIG_TEXT = ResourceBundle.getBundle( "zalbefen/ConfigPanel" );
    private static final ResourceBundle DIALOG_TEXT = ResourceBundle.getBundle( "zalbefen/AddPropertyDialog" );
    private static final ResourceBundle PANEL_TEXT = ResourceBundle.getBundle( "zalbefen/MonitorPanel" );
    /**
     * A property name that the Configure tests add, apply, rename and delete.
     */
    private static final String KEY = "monitor.test.key";

    /**
     * Values saved before the class changes them, and restored in teardown.
     */
    private static Locale s_locale;
    private static String s_devices;
    private static Endpoint s_endpoint;
    private static String s_url;
    private static Monitor s_monitor;
    private static Monitor s_inproc;

    @BeforeClass
    public static void startMonitors() throws Exception
    {
        s_locale = Locale.getDefault();
        // Numbers and dates in the tables are checked as text, so the default locale is fixed to
        // US for the run.
        Locale.setDefault( Locale.US );
        CSV.getParentFile().mkdirs();
        // No sensor or formatter tasks: the tests post the data themselves. An empty devices file
        // gives an adapter with no devices, so the service need not wait for one.
        Files.write( CONFIG.toPath(), Arrays.asList( "wxservice.sensor.task.names=", "wxservice.formatter.task.names=" ) );
        // A fresh empty file; its path becomes the onewire.devices property, whose old value is
        // kept to restore later.
        File devices = File.createTempFile( "devices", ".properties" );
        devices.deleteOnExit();
        s_devices = System.setProperty( "onewire.devices", devices.getPath() );
        // Two rows after the header; the History test expects them in reverse order.
        Files.write( CSV.toPath(), Arrays.asList( "time,temperature,humidity", "1999-01-01 00:00,10.5,80", "1999-01-01 00:10,11.0,78" ) );
        // A socket on port 0 picks a free port; it is closed before publishing so the endpoint can
        // bind it.
        try ( ServerSocket socket = new ServerSocket( 0 ) )
        {
            s_url = "http://127.0.0.1:" + socket.getLocalPort() + "/wxservice";
        }
        s_endpoint = Endpoint.publish( s_url, new WxWeb() );
        s_monitor = start( s_url );
        // start relies on Splash.main showing the window before it returns.
        s_inproc = start( "inproc:" );
    }

    @AfterClass
    public static void stopMonitors() throws Exception
    {
        // Windows are disposed on the event thread, before the endpoint they talk to is stopped.
        EventQueue.invokeAndWait( () -> { s_monitor.dispose(); s_inproc.dispose(); } );
        s_endpoint.stop();
        CONFIG.delete();
        CSV.delete();
        TOTAL.delete();
        // setProperty returned null if no value was set before, and that case must be cleared
        // rather than set.
        if ( s_devices == null ) System.clearProperty( "onewire.devices" ); else System.setProperty( "onewire.devices", s_devices );
        Locale.setDefault( s_locale );
    }

    @Test
    public void startsOverHttpAndInprocAndRefusesBadOrNoAddress() throws Exception
    {
        // Both windows have four tabs, whichever address they started with.
        assertEquals( 4, find( JTabbedPane.class, s_monitor ).getTabCount() );
        assertEquals( 4, find( JTabbedPane.class, s_inproc ).getTabCount() );
        try
        {
            // Splash.main reports a missing address as an InvocationTargetException that wraps an
            // IllegalArgumentException.
            Splash.main( new String[0] );
            fail( "started with no address" );
        }
        catch ( InvocationTargetException refused )
        {
            assertTrue( refused.getCause() instanceof IllegalArgumentException );
        }
        // An unknown prefix is shown in a dialog, then the monitor exits: tried in a JVM of its own.
        Process process = new ProcessBuilder( new File( System.getProperty( "java.home" ), "bin/java" ).getPath(),
            "-cp", System.getProperty( "java.class.path" ), "-Duser.home=" + BASE.getParent(),
            BadStart.class.getName(), "ftp://127.0.0.1/wxservice" ).redirectError( ProcessBuilder.Redirect.DISCARD ).start();
        // Only the message the daemon thread prints reaches stdout, as stderr is discarded;
        // reading to the end also waits for the process to close its output.
        String shown = new String( process.getInputStream().readAllBytes(), StandardCharsets.UTF_8 );
        // An exit status of 1 after the dialog; the message must name the refused address.
        assertEquals( 1, process.waitFor() );
        assertTrue( shown, shown.contains( "ftp://127.0.0.1/wxservice" ) );
    }

    /** Starts the monitor, answers the dialog it shows and prints the dialog's message. */
    public static class BadStart
    {
        public static void main( String[] args ) throws Exception
        {
            // answer polls for the dialog that Splash.main shows, sets OK on it and prints its
            // text for the parent process to read.
            Thread closer = new Thread( () -> {
                try
                {
                    System.out.println( answer( JOptionPane.OK_OPTION ) );
                }
                catch ( Exception failed )
                {
                    failed.printStackTrace();
                }
            } );
            // A daemon thread, so it does not keep the JVM alive once Splash ends the run.
            closer.setDaemon( true );
            closer.start();
            Splash.main( args );
        }
    }

    @Test
    public void monitorTabShowsLiveReadingsAndWindImage() throws Exception
    {
        // The in-process monitor's panel: its data are not touched by the other tests.
        MonitorPanel panel = find( MonitorPanel.class, s_inproc );
        WindImage wind = find( WindImage.class, panel );
        // A first paint with no data yet must not fail.
        paint( wind );
        // Each name is a reading the panel displays; 4.4704 m/s is exactly 10 mph.
        post( panel, "thermometer.task.temperature", 20.0, "hygrometer.task.humidity", 55.0,
              "hygrometer.task.dewpoint", 10.0, "barometer.task.pressure", 1013.25,
              "anemometer.task.speed", 4.4704, "windvane.task.direction", 4,
              "precipitation.task.rate", 25.0 );
        List<JTable> tables = findAll( JTable.class, panel );
        // Celsius, %RH, millibar, m/s and rain counts shown in the default english units and miles.
        assertEquals( Arrays.asList( "10.0", "90", PANEL_TEXT.getString( "beaufort.03" ), PANEL_TEXT.getString( "direction.east" ) ), Arrays.asList(
            value( tables.get( 0 ), 1, 1 ), value( tables.get( 0 ), 0, 3 ), value( tables.get( 0 ), 1, 3 ), value( tables.get( 0 ), 2, 3 ) ) );
        // 68.0 is 20 °C in Fahrenheit, 50.0 is the 10 °C dew point, and 29.92 is 1013.25 mbar in
        // inches of mercury.
        assertEquals( "68.0", value( tables.get( 1 ), 1, 1 ) );
        assertEquals( "50.0", value( tables.get( 2 ), 1, 1 ) );
        assertEquals( "55", value( tables.get( 3 ), 1, 1 ) );
        assertEquals( "29.92", value( tables.get( 4 ), 1, 1 ) );
        assertEquals( "0.25", value( tables.get( 5 ), 1, 1 ) );
        assertEquals( Integer.valueOf( 299 ), onEdt( () -> findAll( JSlider.class, panel ).get( 3 ).getValue() ) );
        // The current wind speed is drawn as a red line towards the east.
        BufferedImage image = paint( wind );
        // Two adjacent rows 54 pixels east of the centre are ORed, so a line landing on either row
        // counts; red must exceed 200 while green and blue stay low.
        int rgb = image.getRGB( image.getWidth() / 2 + 54, image.getHeight() / 2 - 1 ) | image.getRGB( image.getWidth() / 2 + 54, image.getHeight() / 2 );
        assertTrue( Integer.toHexString( rgb ), ( ( rgb >> 16 ) & 0xff ) > 200 && ( rgb & 0xffff ) < 0x6060 );
    }

    @Test
    public void resetButtonsRestartTheExtremesAndTheTotal() throws Exception
    {
        MonitorPanel panel = find( MonitorPanel.class, s_monitor );
        // Two temperatures make the maximum differ from the minimum before the reset.
        post( panel, "thermometer.task.temperature", 20.0, "thermometer.task.temperature", 30.0,
              "precipitation.task.rate", 50.0, "precipitation.task.total", 100.0, "precipitation.task.total", 150.0 );
        List<JTable> tables = findAll( JTable.class, panel );
        List<AbstractButton> resets = findAll( AbstractButton.class, panel );
        assertEquals( "0.50", value( tables.get( 5 ), 2, 1 ) );
        assertNotEquals( value( tables.get( 1 ), 1, 1 ), value( tables.get( 1 ), 2, 1 ) );
        String tip = onEdt( () -> resets.get( 1 ).getToolTipText() );
        assertEquals( PANEL_TEXT.getString( "button.tool.tip.reset.max.min" ), tip );
        // Buttons are indexed in component order; index 1 is the temperature reset whose tool tip
        // is checked, and index 5 is expected to reset the value in table 5.
        EventQueue.invokeAndWait( () -> { resets.get( 1 ).doClick(); resets.get( 5 ).doClick(); } );
        // An empty task queued behind the clicks runs only after the events they posted.
        EventQueue.invokeAndWait( () -> { } );
        // The maximum and the minimum restart at the average; the total restarts at zero.
        assertEquals( value( tables.get( 1 ), 1, 1 ), value( tables.get( 1 ), 0, 1 ) );
        assertEquals( value( tables.get( 1 ), 1, 1 ), value( tables.get( 1 ), 2, 1 ) );
        assertEquals( "0.00", value( tables.get( 5 ), 2, 1 ) );
        // The tool tip is expected to change once the extremes are reset.
        assertNotEquals( tip, onEdt( () -> resets.get( 1 ).getToolTipText() ) );
    }

    @Test
    public void statusLineShowsTheLastUpdate() throws Exception
    {
        // A listener made directly on the panel, as post does, without going through the service.
        IServiceListener listener = find( MonitorPanel.class, s_monitor ).new Listener();
        // 946728000000 ms is noon UTC on 2000-01-01, so the date shown is that day in any time
        // zone within twelve hours of UTC.
        listener.dataChanged( new DataEvent( this, "status.test", "1", 946728000000L ) );
        EventQueue.invokeAndWait( () -> { } );
        JLabel status = waitFor( () -> findAll( JLabel.class, s_monitor ).stream().filter( l -> "status".equals( l.getName() ) ).findFirst().orElse( null ) );
        String text = onEdt( status::getText );
        assertTrue( text, text.contains( "2000-01-01" ) && text.contains( s_url ) );
    }

    @Test
    public void historyTabShowsTheChosenCsvFile() throws Exception
    {
        HistoryPanel panel = find( HistoryPanel.class, s_monitor );
        JComboBox<?> files = find( JComboBox.class, panel );
        JTable table = find( JTable.class, panel );
        // The combo box fills in the background, so the csv's entry is polled for rather than read
        // at once.
        select( 1 );
        Object item = waitFor( () -> {
            for ( int ii = 0; ii < files.getItemCount(); ii++ )
                if ( files.getItemAt( ii ).toString().endsWith( "[" + CSV.getName() + "]" ) ) return files.getItemAt( ii );
            return null;
        } );
        EventQueue.invokeAndWait( () -> files.setSelectedItem( item ) );
        // Three columns and two rows, with the csv header becoming the column names.
        waitFor( () -> table.getColumnCount() == 3 && table.getRowCount() == 2 );
        assertEquals( ResourceBundle.getBundle( "zalbefen/HistoryPanel" ).getString( "temperature" ), onEdt( () -> table.getColumnName( 1 ) ) );
        // The last row of the file comes first.
        assertEquals( "1999-01-01 00:10", value( table, 0, 0 ) );
        assertEquals( "80", value( table, 1, 2 ) );
    }

    @Test
    public void logsTabShowsTheServiceLogAndRefreshes() throws Exception
    {
        LogPanel panel = find( LogPanel.class, s_monitor );
        JTextArea text = find( JTextArea.class, panel );
        select( 3 );
        // The in-process service writes the log of the day.
        waitFor( () -> text.getText().contains( MessageFormat.format( Service.RESOURCES.getString( "owapi.version" ), "" ) ) );
        String line = "log line " + System.nanoTime();
        // A unique line, logged under the service's logger name, must appear once Refresh is
        // clicked.
        Logger.getLogger( Service.NAME ).warning( line );
        EventQueue.invokeAndWait( () -> button( panel, ResourceBundle.getBundle( "zalbefen/LogPanel" ).getString( "button.text.refresh" ) ).doClick() );
        waitFor( () -> text.getText().contains( line ) );
    }

    @Test
    public void configureTabAddsDeletesAppliesAndReverts() throws Exception
    {
        ConfigPanel panel = find( ConfigPanel.class, s_monitor );
        JTable table = find( JTable.class, panel );
        select( 2 );
        // The table loads from the service in the background; the english units row marks it as
        // loaded.
        waitFor( () -> "english".equals( cell( table, "zalbefen.units" ) ) );
        AddPropertyDialog added = addProperty( panel, KEY, "1" );
        // OK closes the dialog when the key is new.
        waitFor( () -> !added.isShowing() );
        assertEquals( "1", valueOf( table, KEY ) );
        // An existing key is refused unless the user confirms: No keeps the dialog for another name.
        AddPropertyDialog dialog = addProperty( panel, KEY, "2" );
        // The confirmation for an existing key; answering No must leave the dialog open.
        assertTrue( answer( JOptionPane.NO_OPTION ).length() > 0 );
        assertTrue( onEdt( dialog::isShowing ) );
        EventQueue.invokeAndWait( () -> button( dialog, DIALOG_TEXT.getString( "button.text.cancel" ) ).doClick() );
        assertEquals( "1", valueOf( table, KEY ) );
        // Apply sends the local administrator key, "default" as the service's.
        click( panel, "button.text.apply" );
        // Read back from the service, not from the table.
        assertEquals( "1", s_monitor.getWxService().getConfiguration().getProperty( KEY ) );
        // Apply is disabled right after a successful apply.
        assertFalse( onEdt( () -> button( panel, CONFIG_TEXT.getString( "button.text.apply" ) ).isEnabled() ) );
        // Deleted only in the table; Revert reloads the service's copy, which still has the key.
        delete( panel, table );
        click( panel, "button.text.revert" );
        assertEquals( "1", valueOf( table, KEY ) );
        // A wrong local administrator key is reported and changes nothing.
        s_monitor.getConfiguration().setProperty( Service.CFG_ADMINISTRATOR_KEY, "wrong" );
        try
        {
            // Revert and then delete give Apply a change to send.
            click( panel, "button.text.revert" );
            delete( panel, table );
            // Clicked with invokeLater, so this thread is free to answer the dialog that follows.
            EventQueue.invokeLater( () -> button( panel, CONFIG_TEXT.getString( "button.text.apply" ) ).doClick() );
            String shown = answer( JOptionPane.OK_OPTION );
            assertTrue( shown, shown.contains( Service.RESOURCES.getString( "auth.failure" ) ) );
            assertEquals( "1", s_monitor.getWxService().getConfiguration().getProperty( KEY ) );
        }
        finally
        {
            // Removed in finally, so later applies use the default key again.
            s_monitor.getConfiguration().remove( Service.CFG_ADMINISTRATOR_KEY );
        }
    }

    @Test
    public void configurePanelOutlivesAFailedReadAndRenamesAProperty() throws Exception
    {
        // The service is down for a new panel's first read and for a Revert: both are reported and
        // the panel stays usable.
        Object web = s_endpoint.getImplementor();
        // The implementor is kept so the same object can be published again at the same address.
        s_endpoint.stop();
        ConfigPanel panel;
        try
        {
            // Built on the event thread while the service is down; answer then dismisses the
            // failure it reports.
            panel = onEdt( () -> new ConfigPanel( s_monitor ) );
            answer( JOptionPane.OK_OPTION );
            EventQueue.invokeLater( () -> button( panel, CONFIG_TEXT.getString( "button.text.revert" ) ).doClick() );
            answer( JOptionPane.OK_OPTION );
            // Add being enabled again marks the panel as idle and usable.
            waitFor( () -> button( panel, CONFIG_TEXT.getString( "button.text.add" ) ).isEnabled() );
        }
        finally
        {
            // Republished even if a step above fails, so later tests still reach the service.
            s_endpoint = Endpoint.publish( s_url, web );
        }
        JTable table = find( JTable.class, panel );
        click( panel, "button.text.revert" );
        waitFor( () -> "english".equals( cell( table, "zalbefen.units" ) ) );
        // A property renamed in the name column is applied under its new name only.
        AddPropertyDialog added = addProperty( panel, KEY + ".old", "3" );
        waitFor( () -> !added.isShowing() );
        // Renames the key in column 0 of the row that holds it.
        EventQueue.invokeAndWait( () -> table.setValueAt( KEY + ".new", rowOf( table, KEY + ".old" ), 0 ) );
        click( panel, "button.text.apply" );
        Properties applied = s_monitor.getWxService().getConfiguration();
        assertEquals( Arrays.asList( "3", null ), Arrays.asList( applied.getProperty( KEY + ".new" ), applied.getProperty( KEY + ".old" ) ) );
    }

    // ------------------------------------------------------------------------

    private static Monitor start( String url ) throws Exception
    {
        // Frames that were open before the call are excluded, so the second start does not return
        // the first monitor.
        List<Frame> before = Arrays.asList( Frame.getFrames() );
        Splash.main( new String[] { url } );
        for ( Frame frame : Frame.getFrames() )
            if ( frame instanceof Monitor && !before.contains( frame ) && frame.isShowing() ) return (Monitor) frame;
        throw new AssertionError( "no monitor window for " + url );
    }

    private static void select( int tab ) throws Exception
    {
        EventQueue.invokeAndWait( () -> find( JTabbedPane.class, s_monitor ).setSelectedIndex( tab ) );
    }

    /** Posts name, value pairs to the panel's service listener and waits for the display. */
    private static void post( MonitorPanel panel, Object... data ) throws Exception
    {
        // The events are delivered on this thread; the empty invokeAndWait returns only after the
        // event-thread tasks queued before it have run.
        IServiceListener listener = panel.new Listener();
        for ( int ii = 0; ii < data.length; ii += 2 )
            listener.dataChanged( new DataEvent( panel, (String) data[ii], (Number) data[ii + 1] ) );
        EventQueue.invokeAndWait( () -> { } );
    }

    private static BufferedImage paint( WindImage wind ) throws Exception
    {
        return onEdt( () -> {
            BufferedImage image = new BufferedImage( wind.getWidth(), wind.getHeight(), BufferedImage.TYPE_INT_RGB );
            wind.paint( image.getGraphics() );
            return image;
        } );
    }

    private static AddPropertyDialog addProperty( ConfigPanel panel, String key, String value ) throws Exception
    {
        // Clicked with invokeLater, so this thread can go on to find the dialog that Add opens.
        EventQueue.invokeLater( () -> button( panel, CONFIG_TEXT.getString( "button.text.add" ) ).doClick() );
        AddPropertyDialog dialog = waitFor( () -> {
            for ( Window window : Window.getWindows() )
                if ( window instanceof AddPropertyDialog && window.isShowing() ) return (AddPropertyDialog) window;
            return null;
        } );
        EventQueue.invokeLater( () -> {
            // The first text field takes the key, the second the value.
            findAll( JTextField.class, dialog ).get( 0 ).setText( key );
            findAll( JTextField.class, dialog ).get( 1 ).setText( value );
            button( dialog, DIALOG_TEXT.getString( "button.text.ok" ) ).doClick();
        } );
        return dialog;
    }

    private static void delete( ConfigPanel panel, JTable table ) throws Exception
    {
        EventQueue.invokeAndWait( () -> {
            int row = rowOf( table, KEY );
            table.setRowSelectionInterval( row, row );
            button( panel, CONFIG_TEXT.getString( "button.text.delete" ) ).doClick();
        } );
        assertEquals( null, valueOf( table, KEY ) );
    }

    /** Clicks a button of the Configure tab and waits until the panel is idle again. */
    private static void click( ConfigPanel panel, String key ) throws Exception
    {
        EventQueue.invokeAndWait( () -> button( panel, CONFIG_TEXT.getString( key ) ).doClick() );
        // Add being enabled again is taken as the panel being idle after the click's work.
        waitFor( () -> button( panel, CONFIG_TEXT.getString( "button.text.add" ) ).isEnabled() );
    }

    /** Waits for a message or option dialog, answers it and returns its message. */
    static String answer( Object option ) throws Exception
    {
        JOptionPane pane = waitFor( () -> {
            for ( Window window : Window.getWindows() )
                if ( window.isShowing() && find( JOptionPane.class, window ) != null ) return find( JOptionPane.class, window );
            return null;
        } );
        String message = String.valueOf( pane.getMessage() );
        // Setting the value on the pane closes the dialog that JOptionPane made for it.
        EventQueue.invokeAndWait( () -> pane.setValue( option ) );
        return message;
    }

    private static AbstractButton button( Container root, String text )
    {
        // Throws NoSuchElementException when no button has that text.
        return findAll( AbstractButton.class, root ).stream().filter( b -> text.equals( b.getText() ) ).findFirst().get();
    }

    private static String value( JTable table, int row, int column ) throws Exception
    {
        return onEdt( () -> String.valueOf( table.getValueAt( row, column ) ) );
    }

    private static int rowOf( JTable table, String key )
    {
        // Reads the table directly, so callers must be on the event thread, as valueOf and the
        // probes are.
        for ( int ii = 0; ii < table.getRowCount(); ii++ )
            if ( key.equals( table.getValueAt( ii, 0 ) ) ) return ii;
        return -1;
    }

    private static String cell( JTable table, String key )
    {
        // Null when the key has no row.
        return rowOf( table, key ) < 0 ? null : (String) table.getValueAt( rowOf( table, key ), 1 );
    }

    private static String valueOf( JTable table, String key ) throws Exception
    {
        return onEdt( () -> cell( table, key ) );
    }

    private static <T extends Component> T find( Class<T> type, Container root )
    {
        List<T> found = findAll( type, root );
        return found.isEmpty() ? null : found.get( 0 );
    }

    private static <T extends Component> List<T> findAll( Class<T> type, Container root )
    {
        List<T> found = new ArrayList<>();
        // Depth first, in component order; the indices the tests use into the list depend on this
        // order.
        for ( Component child : root.getComponents() )
        {
            if ( type.isInstance( child ) ) found.add( type.cast( child ) );
            if ( child instanceof Container ) found.addAll( findAll( type, (Container) child ) );
        }
        return found;
    }

    private static <T> T onEdt( Callable<T> call ) throws Exception
    {
        // The lambda cannot assign locals, so the result and any failure travel through these
        // holders, and a failure is rethrown on the calling thread.
        List<T> result = new ArrayList<>();
        Exception[] failure = new Exception[1];
        EventQueue.invokeAndWait( () -> {
            try
            {
                result.add( call.call() );
            }
            catch ( Exception failed )
            {
                failure[0] = failed;
            }
        } );
        if ( failure[0] != null ) throw failure[0];
        return result.get( 0 );
    }

    /** Polls on the event thread until the probe gives a value other than null or false. */
    private static <T> T waitFor( Callable<T> probe ) throws Exception
    {
        // Sleeps 50 ms between probes; the deadline is checked after each probe, so at least one
        // probe runs, and the wait fails after about 20 s.
        for ( long deadline = System.currentTimeMillis() + 20000L; ; Thread.sleep( 50L ) )
        {
            T value = onEdt( probe );
            if ( value != null && !Boolean.FALSE.equals( value ) ) return value;
            if ( System.currentTimeMillis() > deadline ) throw new AssertionError( "timed out" );
        }
    }
}
