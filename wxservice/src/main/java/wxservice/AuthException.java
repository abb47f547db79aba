package wxservice;

/**
 * This exception is thrown when the credentials of a caller could not be confirmed.
 *
 */
public class AuthException extends ServiceException
{
   /**
    * Constructs a <code>AuthException</code> with the specified detail message.
    * @param message The detail message.
    */
   public AuthException(String message)
   {
      super(message);
   }
}
