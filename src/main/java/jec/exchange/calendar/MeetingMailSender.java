/*
 * Builds iCalendar meeting messages and sends them by SMTP through JavaMail. The instance method
 * sendMeetingRequest checks the organizer and recipients, formats the event times and writes a
 * VCALENDAR text with METHOD:REQUEST. It hands that text to sendSmtpMessage, which sets up a
 * session, adds required attendees as To and optional ones as Cc, and mails the calendar text as a
 * multipart body beside a plain-text description. The static sendAcceptance instead writes a whole
 * raw MIME reply with METHOD:REPLY, parses it into a message and sends it back to the organizer,
 * finding the replying user's address with findEmailAddress. Both paths choose a plain or an
 * authenticated SSL session from the isAuth flag and wrap mail errors in ExchangeGeneralException.
 */
package jec.exchange.calendar;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.activation.DataHandler;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import jec.ExchangeGeneralException;
import jec.dto.ExchangeEmailDTO;
import jec.dto.ExchangeEventAttendeeDTO;
import jec.dto.ExchangeEventDTO;
import jec.framework.util.ExchangeUtil;
import jec.utils.AddressUtils;
import jec.utils.AppLogger;
import jec.utils.DateConverter;
import jec.utils.TextStreams;

/**
 * Holds no per-call fields; each send builds its own session, formatters and message, so the
 * shared instance keeps nothing between calls.
 */
public class MeetingMailSender {

	/**
	 * Created eagerly when the class loads; getInstance returns this same object every time.
	 */
	private static MeetingMailSender instance = new MeetingMailSender();

	public static MeetingMailSender getInstance() {
		return instance;
	}

	/**
	 * Local wall-clock pattern, used only for the DTSTART lines inside the VTIMEZONE block.
	 */
	private static final String DATE_FORMAT = "yyyyMMdd'T'HHmmss";
	/**
	 * The Z is quoted, so it is appended as literal text rather than derived from a zone; the
	 * digits come from the formatter's default time zone.
	 */
	private static final String UTC_DATE_FORMAT = "yyyyMMdd'T'HHmmss'Z'";

