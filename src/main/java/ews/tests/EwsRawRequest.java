/*
 * Posts a hand-written EWS SOAP request, read from a file, to the server's Exchange.asmx endpoint
 * and prints the raw response. ExchangeEWSUtils.getEWSFolder supplies the HttpClient for the post
 * from the connection settings held in the static fields. The response status is then passed to
 * ExchangeUtil.handleStatusCode.
 */
package ews.tests;

import java.io.FileInputStream;
import java.io.IOException;

import jec.framework.util.ExchangeEWSUtils;
import jec.framework.util.ExchangeUtil;
import jec.httpclient.HttpRecoverableException;
import jec.httpclient3.HttpClient;
import jec.httpclient3.HttpException;
import jec.httpclient3.methods.PostMethod;
import jec.utils.AppLogger;

public class EwsRawRequest {
    private static String serverHost = System.getProperty("jec.server", "192.168.0.102"); 
    /**
     * Built once when the class loads, so the jec.server property must be set at JVM start to
     * affect this URL.
     */
    private static String serviceUrl = "http://" + serverHost + "/"; 
    private static String serviceName = "Exchange";
    private static String userName = "test1"; 
    private static String folderName = "inbox";
    private static String mailbox = "test1";
    
    private static String password = "<password>";
    private static boolean useNtlm = true;
    private static boolean useProxy = false;
    private static boolean allowRedirect = false;
    private static String proxyHost = null; 
    private static String proxyPort = "";
    
    /**
     * The request file comes from the jec.file system property, falling back to this fixed path.
     */
    private static final String requestFilePath = System.getProperty("jec.file", "C:/projects/JEC/jec/internal_docs/EWS_example/operations/getEmailHeadersWithDateSubjectRestrictionAndSorter.txt");

	public static void main(String[] args) {
		try {
	        String endpointURI = serviceUrl + "ews/Exchange.asmx";
			HttpClient httpClient = ExchangeEWSUtils.getEWSFolder(
				       	endpointURI,
				       	serverHost,
						serviceName,
						userName,
						folderName,
						mailbox,
						password,
						useNtlm,
						useProxy,
						allowRedirect,
						proxyHost,
						proxyPort);
	        
	        try {
	        	PostMethod postMethod = new PostMethod(endpointURI);
				postMethod.addRequestHeader("Content-Type", "text/xml; charset=utf-8");

		        FileInputStream fileInputStream = new FileInputStream(requestFilePath); 
		        
		        // The buffer is sized from available() and filled by a single read.
		        byte[] bytes = new byte[fileInputStream.available()];
		        fileInputStream.read(bytes);

		        String requestStr = new String(bytes);
		        // Removes each CR LF pair, joining the request onto one line. Lone LF characters
		        // stay.
		        requestStr = requestStr.replaceAll("\r\n", "");
		        postMethod.setRequestBody(requestStr);

		        httpClient.executeMethod(postMethod);
	            int statusCode = postMethod.getStatusCode();
	            System.out.println(postMethod.getResponseBodyAsString());
				// The status is checked only after the body has been printed, so the response is
				// visible even for an error status.
				ExchangeUtil.handleStatusCode(statusCode, null);
	        } catch (HttpRecoverableException hre) {
	        	// A recoverable HTTP error is logged as a warning. Other HTTP and I/O errors print
	        	// a stack trace, and anything else falls through to the outer catch.
	        	AppLogger.getLogger().warn(hre.getMessage());
	        } catch (HttpException he) {
	        	he.printStackTrace();
	        } catch (IOException ioe) {
	        	ioe.printStackTrace();
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
