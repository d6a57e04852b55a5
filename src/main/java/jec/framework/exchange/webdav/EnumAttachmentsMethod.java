package jec.framework.exchange.webdav;

import org.apache.webdav.lib.methods.XMLResponseMethodBase;

/**
 * Handles X-MS-ENUMATTS method
 */
public class EnumAttachmentsMethod extends XMLResponseMethodBase {
  
  /**
   * Constructor.
   * @param name is the source path
   */
  public EnumAttachmentsMethod( String name )
  {
      super( name );
  }

  
  public String getName() {
     // Sent as the HTTP method token, so it must match the verb the server expects exactly.
     return "X-MS-ENUMATTS";
  }

}
