package jec.framework.exchange.webdav;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import jec.httpclient.HttpConnection;
import jec.httpclient.HttpException;
import jec.httpclient.HttpState;
import jec.httpclient.HttpStatus;

import org.apache.webdav.lib.methods.XMLResponseMethodBase;
import org.apache.webdav.lib.util.XMLPrinter;

/**
 * This class implements a PROPPATCH method.
 */
public class PropPatchMethod2
        extends XMLResponseMethodBase
{

    //////////////////////////////////////////////////////////////////////
    //  Instance and static variables
    //////////////////////////////////////////////////////////////////////



    /**
     * The list of properties to set
     */
    protected ArrayList properties = new ArrayList();


    //////////////////////////////////////////////////////////////////////
    //  Constructors
    //////////////////////////////////////////////////////////////////////
    
    public PropPatchMethod2() {
    }

    /**
     * Constructor.
     */
    public PropPatchMethod2( String uri )
    {
        super( uri );
    }
    
    //////////////////////////////////////////////////////////////////////
    //  Public methods
    //////////////////////////////////////////////////////////////////////


    /**
     * add a new element to set for the property tag.
     * @param proppatch XML (typically) containing tag's to set.
     */
    public void addProperty(String proppatch)
    {
    	this.properties.add(proppatch);
    }
    
    /**
     * This method generates the request body for the PROPPATCH method.
     * The set/prop elements are only written if there are properties to set.
     *
     * @return the request body
     */
    public String generateRequestBody()
    {
        XMLPrinter printer = new XMLPrinter();
        printer.writeXMLHeader();
        // Declares every prefix a caller's property XML may use; a property fragment with an
        // undeclared prefix makes the body malformed XML.
        printer.writeText("<g:propertyupdate xmlns:g=\"DAV:\" xmlns:e=\"http://schemas.microsoft.com/exchange/\" xmlns:mapi=\"http://schemas.microsoft.com/mapi/\" xmlns:mapit=\"http://schemas.microsoft.com/mapi/" +
                          "proptag/\" xmlns:dt=\"urn:uuid:c2f41010-65b3-11d1-a29f-00aa00c14882/\" xmlns:h=\"http://schemas.microsoft.com/mapi/id/{00062003-0000-0000-C000-000000000046}/\" " +
                          "xmlns:i=\"http://schemas.microsoft.com/mapi/id/{00062008-0000-0000-C000-000000000046}/\" xmlns:header=\"urn:schemas:mailheader:\" xmlns:mail=\"urn:schemas:httpmail:\" " +
                          "xmlns:t=\"http://schemas.microsoft.com/exchange/tasks/\" xmlns:x=\"xml:\">");
        
        if ( properties.size() > 0 ) {
        // With no properties the body is an empty propertyupdate element, with no set or prop.
        printer.writeElement("g", null, "set", XMLPrinter.OPENING);
        printer.writeElement("g", null, "prop", XMLPrinter.OPENING);

        for ( int p = 0; p < properties.size(); p++ ) {
        	// Each fragment is written verbatim, so callers must supply well-formed, already
        	// escaped XML.
        	printer.writeText( (String)properties.get(p) );
        }
        printer.writeElement("g", null, "prop", XMLPrinter.CLOSING);
        printer.writeElement("g", null, "set", XMLPrinter.CLOSING);
        }
        // Closes the root element opened as raw text, so the two must stay paired.
        printer.writeElement("g", "propertyupdate", XMLPrinter.CLOSING);

        return( printer.toString() );
    }


    /**
     * Get the method name.
     *
     * @return
     *    "PROPPATCH"
     */
    public String getName()
    {
        return( "PROPPATCH" );
    }



    /**
     * Set the Content-Type header if missing, and call the super class's addRequestHeaders().
     */
    public void addRequestHeaders(HttpState state, HttpConnection con)
        throws IOException, HttpException
    {
        // If the "Content-Type" header is set, don't clobber it
        if ( getRequestHeader("Content-Type") == null ) {
            // Only applied when no caller has set a Content-Type, so an explicit value wins.
            super.setRequestHeader ("Content-Type", 
                                    "text/xml; charset=utf-8" );
        }
        super.addRequestHeaders(state,con);
    }


    public void parseResponse(InputStream is, HttpState state, HttpConnection con) 
        throws IOException, HttpException 
    {
        try {
	        // Only these statuses are parsed as XML; for any other status the body is not read.
	        int status = getStatusLine().getStatusCode();
			// 409 Conflict, 207 Multi-Status, 403 Forbidden
			if ( status == HttpStatus.SC_CONFLICT ||  
                 status == HttpStatus.SC_MULTI_STATUS ||
                 status == HttpStatus.SC_FORBIDDEN ) { 
                // A read failure here is swallowed, so the call still succeeds and leaves the
                // parsed response incomplete.
                parseXMLResponse( is );
            }
        } catch ( IOException ex ) {
            // ignored
        }
    }

    
    
    //////////////////////////////////////////////////////////////////////
    //  Inner classes
    //////////////////////////////////////////////////////////////////////      
    
    private class PropertyEntry {
        public String prefix      = "";
        public String ifAttribute;
        public String forAttribute;
        public String doAttribute;
    }
}
