package jec.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Configuration properties of a product, read from the file "name.properties" in the config path,
 * or in the working directory when no path is given. Without the file they stay empty.
 */
public class ConfigProperties extends Properties
{
  private final String configPath;

  public ConfigProperties()
  {
    // Without a path, the file is looked for in the working directory.
    this(System.getProperty("user.dir"));
  }

  public ConfigProperties(String configPath)
  {
    this.configPath = configPath;
  }

  /** Loads the properties of the named product. */
  public void init(String name)
  {
    File file = new File(configPath, name + ".properties");
    // A missing file is not an error; the properties stay as they were.
    if (!file.isFile()) {
      AppLogger.getLogger().debug("no configuration file " + file);
      return;
    }
    try (FileInputStream in = new FileInputStream(file)) {
      // Calling init again adds to the keys already loaded and overwrites those repeated.
      load(in);
    }
    catch (IOException e) {
      // A read failure is only logged; init does not throw.
      AppLogger.getLogger().warn("configuration file " + file + " not read: " + e.getMessage());
    }
  }
}