	/**
	 * Sends a meeting request as an iCalendar attachment over SMTP.
	 */
	public void sendMeetingRequest(String exchangeMailHost, int exchangeMailPort, String exchangePassword, ExchangeEventDTO dto,
			String timezonestrToUse, String fullTimezonestr, boolean isAuth) throws ExchangeGeneralException {
		// Prefixed to every error message so the caller can tell which method rejected the event.
		String methodName = "sendMeetingRequest() ";

		// from - must be passed
		if (dto.getFrom() == null || !ExchangeUtil.isEmailAddress(dto.getFrom().getEmailAddr())) {
			// The null case is tested again here to give it its own message; reaching this block
			// means either the sender is null or its address failed isEmailAddress.
			if (dto.getFrom() == null) {
				throw new ExchangeGeneralException(methodName + "missing from field in exchangeEventDTO");
			}
			throw new ExchangeGeneralException(methodName + "From email address not valid, its: "
					+ dto.getFrom().getEmailAddr());
		}
		String fromEmail = dto.getFrom().getEmailAddr();

		// check if we have atleast 1 recipient
		if (dto.getTo() == null || dto.getTo().size() == 0) {
			throw new ExchangeGeneralException(methodName
					+ "You need to have at least 1 recipient in order to send a meeting request...");
		}

		// the current time, converted with the given timezone
		AppLogger.getLogger().debug("----------getting now -----------");
		// now feeds DTSTAMP, CREATED and LAST-MODIFIED; its conversion depends on DateConverter
		// and the given zone string.
		Date now = DateConverter.convert(new Date(), timezonestrToUse);
		AppLogger.getLogger().debug("----------getting now end--------");
		// This start date feeds only the VTIMEZONE DTSTART; the event's own DTSTART and DTEND come
		// from the NoTzShift dates below.
		Date originalStartDate = DateConverter.convert(dto.getStartDate(), null);

		Date endDateShiftToGMT = DateConverter.convert(dto.getEndDate(), null);

		Date originalStartDateShiftToNewTimeZone = dto.getStartDateNoTzShift();
		Date originalEndDateShiftToNewTimeZone = dto.getEndDateNoTzShift();
		AppLogger.getLogger().debug(
				"startDateNoTzShift: " + originalStartDateShiftToNewTimeZone + " endDateNoTzShift: "
						+ originalEndDateShiftToNewTimeZone);
		// These two converted dates are what the VEVENT DTSTART and DTEND carry, formatted with
		// the literal-Z pattern.
		Date startDateShiftToGMT = DateConverter.convert(originalStartDateShiftToNewTimeZone, null);
		Date endDateShiftToGMT2 = DateConverter.convert(originalEndDateShiftToNewTimeZone, null);
		String startDateShiftToGMTStr = createDateFormat(UTC_DATE_FORMAT).format(startDateShiftToGMT);
		String endDateShiftToGMTStr = createDateFormat(UTC_DATE_FORMAT).format(endDateShiftToGMT2);

		AppLogger.getLogger().debug(
				"startDateShiftToGMTStr: " + startDateShiftToGMTStr + " endDateShiftToGMTStr: "
						+ endDateShiftToGMTStr);
		// dtstart has no Z suffix and is reused for both the STANDARD and the DAYLIGHT block.
		String dtstart = createDateFormat(DATE_FORMAT).format(originalStartDate);

		String smtpPort = String.valueOf(exchangeMailPort);
		String subject = dto.getSubject();
		// A new UID on each call, so two sends of the same event reach a calendar client as two
		// separate meetings.
		String meetingUid = ExchangeUtil.randomHexString(112).toUpperCase(); // long random uid for the meeting

		// With no full zone name given, the short one is used with colons turned into dots, so the
		// offset parse below finds dot-separated digits. Example: "GMT+02:00" becomes "GMT+02.00".
		if (fullTimezonestr == null) {
			fullTimezonestr = timezonestrToUse.replaceAll(":", ".");
		}
		String strToNip = "GMT";
		// Points just past the first "GMT"; the name needs at least six characters after it or
		// substring throws StringIndexOutOfBoundsException. If "GMT" is absent, indexOf gives -1
		// and the cut starts at index 2.
		int firstIndexOf = fullTimezonestr.indexOf(strToNip) + strToNip.length();
		// Takes sign, hours, separator and minutes, then drops the dot: "GMT+02.00" yields
		// "+02.00" and then "+0200", the form written into TZOFFSETFROM and TZOFFSETTO.
		String timezoneNumStr = fullTimezonestr.substring(firstIndexOf, firstIndexOf + 6).replaceAll("\\Q.\\E", ""); //gmt is 3 chars
		AppLogger.getLogger().debug("sendMeetingreq: fullTimezonStr4MeetingReq:" + fullTimezonestr);
		AppLogger.getLogger().debug("sendMeetingReq: timezoneNumStr:" + timezoneNumStr);

		// The same offset fills FROM and TO in both STANDARD and DAYLIGHT, so the zone block
		// describes one fixed offset with no daylight shift. The zone name is quoted in the
		// DTSTART parameter, which lets it contain characters such as colons or commas.
		String messageText = "BEGIN:VCALENDAR\n" + "METHOD:REQUEST\n"
				+ "PRODID:-//JEC Calendar 1.0//EN\n" + "VERSION:2.0\n" + "BEGIN:VTIMEZONE\n" + "TZID:"
				+ fullTimezonestr + "\n" + "X-MICROSOFT-CDO-TZID:27\n" + "BEGIN:STANDARD\n" + "DTSTART:"
				+ dtstart + "\n" + "TZOFFSETFROM:" + timezoneNumStr + "\n" + "TZOFFSETTO:"
				+ timezoneNumStr + "\n" + "END:STANDARD\n" + "BEGIN:DAYLIGHT\n" + "DTSTART:" + dtstart
				+ "\n" + "TZOFFSETFROM:" + timezoneNumStr + "\n" + "TZOFFSETTO:" + timezoneNumStr
				+ "\n" + "END:DAYLIGHT\n" + "END:VTIMEZONE\n" + "BEGIN:VEVENT\n" + "DTSTAMP:"
				+ createDateFormat(UTC_DATE_FORMAT).format(now) + "\n" + "DTSTART;TZID=" + "\"" + fullTimezonestr
				+ "\":" + startDateShiftToGMTStr + "\n" + "SUMMARY:" + icalText(subject) + "\n" + "UID:" + meetingUid
				+ "\n";

		// required attendees (type 1)
		for (int i = 0; i < dto.getTo().size(); i++) {
			// The list is raw, so each element is cast, and an element that is not an
			// ExchangeEventAttendeeDTO throws ClassCastException. Required attendees are written
			// before optional ones, and attendees of any other type get no ATTENDEE line.
			// headerText strips line breaks so an address cannot start a new calendar property.
			if (((ExchangeEventAttendeeDTO) dto.getTo().get(i)).getType() == ExchangeEventAttendeeDTO.ATTENDEE_TYPE_REQUIRED) {
				messageText += "ATTENDEE;ROLE=REQ-PARTICIPANT;PARTSTAT=NEEDS-ACTION;RSVP=TRUE:MAILTO:"
						+ headerText(((ExchangeEventAttendeeDTO) dto.getTo().get(i)).getEmailAddr()) + "\n";
			}
		}
		// optional attendees (type 3)
		for (int i = 0; i < dto.getTo().size(); i++) {
			// A second pass over the same list picks only optional attendees, so each attendee
			// appears at most once, according to its type.
			if (((ExchangeEventAttendeeDTO) dto.getTo().get(i)).getType() == ExchangeEventAttendeeDTO.ATTENDEE_TYPE_OPTIONAL) {
				messageText += "ATTENDEE;ROLE=OPT-PARTICIPANT;PARTSTAT=NEEDS-ACTION;RSVP=TRUE:MAILTO:"
						+ headerText(((ExchangeEventAttendeeDTO) dto.getTo().get(i)).getEmailAddr()) + "\n";
			}
		}

		// ORGANIZER takes the address unescaped because it already passed isEmailAddress. Location
		// and description go through icalText, so null becomes empty and line breaks become the
		// escaped form. The VALARM shows a reminder fifteen minutes before the start.
		messageText += "ORGANIZER:MAILTO:" + fromEmail + "\n" + "LOCATION:" + icalText(dto.getLocation()) + "\n"
				+ "DTEND;TZID=" + "\"" + fullTimezonestr + "\":" + endDateShiftToGMTStr + "\n"
				+

				"DESCRIPTION:" + icalText(dto.getDescription()) + "\n" + "SEQUENCE:1\n" + "PRIORITY:"
				+ dto.getPriority() + "\n" + "CLASS:\n" + "CREATED:"
				+ (createDateFormat(UTC_DATE_FORMAT).format(now)) + "\n" + "LAST-MODIFIED:"
				+ (createDateFormat(UTC_DATE_FORMAT).format(now)) + "\n" + "STATUS:CONFIRMED\n"
				+ "TRANSP:OPAQUE\n"
				+ "X-MICROSOFT-CDO-BUSYSTATUS:BUSY\n"
				+ "X-MICROSOFT-CDO-INSTTYPE:0\n"
				+ "X-MICROSOFT-CDO-INTENDEDSTATUS:BUSY\n"
				+ "X-MICROSOFT-CDO-ALLDAYEVENT:FALSE\n"
				+ "X-MICROSOFT-CDO-IMPORTANCE:1\n"
				+ "X-MICROSOFT-CDO-OWNERAPPTID:-1\n"
				+ "BEGIN:VALARM\nACTION:DISPLAY\nDESCRIPTION:REMINDER\nTRIGGER;RELATED=START:-PT00H15M00S\nEND:VALARM\n"
				+ "END:VEVENT\n" + "END:VCALENDAR";

		// The port travels as text because the JavaMail properties take string values.
		sendSmtpMessage(exchangeMailHost, exchangePassword, dto, fromEmail, smtpPort, subject, messageText, isAuth);

	}

