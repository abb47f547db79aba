package wxservice;

/**
 * This class carries one sensor data event through the web service.
 *
 */
public class WebSensorData
{
   public String name = null;
   public String value = null;
   public long time = 0;

   /**
    * Constructs an empty <code>WebSensorData</code> for the web service binding.
    */
   public WebSensorData()
   {
      super();
   }

   /**
    * Constructs a <code>WebSensorData</code> from a data event.
    * @param ev The data event.
    */
   public WebSensorData(DataEvent ev)
   {
      name = ev.getName();
      value = String.valueOf(ev.getValue());
      time = ev.getTime();
   }
}
