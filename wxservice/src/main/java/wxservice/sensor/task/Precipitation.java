/*
 * Reads a one-wire counter page on a fixed schedule and posts a rolling rate together with the
 * latest raw count. The constructor sizes a ring of per-sample increments to cover one hour of
 * samples, then schedules the inner ReadTask. Each run posts the rate first, because getRate
 * updates the stored count that the total then reports. A device or value failure marks the
 * container for lookup again on the next run.
 */
package wxservice.sensor.task;

import com.dalsemi.onewire.OneWireException;
import com.dalsemi.onewire.adapter.DSPortAdapter;
import com.dalsemi.onewire.container.OneWireContainer1D;

import java.text.MessageFormat;
import java.util.Properties;
import java.util.logging.Level;

import wxservice.IDataExchange;
import wxservice.IServiceControl;
import wxservice.Service;
import wxservice.ServiceException;
import wxservice.ValueException;

public class Precipitation extends SensorTask
{
	private static final byte[] FAMILY = { (byte) 0x1D };
	private static final long MSEC_PER_HR = 3600_000L;

	private OneWireContainer1D m_container;
	private long[] m_values;
	private int m_counterPage;

	public Precipitation(final String name, final DSPortAdapter adapter,
			final Properties config, final IDataExchange dataExchange,
			final IServiceControl serviceControl)
	{
		super(name, adapter, config, dataExchange);

		m_container = null;
		m_values = null;
		m_counterPage = 0;

		// Get this object instance configuration
		m_address = m_config.getProperty(m_name + ".device.address", "null").trim();
		String temp = m_config.getProperty(m_name + ".sampling.interval", "60000").trim();
		final long samplingInterval = Long.parseLong(temp);
		temp = m_config.getProperty(m_name + ".device.channel", "14").trim();
		m_counterPage = Integer.parseInt(temp);
		// The ring holds one hour's worth of samples plus one. For example, a 60000 ms interval
		// gives 3600000 / 60000 + 1 = 61 slots.
		m_values = new long[(int) (MSEC_PER_HR / samplingInterval) + 1];

		// Schedule the task for execution
		serviceControl.scheduleTask(new ReadTask(), 0, samplingInterval);
	}

	private class ReadTask implements Runnable
	{
		private final String VALUE_ERROR_1 = Service.RESOURCES.getString("value.error.1");
		private final String RATE_NAME = m_name + ".rate";
		private final String TOTAL_NAME = m_name + ".total";

		private boolean m_initialize;
		/**
		 * The last accepted counter value, which is 0 until the first successful read.
		 */
		private long m_prevCount;
		private int m_index;

		private ReadTask()
		{
			m_initialize = true;
			m_prevCount = 0l;
			m_index = 0;
		}

		public void run()
		{
			try
			{
				initDevice();
				m_dataExchange.post(RATE_NAME, getRate());
				Thread.yield();
				m_dataExchange.post(TOTAL_NAME, getCount());
			}
			catch (ServiceException | OneWireException warning)
			{
				LOGGER.warning(Service.toMessage(warning));
				LOGGER.log(Level.FINEST, warning.toString(), warning);
				m_initialize = true;
			}
			catch (RuntimeException unexpected)
			{
				LOGGER.severe(Service.toMessage(unexpected));
				LOGGER.log(Level.FINEST, unexpected.toString(), unexpected);
			}
		}

		private void initDevice() throws OneWireException, ServiceException
		{
			if (m_initialize)
			{
				// Get the container associated with this object instance
				m_container = (OneWireContainer1D) findContainerEFT(
						m_address, FAMILY);
				LOGGER.config(m_container.toString());

				m_initialize = false;
			}
		}

		private int getRate() throws OneWireException, ValueException
		{
			final long count = readCounterEFT(m_container, m_counterPage);
			// On the first read the increment is taken as 0, so the counter's starting value does
			// not count as rainfall.
			final long diff = (m_prevCount > 0) ? count - m_prevCount : 0;
			int rate = 0;

			// A counter that went backwards throws before anything is stored, so the ring and
			// m_prevCount keep their previous values.
			if (count < m_prevCount)
			{
				final Object[] args = { "count < m_prevCount", new Long(count) };
				throw new ValueException(MessageFormat.format(VALUE_ERROR_1, args));
			}

			// Overwrites the oldest increment. The rate is the sum of every slot, meaning the
			// counts seen over roughly the last hour; empty slots add 0. For example, increments
			// of 3, 0 and 2 give a rate of 5.
			m_values[m_index++ % m_values.length] = diff;
			for (final long value : m_values)
			{
				rate += value;
			}

			m_prevCount = count;
			return rate;
		}

		private long getCount()
		{
			return m_prevCount;
		}
	}
}
