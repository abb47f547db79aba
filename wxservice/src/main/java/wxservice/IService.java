package wxservice;

import java.util.List;
import java.util.Properties;

/**
 * This interface defines the weather services offered by this application, whether
 * they are provided in process or through the web service.
 *
 */
public interface IService
{
   /**
    * Retrieves the configuration of this service, with the Administrator key set to "default".
    * @return The configuration parameters.
    * @throws ServiceException If the configuration could not be retrieved.
    */
   public Properties getConfiguration() throws ServiceException;

   /**
    * Stores a new configuration and restarts the tasks of this service accordingly.
    * @param config The configuration parameters, including the Administrator key.
    * @throws ServiceException If the configuration was refused or could not be stored.
    */
   public void setConfiguration(Properties config) throws ServiceException;

   /**
    * Retrieves the files of the logging directory, each as "name,lastModified".
    * @return The list of files.
    * @throws ServiceException If the files could not be listed.
    */
   public List<String> getFileNames() throws ServiceException;

   /**
    * Retrieves the lines of one file of the logging directory.
    * @param name The plain name of the file.
    * @return The lines of the file.
    * @throws ServiceException If the file could not be read.
    */
   public List<String> getFileData(String name) throws ServiceException;

   /**
    * Adds a listener for the sensor data of this service.
    * @param listener The listener to add.
    * @throws ServiceException If the listener could not be added.
    */
   public void addListener(IServiceListener listener) throws ServiceException;

   /**
    * Removes a listener for the sensor data of this service.
    * @param listener The listener to remove.
    * @throws ServiceException If the listener could not be removed.
    */
   public void removeListener(IServiceListener listener) throws ServiceException;
}
