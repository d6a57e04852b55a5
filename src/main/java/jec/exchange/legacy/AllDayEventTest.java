/*
 * Manual console check of how an Exchange calendar event's dates change when its all-day flag is
 * toggled. Each test method gets a service from createExchangeService and saves a new event with
 * updateEvent. It then sets the flag to true, false and true again, calling updateEvent,
 * refetching the event by its id and printing the stored start and end after each step. main runs
 * the five-day variant; the same-day variant differs only in that its end falls on the same day
 * and hour as its start.
 */
package jec.exchange.legacy;

import java.util.Calendar;
import java.util.GregorianCalendar;

import jec.ExchangeService;
import jec.ExchangeServiceFactory;
import jec.dto.ExchangeEventDTO;

public class AllDayEventTest {

	/**
	 * Connection settings read by createExchangeService. host comes from the jec.server system
	 * property when that is set, and from the literal default otherwise.
	 */
	public static String username = "test1";
	public static String mailbox = "test1";
	public static String host = System.getProperty("jec.server", "192.168.0.102");
	public static String folderName = "Calendrier";
	public static String password = "<password>";

	public static void main(String[] args) throws Exception {
		testAllDayEventFiveDays();
	}

	/**
	 * Test saving all day event on same day with hours.
	 */
	private static void testAllDayEventSameDay() throws Exception {
		System.out.println("==========================================");
		System.out.println("Testing one day all event");
		ExchangeService es = createExchangeService();
		// Each calendar starts at the moment it is created, and only the hour and minute are
		// reset. Start and end are therefore both today at 01:00, each keeping its own seconds and
		// milliseconds.
		Calendar startDate = new GregorianCalendar();
		startDate.set(Calendar.HOUR_OF_DAY, 1);
		startDate.set(Calendar.MINUTE, 0);
		Calendar endDate = new GregorianCalendar();
		endDate.set(Calendar.HOUR_OF_DAY, 1);
		endDate.set(Calendar.MINUTE, 0);
		ExchangeEventDTO dto = new ExchangeEventDTO();
		dto.setSubject("Testing all day event");
		dto.setStartDate(startDate.getTime());
		dto.setEndDate(endDate.getTime());
		es.updateEvent(dto);
		// The id is read from the same dto passed to updateEvent. Each later step refetches by it,
		// so the printed dates are the stored ones.
		String uid = dto.getUniqueIdForUrl();
		dto = es.getEventByUid(uid);
		System.out.println("inital start: " + dto.getStartDate());
		System.out.println("inital end: " + dto.getEndDate());
		// Only the flag changes here. The dates sent back are the ones just read, so each print
		// shows what storing the flag did to the previously stored dates.
		dto.setIsAllDayEvent(true);
		es.updateEvent(dto);
		dto = es.getEventByUid(uid);
		System.out.println("allday=true start: " + dto.getStartDate());
		System.out.println("allday=true end: " + dto.getEndDate());

		// remove all day
		dto.setIsAllDayEvent(false);
		es.updateEvent(dto);
		dto = es.getEventByUid(uid);
		System.out.println("allday=false start: " + dto.getStartDate());
		System.out.println("allday=false end: " + dto.getEndDate());

		// set all day
		dto.setIsAllDayEvent(true);
		es.updateEvent(dto);
		dto = es.getEventByUid(uid);
		System.out.println("allday=true start: " + dto.getStartDate());
		System.out.println("allday=true end: " + dto.getEndDate());

		System.out.println("==========================================");

	}

	/**
	 * Test saving all day event spanning five days with hours.
	 */
	private static void testAllDayEventFiveDays() throws Exception {
		System.out.println("==========================================");
		System.out.println("Testing one day all event");
		ExchangeService es = createExchangeService();
		Calendar startDate = new GregorianCalendar();
		startDate.set(Calendar.HOUR_OF_DAY, 1);
		startDate.set(Calendar.MINUTE, 0);
		Calendar endDate = new GregorianCalendar();
		// The day is added before the hour is set, so if today is the 10th the end is the 15th at
		// 01:00, five days after the start. add carries over month ends: the 28th of a 30-day
		// month gives the 3rd.
		endDate.add(Calendar.DAY_OF_MONTH, 5);
		endDate.set(Calendar.HOUR_OF_DAY, 1);
		endDate.set(Calendar.MINUTE, 0);
		ExchangeEventDTO dto = new ExchangeEventDTO();
		dto.setSubject("Testing all day event");
		dto.setStartDate(startDate.getTime());
		dto.setEndDate(endDate.getTime());
		es.updateEvent(dto);
		String uid = dto.getUniqueIdForUrl();
		dto = es.getEventByUid(uid);
		System.out.println("inital start: " + dto.getStartDate());
		System.out.println("inital end: " + dto.getEndDate());
		dto.setIsAllDayEvent(true);
		es.updateEvent(dto);
		dto = es.getEventByUid(uid);
		System.out.println("allday=true start: " + dto.getStartDate());
		System.out.println("allday=true end: " + dto.getEndDate());

		// remove all day
		dto.setIsAllDayEvent(false);
		es.updateEvent(dto);
		dto = es.getEventByUid(uid);
		System.out.println("allday=false start: " + dto.getStartDate());
		System.out.println("allday=false end: " + dto.getEndDate());

		// set all day
		dto.setIsAllDayEvent(true);
		es.updateEvent(dto);
		dto = es.getEventByUid(uid);
		System.out.println("allday=true start: " + dto.getStartDate());
		System.out.println("allday=true end: " + dto.getEndDate());

		System.out.println("==========================================");

	}

	/**
	 * Each call builds a new service with the fixed service type "exchange" and true in the
	 * position that ContactTest names useSsl.
	 */
	private static ExchangeService createExchangeService() {
		return new ExchangeServiceFactory().getExchangeService(host, username, password, "exchange", true, mailbox);
	}
}
