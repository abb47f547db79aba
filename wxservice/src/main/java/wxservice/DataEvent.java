package wxservice;

import java.util.Date;
import java.util.EventObject;

/**
 * This class is used by the sensor implementing classes and passed to the methods
 * of the <code>IDataSource</code> implementing classes via the <code>IDataExchange</code>
 * and <code>IService</code> interfaces.
 *
 */
public class DataEvent extends EventObject
{
   /**
    * The indicator for true direction (degrees).
    */
   public static final String DATA_SOURCE_DIRECTION = ".direction";

   /**
    * The indicator for relative temperature/dewpoint (Fahrenheit).
    */
   public static final String DATA_SOURCE_TEMPERATURE = ".temperature";

   /**
    * The indicator for rainfall rate (inches/hour).
    */
   public static final String DATA_SOURCE_RATE = ".rate";

   /**
    * The indicator for rainfall total (inches).
    */
   public static final String DATA_SOURCE_TOTAL = ".total";

   /**
    * The indicator for relative humidity (in decimal form).
    */
   public static final String DATA_SOURCE_HUMIDITY = ".humidity";

   /**
    * The indicator for true dewpoint (Fahrenheit).
    */
   public static final String DATA_SOURCE_DEWPOINT = ".dewpoint";

   /**
    * The indicator for actual barometric pressure (inches of mercury).
    */
   public static final String DATA_SOURCE_PRESSURE = ".pressure";

   /**
    * The indicator for actual wind speed (miles/hour).
    */
   public static final String DATA_SOURCE_SPEED = ".speed";

   /**
    * The indicator for total solar radiation (Watts/meter^2).
    */
   public static final String DATA_SOURCE_SOLAR_INTENSITY = ".solar";

   /**
    * The indicator for measurement status (0=good, 1=bad).
    */
   public static final String DATA_SOURCE_STATUS = ".status";

   private String m_name = null;
   private Number m_value = null;
   private long m_time = 0;

   /**
    * Constructs a <code>DataEvent</code> under the specified parameters
    * and assigns it a time stamp of <code>System.currentTimeMillis</code>
    * @param source The data source for this event.
    * @param name The name of this data event.
    * @param value The measurement value for this data event.
    */
   public DataEvent(Object source, String name, Number value)
   {
      // Call the base class constructor.
      super(source);

      // Store this event's parameters.
      m_name = name;
      m_value = value;
      m_time = System.currentTimeMillis();
   }

   /**
    * Constructs a <code>DataEvent</code> under the specified parameters.
    * @param source The data source for this event.
    * @param name The name of this data event.
    * @param value The measurement value for this data event.
    * @param time The time stamp for this data event.
    */
   public DataEvent(Object source, String name, String value, long time)
   {
      // Call the base class constructor.
      super(source);

      // Store this event's parameters.
      m_name = name;
      m_value = new WebNumber(value);
      m_time = time;
   }

   /**
    * Retrieves the name of this data event.
    * @return The name of this data event.
    */
   public String getName()
   {
      return m_name;
   }

   /**
    * Retrieves the value associated with this data event.
    * @return The value associated with this data event.
    */
   public Number getValue()
   {
      return m_value;
   }

   /**
    * Retrieves the time stamp associated with this data event.
    * @return The time stamp associated with this data event.
    */
   public long getTime()
   {
      return m_time;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public String toString()
   {
      // Return a String representation of this object in accordance
      // with the parameters of this event.
      StringBuilder sb = new StringBuilder(m_name);
      Date time = new Date(m_time);
      return sb.append(" [").append(time).append("]: value = ").append(m_value).toString();
   }
}
