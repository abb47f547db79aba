package wxservice;

/**
 * This interface defines a mechanism that allows classes that measure weather conditions
 * to exchange data.  Upon data being received from an instance of one of these classes,
 * that data is passed to listeners of the <code>IDataExchange</code> implementing class.
 * This interface is intended for use by classes that pass data to classes that will
 * make use of it.
 *
 */
public interface IDataExchangeListener
{
   /**
    * Notifies this listener that the specified data has been added.
    * @param ev The data added.
    */
   public void dataAdded(DataEvent ev);
}
