package jec.utils;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * The library's log4j logger, named after this class.
 */
public class AppLogger
{
  /**
   * One logger shared by the whole library.
   */
  private static final Logger logger = Logger.getLogger(AppLogger.class);

  public static Logger getLogger()
  {
    return logger;
  }

  /** Configures log4j from the given properties file. */
  public static void setLog4jPropFilePath(String log4jPropFilePath)
  {
    // The argument is a file path, not the properties themselves.
    PropertyConfigurator.configure(log4jPropFilePath);
  }
}
