package wxservice;

/**
 * This exception is thrown when a device reports an unexpected status.
 *
 */
public class StatusException extends ServiceException
{
   /**
    * Constructs a <code>StatusException</code> with the specified detail message.
    * @param message The detail message.
    */
   public StatusException(String message)
   {
      super(message);
   }
}
