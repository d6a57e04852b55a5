/*
 * Stand-in for an Exchange server, used to run and test the connector here: the SMTP side.
 * GreenMail receives the mail; each mail for a mailbox is also put into that mailbox's WebDAV Inbox.
 */
package exchangestub;

import com.icegreen.greenmail.user.MessageDeliveryHandler;
import com.icegreen.greenmail.user.UserManager;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.MessagingException;
import jakarta.mail.Multipart;
import jakarta.mail.Part;
import jakarta.mail.internet.MimeMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class DavSmtp
{
	static final Pattern LINE = Pattern.compile("^((?:[^:\"]|\"[^\"]*\")*):(.*)$");
	static final Pattern TIME = Pattern.compile("(\\d{4})(\\d\\d)(\\d\\d)(?:T(\\d\\d)(\\d\\d)(\\d\\d))?");

	/** Starts SMTP on 127.0.0.1 and the port (0: a free one); any sender and login are accepted. */
	static GreenMail start(int port, WebDav dav)
	{
		ServerSetup setup = new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP);
		GreenMail mail = new GreenMail(port == 0 ? setup.dynamicPort() : setup);
		UserManager users = mail.getUserManager();
		users.setAuthRequired(false);
		MessageDeliveryHandler keep = users.getMessageDeliveryHandler();
		users.setMessageDeliveryHandler((msg, to) ->
		{
			try
			{
				dav.deliver(to.getEmail(), item(msg.getMessage()));
			}
			catch (IOException e)
			{
				throw new MessagingException(e.toString());
			}
			return keep.handle(msg, to);
		});
		mail.start();
		return mail;
	}

	/** The mail as an Inbox item: its MIME, headers, bodies, attachments and meeting fields. */
	static WebDav.Item item(MimeMessage m) throws MessagingException, IOException
	{
		WebDav.Item it = new WebDav.Item();
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		m.writeTo(raw);
		it.content = raw.toByteArray();
		for (String h : new String[] { "From", "To", "Cc" })
			if (m.getHeader(h, ", ") != null)
				it.props.put(WebDav.HDR + h.toLowerCase(), m.getHeader(h, ", "));
		it.props.put(WebDav.HDR + "subject", m.getSubject() == null ? "" : m.getSubject());
		it.props.put(WebDav.MAIL + "read", "0");
		it.props.put(WebDav.DAV + "contentclass", "urn:content-classes:message");
		part(it, m);
		return it;
	}

	static void part(WebDav.Item it, Part p) throws MessagingException, IOException
	{
		if (p.isMimeType("multipart/*"))
		{
			Multipart mp = (Multipart) p.getContent();
			for (int i = 0; i < mp.getCount(); i++)
				part(it, mp.getBodyPart(i));
		}
		else if (p.isMimeType("text/calendar"))
			calendar(it, new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		else if (p.getFileName() != null)
			it.atts.put(p.getFileName(), p.getInputStream().readAllBytes());
		else if (p.isMimeType("text/html") || p.isMimeType("text/plain"))
			it.props.putIfAbsent(WebDav.MAIL + (p.isMimeType("text/html") ? "html" : "text") + "description",
					new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	/** A meeting request or reply: the fields of its event go to the calendar properties of the item. */
	static void calendar(WebDav.Item it, String ics)
	{
		it.props.put(WebDav.DAV + "contentclass", "urn:content-classes:calendarmessage");
		boolean event = false;
		for (String line : ics.replaceAll("\r?\n[ \t]", "").split("\r?\n"))
		{
			Matcher l = LINE.matcher(line);
			if (!l.matches())
				continue;
			String name = l.group(1).replaceFirst(";.*", "").toUpperCase(), v = l.group(2);
			event = line.equalsIgnoreCase("BEGIN:VEVENT") || event && !line.equalsIgnoreCase("END:VEVENT");
			// Every METHOD other than REQUEST and CANCEL, a REPLY included, gets the plain class
			// IPM.Schedule.Meeting.Resp in this stub. Exchange files replies under Resp.Pos,
			// Resp.Neg or Resp.Tent, by the attendee's answer.
			if (name.equals("METHOD"))
				it.props.put(WebDav.EX + "outlookmessageclass", "IPM.Schedule.Meeting."
						+ (v.equalsIgnoreCase("REQUEST") ? "Request" : v.equalsIgnoreCase("CANCEL") ? "Canceled" : "Resp"));
			else if (event && name.matches("DTSTART|DTEND"))
			{
				// The digits are written as UTC whatever TZID the property names, so a local time
				// is taken as if it were UTC. Exchange converts by the given time zone.
				Matcher t = TIME.matcher(v);
				if (t.find())
					it.props.put(WebDav.CAL + name.toLowerCase(), t.group(1) + "-" + t.group(2) + "-" + t.group(3) + "T"
							+ (t.group(4) == null ? "00:00:00" : t.group(4) + ":" + t.group(5) + ":" + t.group(6)) + ".000Z");
			}
			else if (event && name.matches("LOCATION|UID|ORGANIZER"))
				it.props.put(WebDav.CAL + name.toLowerCase(),
						v.replaceFirst("(?i)^mailto:", "").replace("\\n", "\n").replaceAll("\\\\([,;\\\\])", "$1"));
		}
	}
}
