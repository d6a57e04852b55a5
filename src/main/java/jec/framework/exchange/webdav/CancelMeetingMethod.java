package jec.framework.exchange.webdav;

import java.io.ByteArrayInputStream;

import jec.httpclient.Header;
import jec.httpclient.methods.PostMethod;

/**
 * Cancels meeting based on uid.
 */
public class CancelMeetingMethod extends PostMethod
{
    /**
     * The header and body are set in the constructor, so they are in place before execution.
     * requestUrl is the meeting item's URL, such as http://host/exchange/user/Calendar/item.EML.
     */
    public CancelMeetingMethod(String requestUrl)
    {
        super(requestUrl);
        configureRequest(requestUrl);
    }

    /**
     * Sets the request header and body
     */
    private void configureRequest(String requestUrl)
    {
        // The Referer is the item's folder; MsgID and CALENDAR:UID name the item by its path below
        // the mailbox, such as /Calendar/item.EML.
        setRequestHeader(new Header("Referer", requestUrl.substring(0, requestUrl.lastIndexOf('/') + 1) + "?cmd=contents"));
        String item = requestUrl.replaceFirst("^[^:/]+://[^/]+/[^/]+/[^/]+", "");
        
        String requestBody = "Cmd=delete \nAction=cancel  \nSENDUPDATE=0  \nCmdReferring= \nFormType=appointment  \nRequired=  \nOptional=  \nResource= \nMsgID=" + item + "  \nCALENDAR:UID=" + item + "  \r\n\n\n";        
        setRequestBody(new ByteArrayInputStream(requestBody.getBytes()));
    }
}