	private void sendSmtpMessage(String exchangeMailHost, final String authPassword,
			ExchangeEventDTO dto, final String fromEmail, String smtpPort, String subject,
			String messageText, boolean isAuth) throws ExchangeGeneralException {

		java.util.Properties prop = new java.util.Properties();
		prop.put("mail.smtp.host", exchangeMailHost);

		Session session;

		// Without auth, user, password and port go in as plain properties and no Authenticator is
		// given, so the session has no login callback.
		if (!isAuth) {

			prop.put("mail.smtp.password", authPassword); //the password of the exchange
			prop.put("mail.smtp.user", fromEmail);
			prop.put("mail.smtp.port", smtpPort);
			session = Session.getInstance(prop, null);

		} else {

			// The auth path connects through an SSL socket factory; mail.smtp.port is not set
			// here, so the port reaches JavaMail only as the socket factory port.
			prop.setProperty("mail.smtp.auth", Boolean.TRUE.toString());

			// port for the SSL socket factory
			prop.setProperty("mail.smtp.socketFactory.port", smtpPort);

			//Set the socket factory.
			prop.setProperty("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");

			prop.put("mail.pop3.socketFactory.fallback", "false");

			// The callback returns the organizer address and password whenever the server asks for
			// a login.
			session = Session.getInstance(prop, new Authenticator() {

				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(fromEmail, authPassword);
				}
			});

		}

