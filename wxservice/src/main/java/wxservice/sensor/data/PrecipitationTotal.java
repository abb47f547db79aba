/*
 * Turns a rising device rain count into a total since the last reset by subtracting a reference
 * count saved in a file named after m_name under BASE_DIR. On first use, updateReference loads the
 * reference from that file if the file is recent enough. The reference is rewritten to the current
 * count on a requested reset, on the scheduled trigger, or when the count falls below it. Interval
 * gives each period's file lifetime, the calendar field it tests and how the trigger is
 * rescheduled.
 */
package wxservice.sensor.data;

import java.util.Calendar;

//-------------------------------------------------------------------------------------------------
public class PrecipitationTotal extends SensorData
{
   private static final long MILLIS_DAY  = 86400000L;
   private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(
      PrecipitationTotal.class.getName());

   private double     m_scale     = .01;
   private double     m_reference = 0;
   private Interval   m_interval  = null;
   private String     m_fileName  = "";
   /** The sampling interval and the trigger of this total's update interval. */
   private int        m_samplingInterval = 0;
   private int        m_trigger   = 0;
   
   //----------------------------------------------------------------------------------------------
   enum Interval
   {
      /**
       * lifetime is how long a saved reference stays valid; selector is the Calendar field that
       * isTrigger compares with m_trigger.
       */
      annually(MILLIS_DAY * 365, Calendar.DAY_OF_YEAR),

      monthly(MILLIS_DAY * 31, Calendar.DAY_OF_MONTH),

      weekly(MILLIS_DAY * 7, Calendar.DAY_OF_WEEK),

      manual(MILLIS_DAY * 365, Calendar.DAY_OF_YEAR)
      {
         // Ignores the configured trigger and returns today's day of year, so after a reset the
         // trigger next matches when that day of year comes round again.
         int schedule(int trigger)
         {
            // Process manual reset on the current day of year
            return (Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
         }
      },

      daily(MILLIS_DAY, Calendar.HOUR_OF_DAY)
      {
         // Always 0, so with HOUR_OF_DAY the trigger is the hour that starts at local midnight.
         int schedule(int trigger)
         {
            // Process daily reset on next day
            return (0);
         }
      };
      
      private final long lifetime;
      private final int selector;
      
      Interval(long lifetime, int selector)
      {
         this.lifetime = lifetime;
         this.selector = selector;
      }

      /**
       * Keeps the configured trigger, so weekly with trigger 2 fires when DAY_OF_WEEK is 2.
       */
      int schedule(int trigger)
      {
         return(trigger);
      }
   };
   
   //----------------------------------------------------------------------------------------------
   public PrecipitationTotal(String name, String sensorName, java.util.Properties config,
                             boolean useTimeout)
   {
      super(name, sensorName, config, useTimeout);
      m_fileName = wxservice.Service.BASE_DIR + wxservice.Service.FILE_SEPARATOR + m_name;

      // configure update period and scaling
      String temp = config.getProperty(name + ".update.interval", "daily").trim();
      m_interval = Interval.valueOf(temp);
      temp = config.getProperty(sensorName + ".sampling.interval", "60000").trim();
      m_samplingInterval = Integer.parseInt(temp);
      temp = config.getProperty(name + ".update.trigger", "0").trim();
      m_trigger = m_interval.schedule(Integer.parseInt(temp));
      temp = config.getProperty(name + ".scale", "0.01").trim();
      m_scale = Double.parseDouble(temp);
      temp = config.getProperty(name + ".device.scale", "1.0").trim();
      m_scale *= Double.parseDouble(temp);

      m_values = new double[1];
      m_constant = m_scale;
      m_sampleTimeout = 2 * m_samplingInterval;
      m_resetTime = new java.io.File(m_fileName).lastModified();
   }

   //----------------------------------------------------------------------------------------------
   public void reset(boolean reset)
   {
      // The reset time is recorded even when reset is false. The flag only ORs in; the next sample
      // rewrites the reference, and currentValue reads 0 until then.
      m_resetTime = System.currentTimeMillis();
      m_reset |= reset;
   }
   
   //----------------------------------------------------------------------------------------------
   public boolean isReset()
   {
      return(m_reset);
   }
   
   //----------------------------------------------------------------------------------------------
   public Number currentValue()
   {
      return ((m_reset) ? 0.0 : super.currentValue());
   }
   
   //----------------------------------------------------------------------------------------------
   // Attributes reset, minimum, average and maximum are not applicable for precipitation totals.
   //----------------------------------------------------------------------------------------------
   public Number maximumValue(boolean reset)
   {
      // Asking for a reset through the maximum or the minimum also sets the total to zero at the
      // next sample.
      m_reset |= reset;
      return(currentValue());
   }
   
