package com.eltelor.dts.client.common;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.dts.client.plugins.DefaultCodeAndIdGenerator;

import java.io.File;

/**
 * CodeAndIDGenerator must be subclassed by any code generator plugins
 *
 */

public abstract class CodeAndIDGenerator
{
    /**
     * Set on every construction; only the plugin path below is shared across instances.
     */
    private ServerConnection sc = null;
    
    /**
     * Create a new <code>CodeAndIDGenerator</code> instance.
     *
     */
    public CodeAndIDGenerator (ServerConnection sc)
    {
        this.sc = sc;
        // The plugin path is static and resolved by the first instance that finds the directory;
        // later instances keep that value.
        if (CODE_AND_ID_GENERATOR_FILE_PATH == null)
        {
            File generators = null;
            File f = new File(System.getProperty("user.dir"));
            // Searched from the parent of the working directory: started in /opt/dts/bin, it
            // checks /opt/dts/plugins/classes/com/eltelor/dts/client/plugins.
            f = f.getParentFile();
            generators = new File(f.getAbsolutePath() + File.separator + "plugins" + File.separator + "classes" + File.separator + "com"
                + File.separator + "eltelor" +
                                  File.separator + "dts" +
                                  File.separator + "client" +
                                  File.separator + "plugins");
            // If the directory is absent the path stays null, so the next constructor tries again.
            if (generators.exists())
            {
                CODE_AND_ID_GENERATOR_FILE_PATH = generators.getAbsolutePath();
            }
        }
    }
    static public final String RELATIVE_CODE_AND_ID_GENERATOR_FILE_PATH =
        "plugins/classes/com/eltelor/dts/client/plugins";
    public static String CODE_AND_ID_GENERATOR_FILE_PATH = null;
    /**
     * The trailing dot lets a simple class name be appended directly.
     */
    static public final String CODE_AND_ID_GENERATOR_PACKAGE_PATH =
        "com.eltelor.dts.client.plugins.";

  /**
   * Get the server connection.
   *
   * @return a <code>ServerConnection</code> value
   */
  protected ServerConnection getServerConnection()
  {
      return sc;
  } 
  /**
   * Generate a code for the given object.
   *
   * @param dtsObject a <code>DTSObject</code> value
   * @return a <code>String</code> value
   */
  public abstract String getCode(DTSObject dtsObject);
  /**
   * Generate an id for the given object.
   *
   * @param dtsObject a <code>DTSObject</code> value
   * @return an <code>int</code> value
   */
  public abstract int getId(DTSObject dtsObject);
  public abstract String getDescription ();

  static public String getCodeAndIDGeneratorFilePath ()
  {
      return CODE_AND_ID_GENERATOR_FILE_PATH;
  }

    public static Class getDefaultImplClass ()
    {
        return DefaultCodeAndIdGenerator.class;
    }
} // CodeAndIDGenerator