		MimeMessage message = new MimeMessage(session);

		try {

			message.setFrom(new InternetAddress(fromEmail));
			// Required attendees become To recipients and optional ones Cc, matching their roles
			// in the calendar text. An address that fails to parse is logged and skipped so the
			// others still get the invite; if no recipient is left, Transport.send fails and that
			// error is wrapped below.
			for (int i = 0; i < dto.getTo().size(); i++) {
				InternetAddress address = null;
				if (((ExchangeEventAttendeeDTO) dto.getTo().get(i)).getType() == ExchangeEventAttendeeDTO.ATTENDEE_TYPE_REQUIRED) {
					String emailAddr = ((ExchangeEventAttendeeDTO) dto.getTo().get(i)).getEmailAddr();
					try {
						address = new InternetAddress(emailAddr);
						message.addRecipient(Message.RecipientType.TO, address);
					} catch (MessagingException e) {
						AppLogger.getLogger().warn(e.getMessage(), e);
					}
				}
			}
			for (int i = 0; i < dto.getTo().size(); i++) {
				InternetAddress address = null;
				if (((ExchangeEventAttendeeDTO) dto.getTo().get(i)).getType() == ExchangeEventAttendeeDTO.ATTENDEE_TYPE_OPTIONAL) {
					String emailAddr = ((ExchangeEventAttendeeDTO) dto.getTo().get(i)).getEmailAddr();
					try {
						address = new InternetAddress(emailAddr);
						message.addRecipient(Message.RecipientType.CC, address);
					} catch (MessagingException e) {
						AppLogger.getLogger().warn(e.getMessage(), e);
					}
				}
			}
			message.setSubject(subject);

			MimeBodyPart mbp2 = null;
			Multipart multipart = null;
			MimeBodyPart mbp1 = null;
			ByteArrayDataSource datasrc = null;
			multipart = new MimeMultipart();
			mbp1 = new MimeBodyPart();
			// The calendar is stored as UTF-8 bytes, and method=REQUEST in the content type
			// matches the METHOD line inside the body.
			datasrc = new ByteArrayDataSource(messageText.getBytes(StandardCharsets.UTF_8),
					"text/calendar;method=REQUEST;name=\"meeting.ics\";charset=utf-8");
			mbp1.setDataHandler(new DataHandler(datasrc));
			mbp1.addHeaderLine("Content-class: urn:content-classes:calendarmessage");
			// setFileName also adds a Content-Disposition header; removing it next keeps the file
			// name only as the name parameter of the Content-Type, so the part is not marked as an
			// attachment.
			mbp1.setFileName("meeting.ics");
			mbp1.removeHeader("Content-Disposition");

			multipart.addBodyPart(mbp1);

			mbp2 = new MimeBodyPart();
			// A null description becomes an empty text part, so the second part is always present.
			mbp2.setContent(dto.getDescription() == null ? "" : dto.getDescription(), "text/plain;charset=utf-8");
			multipart.addBodyPart(mbp2);

			message.setContent(multipart);

			// AddressException is caught first because it extends MessagingException; both are
			// rethrown wrapped with their cause.
			Transport.send(message);
		} catch (AddressException e) {
			throw new ExchangeGeneralException(e.getMessage(), e);
		} catch (MessagingException e) {
			throw new ExchangeGeneralException(e.getMessage(), e);
		}
	}

	/**
	 * A new formatter for each call, because SimpleDateFormat keeps state while formatting and is
	 * not thread-safe.
	 */
	private SimpleDateFormat createDateFormat(String dateFormat) {
		return new SimpleDateFormat(dateFormat);
	}

	/**
	 * Collapses each run of CR and LF into one space, keeping a value on one header or property
	 * line; null stays null, which string concatenation then prints as "null".
	 */
	private static String headerText(String value) {
		return value == null ? null : value.replaceAll("[\r\n]+", " ");
	}

	/**
	 * Null becomes an empty string, and each CRLF, CR or LF becomes a backslash followed by n.
	 * Example: "a\r\nb" turns into a, backslash, n, b on one line. Four backslashes are needed
	 * because the Java literal and the regex replacement each consume one level.
	 */
	private static String icalText(String value) {
		return value == null ? "" : value.replaceAll("\r\n|\r|\n", "\\\\n");
	}

	/**
	 * used to answer to a meeting request
	 */
	public static void sendAcceptance(ExchangeEmailDTO dto, String sMailHost, String userToSendAs,
			String exchangePassword, boolean isAuth, int port) throws ExchangeGeneralException {
		// to is the recipient list of the received request and from is its organizer; the two swap
		// roles in the reply.
		String to = dto.getTo();
		// Element 1 of the AddressUtils result is used as the CN display name on the ATTENDEE
		// line.
		String toName = AddressUtils.splitEmailAndDisplayName(dto.getTo())[1];
		String from = dto.getFrom();

		// Runs before any try block, so an unknown user surfaces as the RuntimeException from
		// findEmailAddress, not as an ExchangeGeneralException.
		final String userToReplyWithEmailAddr = findEmailAddress(dto.getTo(), userToSendAs);

		java.util.Properties properties = new java.util.Properties();
		String smtpPort = Integer.toString(port);

		properties.put("mail.smtp.host", sMailHost);

		javax.mail.Session session;

		// Same session setup as sendSmtpMessage, except that the login is the replying user's
		// resolved address.
		if (!isAuth) {

			properties.put("mail.smtp.password", exchangePassword); //the password of the exchange
			properties.put("mail.smtp.user", userToReplyWithEmailAddr); //the email of the replying user
			properties.put("mail.smtp.port", smtpPort);
			session = javax.mail.Session.getInstance(properties, null);

		} else {

			properties.setProperty("mail.smtp.auth", Boolean.TRUE.toString());

			// port for the SSL socket factory
			properties.setProperty("mail.smtp.socketFactory.port", String.valueOf(port));

			//Set the socket factory.
			properties.setProperty("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");

			properties.put("mail.pop3.socketFactory.fallback", "false");

			session = javax.mail.Session.getInstance(properties, new Authenticator() {

				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(userToReplyWithEmailAddr, exchangePassword);
				}
			});

		}

		try {
			MimeMessage message = new MimeMessage(session);

			// headerText keeps the subject on one line, since it lands in both the Subject and the
			// Thread-Topic header.
			String subject = "Accepted: " + headerText(dto.getSubject());

			String messageTxt = "";

			// The whole reply is written as raw MIME: headers, a multipart/alternative with a
			// fixed boundary, a plain-text part and a text/calendar part with METHOD:REPLY. The
			// description must be non-null because replaceAll is called on it; a literal
			// backslash-N in it becomes a real line break in the text part. DTSTART;TZID= and
			// DTEND;TZID= are followed directly by the stored strings, so those must already carry
			// zone, colon and time.
			messageTxt += "X-MimeOLE: Produced By Microsoft Exchange V6.5.7226.0\n"
					+ "Received: by x.domain.com \n"
					+ "\tid <01C7399E.ABBBF96C@a.domain.com>; Tue, 16 Jan 2007 20:46:45 +0200\n"
					+ "MIME-Version: 1.0\n"
					+ "Content-Type: multipart/alternative;\n"
					+ "\tboundary=\"----_=_NextPart_001_01C7399E.ABBBF96C\"\n"
					+ "Content-class: urn:content-classes:calendarmessage\n" + "Subject: " + subject
					+ "\n" + "Date: Tue, 16 Jan 2007 20:46:44 +0200\n"
					+ "Message-ID: <9304C56C48F78D4181274080B59D8D800141D70B@x.domain.com>\n"
					+ "X-MS-Has-Attach: \n" +
					"X-MS-TNEF-Correlator: \n" +
					"Thread-Topic: " + subject + "\n"
					+ "Thread-Index: Acc5nsEExq9LZy3IR3iseCfjfhrKfw==\n" + "From: " + headerText(to) + "\n"
					+

					"To: " + headerText(from) + "\n" + "\n" + "This is a multi-part message in MIME format.\n"
					+

					"\n" + "------_=_NextPart_001_01C7399E.ABBBF96C\n"
					+ "Content-Type: text/plain;\n" + "\tcharset=\"koi8-u\"\n"
					+ "Content-Transfer-Encoding: quoted-printable\n" + "\n"
					+ dto.getMeetingDescription().replaceAll("\\Q\\N\\E", "\n") + "\n" + "\n"
					+ "------_=_NextPart_001_01C7399E.ABBBF96C\n"
					+ "Content-class: urn:content-classes:calendarmessage\n"
					+ "Content-Type: text/calendar;\n" + "\tmethod=REPLY;\n"
					+ "\tname=\"meeting.ics\"\n" + "Content-Transfer-Encoding: 8bit\n" + "\n" + "\n"
					+ "BEGIN:VCALENDAR\n" + "METHOD:REPLY\n"
					+ "PRODID:Microsoft CDO for Microsoft Exchange\n" + "VERSION:2.0\n"
					+ "BEGIN:VTIMEZONE\n" + "TZID:" + headerText(dto.getTzid()) + "\n"
					+ "X-MICROSOFT-CDO-TZID:3\n" + "BEGIN:STANDARD\n" + "DTSTART:" + headerText(dto.getDtstart())
					+ "\n" + "TZOFFSETFROM:" + headerText(dto.getTzoffsetfrom()) + "\n" + "TZOFFSETTO:"
					+ headerText(dto.getTzoffsetto()) + "\n" + "END:STANDARD\n" + "BEGIN:DAYLIGHT\n"
					+ "DTSTART:" + headerText(dto.getDtstart()) + "\n" + "TZOFFSETFROM:" + headerText(dto.getTzoffsetfrom())
					+ "\n" + "TZOFFSETTO:" + headerText(dto.getTzoffsetto()) + "\n" + "END:DAYLIGHT\n"
					+ "END:VTIMEZONE\n" + "BEGIN:VEVENT\n" + "DTSTAMP:" + headerText(dto.getDtstamp()) + "\n"
					+ "DTSTART;TZID=" + headerText(dto.getMeetingStartTimeStr()) + "\n" + "SUMMARY:"
					+ "Accepted: " + icalText(dto.getSubject()) + "\n" + "UID:" + headerText(dto.getMeetingUid()) + "\n"
					+

					"ATTENDEE;ROLE=REQ-PARTICIPANT;PARTSTAT=ACCEPTED;RSVP=TRUE;CN=\"" + headerText(toName)
					+ "\"" + ":" + "MAILTO:" + headerText(userToReplyWithEmailAddr) + "\n" + "ORGANIZER:"
					+ "MAILTO:" + headerText(dto.getFrom()) + "\n" + "LOCATION:"
					+ icalText(dto.getMeetingReqLocation()) + "\n" + "DTEND;TZID="
					+ headerText(dto.getMeetingEndTimeStr()) + "\n" + "DESCRIPTION:"
					+ icalText(dto.getMeetingDescription()) + "\n" + "SEQUENCE:0\n" + "PRIORITY:5\n"
					+ "CLASS:\n" + "CREATED:20070121T180450Z\n" + "LAST-MODIFIED:20070121T180452Z\n"
					+ "STATUS:TENTATIVE\n" + "TRANSP:OPAQUE\n"
					+ "X-MICROSOFT-CDO-BUSYSTATUS:BUSY\n" + "X-MICROSOFT-CDO-INSTTYPE:0\n"
					+ "X-MICROSOFT-CDO-REPLYTIME:20070121T180527Z\n"
					+ "X-MICROSOFT-CDO-INTENDEDSTATUS:BUSY\n" + "X-MICROSOFT-CDO-ALLDAYEVENT:FALSE\n"
					+ "X-MICROSOFT-CDO-IMPORTANCE:1\n" + "X-MICROSOFT-CDO-OWNERAPPTID:-1500178473\n"
					+ "END:VEVENT\n" + "END:VCALENDAR\n" + "\n"
					+ "------_=_NextPart_001_01C7399E.ABBBF96C--\n" + "\n";

			// Parses the text into a message; the next two calls replace the parsed From and To,
			// so the resolved reply address and the organizer are what the transport actually
			// uses.
			message = new MimeMessage(session, new TextStreams().toInputStream(messageTxt));
			message.setFrom(new InternetAddress(userToReplyWithEmailAddr));
			message.setRecipient(MimeMessage.RecipientType.TO, new InternetAddress(from));

			// Send message
			Transport.send(message);
		} catch (AddressException e) {
			// Logged here as well as wrapped; AddressException comes first because it is a
			// subclass of MessagingException.
			AppLogger.getLogger().error(e.getMessage(), e);
			throw new ExchangeGeneralException(e.getMessage(), e);
		} catch (MessagingException e) {
			AppLogger.getLogger().error(e.getMessage(), e);
			throw new ExchangeGeneralException(e.getMessage(), e);
		}

	}

	private static String findEmailAddress(String addrsStrToSearch, String aliasToFindEmailOf) {
		String[] allAddrsStrSplittedByComma = addrsStrToSearch.split(",");
		for (int i = 0; i < allAddrsStrSplittedByComma.length; i++) {
			// The alias may begin the entry, and an entry without angle brackets is a bare address.
			if (allAddrsStrSplittedByComma[i].indexOf(aliasToFindEmailOf) >= 0) {
				int from = allAddrsStrSplittedByComma[i].indexOf("<");
				int to = allAddrsStrSplittedByComma[i].indexOf(">");
				return from < 0 ? allAddrsStrSplittedByComma[i].trim() : allAddrsStrSplittedByComma[i].substring(from + 1, to);
			}
		}
		// A miss ends in an unchecked exception, which sendAcceptance does not catch.
		throw new RuntimeException("cannot find user");
	}

}
