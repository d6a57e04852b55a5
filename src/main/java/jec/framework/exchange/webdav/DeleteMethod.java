/*
 * Issues a DELETE request for a path and keeps only the response's status code, which
 * parseResponse copies from the status line without reading the body.
 */
package jec.framework.exchange.webdav;

import java.io.IOException;
import java.io.InputStream;

import jec.httpclient.HttpConnection;
import jec.httpclient.HttpException;
import jec.httpclient.HttpState;

import org.apache.webdav.lib.methods.XMLResponseMethodBase;

/**
 * Handles DELETE method
 */
public class DeleteMethod extends XMLResponseMethodBase {
    /**
     * Stays -1 until parseResponse runs, so getStatusCode returns -1 before a response arrives.
     */
    int statusCode = -1;
    /**
     * Constructor.
     * @param name is the source path
     */
    public DeleteMethod(String name) {
        super(name);
    }
    
    public String getName() {
        return "DELETE";
    }
    
    public void parseResponse(InputStream responseStream, HttpState state, HttpConnection conn) throws IOException,
    HttpException {
        statusCode = getStatusLine().getStatusCode();
    }
    
    public int getStatusCode() {
        return statusCode;
    }
    
}
