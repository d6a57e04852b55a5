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
     * requestUrl only chooses the target.
     */
    public CancelMeetingMethod(String requestUrl)
    {
        super(requestUrl);
        configureRequest();
    }

    /**
     * Sets the request header and body
     */
    private void configureRequest()
    {
        setRequestHeader(new Header("Referer","http://203.0.113.10/exchange/testuser/Calendar/?cmd=contents"));
        
        // The body is fixed. It names the same item in MsgID and CALENDAR:UID, whatever requestUrl
        // is.
        String requestBody = "Cmd=delete \nAction=cancel  \nSENDUPDATE=0  \nCmdReferring= \nFormType=appointment  \nRequired=  \nOptional=  \nResource= \nMsgID=/Calendar/1176283848679.EML  \nCALENDAR:UID=/Calendar/1176283848679.EML  \r\n\n\n";        
        setRequestBody(new ByteArrayInputStream(requestBody.getBytes()));
    }
}
