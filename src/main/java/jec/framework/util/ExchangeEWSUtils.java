/*
 * Static helpers for Exchange Web Services traffic: one builds an HttpClient holding credentials,
 * others convert between Date and text timestamps, turn DOM node lists of attachments and
 * recipients into DTO arrays, pull an alternate id out of a response string, and build a
 * MeetingTimeZone fragment. The class has no fields, so the methods share no state and each can be
 * called on its own. createMeetingTimezoneXml takes its base offset from
 * getTimezoneBaseOffsetPTFormat, and the XML readers use XmlUtils to parse and serialize nodes.
 */
package jec.framework.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import jec.ExchangeGeneralException;
import jec.dto.AttachmentDTO;
import jec.dto.AttachmentInfoDTO;
import jec.dto.EmailAddressDTO;
import jec.httpclient3.HttpClient;
import jec.httpclient3.NTCredentials;
import jec.httpclient3.UsernamePasswordCredentials;
import jec.httpclient3.auth.AuthScope;
import jec.utils.AppLogger;
import jec.utils.Base64Encoder;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ExchangeEWSUtils {

    /**
     * Builds a client with credentials for serverName: user and password for Digest or Basic, or
     * NTLM credentials with netBIOSDomain when useNtlm is true. The url is only logged here.
     */
    public static HttpClient getEWSFolder(String url, String serverName, String domain, String mailbox, String folder, String userName, String password,
                                          boolean useSSL, boolean useProxy, boolean useNtlm, String proxyHost, String netBIOSDomain)
            throws ExchangeGeneralException {
        AppLogger.getLogger().debug("HTTPURL: " + url);
        HttpClient httpClient = null;

        httpClient = new HttpClient();
        // For example, "mail.example.com:8443" gives "mail.example.com", and a name without a
        // colon is kept whole.
        String host = serverName.split(":")[0]; // the scope's host without the port, which ANY_PORT leaves open
        if (!useNtlm) {
            //for basic authentication
            httpClient.getParams().setAuthenticationPreemptive(true);
            List authPrefs = new ArrayList(2);
            authPrefs.add("Digest");
            authPrefs.add("Basic");
            // The list order is the preference: Digest is tried before Basic when the server
            // offers both.
            httpClient.getParams().setParameter("http.auth.scheme-priority", authPrefs);
            UsernamePasswordCredentials defaultcreds = new UsernamePasswordCredentials(userName, password);
            // ANY_PORT and ANY_REALM let these credentials apply to any port and realm on
            // serverName.
            httpClient.getState().setCredentials(new AuthScope(host, AuthScope.ANY_PORT, AuthScope.ANY_REALM), defaultcreds);
        } else {
            //for NTLM authentication
            NTCredentials defaultcreds = new NTCredentials(userName, password, "localhost", netBIOSDomain);
            httpClient.getState().setCredentials(new AuthScope(host, AuthScope.ANY_PORT), defaultcreds);
        }
        return httpClient;
    }

    /**
     * Reads a UTC timestamp of the form yyyy-MM-ddTHH:mm:ssZ and returns null when it cannot be
     * parsed.
     */
    public static Date getDateEWS(String exchangeDateStr) {
        Date date = null;
        try {
            SimpleDateFormat localDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'z");
            AppLogger.getLogger().debug("Exchange Date Str: " + exchangeDateStr);
            // The quoted 'Z' in the pattern matches the input's Z but sets no zone; the appended
            // GMT feeds the z field, so the time is read as UTC rather than in the JVM default
            // zone. A null input becomes "nullGMT", which fails to parse and so returns null.
            String dateStr = exchangeDateStr + "GMT";
            date = localDateFormat.parse(dateStr);
            AppLogger.getLogger().debug("Date Object at the Correct Locale: " + date);

        } catch (ParseException e) {
            // Callers must check for null, because a parse failure is swallowed here instead of
            // being thrown.
            date = null;
        }

        return date;
    }

    /**
     * The fields are rendered in the JVM default zone, and the trailing Z is literal text added by
     * the pattern.
     */
    public static String getExchangeCalenderFormattedDate(Date date) {

        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        return df.format(date);
    }

    /**
     * Same local-zone fields as the method above, with no zone suffix at all.
     */
    public static String getExchangeCalenderFormattedDate4Availability(Date date) {

        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        return df.format(date);
    }

    /**
     * Classifies an id only by its length: 51 characters or more gives true and exactly 50 gives
     * false; a null id throws NullPointerException.
     */
    public static boolean isExchange2007Id(String entityId) {

        if (entityId.length() > 50) {
            return true;
        } else {

            return false;
        }
    }

    public static AttachmentInfoDTO[] getAttachmentDTOArrayFromXML(NodeList attachmentNodes) {

        // There is one slot per input node, in the same order.
        AttachmentInfoDTO[] attachList = new AttachmentInfoDTO[attachmentNodes.getLength()];

        for (int i = 0; i < attachmentNodes.getLength(); i++) {
            AttachmentInfoDTO attachmentInfoDTO = null;
            AttachmentDTO attachmentDTO = null;

            Node attNode = attachmentNodes.item(i);
            NodeList attNodeChilds = attNode.getChildNodes();
            // This assumes a fixed child order of id element, then name, then type; child 0 must
            // exist and carry an Id attribute.
            String id = attNodeChilds.item(0).getAttributes().getNamedItem("Id").getTextContent();
            String attName = null;
            if (attNodeChilds.item(1) != null) {
                attName = attNodeChilds.item(1).getTextContent();
            }
            String mimeContentStr = null;
            String attType = null;

            if (attNodeChilds.item(2) != null) {
                attType = attNodeChilds.item(2).getTextContent();
                //NB: special handling for nested emails
                if (attType.startsWith("IPM.Note")) {
                    attType = "outlook/rfc822";
                    mimeContentStr = XmlUtils.nodeToString(attNodeChilds.item(2));
                }
            }

            // If several children match, the last index wins; -1 means there is no content child.
            int contentNodeIndex = -1;
            for (int idx = 0; idx < attNodeChilds.getLength(); idx++) {
                if (attNodeChilds.item(idx).getNodeName().equals("t:Content") || attNodeChilds.item(idx).getNodeName().equals("t:Message")) {
                    contentNodeIndex = idx;
                }

            }
            // The bytes come from the serialized XML string, encoded with the platform default
            // charset.
            if (attType != null && attType.equals("outlook/rfc822")) {

                attachmentDTO = new AttachmentDTO();
                attachmentDTO.setByteData(mimeContentStr.getBytes());
                attachmentDTO.setContentType(attType);
                attachmentDTO.setId(id);
                attachmentDTO.setName(attName);
            }
            else if (contentNodeIndex != -1 && !(attType.equals("message/rfc822")) && !(attType.equals("outlook/rfc822"))) {
                String contentStr = attNodeChilds.item(contentNodeIndex).getTextContent();
                attachmentDTO = new AttachmentDTO();
                attachmentDTO.setByteData(Base64Encoder.decode(contentStr));
                attachmentDTO.setId(id);
                attachmentDTO.setName(attName);
                // A type without a slash is stored as null: "pdf" becomes null, while
                // "application/pdf" is kept.
                int index = attType.indexOf("/");
                if (index < 0) {
                    attachmentDTO.setContentType(null);
                }
                else {
                    attachmentDTO.setContentType(attType);
                }
            }
            else if (contentNodeIndex != -1 && attType.equals("message/rfc822")) {
                attachmentDTO = new AttachmentDTO();
                attachmentDTO.setByteData(XmlUtils.nodeToString(attNode.getLastChild()).getBytes());
                attachmentDTO.setId(id);
                attachmentDTO.setName(attName);
                attachmentDTO.setContentType(attType);
            }
            else {
                attachmentInfoDTO = new AttachmentInfoDTO();
                attachmentInfoDTO.setId(id);
                attachmentInfoDTO.setContentType(attType);
                attachmentInfoDTO.setName(attName);

            }

            // The slot gets attachmentDTO only when a content child was found, and
            // attachmentInfoDTO otherwise.
            if (contentNodeIndex != -1) {
                attachList[i] = attachmentDTO;
            }
            else {
                attachList[i] = attachmentInfoDTO;
            }
        }

        return attachList;
    }

    /**
     * Parses the response, then returns the Id attribute of the m:AlternateId node that
     * XmlUtils.findNode locates.
     */
    public static String getSP1IdFromXML(String saveItemResponse) {

        Node itemNode = XmlUtils.findNode(XmlUtils.parseXml(saveItemResponse), "m:AlternateId");
        return itemNode.getAttributes().getNamedItem("Id").getTextContent();
    }

    /**
     * Reads child 0 of each recipient node as the name and child 1 as the address; a missing child
     * leaves an empty string rather than null.
     */
    public static EmailAddressDTO[] getEmailAddressDTOArrFromXML(NodeList toRecipientNodes) {
        EmailAddressDTO[] emailAddressDTOArr = new EmailAddressDTO[toRecipientNodes.getLength()];

        for (int i = 0; i < toRecipientNodes.getLength(); i++) {
            Node recipNode = toRecipientNodes.item(i);
            NodeList recipNodeChilds = recipNode.getChildNodes();
            String name = "";
            String emailAddress = "";
            if (recipNodeChilds.item(0) != null) {
                name = recipNodeChilds.item(0).getTextContent();
            }
            if (recipNodeChilds.item(1) != null) {
                emailAddress = recipNodeChilds.item(1).getTextContent();
            }

            EmailAddressDTO recipientDTO = new EmailAddressDTO();
            recipientDTO.setName(name);
            recipientDTO.setEmailAddress(emailAddress);
            emailAddressDTOArr[i] = recipientDTO;
        }
        return emailAddressDTOArr;
    }

    /**
     * Wraps a BaseOffset taken from the JVM default zone, followed by either fixed rules when the
     * argument is null or the caller's XML appended verbatim. Given XML must therefore already be
     * the Standard and Daylight elements.
     */
    public static String createMeetingTimezoneXml(String meetingTimeZoneXML) {

        StringBuffer strBuf = new StringBuffer();
        strBuf.append("<t:MeetingTimeZone>");
        String baseOffsetPTFormat = getTimezoneBaseOffsetPTFormat();
        strBuf.append("<t:BaseOffset>").append(baseOffsetPTFormat).append("</t:BaseOffset>");

        if (meetingTimeZoneXML == null) {
            // The fixed rules are a Standard period from the first Sunday in November at 02:00
            // with offset P0D, and a Daylight period from the second Sunday in March with offset
            // -PT1H.
            String standardStr = "<t:Standard><t:Offset>P0D</t:Offset><t:RelativeYearlyRecurrence><t:DaysOfWeek>Sunday</t:DaysOfWeek><t:DayOfWeekIndex>First</t:DayOfWeekIndex><t:Month>November</t:Month></t:RelativeYearlyRecurrence><t:Time>02:00:00</t:Time></t:Standard>";
            strBuf.append(standardStr);
            String daylightStr = "<t:Daylight><t:Offset>-PT1H</t:Offset><t:RelativeYearlyRecurrence><t:DaysOfWeek>Sunday</t:DaysOfWeek><t:DayOfWeekIndex>Second</t:DayOfWeekIndex><t:Month>March</t:Month></t:RelativeYearlyRecurrence><t:Time>02:00:00</t:Time></t:Daylight>";
            strBuf.append(daylightStr);
        } else {
            strBuf.append(meetingTimeZoneXML);
        }
        strBuf.append("</t:MeetingTimeZone>");
        return strBuf.toString();
    }

    public static String getTimezoneBaseOffsetPTFormat() {
        // The formatter from DateFormat.getInstance carries the JVM default time zone.
        TimeZone timeZone = DateFormat.getInstance().getTimeZone();

        // The raw offset ignores daylight saving, so the result is the same all year.
        int offset = timeZone.getRawOffset();
        // Integer division truncates toward zero, so hour keeps the sign and the leftover minutes
        // are taken separately.
        int hour = offset / (60 * 60 * 1000);
        int absHour = Math.abs(hour);
        int min = Math.abs(offset / (60 * 1000)) % 60;
        StringBuffer strBuff = new StringBuffer();
        // The sign is inverted: zones at or east of UTC get "-", and zones west of UTC get no
        // sign. For UTC+5:30 the raw offset is 19,800,000 ms, giving hour 5 and min 330 % 60 = 30,
        // so "-PT5H30M". For UTC-8 it is -28,800,000 ms, giving "PT8H", and UTC itself gives
        // "-PT0H".
        if (hour >= 0) {
            strBuff.append("-");
        }
        strBuff.append("PT").append(absHour).append("H");
        // A whole-hour offset omits the minutes part entirely.
        if (min != 0) {
            strBuff.append(min).append("M");
        }
        return strBuff.toString();
    }

}