   //----------------------------------------------------------------------------------------------
   public Number minimumValue(boolean reset)
   {
      m_reset |= reset;
      return(0.0);
   }
   
   //----------------------------------------------------------------------------------------------
   public Number sigmaValue()
   {
     return(currentValue());
   }
   
   //----------------------------------------------------------------------------------------------
   public Number averageValue()
   {
     return(currentValue());
   }
   
   //----------------------------------------------------------------------------------------------
   protected void processValue(double value)
   {
      super.processValue(m_scale * updateReference(value));
   }

   //----------------------------------------------------------------------------------------------
   private double updateReference(double value)
   {
      java.util.Calendar cal = java.util.Calendar.getInstance();
      // On the first sample the reference comes from the file, or is saved as the current count
      // when the file is too old.
      if (m_reference == 0)
      {
         m_reference = readReference(value, cal);
      }
      // Short-circuit order means isCounterReset runs, and logs, only when no reset or trigger is
      // already due. A rewrite makes this sample's total 0.
      if (m_reset || isTrigger(cal) || isCounterReset(value))
      {
         m_trigger = m_interval.schedule(m_trigger);
         m_reference = writeReference(value);
         m_reset = false;
      }
      // With reference 1200 and count 1250 the difference is 50, which scales to 0.5. A later
      // count of 30 is below the reference, so 30 becomes the reference and the total is 0.
      return(value - m_reference);
   }

   //----------------------------------------------------------------------------------------------
   private boolean isCounterReset(double value)
   {
      boolean reset = value < m_reference;
      if (reset)
      {
         LOGGER.log(java.util.logging.Level.WARNING, "counter.reset", value);
      }
      return(reset);
   }
   
   //----------------------------------------------------------------------------------------------
   private boolean isTrigger(java.util.Calendar calendar)
   {
      return((calendar.get(m_interval.selector) == m_trigger) && isFirstInterval(calendar));
   }

   //----------------------------------------------------------------------------------------------
   private boolean isFirstInterval(java.util.Calendar calendar)
   {
      // Adding the zone and DST offsets gives local wall-clock millis, so the remainder by
      // MILLIS_DAY is the time since local midnight. With 60000 ms sampling, only samples in the
      // day's first minute can match.
      long time = calendar.getTimeInMillis() + calendar.get(java.util.Calendar.ZONE_OFFSET)
                  + calendar.get(java.util.Calendar.DST_OFFSET);
      return((time % MILLIS_DAY) < m_samplingInterval);
   }

   //----------------------------------------------------------------------------------------------
   private double writeReference(double count)
   {
      // ObjectOutputStream writes a stream header before the double, so readReference must read
      // through ObjectInputStream. A failed write is only logged, and the count is still returned
      // as the in-memory reference.
      try (java.io.ObjectOutputStream os =
              new java.io.ObjectOutputStream(new java.io.FileOutputStream(m_fileName)))
      {
         os.writeDouble(count);
      }
      catch (Exception warning)
      {
         LOGGER.warning(wxservice.Service.toMessage(warning));
         LOGGER.log(java.util.logging.Level.FINEST, warning.toString(), warning);
      }

      return(count);
   }
   
   //----------------------------------------------------------------------------------------------
   private double readReference(double count, java.util.Calendar calendar)
   {
      LOGGER.log(java.util.logging.Level.FINEST, "device count = {0}", count);

      try
      {
         java.io.File file = new java.io.File(m_fileName);

         if (isFileValid(file, calendar))
         {
            try (java.io.ObjectInputStream is =
                    new java.io.ObjectInputStream(new java.io.FileInputStream(file)))
            {
               count = is.readDouble();
            }
         }
         else
         {
            count = writeReference(count);
         }
      }
      catch (Exception warning)
      {
         // If reading fails, count still holds the device count that was passed in, so the total
         // starts again from 0.
         LOGGER.warning(wxservice.Service.toMessage(warning));
         LOGGER.log(java.util.logging.Level.FINEST, warning.toString(), warning);
      }

      LOGGER.log(java.util.logging.Level.FINEST, "file count = {0}", count);
      return(count);
   }

   //----------------------------------------------------------------------------------------------
   private boolean isFileValid(java.io.File file, java.util.Calendar calendar)
   {
      // A missing file has lastModified 0 and so is invalid. A daily reference written 25 hours
      // ago has expired.
      return(file.lastModified() + m_interval.lifetime > calendar.getTimeInMillis());
   }
}

//-------------------------------------------------------------------------------------------------
