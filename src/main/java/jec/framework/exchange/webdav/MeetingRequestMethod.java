/*
 * Builds a PROPPATCH request whose XML body creates a meeting request item from an
 * ExchangeEventDTO. The constructor stores the event and at once runs collectRecipients, which
 * turns required attendees into the header:to text and optional ones into header:cc.
 * generateRequestBody later reads the dates, location, subject, description and organizer from the
 * event and wraps them, with those two strings, in one DAV set block. addRequestHeaders supplies
 * the XML content type and the Translate header before the base class adds the rest.
 */
package jec.framework.exchange.webdav;

import java.io.IOException;
import java.util.Date;

import jec.dto.ExchangeEventAttendeeDTO;
import jec.dto.ExchangeEventDTO;
import jec.httpclient.HttpConnection;
import jec.httpclient.HttpException;
import jec.httpclient.HttpState;
import jec.framework.util.ExchangeUtil;
import jec.utils.AppLogger;
import jec.utils.DateConverter;

import org.apache.webdav.lib.methods.XMLResponseMethodBase;

public class MeetingRequestMethod
        extends XMLResponseMethodBase
{
	
	private ExchangeEventDTO event;
	private String organizerEmail;
	private String toRecipients = "";
	/**
	 * Unlike toRecipients, this stays null until an optional attendee is seen; generateRequestBody
	 * checks for null to choose a self-closing cc element.
	 */
	private String ccRecipients;
	
	
	/**
	 * Recipients are captured here, once, so attendees added to the event afterwards never reach
	 * the body. The other event fields are read only when generateRequestBody runs.
	 */
	public MeetingRequestMethod( String uri, ExchangeEventDTO event ) {
		super(uri);
		this.event = event;
		collectRecipients(this.event);
	}

  public String getName()
  {
    // The meeting request is written as properties on the target URI, so the verb is PROPPATCH.
    return( "PROPPATCH" );
  }
  /**
   * Sets Content-Type only when it is absent, so a caller's value survives. It then adds
   * Translate: f before the base class adds its own headers.
   */
  public void addRequestHeaders( HttpState state, HttpConnection conn )
      throws IOException, HttpException
  {
    // If the "Content-Type" header is set, don't clobber it
    if( getRequestHeader( "Content-Type" ) == null )
      super.setRequestHeader("Content-Type", "text/xml; charset=utf-8");

    super.addRequestHeader("Translate", "f");
    super.addRequestHeaders( state, conn );
  }


  /**
   * todo: dont hardcode text!!
   * 
   * This method generates the request body for the PROPPATCH method
   */
  public String generateRequestBody() {
  	
  	/* check dates */
  	
    DateConverter.checkDate( this.event.getStartDate() );
    DateConverter.checkDate( this.event.getEndDate() );
  	
  	// Dates come from the NoTzShift getters. These and the current time used for dtstamp each pass
  	// through DateConverter.convert with a null second argument, so all three timestamps get the
  	// same treatment before ExchangeUtil.formatDate renders them.
  	Date startDateNoTzShift = this.event.getStartDateNoTzShift();
  	Date endDateNoTzShift = this.event.getEndDateNoTzShift();
  	Date currentDate = new Date();
  	  	
  	AppLogger.getLogger().debug("startDateNoTzShift: " + startDateNoTzShift +  " endDateNoTzShift: " +  endDateNoTzShift);
  	  	
  	/* shift all dates */
    startDateNoTzShift = DateConverter.convert(startDateNoTzShift, null);
    endDateNoTzShift = DateConverter.convert(endDateNoTzShift, null);
    currentDate = DateConverter.convert(currentDate, null);

  	String startDateShiftToGMTStr = ExchangeUtil.formatDate( startDateNoTzShift );
  	String endDateShiftToGMTStr = ExchangeUtil.formatDate( endDateNoTzShift );
  	String currentDateShiftToGMTStr = ExchangeUtil.formatDate( currentDate );
  	  	
  	AppLogger.getLogger().debug("startDateShiftToGMTStr: " + startDateShiftToGMTStr + " endDateShiftToGMTStr: " + endDateShiftToGMTStr );
  	
    StringBuffer xmlBuffer = new StringBuffer();
    xmlBuffer.append("<?xml version=\"1.0\"?>");
    xmlBuffer.append("<g:propertyupdate xmlns:g=\"DAV:\" " + 		 // xmlns:g="DAV:"
                                      "xmlns:e=\"http://schemas.microsoft.com/exchange/\" " +   // xmlns:e="http://schemas.microsoft.com/exchange/" 
                                      "xmlns:mapi=\"http://schemas.microsoft.com/mapi/\" " +    // xmlns:mapi="http://schemas.microsoft.com/mapi/" 
                                      "xmlns:mapit=\"http://schemas.microsoft.com/mapi/proptag/\" " +  // xmlns:mapit="http://schemas.microsoft.com/mapi/proptag/" 
                                      "xmlns:x=\"xml:\" " +                           // xmlns:x="xml:" 
                                      "xmlns:cal=\"urn:schemas:calendar:\" " +        // xmlns:cal="urn:schemas:calendar:" 
                                      "xmlns:contacts=\"urn:schemas:contacts:\" " +   // xmlns:contacts="urn:schemas:contacts:" 
                                      "xmlns:dt=\"urn:uuid:c2f41010-65b3-11d1-a29f-00aa00c14882/\" " +  // xmlns:dt="urn:uuid:c2f41010-65b3-11d1-a29f-00aa00c14882/" 
                                      "xmlns:o=\"urn:schemas-microsoft-com:office:office\" " +  // xmlns:o="urn:schemas-microsoft-com:office:office" 
                                      "xmlns:header=\"urn:schemas:mailheader:\" " +   // xmlns:header="urn:schemas:mailheader:" 
                                      "xmlns:mail=\"urn:schemas:httpmail:\">");       // xmlns:mail="urn:schemas:httpmail:"
    
    xmlBuffer.append("<g:set><g:prop>");
  	// The content class and the Outlook message class together mark the created item as a meeting
  	// request.
  	xmlBuffer.append("<g:contentclass>urn:content-classes:calendarmessage</g:contentclass>");
  	xmlBuffer.append("<e:outlookmessageclass>IPM.Schedule.Meeting.Request</e:outlookmessageclass>");
    // Free-text fields go through escapeXml, so a null location yields an empty element and a
    // value like A&B becomes A&amp;B.
    xmlBuffer.append("<cal:location>" + escapeXml( event.getLocation() ) + "</cal:location>");
    xmlBuffer.append("<cal:dtstart dt:dt=\"dateTime.tz\">" + startDateShiftToGMTStr + "</cal:dtstart>");
    xmlBuffer.append("<cal:dtend dt:dt=\"dateTime.tz\">" + endDateShiftToGMTStr + "</cal:dtend>");
    xmlBuffer.append("<cal:dtstamp dt:dt=\"dateTime.tz\">" + currentDateShiftToGMTStr + "</cal:dtstamp>");
    xmlBuffer.append("<cal:instancetype dt:dt=\"int\">1</cal:instancetype>");
    xmlBuffer.append("<cal:busystatus>BUSY</cal:busystatus>");
    xmlBuffer.append("<cal:meetingstatus>CONFIRMED</cal:meetingstatus>");
    xmlBuffer.append("<cal:alldayevent dt:dt=\"boolean\">0</cal:alldayevent>");
    xmlBuffer.append("<cal:responserequested dt:dt=\"boolean\">1</cal:responserequested>");
    xmlBuffer.append("<cal:timezoneid dt:dt=\"int\">0</cal:timezoneid>");
    xmlBuffer.append("<cal:transparent/>");
    xmlBuffer.append("<cal:organizer>" + escapeXml( event.getFrom().getEmailAddr() ) + "</cal:organizer>");
  	xmlBuffer.append("<contacts:billinginformation/>");
    xmlBuffer.append("<mail:subject>" +  escapeXml( event.getSubject() ) + "</mail:subject>");
    xmlBuffer.append("<mail:textdescription>" + escapeXml( event.getDescription() ) + "</mail:textdescription>");
    xmlBuffer.append("<mail:priority>1</mail:priority>");
    // Recipient strings are already escaped, so they are appended without escapeXml; escaping
    // again would double-encode them. With no "to" attendee the element is empty.
    xmlBuffer.append("<header:to>" + toRecipients + "</header:to>");    
    // A null ccRecipients means no optional attendee was found, which gives an empty self-closing
    // cc element.
    if ( ccRecipients == null ) {
    	xmlBuffer.append("<header:cc/>");
    }
    else {
    	xmlBuffer.append("<header:cc>" + ccRecipients  + "</header:cc>");
    }
    xmlBuffer.append("<header:bcc/>");
    xmlBuffer.append("</g:prop></g:set></g:propertyupdate>"); 

    String xmlString = xmlBuffer.toString();
    // The whole body, including addresses and description, is logged at debug level.
    AppLogger.getLogger().debug("xmlString: " + xmlString);
	return( xmlString );
  }

  /* escapes XML special characters; null becomes "" */
  private static String escapeXml( String text )
  {
    if ( text == null ) {
      // A missing value is written as an empty element, not as the text "null".
      return "";
    }
    // Replaces each of the five XML special characters with its entity and copies every other
    // character unchanged; for example, Tom & Jerry's becomes Tom &amp; Jerry&apos;s.
    StringBuffer escaped = new StringBuffer();
    for ( int i = 0; i < text.length(); i++ ) {
      char c = text.charAt(i);
      switch ( c ) {
        case '&': escaped.append("&amp;"); break;
        case '<': escaped.append("&lt;"); break;
        case '>': escaped.append("&gt;"); break;
        case '"': escaped.append("&quot;"); break;
        case '\'': escaped.append("&apos;"); break;
        default: escaped.append(c);
      }
    }
    return escaped.toString();
  }
     
    
  	private void collectRecipients( ExchangeEventDTO event )
	{
		
		
		// Sender problems are only logged, with one message for a missing sender and another for
		// an address that ExchangeUtil.isEmailAddress rejects.
		if ( event.getFrom() == null || !ExchangeUtil.isEmailAddress(event.getFrom().getEmailAddr() ) ) {
			if ( event.getFrom() == null ) {
				AppLogger.getLogger().error("missing from field in exchangeEventDTO");
			}
			else {
				AppLogger.getLogger().error("From email address not valid, its: " + event.getFrom().getEmailAddr() );		
			}
		}

		organizerEmail = event.getFrom().getEmailAddr();
		
		// An empty attendee list is only logged; both loops then add nothing, leaving toRecipients
		// empty and ccRecipients null.
		if ( event.getTo() == null || event.getTo().size() == 0 ) {
			AppLogger.getLogger().error("You need to have at least 1 recipient in order to send a meeting request...");
		}
		
		
		// type 1: "to" recipient
		for ( int i=0; i < event.getTo().size(); i++ ) {
			// Required attendees go to the to header. The list is untyped, so each entry is cast
			// to ExchangeEventAttendeeDTO.
			if ( ((ExchangeEventAttendeeDTO)event.getTo().get(i)).getType() == ExchangeEventAttendeeDTO.ATTENDEE_TYPE_REQUIRED ) {
				if ( toRecipients == null ) {
					toRecipients = "";
				}
				toRecipients += "\"\"";
				toRecipients += "&lt;" + escapeXml( ((ExchangeEventAttendeeDTO)event.getTo().get(i)).getEmailAddr() ) + "&gt;";
				toRecipients += ";";
				AppLogger.getLogger().debug(toRecipients);				
			}
		}


		// type 3: "cc" recipient
		for ( int i=0; i < event.getTo().size(); i++ ) {
			// Optional attendees go to cc in the same format; attendees of any other type appear
			// in neither header.
			if ( ((ExchangeEventAttendeeDTO)event.getTo().get(i)).getType() == ExchangeEventAttendeeDTO.ATTENDEE_TYPE_OPTIONAL ) {
				if ( ccRecipients == null ) {
					ccRecipients = "";
				}
				ccRecipients += "\"\"";
				ccRecipients += "&lt;" + escapeXml( ((ExchangeEventAttendeeDTO)event.getTo().get(i)).getEmailAddr() ) + "&gt;";
				ccRecipients += ";";
				AppLogger.getLogger().debug(ccRecipients);				
			}
		}
	}
  
}
