/*
 * Exercises meeting calls against an Exchange service. main constructs the class, and the
 * constructor raises several log4j levels to ALL, then runs runExceptionTests. runExceptionTests
 * opens its own service from the static connection fields and checks that lookups of a missing
 * contact and a missing task end in ItemNotFoundException. addEvent and editMeeting send a meeting
 * invitation and change an existing event's subject, using the service passed as a parameter
 * rather than those fields.
 */
package ews.samples;

import java.util.Date;
import java.util.GregorianCalendar;

import jec.ExchangeGeneralException;
import jec.ItemNotFoundException;
import jec.ExchangeService;
import jec.ExchangeServiceFactory;
import jec.dto.AttendeeList;
import jec.dto.ExchangeEventAttendeeDTO;
import jec.dto.ExchangeEventDTO;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class MeetingTests {
	static String serverHost = System.getProperty("jec.server", "192.168.0.101"); 
	static String userName = "test1"; 
	static String password = "<password>";
	static String mailbox = "test1";
	static String serviceName = "exchange";
	
	static String domain = "domain1.example";
	static boolean useNtlm = true;
	
	static String organizerEmail = "asample@corp.example";
	
	public MeetingTests(){
        ExchangeServiceFactory factory = new ExchangeServiceFactory();

        // runExceptionTests later builds its own service from these same static fields.
        factory.getExchangeService(serverHost, userName, password, serviceName, useNtlm, mailbox);

        // Sets the cookie-spec logger, the root logger, and the wire and AppLogger categories to
        // ALL, and gives the cookie logger its own console appender, so these categories log at
        // every level during the calls below.
        Logger authLogger = Logger.getLogger("jec.httpclient.cookie.CookieSpec");
        authLogger.addAppender(new ConsoleAppender()); 
        authLogger.setLevel(Level.ALL);
        Logger.getRootLogger().setLevel(Level.ALL);
        
        Logger.getLogger("httpclient.wire").setLevel(Level.ALL);  
        Logger.getLogger("jec.utils.AppLogger").setLevel(Level.ALL);

		try {
            runExceptionTests();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a 30-minute meeting on 10 January 2009 with the organizer and one required attendee,
	 * then sends it through pService.sendMeetingInvitation.
	 */
	public void addEvent(ExchangeService pService, String pUniqueId) throws ExchangeGeneralException{
	    System.out.println("*****************ADDING EVENT*****************");
	    
	    /* event values */
	    final String subject = "Test subject";
        final String location = "Test location";
        final String description = "Test description";
        final String organizerDisplayName = "asample@corp.example";
        
        final String optDispName = "Alex Sample";
        final String optEmail = "asample@corp.example";
        
        final String reqEmail = "cexample@corp.example";
        final String reqDispName = "Chris Example";

        // GregorianCalendar months start at 0, so 0 is January. Both dates are built in the JVM's
        // default time zone, giving a 10:00 to 10:30 local-time slot.
        Date startDate  = new GregorianCalendar(2009, 0, 10, 10, 00).getTime();
        Date endDate  = new GregorianCalendar(2009, 0, 10, 10, 30).getTime();
        
	    ExchangeEventDTO tCalendar = new ExchangeEventDTO();
	    
	    /* set event values */
	    tCalendar.setUniqueIdForUrl(pUniqueId);
	    tCalendar.setStartDate(startDate);
	    tCalendar.setEndDate(endDate);
	    tCalendar.setLocation(location);
	    tCalendar.setSubject(subject);
	    tCalendar.setDescription(description);
	    tCalendar.setOrganizer(organizerDisplayName);

        /* set organizer */
        ExchangeEventAttendeeDTO organizer = new ExchangeEventAttendeeDTO();
        organizer.setDisplayName(optDispName);
        organizer.setEmailAddr(optEmail);
        // The organizer appears twice: as the From attendee, and as the first recipient-list entry
        // with the organizer type, copied field by field.
        tCalendar.setFrom(organizer);

	    /* set meeting recipients */
        AttendeeList dtoRecipients = new AttendeeList();
        
        /* add organizer as recipient */  
        ExchangeEventAttendeeDTO organizerRecipient = new ExchangeEventAttendeeDTO();
        organizerRecipient.setEmailAddr(organizer.getEmailAddr());
        organizerRecipient.setDisplayName(organizer.getDisplayName());
        organizerRecipient.setType(ExchangeEventAttendeeDTO.ATTENDEE_TYPE_ORGENIZER);
        dtoRecipients.add(organizerRecipient);

        /* add other recipient */        
        ExchangeEventAttendeeDTO requiredRecipient = new ExchangeEventAttendeeDTO();
        requiredRecipient.setEmailAddr(reqEmail);
        requiredRecipient.setDisplayName(reqDispName);
        requiredRecipient.setType(ExchangeEventAttendeeDTO.ATTENDEE_TYPE_REQUIRED);
        dtoRecipients.add(requiredRecipient);
        
        tCalendar.setTo(dtoRecipients);

        // The values are echoed only after the invitation call returns. If it throws
        // ExchangeGeneralException, nothing below prints.
        pService.sendMeetingInvitation(tCalendar);
        
        System.out.println("setUniqueIdForUrl: " + pUniqueId);
        System.out.println("setSubject(): " + subject);
        System.out.println("setLocation(): " + location);
        System.out.println("setDescription() " + description);
        System.out.println("setStartDate(): " + startDate);
        System.out.println("setEndDate(): " + endDate);
        System.out.println("setOrganizer: " + organizerDisplayName);
            
        System.out.println("(Organizer)attendee.setEmailAddr(): " + optEmail);
        System.out.println("(Organizer)attendee.setDisplayName(): " + optDispName);
            
        System.out.println("(Required) attendee.setEmailAddr() " + reqEmail);
        System.out.println("(Required) attendee.setDisplayName() " + reqDispName);
	    
	    System.out.println("************************************************");
	    
	}
	
	private void editMeeting(ExchangeService pService, String pBaseUri) throws Exception{
	    System.out.println("*****************EDIT Meeting*****************");
	    System.out.println("Meeting to edit id: " + pBaseUri);
	    // pBaseUri is passed to getEventByUid as the event's UID. The fetched DTO is what gets
	    // updated, so it carries the fields the server returned along with the changed subject.
	    ExchangeEventDTO tCalendar = pService.getEventByUid(pBaseUri);
	    System.out.println("Old subject: " + tCalendar.getSubject());
	    
	    // Appends one letter per run: "Test subject" becomes "Test subjecte", and a second run
	    // gives "Test subjectee".
	    String newSubject = tCalendar.getSubject() + "e";
	    System.out.println("New subject:" + newSubject);
	    tCalendar.setSubject(newSubject);
	    pService.updateEvent(tCalendar);
	    
        System.out.println("*****************************************************");
	}
	
	public static void runExceptionTests() throws ExchangeGeneralException {
		System.out.println("============== testExceptionThrowing() start ===========");

        ExchangeServiceFactory factory = new ExchangeServiceFactory();
        ExchangeService service = null;
        
        service = factory.getExchangeService(serverHost, userName, password, serviceName, useNtlm, mailbox);
        
		// Each lookup uses a UID expected not to exist. Only ItemNotFoundException is caught, so
		// any other ExchangeGeneralException skips the remaining lookup, leaves the method and is
		// printed by the constructor.
		try {
			service.getContactByUid("notExsting");
		} catch(ItemNotFoundException e) {
			System.out.println("contact exception caught");
		}
		
		try {
			service.getTaskByUid("notExsting");
			
        } catch(ItemNotFoundException e) {
	        System.out.println("contact exception caught");
		}
		
		System.out.println("============== testExceptionThrowing() end ============");
	}

    public static void main(String[] args) {
        new MeetingTests();
    }

}
