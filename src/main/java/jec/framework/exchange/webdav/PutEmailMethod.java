/*
 * Writes a meeting request's calendar properties onto the item at the given URL with a WebDAV
 * PROPPATCH. The constructor calls populateRecipients, which turns the event's attendees into
 * header:to and header:cc text once. generateRequestBody reads the dates, location, subject,
 * description and organizer from the same event later, when the body is built, so edits to those
 * show up but attendee edits made after construction do not. Free-text values pass through
 * escapeXml before entering the XML, and addRequestHeaders supplies the XML Content-Type and
 * Translate: f.
 */
package jec.framework.exchange.webdav;

import java.io.IOException;
import java.util.Date;

import jec.dto.ExchangeEventAttendeeDTO;
import jec.dto.ExchangeEventDTO;
import jec.framework.util.ExchangeUtil;
import jec.httpclient.HttpConnection;
import jec.httpclient.HttpException;
import jec.httpclient.HttpState;
import jec.utils.AppLogger;
import jec.utils.DateConverter;

import org.apache.webdav.lib.methods.XMLResponseMethodBase;

public class PutEmailMethod
    extends XMLResponseMethodBase
{
    private ExchangeEventDTO event;

    private String fromAddress;

    /**
     * Both start empty and are only appended to, one quoted-name-plus-address entry per attendee,
     * already escaped, so the body inserts them without another pass.
     */
    private String toRecipients = "";

    private String ccRecipients = "";

    public PutEmailMethod(String url, ExchangeEventDTO event)
    {
        super(url);
        this.event = event;
        populateRecipients(event);
    }

    public String getName()
    {
        return "PROPPATCH";
    }

    public void addRequestHeaders(HttpState httpState, HttpConnection httpConnection)
        throws IOException, HttpException
    {
        // A Content-Type the caller set earlier is kept; Translate f is added on each call.
        if (getRequestHeader("Content-Type") == null)
        {
            super.setRequestHeader("Content-Type", "text/xml; charset=utf-8");
        }
        super.addRequestHeader("Translate", "f");

        super.addRequestHeaders(httpState, httpConnection);
    }

    public String generateRequestBody()
    {
        DateConverter.checkDate(event.getStartDate());

        DateConverter.checkDate(event.getEndDate());

        // dtstart and dtend are built from these NoTzShift dates, not from the start and end dates
        // checked above.
        Date startDateNoTzShift = event.getStartDateNoTzShift();
        Date endDateNoTzShift = event.getEndDateNoTzShift();
        // The stamp is the moment the body is built, so each call gives a new cal:dtstamp.
        Date dateStamp = new Date();

        AppLogger.getLogger().debug(
            "startDateNoTzShift: " + startDateNoTzShift + " endDateNoTzShift: "
                + endDateNoTzShift);

        // Start, end and stamp all go through the same convert call, so the three formatted
        // values share one zone.
        startDateNoTzShift = DateConverter.convert(startDateNoTzShift, null);
        endDateNoTzShift = DateConverter.convert(endDateNoTzShift, null);

        dateStamp = DateConverter.convert(dateStamp, null);

        String startDateShiftToGMTStr = ExchangeUtil.formatDate(startDateNoTzShift);
        String endDateShiftToGMTStr = ExchangeUtil.formatDate(endDateNoTzShift);

        String dateStampToGMTStr = ExchangeUtil.formatDate(dateStamp);

        AppLogger.getLogger().debug(
            "startDateShiftToGMTStr: " + startDateShiftToGMTStr + " endDateShiftToGMTStr: "
                + endDateShiftToGMTStr);

        StringBuffer sb = new StringBuffer();
        sb.append("<?xml version=\"1.0\"?>");
        sb.append("<g:propertyupdate xmlns:g=\"DAV:\" xmlns:e=\"http://schemas.microsoft.com/exchange/\" xmlns:mapi=\"http://schemas.microsoft.com/mapi/\" xmlns:mapit=\"http://schemas.microsoft.com/mapi/proptag/\" xmlns:x=\"xml:\" xmlns:cal=\"urn:schemas:calendar:\" xmlns:contacts=\"urn:schemas:contacts:\" xmlns:dt=\"urn:uuid:c2f41010-65b3-11d1-a29f-00aa00c14882/\" xmlns:o=\"urn:schemas-microsoft-com:office:office\" xmlns:header=\"urn:schemas:mailheader:\" xmlns:mail=\"urn:schemas:httpmail:\">");

        sb.append("<g:set><g:prop>");
        // The values written as constants here and below are the same for every event; only
        // location, the three dates, organizer, subject, description and the recipient lists vary.
        sb.append("<g:contentclass>urn:content-classes:calendarmessage</g:contentclass>");
        // specify meeting request
        sb.append("<e:outlookmessageclass>IPM.Schedule.Meeting.Request</e:outlookmessageclass>");
        sb.append("<cal:location>" + escapeXml(event.getLocation()) + "</cal:location>");
        sb.append("<cal:dtstart dt:dt=\"dateTime.tz\">" + startDateShiftToGMTStr
            + "</cal:dtstart>");
        sb.append("<cal:dtend dt:dt=\"dateTime.tz\">" + endDateShiftToGMTStr + "</cal:dtend>");
        sb.append("<cal:dtstamp dt:dt=\"dateTime.tz\">" + dateStampToGMTStr + "</cal:dtstamp>");
        sb.append("<cal:instancetype dt:dt=\"int\">1</cal:instancetype>");
        sb.append("<cal:busystatus>BUSY</cal:busystatus>");
        sb.append("<cal:meetingstatus>CONFIRMED</cal:meetingstatus>");
        sb.append("<cal:alldayevent dt:dt=\"boolean\">0</cal:alldayevent>");
        sb.append("<cal:responserequested dt:dt=\"boolean\">1</cal:responserequested>");
        sb.append("<cal:timezoneid dt:dt=\"int\">0</cal:timezoneid>");
        sb.append("<cal:transparent/>");
        // The organizer is read from the event when the body is built, and escaped like the other
        // text values.
        sb.append("<cal:organizer>" + escapeXml(event.getFrom().getEmailAddr()) + "</cal:organizer>");
        sb.append("<contacts:billinginformation/>");
        sb.append("<mail:subject>" + escapeXml(event.getSubject()) + "</mail:subject>");
        sb.append("<mail:textdescription>" + escapeXml(event.getDescription()) + "</mail:textdescription>");
        sb.append("<mail:priority>1</mail:priority>");
        // toRecipients is not escaped again: its angle brackets are already &lt; and &gt;, and a
        // second pass would turn &lt; into &amp;lt;.
        sb.append("<header:to>" + toRecipients + "</header:to>");
        if (ccRecipients == null)
        {
            sb.append("<header:cc/>");
        }
        else
        {
            // With no optional attendees ccRecipients is "" and the element is written empty.
            sb.append("<header:cc>" + ccRecipients + "</header:cc>");
        }
        sb.append("<header:bcc/>");
        sb.append("</g:prop></g:set></g:propertyupdate>");

        String xmlString = sb.toString();
        
        AppLogger.getLogger().debug("xmlString: " + xmlString);
        return xmlString;

    }

    /**
     * The from checks only log an error and do not stop construction; fromAddress is then read
     * from event.getFrom() whatever they found.
     */
    private void populateRecipients(ExchangeEventDTO event)
    {
        if (event.getFrom() != null
            && ExchangeUtil.isEmailAddress(event.getFrom().getEmailAddr()))
        {
            //just continue
        }
        else
        {
            if (event.getFrom() == null)
            {
                AppLogger.getLogger().error("missing from field in exchangeEventDTO");
            }
            else
            {
                AppLogger.getLogger().error(
                    "From email address not valid, its: " + event.getFrom().getEmailAddr());
            }
        }
        // set from field
        fromAddress = event.getFrom().getEmailAddr();
        // This check only logs as well; for an empty list both loops run zero times, leaving
        // header:to and header:cc empty.
        if (event.getTo() == null || event.getTo().size() == 0)
        {
            AppLogger.getLogger().error(
                "You need to have at least 1 recipient in order to send a meeting request...");
        }

        // create To and CC fields
        for (int i = 0; i < event.getTo().size(); i++)
        {
            // Required attendees go to To in list order, and the second loop collects optional
            // ones for CC; an attendee of any other type lands in neither.
            if (((ExchangeEventAttendeeDTO)(event.getTo().get(i))).getType() == ExchangeEventAttendeeDTO.ATTENDEE_TYPE_REQUIRED)
            {
                String displayname = ((ExchangeEventAttendeeDTO)(event.getTo().get(i))).getDisplayName();
                String emailaddr = ((ExchangeEventAttendeeDTO)(event.getTo().get(i))).getEmailAddr();
                if (displayname != null && !displayname.equals(""))
                {
                    // The display text is wrapped in literal double quotes after escaping. Any
                    // quote inside the name becomes &quot;, so it cannot end the quoted part.
                    toRecipients += "\"" + escapeXml(displayname) + "\"";
                }
                else
                {
                    toRecipients += "\"" + escapeXml(emailaddr) + "\"";
                }
                toRecipients += "&lt;" + escapeXml(emailaddr) + "&gt;" + ";";
                AppLogger.getLogger().debug(toRecipients);
            }
        }

        // Same entry format as the To loop, appended to ccRecipients.
        for (int i = 0; i < event.getTo().size(); i++)
        {
            if (((ExchangeEventAttendeeDTO)event.getTo().get(i)).getType() == ExchangeEventAttendeeDTO.ATTENDEE_TYPE_OPTIONAL)
            {
                String displayname = ((ExchangeEventAttendeeDTO)(event.getTo().get(i))).getDisplayName();
                String emailaddr = ((ExchangeEventAttendeeDTO)(event.getTo().get(i))).getEmailAddr();
                if (displayname != null && !displayname.equals(""))
                {
                    ccRecipients += "\"" + escapeXml(displayname) + "\"";
                }
                else
                {
                    ccRecipients += "\"" + escapeXml(emailaddr) + "\"";
                }
                ccRecipients += "&lt;" + escapeXml(emailaddr) + "&gt;" + ";";
                AppLogger.getLogger().debug(ccRecipients);
            }
        }
    }

    /**
     * Escapes the five XML special characters, for example a<b & "c" becomes a&lt;b &amp;
     * &quot;c&quot;. A null input returns "", so a missing value is written as an empty element.
     */
    private static String escapeXml(String value)
    {
        if (value == null)
        {
            return "";
        }
        // The buffer starts at the input length and grows as entities of up to six characters
        // replace single ones.
        StringBuffer escaped = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            switch (c)
            {
                case '&':
                    escaped.append("&amp;");
                    break;
                case '<':
                    escaped.append("&lt;");
                    break;
                case '>':
                    escaped.append("&gt;");
                    break;
                case '"':
                    escaped.append("&quot;");
                    break;
                case '\'':
                    escaped.append("&apos;");
                    break;
                // Every character other than the five is copied unchanged, control characters and
                // non-ASCII text included.
                default:
                    escaped.append(c);
            }
        }
        return escaped.toString();
    }

}
