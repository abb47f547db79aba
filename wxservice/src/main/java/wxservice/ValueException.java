package wxservice;

/**
 * This exception is thrown when a measured value is out of range or unsettled.
 *
 */
public class ValueException extends ServiceException
{
   /**
    * Constructs a <code>ValueException</code> with the specified detail message.
    * @param message The detail message.
    */
   public ValueException(String message)
   {
      super(message);
   }
}
