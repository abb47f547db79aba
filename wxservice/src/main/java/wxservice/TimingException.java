package wxservice;

/**
 * This exception is thrown when the timing of a measurement is out of tolerance.
 *
 */
public class TimingException extends ServiceException
{
   /**
    * Constructs a <code>TimingException</code> with the specified detail message.
    * @param message The detail message.
    */
   public TimingException(String message)
   {
      super(message);
   }
}
