package wxservice.logging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import wxservice.Service;

/**
 * This class writes the log records of the application into one file a day,
 * named <code>yyyy-MM-dd.txt</code>, in the logging directory of the application.
 *
 */
public class DailyStreamHandler extends StreamHandler
{
   private final SimpleDateFormat m_fileName = new SimpleDateFormat("yyyy-MM-dd'.txt'");
   private String m_currentName = null;

   /**
    * Constructs a <code>DailyStreamHandler</code> writing into the file of the current day.
    * @throws IOException If the file of the current day could not be opened.
    */
   public DailyStreamHandler() throws IOException
   {
      // Call the base class constructor.
      super();

      setFormatter(new SimpleFormatter());
      setEncoding("UTF-8");
      setLevel(Level.ALL);
      new File(Service.LOG_DIR).mkdirs();
      this.openFile(new Date(System.currentTimeMillis()));
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public synchronized void publish(LogRecord record)
   {
      try
      {
         // Start a new file upon the first record of every day.
         this.openFile(new Date(record.getMillis()));
      }
      catch (IOException failure)
      {
         reportError(failure.getMessage(), failure, java.util.logging.ErrorManager.OPEN_FAILURE);
      }
      super.publish(record);
      this.flush();
   }

   /**
    * Opens the file of the specified day for appending unless it is open already.
    * @param date The day of the file.
    * @throws IOException If the file could not be opened.
    */
   private void openFile(Date date) throws IOException
   {
      String name = m_fileName.format(date);
      if (!name.equals(m_currentName))
      {
         setOutputStream(new FileOutputStream(Service.LOG_DIR + Service.FILE_SEPARATOR + name, true));
         m_currentName = name;
      }
   }
}
