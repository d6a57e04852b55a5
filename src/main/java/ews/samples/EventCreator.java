/*
 * Creates one all-day calendar event through an EWS connector, spanning two calendar days parsed
 * in New York time. createSampleEvent reads the static connection fields, so main must overwrite
 * serverHost from its first argument before calling it.
 */
package ews.samples;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import jec.EWSConnectorFactory;
import jec.EWSConnectorInterface;
import jec.ExchangeGeneralException;
import jec.dto.EWSEventDTO;

public class EventCreator {
    static String serverHost = "192.168.0.102"; 
    static String userName = "test1"; 
    static String password = "<password>";
    static String serviceName = "Exchange";
    static String mailboxName = "test1";
    static String domain = "domain1.example";
    static boolean useNtlm = true;
    static String mailAddress = "test1@domain1.example";

	
	/**
	 * Ends with true whenever it returns. Failures in parsing or in createEvent are printed rather
	 * than passed back to the caller.
	 */
	public static boolean createSampleEvent() {
		EWSEventDTO eventDTO = null;

		EWSConnectorFactory exchangeServiceFactory;
		exchangeServiceFactory = new EWSConnectorFactory();
		EWSConnectorInterface exchangeServiceProxy = null;

		exchangeServiceProxy = exchangeServiceFactory.createEWSConnector(
				serverHost, userName, password, serviceName, useNtlm, mailboxName);
		exchangeServiceProxy.setDomain(domain);

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		// The formatter's zone decides the instant: each parsed day becomes 00:00 in New York,
		// which is 04:00 UTC under June daylight time.
		formatter.setTimeZone(TimeZone.getTimeZone("America/New_York"));

		Date startDate = null;
		Date endDate = null;
		try {
			startDate = formatter.parse("2009-06-21");
			endDate = formatter.parse("2009-06-22");
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		eventDTO = new EWSEventDTO();
		eventDTO.setSubject("bla bla");
		eventDTO.setDescription("desc");

		TimeZone tz = TimeZone.getTimeZone("America/New_York");
		Calendar gmtStart = new GregorianCalendar();
		gmtStart.setTime(startDate);
		// The dates are parsed as midnight New York; setting the zone after setTime keeps that
		// instant.
		gmtStart.setTimeZone(tz);

		// getTime returns the same instant whatever the calendar's zone, so the Date handed to the
		// DTO is exactly the parsed one.
		eventDTO.setStartDate(gmtStart.getTime());

		Calendar gmtEnd = new GregorianCalendar();
		gmtEnd.setTime(endDate);
		gmtEnd.setTimeZone(tz);

		eventDTO.setEndDate(gmtEnd.getTime());
		eventDTO.setLocation("location");

		eventDTO.setHtmlDescription(true);
		// Marks the event all-day, alongside the midnight-to-midnight span set above.
		eventDTO.setAllDayEvent(true);

		try {
			exchangeServiceProxy.createEvent(eventDTO);
		} catch (ExchangeGeneralException e) {
			e.printStackTrace();
		}
		
		return true;
	}
    
	public static void main(String args[]) {
		if (args.length > 0)
			serverHost = args[0];
		EventCreator.createSampleEvent();
	}
}
