package wxservice;

/**
 * This class is support for any type of <code>Number</code>.  This
 * class is necessary because exposing a <code>Number</code> using
 * web services is not supported.
 *
 */
public class WebNumber extends Number
{
   private String m_value = null;

   /**
    * Constructs a <code>WebNumber</code> instance from its <code>String</code>
    * representation.
    * @param value The <code>String</code> representation of the value.
    */
   public WebNumber(String value)
   {
      m_value = value;
   }

   /*
    * (non-Javadoc)
    * @see java.lang.Number#intValue()
    */
   @Override
   public int intValue()
   {
      return Integer.parseInt(m_value);
   }

   /*
    * (non-Javadoc)
    * @see java.lang.Number#longValue()
    */
   @Override
   public long longValue()
   {
      return Long.parseLong(m_value);
   }

   /*
    * (non-Javadoc)
    * @see java.lang.Number#floatValue()
    */
   @Override
   public float floatValue()
   {
      return Float.parseFloat(m_value);
   }

   /*
    * (non-Javadoc)
    * @see java.lang.Number#doubleValue()
    */
   @Override
   public double doubleValue()
   {
      return Double.parseDouble(m_value);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public String toString()
   {
      return m_value;
   }
}
