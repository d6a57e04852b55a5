package jec.framework.exchange.webdav;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import jec.dto.AttachmentInfoDTO;
import jec.framework.util.XmlUtils;
import jec.httpclient.HeaderGroup;
import jec.httpclient.HttpConnection;
import jec.httpclient.HttpException;
import jec.httpclient.HttpState;
import jec.httpclient.StatusLine;
import jec.utils.AppLogger;
import jec.utils.TextStreams;

import org.apache.webdav.lib.methods.XMLResponseMethodBase;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Sends an X-MS-ENUMATTS request that lists a message's attachments. parseResponse fills one entry
 * for each child of the parsed response document that has an a:href.
 */
public class GetAttachmentsMethod
    extends XMLResponseMethodBase
{
    /**
     * This is -1 until parseResponse has read the status line.
     */
    int statusCode = -1;

    AttachmentInfoDTO[] attachments = null;

    public GetAttachmentsMethod()
    {
    }

    public GetAttachmentsMethod(String url)
    {
        super(url);
    }

    public String getName()
    {
        return "X-MS-ENUMATTS";
    }

    public void parseResponse(InputStream responseStream, HttpState httpState, HttpConnection httpConnection)
        throws IOException, HttpException
    {

        statusCode = getStatusLine().getStatusCode();

        String responseXML = TextStreams.readAll(responseStream).trim();
        // Newlines and tabs are removed before parsing so that indentation does not add text-node
        // children to the list walked below; any left (from a CR or spaces) hold no a:href and are
        // passed over.
        responseXML = responseXML.replaceAll("\n", "");
        responseXML = responseXML.replaceAll("\t", "");

        AppLogger.getLogger().debug("responseXML: " + responseXML);

        NodeList multistatusChildren = XmlUtils.parseXml(responseXML).getChildNodes();
        // Only children with an a:href get an entry.
        ArrayList found = new ArrayList();
        for (int i = 0; i < multistatusChildren.getLength(); i++)
        {
            Node response = multistatusChildren.item(i);

            Node href = XmlUtils.findNode(response, "a:href");
            if (href != null)
            {
                String path = href.getFirstChild().getNodeValue();
                AppLogger.getLogger().debug(path);

                AttachmentInfoDTO attachmentInfoDTO = new AttachmentInfoDTO();
                attachmentInfoDTO.setPath(path);

                // The name comes from the first of e:attachmentfilename, f:cn or d:x3704001f that
                // is present. If the element is empty the name is "". If none is present the name
                // is left unset.
                Node name = XmlUtils.findNode(response, "e:attachmentfilename");

                if (name == null)
                    name = XmlUtils.findNode(response, "f:cn");

                if (name == null)
                    name = XmlUtils.findNode(response, "d:x3704001f");

                if (name != null)
                {
                    if (name.getFirstChild() != null)
                    {
                        String attachmentName = name.getFirstChild().getNodeValue();
                        AppLogger.getLogger().debug("name: " + attachmentName);
                        attachmentInfoDTO.setName(attachmentName);
                    }
                    else
                    {
                        AppLogger.getLogger().warn("attahcment name is empty");
                        attachmentInfoDTO.setName("");
                    }
                }
                else
                {
                    AppLogger.getLogger().warn("attahcment name not found");
                }

                found.add(attachmentInfoDTO);
            }
        }
        attachments = (AttachmentInfoDTO[]) found.toArray(new AttachmentInfoDTO[0]);
    }

    public int getStatusCode()
    {
        return statusCode;
    }

    public AttachmentInfoDTO[] getAttachments()
    {
        return attachments;
    }

    public static void main(String[] args) throws IOException
    {
        String path = System.getProperty("jec.file", "C:/projects/JEC/jec/internal_docs/WebDav_examples/X-MS-ENUMATTS_2000_res.xml");
        InputStream fis = new FileInputStream(path);

        GetAttachmentsMethod gm = new GetAttachmentsMethod();
        // the saved body stands for a response: the method was never sent, so it has no status line
        gm.fakeResponse(new StatusLine("HTTP/1.1 207 Multi-Status"), new HeaderGroup(), fis);
        gm.parseResponse(fis, null, null);

    }

}
