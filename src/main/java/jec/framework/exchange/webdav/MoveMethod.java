/*
 * Moves a mailbox item with a BMOVE request: the body's target href and the request URL both name
 * the source, and the destination header names the target. parseResponse keeps the status-line
 * code. For 207, 403 and 409 it also reads the XML body, replaces that code with the one from
 * a:status, and stores the body so getLocation can later pull out a:location. Reading the body
 * first polls the stream for data, bounded by the values given to setTimeoutSeconds and
 * setPollIntervalMs before execution.
 */
package jec.framework.exchange.webdav;

import java.io.IOException;
import java.io.InputStream;

import jec.framework.util.XmlUtils;
import jec.httpclient.HttpConnection;
import jec.httpclient.HttpException;
import jec.httpclient.HttpState;
import jec.httpclient.HttpStatus;
import jec.utils.AddressUtils;
import jec.utils.AppLogger;
import jec.utils.TextStreams;

import org.apache.webdav.lib.methods.XMLResponseMethodBase;
import org.w3c.dom.Node;

public class MoveMethod
    extends XMLResponseMethodBase
{

    private String sourceUrl;

    private String destinationUrl;

    private String refererUrl;

    int statusCode;

    /**
     * Bounds the wait for response data together with pollIntervalMs: the loop counts milliseconds
     * slept and stops waiting once the count passes timeoutSeconds * 1000.
     */
    private int timeoutSeconds = 2;

    private int pollIntervalMs = 50;

    /**
     * Null unless a 207, 403 or 409 body was read, and getLocation returns null while it is null.
     */
    private String responseBody;

    public MoveMethod(String rootFolder, String sourceUrl, String destinationUrl)
    {
        super(sourceUrl);
        this.sourceUrl = sourceUrl;
        this.destinationUrl = destinationUrl;
        this.refererUrl = rootFolder + "/?cmd=contents";
        this.statusCode = -1;
    }

    public String getName()
    {
        return "BMOVE";
    }

    /**
     * sourceUrl is concatenated as is, with no XML escaping, as the single D:target href.
     */
    public String generateRequestBody()
    {

        String xmlString;

        xmlString = "<?xml version='1.0'?>";
        xmlString += "<D:move xmlns:D='DAV:'>";
        xmlString += "<D:target>";
        xmlString += "<D:href>";
        xmlString += sourceUrl;
        xmlString += "</D:href>";
        xmlString += "</D:target>";
        xmlString += "</D:move>";

        AppLogger.getLogger().debug("xmlString: " + xmlString);
        return xmlString;
    }

    public void addRequestHeaders(HttpState httpState, HttpConnection httpConnection)
        throws IOException, HttpException
    {
        // A Content-Type the caller already set is kept; only a missing one gets the XML default.
        if (getRequestHeader("Content-Type") == null)
        {
            super.setRequestHeader("Content-Type", "text/xml; charset=utf-8");
        }
        AppLogger.getLogger().debug("destination: " + destinationUrl);
        // setRequestHeader replaces any earlier destination, while the add calls below append; all
        // are in place before the superclass's addRequestHeaders runs.
        super.setRequestHeader("destination", destinationUrl);

        AppLogger.getLogger().debug("Referer: " + refererUrl);
        super.addRequestHeader("Referer", refererUrl);

        super.addRequestHeader("overwrite", "f");
        super.addRequestHeader("translate", "f");
        super.addRequestHeader("allow-rename", "t");

        super.addRequestHeaders(httpState, httpConnection);
    }

    public void parseResponse(InputStream responseStream, HttpState httpState,
        HttpConnection httpConnection) throws IOException, HttpException
    {
        try
        {

            statusCode = getStatusLine().getStatusCode();

            // For any other code, such as 201, statusCode keeps the status-line value and
            // responseBody stays null.
            if (statusCode != HttpStatus.SC_CONFLICT && statusCode != HttpStatus.SC_MULTI_STATUS && statusCode != HttpStatus.SC_FORBIDDEN)
            {
                return;
            }

            parseStatusFromStream(responseStream);

        }
        catch (IOException | RuntimeException e)
        {
            // A read failure, or a body without a readable a:status (an HTML error page, say), is
            // only printed, so statusCode keeps the status-line value.
            e.printStackTrace();
        }
    }

    /**
     * Polls until the stream has data, then sets statusCode from the a:status text and keeps the
     * body in responseBody for getLocation.
     */
    private void parseStatusFromStream(InputStream responseStream) throws IOException
    {
        // Milliseconds slept so far; it grows by pollIntervalMs after each sleep that does not end
        // the wait.
        int count = 0;

        // loop until the reponse stream has values
        // sleep if no response data, but stop waiting after timeoutSeconds
        while (responseStream.available() == 0)
        {
            try
            {
                Thread.sleep(pollIntervalMs);
            }
            catch (InterruptedException e1)
            {
                // An interrupt only cuts that one sleep short; the full interval is still counted.
                e1.printStackTrace();
            }
            // With the defaults 2 and 50, the check fails at counts 0 through 2000 and passes at
            // 2050, so 42 sleeps, about 2.1 seconds, run before the body is read anyway.
            if (count > timeoutSeconds * 1000)
            {

                // The whole body is read, to the end of the stream.
                String responseXML = TextStreams.readAll(responseStream).trim();
                // Reaching the timeout does not skip parsing: this branch parses the same way as
                // the path after the loop.
                responseBody = responseXML;

                AppLogger.getLogger().debug("responseXML: " + responseXML);

                Node statusNode = XmlUtils.findNode(XmlUtils.parseXml(responseXML), "a:status");
                String statusText = null;
                try
                {
                    AppLogger.getLogger().debug(
                        "using jdk1.5 method to get the text from the response.");
                    // A missing a:status leaves statusNode null, and the NullPointerException
                    // lands in the catch below, as does a missing getTextContent method on older
                    // runtimes.
                    statusText = statusNode.getTextContent();
                }
                catch (Throwable e)
                {
                    AppLogger.getLogger().warn(e.getMessage());
                    // The fallback takes the text from the last "<a:status>" up to the last
                    // "</a:status>", opening tag included; if either tag is absent, substring
                    // throws and parseResponse catches it.
                    AppLogger.getLogger().warn("using jdk1.5 method failed using 1.4 method.");
                    // could not use Node.getTextcontext(), implement our own using 1.4
                    statusText = responseXML.substring(responseXML.lastIndexOf("<a:status>"),
                        responseXML.lastIndexOf("</a:status>"));
                }
                AppLogger.getLogger().debug("node:" + statusText);
                // This replaces the 207, 403 or 409 taken from the status line with the code from
                // the a:status text.
                this.statusCode = AddressUtils.parseStatusCode(statusText);

                AppLogger.getLogger().debug("code:" + AddressUtils.parseStatusCode(statusText));

                return;
            }
            else
            {
                count += pollIntervalMs;
                AppLogger.getLogger().debug(
                    "sleeping " + pollIntervalMs + "ms wating for response input to be availible.");
            }
        }

        // The whole body is read, to the end of the stream, however many segments it comes in.
        int size = responseStream.available();
        AppLogger.getLogger().debug("=========== response size: " + size + "================");
        // Here responseBody keeps the untrimmed text, while the timeout branch stores it trimmed.
        String responseXML = TextStreams.readAll(responseStream);
        responseBody = responseXML;

        AppLogger.getLogger().debug("responseXML: " + responseXML);

        Node statusNode = XmlUtils.findNode(XmlUtils.parseXml(responseXML), "a:status");
        String statusText = null;
        try
        {
            AppLogger.getLogger().debug("using jdk1.5 method to get the text from the response.");
            statusText = statusNode.getTextContent();
        }
        catch (Throwable e)
        {
            AppLogger.getLogger().warn(e.getMessage());
            AppLogger.getLogger().warn("using jdk1.5 method failed using 1.4 method.");
            // could not use Node.getTextcontext(), implement our own using 1.4
            statusText = responseXML.substring(responseXML.lastIndexOf("<a:status>"), responseXML.lastIndexOf("</a:status>"));
        }
        AppLogger.getLogger().debug("node:" + statusText);
        this.statusCode = AddressUtils.parseStatusCode(statusText);

        AppLogger.getLogger().debug("code:" + AddressUtils.parseStatusCode(statusText));

    }

    public int getStatusCode()
    {
        return statusCode;
    }

    public void setTimeoutSeconds(int timeoutSeconds)
    {
        this.timeoutSeconds = timeoutSeconds;
    }

    public void setPollIntervalMs(int pollIntervalMs)
    {
        this.pollIntervalMs = pollIntervalMs;
    }
    
    /**
     * Returns the a:location value of the stored response body, or null.
     */
    public String getLocation()
    {
        // The stored body is parsed again on every call; before execution, or after a status whose
        // body was not read, the result is null.
        String result = null;
        if (responseBody != null)
        {
            Node locationNode = XmlUtils.findNode(XmlUtils.parseXml(responseBody), "a:location");
            if (locationNode != null)
            {
                result = locationNode.getFirstChild().getNodeValue();
                AppLogger.getLogger().debug(result);
            }
        }
        return result;
    }

    public static void main(String args[])
    {

        // A saved 207 body for one moved item, used to run the substring fallback outside a
        // request.
        String responseXML = "<?xml version=\"1.0\"?>"
            + "<a:multistatus xmlns:b=\"http://schemas.microsoft.com/repl/\" xmlns:a=\"DAV:\">"
            + "<a:response>" + "<a:href>http://mail.example/Exchange/sampleuser/INBOX/2893065.eml</a:href>"
            + "<a:location>http://mail.example/Exchange/sampleuser/Deleted%20Items/2893065.eml</a:location>"
            + "<a:status>HTTP/1.1 201 Created</a:status>"
            + "<b:resourcetag>rt:f5acb00a38b5064f90af0f3892249396000000034904f5acb00a38b5064f90af0f3892249396000000034b06</b:resourcetag>"
            + "<b:repl-uid>rid:f5acb00a38b5064f90af0f3892249396000000034904</b:repl-uid>"
            + "</a:response>" + "</a:multistatus>";

        // For this body the substring is "<a:status>HTTP/1.1 201 Created", the same text the
        // fallback in parseStatusFromStream would pass to parseStatusCode.
        String responseCode = responseXML.substring(responseXML.lastIndexOf("<a:status>"),
            responseXML.lastIndexOf("</a:status>"));

        int _responseCode = AddressUtils.parseStatusCode(responseCode);
        System.out.println("_responseCode: " + _responseCode);
    }

}
