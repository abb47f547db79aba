/*
 * Watches for any data arriving on the data exchange and, when a whole interval passes with none,
 * runs a recovery action. The listener sets a flag on every event, and the scheduled task checks
 * and then clears it each interval. The action is either reinitializing the service through the
 * service control, when the configured command equals the built-in name, or launching the
 * configured command as an external process.
 */
package wxservice.formatter.task;

import com.dalsemi.onewire.OneWireException;

import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import wxservice.DataEvent;
import wxservice.IDataExchange;
import wxservice.IDataExchangeListener;
import wxservice.IServiceControl;
import wxservice.Service;

public class Watchdog
{
	private static final Logger LOGGER = Logger.getLogger( Watchdog.class.getName() );
	private static final String INITIALIZE_SERVICE_COMMAND = "resetWxService";
	private String m_name = null;
	private IServiceControl m_serviceControl = null;
	private IDataExchange m_dataExchange = null;
	private IDataExchangeListener m_listener = new DataExchangeListener();
	private long m_interval = 0;
	private String m_command = null;
	/**
	 * Volatile because the listener sets it and the scheduled task reads and clears it.
	 */
	private volatile boolean m_hasData = false;

	public Watchdog( final String name, final Properties config, final IDataExchange dataExchange, final IServiceControl serviceControl )
	{
		m_name = name;
		m_dataExchange = dataExchange;
		m_serviceControl = serviceControl;
		// Default 120000 ms; the first check comes one full interval after start, giving data time
		// to arrive.
		m_interval = Long.parseLong( config.getProperty( "watchdog.formatter.interval", "120000" ).trim() );
		m_command = config.getProperty( "watchdog.formatter.system.command", INITIALIZE_SERVICE_COMMAND ).trim();

		m_dataExchange.addDataExchangeListener( m_listener );
		serviceControl.scheduleTask( new FormatTask(), m_interval, m_interval );
	}// Watchdog()

	@Override
	public String toString()
	{
		return m_name + ':' + m_command;
	}// toString()

	private class DataExchangeListener implements IDataExchangeListener
	{
		@Override
		public void dataAdded( final DataEvent event )
		{
			m_hasData = true;
		}// dataAdded()
	}// DataExchangeListener

	private class FormatTask implements Runnable
	{
		@Override
		public void run()
		{
			try
			{
				if( !m_hasData )
				{
					//No data since the last check, run the configured command
					LOGGER.warning( m_command );

					// Exact comparison against the trimmed configured value selects in-process
					// reinitialization.
					if( INITIALIZE_SERVICE_COMMAND.equals( m_command ) )
					{
						m_serviceControl.initializeService();
					}// if
					else
					{
						// Runtime.exec splits the string on whitespace into program and arguments
						// without a shell.
						Runtime.getRuntime().exec( m_command );
					}// else
				}// if

				// Cleared after every check, including after a recovery action, so the next
				// interval needs fresh data to pass.
				m_hasData = false;
			}// try
			catch( final IOException | OneWireException warning )
			{
				LOGGER.warning( Service.toMessage( warning ) );
				LOGGER.log( Level.FINEST, warning.toString(), warning );
			}// catch
			catch( final RuntimeException unexpected )
			{
				LOGGER.severe( Service.toMessage( unexpected ) );
				LOGGER.log( Level.FINEST, unexpected.toString(), unexpected );
			}// catch
		}// run()
	}// FormatTask
}// Watchdog
