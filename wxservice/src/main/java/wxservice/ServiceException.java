package wxservice;

/**
 * This class is the base of the exceptions thrown by the services of this application.
 *
 */
public class ServiceException extends Exception
{
   /**
    * Constructs a <code>ServiceException</code> with the specified detail message.
    * @param message The detail message.
    */
   public ServiceException(String message)
   {
      super(message);
   }

   /**
    * Constructs a <code>ServiceException</code> with the specified detail message and cause.
    * @param message The detail message.
    * @param cause The cause of this exception.
    */
   public ServiceException(String message, Throwable cause)
   {
      super(message, cause);
   }
}
