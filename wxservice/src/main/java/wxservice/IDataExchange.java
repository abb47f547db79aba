package wxservice;

/**
 * This interface defines the exchange through which the sensor tasks post their data
 * and the formatter tasks and the <code>Service</code> receive it.
 *
 */
public interface IDataExchange
{
   /**
    * Starts the delivery of posted data to the listeners.
    */
   public void start();

   /**
    * Stops the delivery of posted data to the listeners.
    */
   public void cancel();

   /**
    * Posts a data value under the specified name.
    * @param name The name of the data.
    * @param value The value of the data.
    */
   public void post(String name, Number value);

   /**
    * Adds a listener for the posted data.
    * @param listener The listener to add.
    */
   public void addDataExchangeListener(IDataExchangeListener listener);

   /**
    * Removes a listener for the posted data.
    * @param listener The listener to remove.
    */
   public void removeDataExchangeListener(IDataExchangeListener listener);
}
