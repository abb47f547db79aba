package wxservice;

/**
 * This class carries one configuration parameter through the web service.
 *
 */
public class WebConfigData
{
   public String key = null;
   public String value = null;

   /**
    * Constructs an empty <code>WebConfigData</code> for the web service binding.
    */
   public WebConfigData()
   {
      super();
   }

   /**
    * Constructs a <code>WebConfigData</code> under the specified parameters.
    * @param key The key of the configuration parameter.
    * @param value The value of the configuration parameter.
    */
   public WebConfigData(String key, String value)
   {
      this.key = key;
      this.value = value;
   }
}
