package wxservice;

/**
 * This exception is thrown when a device access takes longer than allowed.
 *
 */
public class TimingAccessException extends TimingException
{
   /**
    * Constructs a <code>TimingAccessException</code> with the specified detail message.
    * @param message The detail message.
    */
   public TimingAccessException(String message)
   {
      super(message);
   }
}
