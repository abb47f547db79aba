package wxservice;

/**
 * This interface defines a mechanism that allows classes that consume data
 * provided by a weather sensor to get data from the <code>Service</code>
 * class once it becomes available from a sensor.  This interface is intended
 * for use by classes that make use of data received from other classes.
 *
 */
public interface IServiceListener
{
   /**
    * Notifies this listener that the specified data has been added.
    * @param ev The data added.
    */
   public void dataChanged(DataEvent ev);
}
