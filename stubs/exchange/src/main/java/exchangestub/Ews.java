/*
 * Stand-in for an Exchange server, used to run and test the connector here.
 * The EWS endpoint (POST /ews/Exchange.asmx): reads the SOAP operations the connector sends and
 * answers each from the in-memory Store, in the shapes the connector's parsers read (m:/t:
 * prefixes declared once on the root, no whitespace between elements, ItemId/FolderId with
 * ChangeKey and Id, dates as yyyy-MM-ddTHH:mm:ssZ). Sign-in is not rebuilt: a request without
 * credentials is asked for NTLM, whose messages are not verified; the mailbox is named by
 * ExchangeImpersonation, else by the Basic or NTLM user name, else it is the default mailbox; a
 * t:Mailbox inside a folder id names that folder's mailbox.
 */
package exchangestub;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_16LE;
import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.Normalizer;
import java.time.Duration;
import java.time.Instant;
import java.time.Month;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import net.fortuna.ical4j.model.Recur;

import org.apache.commons.text.StringEscapeUtils;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import exchangestub.Store.Attachment;
import exchangestub.Store.Event;
import exchangestub.Store.Folder;
import exchangestub.Store.Item;
import exchangestub.Store.Mailbox;
import exchangestub.Store.Subscription;

final class Ews implements HttpHandler
{
	/** The mailbox of requests that name none. */
	static final String DEFAULT_MAILBOX = "default";

	/** Item kind -> {default folder, item class}. */
	private static final Map<String, String[]> KINDS = Map.of("Message", new String[] { "drafts", "IPM.Note" }, "CalendarItem",
			new String[] { "calendar", "IPM.Appointment" }, "Contact", new String[] { "contacts", "IPM.Contact" }, "Task",
			new String[] { "tasks", "IPM.Task" });
	private static final Map<String, String> FOLDER_CLASSES = Map.of("Folder", "IPF.Note", "CalendarFolder", "IPF.Appointment",
			"ContactsFolder", "IPF.Contact", "TasksFolder", "IPF.Task");
	private static final Set<String> DATES = Set.of("Start", "End", "DueDate", "StartDate", "ReminderDueBy", "DateTimeSent",
			"DateTimeCreated", "DateTimeReceived");
	/** Element order within an item (the EWS schema order); others follow. */
	private static final List<String> ORDER = List.of("MimeContent", "ItemId", "ParentFolderId", "ItemClass", "Subject", "Sensitivity",
			"Body", "Attachments", "DateTimeReceived", "Size", "Categories", "Importance", "DateTimeSent", "DateTimeCreated",
			"ReminderDueBy", "ReminderIsSet", "ReminderMinutesBeforeStart", "DisplayCc", "DisplayTo", "HasAttachments", "ToRecipients",
			"CcRecipients", "BccRecipients", "From", "IsRead", "Start", "End", "IsAllDayEvent", "LegacyFreeBusyStatus", "Location",
			"IsRecurring", "CalendarItemType", "MyResponseType", "Organizer", "RequiredAttendees", "OptionalAttendees", "Recurrence",
			"MeetingTimeZone", "FileAs", "FileAsMapping", "DisplayName", "GivenName", "MiddleName", "CompanyName", "EmailAddresses",
			"PhysicalAddresses", "PhoneNumbers", "ImAddresses", "JobTitle", "PostalAddressIndex", "Surname", "DueDate",
			"PercentComplete", "StartDate", "Status");
	/** EWS recurrence pattern -> iCalendar FREQ. */
	private static final Map<String, String> RECURRENCES = Map.of("DailyRecurrence", "DAILY", "WeeklyRecurrence", "WEEKLY",
			"AbsoluteMonthlyRecurrence", "MONTHLY", "RelativeMonthlyRecurrence", "MONTHLY", "AbsoluteYearlyRecurrence", "YEARLY",
			"RelativeYearlyRecurrence", "YEARLY");
	/** The DaysOfWeek values that stand for several days; a day's name gives its first two letters. */
	private static final Map<String, String> DAY_GROUPS = Map.of("Day", "SU,MO,TU,WE,TH,FR,SA", "Weekday", "MO,TU,WE,TH,FR", "WeekendDay", "SA,SU");
	private static final List<String> FREE_BUSY = List.of("Free", "Tentative", "Busy", "OOF");

	/** A failure of one response message, answered with ResponseClass="Error" and this response code. */
	private static final class Fail extends RuntimeException
	{
		Fail(String code)
		{
			super(code, null, false, false);
		}
	}

	private final Store store;
	/** The mailbox of the request being answered; set and read under the store's lock. */
	private Mailbox box;

	Ews(Store store)
	{
		this.store = store;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException
	{
		if (!"POST".equals(ex.getRequestMethod()))
		{
			ExchangeStub.send(ex, 405, "text/plain; charset=utf-8", "POST only");
			return;
		}
		String challenge = challenge(ex.getRequestHeaders().getFirst("Authorization"));
		if (challenge != null)
		{
			ex.getResponseHeaders().set("WWW-Authenticate", challenge);
			ExchangeStub.send(ex, 401, "text/plain; charset=utf-8", "sign in with NTLM");
			return;
		}
		int status = 200;
		String out;
		try
		{
			Element env = Xml.parse(new String(ex.getRequestBody().readAllBytes(), UTF_8)).getDocumentElement();
			Element op = Xml.kids(Xml.kid(env, "Body")).get(0);
			synchronized (store)
			{
				box = mailboxOf(ex, Xml.kid(env, "Header"));
				out = answer(op);
			}
		}
		catch (Exception e)
		{
			status = 500;
			out = "<s:Fault><faultcode>s:Client</faultcode><faultstring>" + Xml.esc(String.valueOf(e)) + "</faultstring></s:Fault>";
		}
		ExchangeStub.send(ex, status, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\""
				+ Xml.SOAP + "\" xmlns:m=\"" + Xml.M + "\" xmlns:t=\"" + Xml.T + "\"><s:Body>" + out + "</s:Body></s:Envelope>");
	}

	private Mailbox mailboxOf(HttpExchange ex, Element header)
	{
		String smtp = Xml.text(Xml.find(header, "PrimarySmtpAddress"));
		if (smtp != null)
		{
			return store.mailbox(smtp);
		}
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth.startsWith("Basic "))
		{
			String user = new String(Base64.getDecoder().decode(auth.substring(6).trim()), UTF_8);
			return store.mailbox(user.contains(":") ? user.substring(0, user.indexOf(':')) : user);
		}
		if (auth.startsWith("NTLM "))
		{
			// type 3: the user name's security buffer at 36, Unicode when the flags at 60 ask for it
			ByteBuffer m = ByteBuffer.wrap(Base64.getDecoder().decode(auth.substring(5).trim())).order(ByteOrder.LITTLE_ENDIAN);
			int length = m.getShort(36) & 0xffff, offset = m.getInt(40);
			boolean unicode = offset >= 64 && (m.getInt(60) & 1) != 0;
			return store.mailbox(new String(m.array(), offset, length, unicode ? UTF_16LE : ISO_8859_1));
		}
		return store.mailbox(DEFAULT_MAILBOX);
	}

	/**
	 * The WWW-Authenticate answer (with 401) to a request without credentials (NTLM) or with an NTLM type 1 message
	 * (a type 2 message: any challenge, Unicode or OEM, no target name); null when the request is to be served.
	 */
	private static String challenge(String auth)
	{
		if (auth == null)
		{
			return "NTLM";
		}
		if (!auth.startsWith("NTLM ") || Base64.getDecoder().decode(auth.substring(5).trim())[8] != 1)
		{
			return null;
		}
		byte[] nonce = new byte[8];
		ThreadLocalRandom.current().nextBytes(nonce);
		ByteBuffer m = ByteBuffer.allocate(40).order(ByteOrder.LITTLE_ENDIAN);
		m.put("NTLMSSP\0".getBytes(ISO_8859_1)).putInt(2).putShort((short) 0).putShort((short) 0).putInt(40).putInt(0x203).put(nonce);
		return "NTLM " + Base64.getEncoder().encodeToString(m.array());
	}

	private String answer(Element op)
	{
		String name = op.getLocalName();
		String messages;
		switch (name)
		{
			case "CreateItem": messages = each(name, Xml.kids(Xml.kid(op, "Items")), el -> create(op, el), "<m:Items/>"); break;
			case "GetItem": messages = each(name, Xml.kids(Xml.kid(op, "ItemIds")), id -> "<m:Items>" + render(item(id), Xml.kid(op, "ItemShape")) + "</m:Items>", "<m:Items/>"); break;
			case "UpdateItem": messages = each(name, Xml.kids(Xml.kid(op, "ItemChanges")), ch -> update(op, ch), "<m:Items/>"); break;
			case "DeleteItem": messages = each(name, Xml.kids(Xml.kid(op, "ItemIds")), id -> delete(item(id), op.getAttribute("DeleteType")), ""); break;
			case "SendItem": messages = each(name, Xml.kids(Xml.kid(op, "ItemIds")), id -> send(op, item(id)), ""); break;
			case "MoveItem": messages = each(name, Xml.kids(Xml.kid(op, "ItemIds")), id -> move(op, id), "<m:Items/>"); break;
			case "FindItem": messages = each(name, Xml.kids(Xml.kid(op, "ParentFolderIds")), id -> findItem(op, folder(id)), ""); break;
			case "FindFolder": messages = each(name, Xml.kids(Xml.kid(op, "ParentFolderIds")), id -> findFolder(op, folder(id)), ""); break;
			case "CreateFolder": messages = each(name, Xml.kids(Xml.kid(op, "Folders")), f -> createFolder(op, f), "<m:Folders/>"); break;
			case "CreateAttachment": messages = msg(name, () -> createAttachments(op), "<m:Attachments/>"); break;
			case "GetAttachment": messages = each(name, Xml.kids(Xml.kid(op, "AttachmentIds")), id -> "<m:Attachments>" + attachment(id) + "</m:Attachments>", "<m:Attachments/>"); break;
			case "ResolveNames": messages = msg(name, () -> resolve(Xml.text(Xml.kid(op, "UnresolvedEntry"))), ""); break;
			case "Subscribe": messages = msg(name, () -> subscribe(Xml.kid(op, "PullSubscriptionRequest")), ""); break;
			case "GetEvents": messages = msg(name, () -> events(op), ""); break;
			case "Unsubscribe": messages = msg(name, () -> unsubscribe(op), ""); break;
			case "GetUserAvailabilityRequest": return availability(op);
			default: throw new IllegalArgumentException("operation not served by the stand-in: " + name);
		}
		return "<m:" + name + "Response><m:ResponseMessages>" + messages + "</m:ResponseMessages></m:" + name + "Response>";
	}

	private interface Work
	{
		String run(Element e);
	}

	/** One response message per element. */
	private static String each(String op, List<Element> elements, Work work, String empty)
	{
		StringBuilder b = new StringBuilder();
		for (Element e : elements)
		{
			b.append(msg(op, () -> work.run(e), empty));
		}
		return b.toString();
	}

	/** The response message of one operation: Success with the payload, or Error with the failure's code and the empty payload. */
	private static String msg(String op, Supplier<String> work, String empty)
	{
		String tag = "m:" + op + "ResponseMessage";
		try
		{
			String payload = work.get();
			return "<" + tag + " ResponseClass=\"Success\"><m:ResponseCode>NoError</m:ResponseCode>" + payload + "</" + tag + ">";
		}
		catch (Fail f)
		{
			// MessageText here repeats the response code. Exchange puts a readable description of
			// the error there.
			return "<" + tag + " ResponseClass=\"Error\"><m:MessageText>" + f.getMessage() + "</m:MessageText><m:ResponseCode>" + f.getMessage()
					+ "</m:ResponseCode><m:DescriptiveLinkKey>0</m:DescriptiveLinkKey>" + empty + "</" + tag + ">";
		}
	}

	// ---- lookups

	/** The folder a DistinguishedFolderId (case-insensitive) or FolderId names. */
	private Folder folder(Element id)
	{
		Folder f = null;
		if (id != null && "FolderId".equals(id.getLocalName()))
		{
			f = store.folders.get(id.getAttribute("Id"));
		}
		else if (id != null && "publicfoldersroot".equalsIgnoreCase(id.getAttribute("Id")))
		{
			f = store.publicRoot;
		}
		else if (id != null)
		{
			Element mailbox = Xml.kid(id, "Mailbox");
			Mailbox b = mailbox == null ? box : store.mailbox(Xml.text(Xml.kid(mailbox, "EmailAddress")));
			// Lower-casing lets any spelling of a distinguished folder name through in this stub.
			// Exchange accepts only the lower-case names of its schema.
			f = b.named.get(id.getAttribute("Id").toLowerCase());
		}
		if (f == null)
		{
			throw new Fail("ErrorFolderNotFound");
		}
		return f;
	}

	/** The folder named by the first child of a wrapper such as SavedItemFolderId. */
	private Folder folderIn(Element wrapper)
	{
		List<Element> k = Xml.kids(wrapper);
		return folder(k.isEmpty() ? null : k.get(0));
	}

	private Item item(Element id)
	{
		Item it = id == null ? null : store.items.get(id.getAttribute("Id"));
		if (it == null && id != null)
		{
			it = occurrence(id.getAttribute("Id"));
		}
		if (it == null)
		{
			throw new Fail("ErrorItemNotFound");
		}
		return it;
	}

	// ---- items

	private String create(Element op, Element el)
	{
		String kind = el.getLocalName();
		if (kind.endsWith("AcceptItem") || "DeclineItem".equals(kind))
		{
			Item ref = item(Xml.kid(el, "ReferenceItemId"));
			String r = "AcceptItem".equals(kind) ? "Accept" : "DeclineItem".equals(kind) ? "Decline" : "Tentative";
			set(ref, "MyResponseType", r);
			if ("CalendarItem".equals(ref.kind))
			{
				set(ref, "LegacyFreeBusyStatus", "Accept".equals(r) ? "Busy" : "Decline".equals(r) ? "Free" : "Tentative");
			}
			store.touch(ref);
			Element organizer = Xml.kid(ref.fields.get("Organizer"), "Mailbox");
			String address = Xml.text(Xml.kid(organizer, "EmailAddress"));
			if (address != null && store.mailbox(address) != box && op.getAttribute("MessageDisposition").startsWith("Send"))
			{
				String[] reply = "Accept".equals(r) ? new String[] { "Pos", "Accepted: " } : "Decline".equals(r) ? new String[] { "Neg", "Declined: " }
						: new String[] { "Tent", "Tentative: " };
				create(op, Xml.frag("<t:Message>" + Xml.el("ItemClass", "IPM.Schedule.Meeting.Resp." + reply[0])
						+ Xml.el("Subject", reply[1] + Objects.toString(val(ref, "Subject"), "")) + "<t:ToRecipients>" + Xml.ser(organizer)
						+ "</t:ToRecipients></t:Message>"));
			}
			return "<m:Items/>";
		}
		String[] k = KINDS.get(kind);
		if (k == null)
		{
			throw new IllegalArgumentException("item kind not served by the stand-in: " + kind);
		}
		Element saved = Xml.kid(op, "SavedItemFolderId");
		Folder f = saved != null ? folderIn(saved) : box.named.get(k[0]);
		boolean send = "Message".equals(kind) && op.getAttribute("MessageDisposition").startsWith("Send");
		// Both SendOnly and SendAndSaveCopy keep the sent message, in Sent Items unless a folder
		// is named. Exchange keeps no copy for SendOnly.
		Item it = store.item(kind, send && saved == null ? box.named.get("sentitems") : f);
		for (Element c : Xml.kids(el))
		{
			put(it, c);
		}
		String now = Xml.stamp(Instant.now());
		def(it, "ItemClass", k[1]);
		def(it, "Sensitivity", "Normal");
		def(it, "Importance", "Normal");
		def(it, "DateTimeCreated", now);
		def(it, "DateTimeSent", now);
		def(it, "DateTimeReceived", now);
		it.fields.putIfAbsent("Body", Xml.frag("<t:Body BodyType=\"Text\"></t:Body>"));
		String me = mailbox(box.name, box.address);
		if ("Message".equals(kind))
		{
			it.fields.putIfAbsent("From", Xml.frag("<t:From>" + me + "</t:From>"));
			def(it, "IsRead", "false");
		}
		if ("CalendarItem".equals(kind))
		{
			def(it, "IsAllDayEvent", "false");
			def(it, "LegacyFreeBusyStatus", "Busy");
			def(it, "MyResponseType", "Organizer");
			it.fields.putIfAbsent("Organizer", Xml.frag("<t:Organizer>" + me + "</t:Organizer>"));
		}
		if ("Task".equals(kind))
		{
			def(it, "Status", "NotStarted");
			def(it, "PercentComplete", "0");
		}
		store.event("CreatedEvent", it, null);
		if (send)
		{
			deliver(it);
			return "<m:Items/>";
		}
		invite(op, it);
		return "<m:Items>" + idOnly(it) + "</m:Items>";
	}

	/**
	 * With SendMeetingInvitations(OrChanges/OrCancellations) other than SendToNone: sends a meeting request to the
	 * event's required (To) and optional (Cc) attendees, and puts the event, unanswered, into each one's Calendar (a
	 * copy made before is brought up to date).
	 */
	private void invite(Element op, Item ev)
	{
		String send = op.getAttribute("SendMeetingInvitations") + op.getAttribute("SendMeetingInvitationsOrChanges")
				+ op.getAttribute("SendMeetingInvitationsOrCancellations");
		if (!"CalendarItem".equals(ev.kind) || send.isEmpty() || send.equals("SendToNone"))
		{
			return;
		}
		StringBuilder request = new StringBuilder("<t:Message>" + Xml.el("ItemClass", "IPM.Schedule.Meeting.Request"));
		for (String f : List.of("Subject", "Start", "End", "Location", "Organizer"))
		{
			request.append(ev.fields.containsKey(f) ? Xml.ser(ev.fields.get(f)) : "");
		}
		Set<Mailbox> attendees = new LinkedHashSet<>();
		for (String[] f : new String[][] { { "RequiredAttendees", "ToRecipients" }, { "OptionalAttendees", "CcRecipients" } })
		{
			request.append("<t:").append(f[1]).append('>');
			for (Element a : Xml.kids(ev.fields.get(f[0])))
			{
				Element mb = Xml.kid(a, "Mailbox");
				request.append(Xml.ser(mb));
				attendees.add(store.mailbox(Xml.text(Xml.kid(mb, "EmailAddress"))));
			}
			request.append("</t:").append(f[1]).append('>');
		}
		if (attendees.isEmpty())
		{
			return;
		}
		create(Xml.frag("<t:CreateItem MessageDisposition=\"SendAndSaveCopy\"/>"), Xml.frag(request + "</t:Message>"));
		attendees.remove(box);
		for (Mailbox m : attendees)
		{
			Folder calendar = m.named.get("calendar");
			Item copy = store.itemsIn(calendar).stream().filter(i -> ev.id.equals(i.master)).findFirst().orElse(null);
			boolean made = copy == null;
			if (made)
			{
				copy = store.item(ev.kind, calendar);
				copy.master = ev.id;
			}
			copy.fields.clear();
			copyFields(ev, copy, null);
			set(copy, "MyResponseType", "NoResponseReceived");
			set(copy, "LegacyFreeBusyStatus", "Tentative");
			if (made)
			{
				store.event("CreatedEvent", copy, null);
			}
			else
			{
				store.touch(copy);
			}
		}
	}

	/** Stores a field as sent: dates normalized, and a t:Name put before each mailbox address that has none. */
	private void put(Item it, Element c)
	{
		if (DATES.contains(c.getLocalName()))
		{
			Instant t = Xml.time(c.getTextContent());
			if (t != null)
			{
				c.setTextContent(Xml.stamp(t));
			}
		}
		named(c);
		unescapeHtml(c);
		it.fields.put(c.getLocalName(), c);
	}

	/** An HTML Body keeps its character references (&amp;lt;, &amp;#60;, ...) read as the characters they stand for. */
	private static void unescapeHtml(Element e)
	{
		if ("Body".equals(e.getLocalName()) && "HTML".equalsIgnoreCase(e.getAttribute("BodyType")))
		{
			e.setTextContent(StringEscapeUtils.unescapeHtml4(e.getTextContent()));
		}
	}

	private static void named(Element e)
	{
		NodeList boxes = e.getElementsByTagNameNS("*", "Mailbox");
		for (int i = 0; i < boxes.getLength(); i++)
		{
			Element mb = (Element) boxes.item(i);
			Element addr = Xml.kid(mb, "EmailAddress");
			if (Xml.kid(mb, "Name") == null && addr != null)
			{
				Element name = mb.getOwnerDocument().createElementNS(Xml.T, "t:Name");
				name.setTextContent(Store.key(addr.getTextContent()));
				mb.insertBefore(name, mb.getFirstChild());
			}
		}
	}

	private static void def(Item it, String name, String text)
	{
		if (!it.fields.containsKey(name))
		{
			set(it, name, text);
		}
	}

	private static void set(Item it, String name, String text)
	{
		it.fields.put(name, Xml.frag(Xml.el(name, text)));
	}

	private static String mailbox(String name, String address)
	{
		return "<t:Mailbox>" + Xml.el("Name", name) + Xml.el("EmailAddress", address) + "<t:RoutingType>SMTP</t:RoutingType></t:Mailbox>";
	}

	/** Marks the message sent and puts a copy (without Bcc) in the inbox of each recipient's mailbox. */
	private void deliver(Item it)
	{
		String now = Xml.stamp(Instant.now());
		set(it, "DateTimeSent", now);
		set(it, "IsRead", "true");
		Set<Mailbox> to = new LinkedHashSet<>();
		for (String field : List.of("ToRecipients", "CcRecipients", "BccRecipients"))
		{
			for (Element mb : Xml.kids(it.fields.get(field)))
			{
				String addr = Xml.text(Xml.kid(mb, "EmailAddress"));
				if (addr != null)
				{
					to.add(store.mailbox(addr));
				}
			}
		}
		for (Mailbox m : to)
		{
			Item copy = store.item(it.kind, m.named.get("inbox"));
			copyFields(it, copy, "BccRecipients");
			set(copy, "IsRead", "false");
			set(copy, "DateTimeReceived", now);
			it.attachments.forEach(a -> store.attach(copy, a.name, a.contentType, a.contentId, a.content));
			store.event("CreatedEvent", copy, null);
			store.event("NewMailEvent", copy, null);
		}
	}

	/** Puts a deep copy of each field of from, but the one named except, into to. */
	private static void copyFields(Item from, Item to, String except)
	{
		from.fields.forEach((k, v) -> {
			if (!k.equals(except))
			{
				to.fields.put(k, (Element) v.cloneNode(true));
			}
		});
	}

	private String update(Element op, Element change)
	{
		Item it = item(Xml.kid(change, "ItemId"));
		if (!store.items.containsKey(it.id))
		{
			it = exception(it);
		}
		for (Element u : Xml.kids(Xml.kid(change, "Updates")))
		{
			update(it, u);
		}
		store.touch(it);
		invite(op, it);
		return "<m:Items>" + idOnly(it) + "</m:Items>";
	}

	/** One SetItemField, AppendToItemField or DeleteItemField; the value is the first child of any wrapper element. */
	private void update(Item it, Element u)
	{
		List<Element> k = Xml.kids(u);
		Element uri = k.get(0);
		Element val = k.size() > 1 ? Xml.kids(k.get(1)).get(0) : null;
		if ("ExtendedFieldURI".equals(uri.getLocalName()))
		{
			if (val == null)
			{
				it.ext.remove(extKey(uri));
			}
			else
			{
				it.ext.put(extKey(uri), new String[] { Xml.ser(uri), Xml.text(Xml.kid(val, "Value")) });
			}
			return;
		}
		String[] p = uri.getAttribute("FieldURI").split(":");
		if ("IndexedFieldURI".equals(uri.getLocalName()))
		{
			String coll = p[1] + (p[1].endsWith("s") ? "es" : "s");
			Element c = it.fields.get(coll);
			if (val != null)
			{
				merge(it, c, val);
				return;
			}
			Element e = entry(c, uri.getAttribute("FieldIndex"));
			if (e != null && p.length > 2 && Xml.kid(e, p[2]) != null)
			{
				e.removeChild(Xml.kid(e, p[2]));
			}
			if (e != null && (p.length < 3 || Xml.kids(e).isEmpty()))
			{
				c.removeChild(e);
			}
			if (c != null && Xml.kids(c).isEmpty())
			{
				it.fields.remove(coll);
			}
			return;
		}
		Element old = val == null ? null : it.fields.get(val.getLocalName());
		if (val == null)
		{
			it.fields.remove(p[p.length - 1]);
		}
		else if ("AppendToItemField".equals(u.getLocalName()) && old != null)
		{
			if (Xml.kids(val).isEmpty())
			{
				unescapeHtml(val);
				old.setTextContent(old.getTextContent() + val.getTextContent());
			}
			for (Element e : Xml.kids(val))
			{
				old.appendChild(old.getOwnerDocument().importNode(e, true));
			}
			named(old);
		}
		else
		{
			put(it, val);
		}
	}

	/** Sets the entries of an indexed collection (e.g. PhoneNumbers) by Key, or the parts of an entry (e.g. Street of a PhysicalAddresses entry). */
	private void merge(Item it, Element old, Element coll)
	{
		if (old == null)
		{
			put(it, coll);
			return;
		}
		for (Element e : Xml.kids(coll))
		{
			Element o = entry(old, e.getAttribute("Key"));
			if (o == null)
			{
				old.appendChild(old.getOwnerDocument().importNode(e, true));
			}
			else if (Xml.kids(e).isEmpty())
			{
				o.setTextContent(e.getTextContent());
			}
			for (Element part : o == null ? List.<Element> of() : Xml.kids(e))
			{
				Element was = Xml.kid(o, part.getLocalName());
				if (was != null)
				{
					o.removeChild(was);
				}
				o.appendChild(o.getOwnerDocument().importNode(part, true));
			}
		}
	}

	private static Element entry(Element coll, String key)
	{
		for (Element e : Xml.kids(coll))
		{
			if (key.equals(e.getAttribute("Key")))
			{
				return e;
			}
		}
		return null;
	}

	/** The identity of an extended property: all attributes of its ExtendedFieldURI. */
	private static String extKey(Element uri)
	{
		Map<String, String> m = new TreeMap<>();
		NamedNodeMap as = uri.getAttributes();
		for (int i = 0; i < as.getLength(); i++)
		{
			m.put(((Attr) as.item(i)).getName(), ((Attr) as.item(i)).getValue());
		}
		return m.toString();
	}

	private String delete(Item it, String type)
	{
		if (!List.of("HardDelete", "SoftDelete", "MoveToDeletedItems").contains(type))
		{
			throw new IllegalArgumentException("The request failed schema validation: no DeleteType " + type);
		}
		Item master = it.original == null ? null : store.items.get(it.master);
		if (master != null)
		{
			master.deleted.add(it.original);
		}
		if (!store.items.containsKey(it.id))
		{
			return "";
		}
		Folder deleted = it.folder.box.named.get("deleteditems");
		if ("MoveToDeletedItems".equals(type) && deleted != null && it.folder != deleted)
		{
			store.move(it, deleted);
		}
		else
		{
			// SoftDelete removes the item outright here, as HardDelete does. Exchange keeps a
			// soft-deleted item recoverable.
			store.remove(it);
		}
		return "";
	}

	private String send(Element op, Item it)
	{
		Element saved = Xml.kid(op, "SavedItemFolderId");
		Folder to = !"true".equals(op.getAttribute("SaveItemToFolder")) ? null
				: saved != null ? folderIn(saved) : it.folder.box.named.get("sentitems");
		deliver(it);
		if (to == null)
		{
			store.remove(it);
		}
		else
		{
			store.move(it, to);
		}
		return "";
	}

	private String move(Element op, Element id)
	{
		Folder to = folderIn(Xml.kid(op, "ToFolderId"));
		Item it = item(id);
		store.move(it, to);
		return "<m:Items>" + idOnly(it) + "</m:Items>";
	}

	// ---- rendering

	private static String itemId(Item it)
	{
		return "<t:ItemId Id=\"" + it.id + "\" ChangeKey=\"" + it.changeKey + "\"/>";
	}

	private static String idOnly(Item it)
	{
		return "<t:" + it.kind + ">" + itemId(it) + "</t:" + it.kind + ">";
	}

	private static String folderId(String tag, Folder f)
	{
		return "<t:" + tag + " Id=\"" + f.id + "\" ChangeKey=\"" + f.changeKey + "\"/>";
	}

	/** The item in the given ItemShape: AllProperties, or IdOnly plus AdditionalProperties; MIME content and extended properties when asked. */
	private String render(Item it, Element shape)
	{
		// Any BaseShape other than IdOnly, Default included, returns every stored and computed
		// field in this stub. Exchange's Default shape returns only a fixed subset of properties.
		boolean idOnly = "IdOnly".equals(Xml.text(Xml.kid(shape, "BaseShape")));
		Set<String> wanted = new HashSet<>();
		List<Element> ext = new ArrayList<>();
		for (Element a : Xml.kids(Xml.kid(shape, "AdditionalProperties")))
		{
			if ("ExtendedFieldURI".equals(a.getLocalName()))
			{
				ext.add(a);
			}
			else
			{
				String u = a.getAttribute("FieldURI");
				wanted.add(u.substring(u.lastIndexOf(':') + 1));
			}
		}
		StringBuilder b = new StringBuilder("<t:").append(it.kind).append('>');
		if ("true".equals(Xml.text(Xml.kid(shape, "IncludeMimeContent"))))
		{
			// The MIME is rebuilt on each request from the stored fields: From, To, Cc, Subject
			// and Date, a generated Message-ID, the body and the attachments. Other headers the
			// message came with are lost. Exchange returns the message's stored MIME.
			b.append("<t:MimeContent CharacterSet=\"UTF-8\">").append(mime(it)).append("</t:MimeContent>");
		}
		fields(it).forEach((n, x) -> {
			if (!idOnly || "ItemId".equals(n) || wanted.contains(n))
			{
				b.append(x);
			}
		});
		for (Element e : ext)
		{
			String[] v = it.ext.get(extKey(e));
			if (v != null)
			{
				b.append("<t:ExtendedProperty>").append(v[0]).append(Xml.el("Value", v[1])).append("</t:ExtendedProperty>");
			}
		}
		return b.append("</t:").append(it.kind).append('>').toString();
	}

	/** Every field of the item as markup, in schema order: stored, computed, attachments. */
	private Map<String, String> fields(Item it)
	{
		Map<String, String> m = new HashMap<>();
		m.put("ItemId", itemId(it));
		m.put("ParentFolderId", folderId("ParentFolderId", it.folder));
		it.fields.forEach((n, e) -> m.put(n, Xml.ser(e)));
		computed(it).forEach((n, v) -> m.putIfAbsent(n, Xml.el(n, v)));
		if (!it.attachments.isEmpty())
		{
			StringBuilder b = new StringBuilder("<t:Attachments>");
			it.attachments.forEach(a -> b.append(attachment(a, false)));
			m.put("Attachments", b.append("</t:Attachments>").toString());
		}
		List<String> names = new ArrayList<>(m.keySet());
		names.sort(Comparator.comparingInt(n -> ORDER.contains(n) ? ORDER.indexOf(n) : ORDER.size()));
		Map<String, String> out = new LinkedHashMap<>();
		names.forEach(n -> out.put(n, m.get(n)));
		return out;
	}

	/** The fields the server works out itself. */
	private static Map<String, String> computed(Item it)
	{
		Map<String, String> m = new LinkedHashMap<>();
		// Size is just the summed text length of the stored fields plus the decoded attachment
		// bytes. Exchange reports the size of the stored message.
		long size = 0;
		for (Element e : it.fields.values())
		{
			size += e.getTextContent().length();
		}
		for (Attachment a : it.attachments)
		{
			size += Base64.getMimeDecoder().decode(a.content).length;
		}
		m.put("Size", String.valueOf(size));
		m.put("HasAttachments", String.valueOf(!it.attachments.isEmpty()));
		if ("Message".equals(it.kind))
		{
			m.put("DisplayTo", names(it, "ToRecipients"));
			m.put("DisplayCc", names(it, "CcRecipients"));
		}
		if ("CalendarItem".equals(it.kind))
		{
			boolean recurring = it.fields.containsKey("Recurrence");
			m.put("IsRecurring", String.valueOf(recurring));
			m.put("CalendarItemType", recurring ? "RecurringMaster" : "Single");
		}
		if ("Contact".equals(it.kind))
		{
			String given = Objects.toString(Xml.text(it.fields.get("GivenName")), ""), sur = Objects.toString(Xml.text(it.fields.get("Surname")), "");
			m.put("FileAs", (sur + " " + given).trim());
			m.put("DisplayName", (given + " " + sur).trim());
		}
		return m;
	}

	private static String names(Item it, String field)
	{
		List<String> out = new ArrayList<>();
		for (Element mb : Xml.kids(it.fields.get(field)))
		{
			out.add(Xml.text(Xml.kid(mb, "Name")));
		}
		return String.join("; ", out);
	}

	/** The text of a field by FieldURI (e.g. item:Subject) or element name. */
	private static String val(Item it, String uri)
	{
		String n = uri.substring(uri.lastIndexOf(':') + 1);
		Element e = it.fields.get(n);
		return e != null ? e.getTextContent() : computed(it).get(n);
	}

	private static String attachment(Attachment a, boolean content)
	{
		return "<t:FileAttachment><t:AttachmentId Id=\"" + a.id + "\"/>" + Xml.el("Name", a.name) + Xml.el("ContentType", a.contentType)
				+ (a.contentId == null ? "" : Xml.el("ContentId", a.contentId))
				+ Xml.el("Size", String.valueOf(Base64.getMimeDecoder().decode(a.content).length))
				+ (content ? Xml.el("Content", a.content) : "") + "</t:FileAttachment>";
	}

	/** The message as RFC 822 text, Base64 encoded. */
	private static String mime(Item it)
	{
		Element body = it.fields.get("Body");
		String type = body != null && "HTML".equalsIgnoreCase(body.getAttribute("BodyType")) ? "text/html" : "text/plain";
		Instant date = Objects.requireNonNullElse(Xml.time(val(it, "DateTimeSent")), Instant.now());
		StringBuilder m = new StringBuilder("From: " + addresses(it, "From") + "\r\n");
		if (it.fields.containsKey("ToRecipients"))
		{
			m.append("To: ").append(addresses(it, "ToRecipients")).append("\r\n");
		}
		if (it.fields.containsKey("CcRecipients"))
		{
			m.append("Cc: ").append(addresses(it, "CcRecipients")).append("\r\n");
		}
		String subject = Objects.toString(val(it, "Subject"), "");
		m.append("Subject: ").append(subject.chars().allMatch(c -> c < 128) ? subject
				: "=?UTF-8?B?" + Base64.getEncoder().encodeToString(subject.getBytes(UTF_8)) + "?=").append("\r\n");
		m.append("Date: ").append(DateTimeFormatter.RFC_1123_DATE_TIME.format(date.atZone(ZoneOffset.UTC))).append("\r\n");
		m.append("Message-ID: <").append(Integer.toHexString(it.id.hashCode())).append("@exchange-stub>\r\nMIME-Version: 1.0\r\n");
		String text = "Content-Type: " + type + "; charset=\"utf-8\"\r\nContent-Transfer-Encoding: base64\r\n\r\n"
				+ Base64.getMimeEncoder().encodeToString(Objects.toString(Xml.text(body), "").getBytes(UTF_8)) + "\r\n";
		if (it.attachments.isEmpty())
		{
			m.append(text);
		}
		else
		{
			String bound = "----=_exchange-stub_" + Integer.toHexString(it.changeKey.hashCode());
			m.append("Content-Type: multipart/mixed; boundary=\"").append(bound).append("\"\r\n\r\n--").append(bound).append("\r\n").append(text);
			for (Attachment a : it.attachments)
			{
				m.append("--").append(bound).append("\r\nContent-Type: ").append(a.contentType).append("; name=\"").append(a.name)
						.append("\"\r\nContent-Disposition: attachment; filename=\"").append(a.name)
						.append("\"\r\nContent-Transfer-Encoding: base64\r\n\r\n")
						.append(Base64.getMimeEncoder().encodeToString(Base64.getMimeDecoder().decode(a.content))).append("\r\n");
			}
			m.append("--").append(bound).append("--\r\n");
		}
		return Base64.getEncoder().encodeToString(m.toString().getBytes(UTF_8));
	}

	private static String addresses(Item it, String field)
	{
		List<String> out = new ArrayList<>();
		NodeList a = it.fields.containsKey(field) ? it.fields.get(field).getElementsByTagNameNS("*", "EmailAddress") : null;
		for (int i = 0; a != null && i < a.getLength(); i++)
		{
			out.add(a.item(i).getTextContent());
		}
		return String.join(", ", out);
	}

	// ---- search

	private String findItem(Element op, Folder f)
	{
		Element shape = Xml.kid(op, "ItemShape"), view = Xml.kid(op, "CalendarView"), restriction = Xml.kid(op, "Restriction");
		List<Item> list = store.itemsIn(f);
		if (view != null)
		{
			Instant s = Xml.time(view.getAttribute("StartDate")), e = Xml.time(view.getAttribute("EndDate"));
			List<Item> seen = new ArrayList<>();
			for (Item it : list)
			{
				seen.addAll(it.fields.containsKey("Recurrence") ? occurrences(it, s, e) : overlaps(it, s, e) ? List.of(it) : List.of());
			}
			list = seen;
			list.sort(Comparator.comparing(it -> Xml.time(val(it, "Start"))));
		}
		if (restriction != null)
		{
			list.removeIf(it -> !matches(Xml.kids(restriction).get(0), it));
		}
		Comparator<Item> order = (x, y) -> 0;
		for (Element o : Xml.kids(Xml.kid(op, "SortOrder")))
		{
			String uri = Xml.kid(o, "FieldURI").getAttribute("FieldURI");
			Comparator<Item> c = (x, y) -> compare(val(x, uri), val(y, uri));
			order = order.thenComparing("Descending".equals(o.getAttribute("Order")) ? c.reversed() : c);
		}
		list.sort(order);
		if (view != null && !view.getAttribute("MaxEntriesReturned").isEmpty())
		{
			list = list.subList(0, Math.min(list.size(), Integer.parseInt(view.getAttribute("MaxEntriesReturned"))));
		}
		StringBuilder b = new StringBuilder();
		for (Item it : list)
		{
			b.append(render(it, shape));
		}
		// Paging is not served: an IndexedPageItemView or FractionalPageItemView is not read.
		// Every match is returned, with IncludesLastItemInRange always true, whereas Exchange
		// honours the page's offset and maximum.
		return "<m:RootFolder TotalItemsInView=\"" + list.size() + "\" IncludesLastItemInRange=\"true\"><t:Items>" + b + "</t:Items></m:RootFolder>";
	}

	/** Whether the item's Start..End meets the window. */
	private static boolean overlaps(Item it, Instant s, Instant e)
	{
		Instant a = Xml.time(val(it, "Start")), z = Xml.time(val(it, "End"));
		if (a == null || !a.isBefore(e))
		{
			return false;
		}
		return (z != null && z.isAfter(s)) || !a.isBefore(s);
	}

	/**
	 * The occurrences of a recurring master that meet the window, counted in UTC from its Start, less those deleted or
	 * stored as exceptions: each a copy without the Recurrence, with its own Start, End and an id of the master's id
	 * and its start.
	 */
	private List<Item> occurrences(Item m, Instant s, Instant e)
	{
		Instant start = Xml.time(val(m, "Start")), end = Xml.time(val(m, "End"));
		Duration length = end == null ? Duration.ZERO : Duration.between(start, end);
		Set<Instant> taken = new HashSet<>(m.deleted);
		store.items.values().stream().filter(x -> m.id.equals(x.master) && x.original != null).forEach(x -> taken.add(x.original));
		List<Item> out = new ArrayList<>();
		// Occurrences are counted from Start in UTC. Exchange expands in the meeting's own time
		// zone, so across a daylight-saving change the local times differ from what Exchange would
		// give.
		for (ZonedDateTime d : new Recur<ZonedDateTime>(rule(m.fields.get("Recurrence"))).getDates(start.atZone(ZoneOffset.UTC),
				s.minus(length).atZone(ZoneOffset.UTC), e.atZone(ZoneOffset.UTC)))
		{
			Item o = new Item();
			o.kind = m.kind;
			o.folder = m.folder;
			o.changeKey = m.changeKey;
			o.master = m.id;
			o.original = d.toInstant();
			o.id = Base64.getEncoder().encodeToString(
					ByteBuffer.allocate(56).put(Base64.getDecoder().decode(m.id)).putLong(o.original.toEpochMilli()).array());
			copyFields(m, o, "Recurrence");
			set(o, "Start", Xml.stamp(o.original));
			set(o, "End", Xml.stamp(o.original.plus(length)));
			set(o, "IsRecurring", "true");
			set(o, "CalendarItemType", "Occurrence");
			if (!taken.contains(o.original) && overlaps(o, s, e))
			{
				out.add(o);
			}
		}
		return out;
	}

	/** The occurrence an id made by occurrences() names, or the exception stored in its place; null when there is none. */
	private Item occurrence(String id)
	{
		byte[] b = id.matches("[A-Za-z0-9+/]{75}=") ? Base64.getDecoder().decode(id) : new byte[0];
		Item m = b.length == 56 ? store.items.get(Base64.getEncoder().encodeToString(Arrays.copyOf(b, 48))) : null;
		if (m == null || !m.fields.containsKey("Recurrence"))
		{
			return null;
		}
		Instant at = Instant.ofEpochMilli(ByteBuffer.wrap(b).getLong(48));
		return store.items.values().stream().filter(x -> m.id.equals(x.master) && at.equals(x.original)).findFirst()
				.orElseGet(() -> occurrences(m, at, at.plusMillis(1)).stream().filter(o -> at.equals(o.original)).findFirst().orElse(null));
	}

	/** Stores an occurrence as an exception (CalendarItemType Exception) of its master, from now on in its place. */
	private Item exception(Item o)
	{
		Item x = store.item(o.kind, o.folder);
		copyFields(o, x, null);
		x.master = o.master;
		x.original = o.original;
		set(x, "CalendarItemType", "Exception");
		store.event("CreatedEvent", x, null);
		return x;
	}

	/**
	 * The ical4j rule of an EWS Recurrence: its pattern (Daily, Weekly, Absolute/RelativeMonthly,
	 * Absolute/RelativeYearly) and range (NoEnd, EndDate through the end of that day, Numbered).
	 */
	private static String rule(Element recurrence)
	{
		List<Element> k = Xml.kids(recurrence);
		Element p = k.get(0), range = k.size() > 1 ? k.get(1) : null;
		String freq = RECURRENCES.get(p.getLocalName());
		if (freq == null)
		{
			throw new IllegalArgumentException("recurrence not served by the stand-in: " + p.getLocalName());
		}
		StringBuilder r = new StringBuilder("FREQ=" + freq);
		String interval = Xml.text(Xml.kid(p, "Interval")), month = Xml.text(Xml.kid(p, "Month")), day = Xml.text(Xml.kid(p, "DayOfMonth")),
				days = Xml.text(Xml.kid(p, "DaysOfWeek")), index = Xml.text(Xml.kid(p, "DayOfWeekIndex"));
		if (interval != null)
		{
			r.append(";INTERVAL=").append(interval.trim());
		}
		if (month != null)
		{
			r.append(";BYMONTH=").append(Month.valueOf(month.trim().toUpperCase(Locale.ROOT)).getValue());
		}
		if (day != null)
		{
			r.append(";BYMONTHDAY=").append(day.trim());
		}
		if (days != null)
		{
			List<String> by = new ArrayList<>();
			for (String d : days.trim().split("\\s+"))
			{
				by.add(DAY_GROUPS.getOrDefault(d, d.substring(0, 2).toUpperCase(Locale.ROOT)));
			}
			r.append(";BYDAY=").append(String.join(",", by));
		}
		if (index != null)
		{
			int i = List.of("First", "Second", "Third", "Fourth").indexOf(index.trim());
			r.append(";BYSETPOS=").append(i < 0 ? -1 : i + 1);
		}
		if (range != null && "NumberedRecurrence".equals(range.getLocalName()))
		{
			r.append(";COUNT=").append(Xml.text(Xml.kid(range, "NumberOfOccurrences")).trim());
		}
		if (range != null && "EndDateRecurrence".equals(range.getLocalName()))
		{
			r.append(";UNTIL=").append(Xml.text(Xml.kid(range, "EndDate")).trim().substring(0, 10).replace("-", "")).append("T235959Z");
		}
		return r.toString();
	}

	private boolean matches(Element r, Item it)
	{
		List<Element> k = Xml.kids(r);
		switch (r.getLocalName())
		{
			case "And": return k.stream().allMatch(x -> matches(x, it));
			case "Or": return k.stream().anyMatch(x -> matches(x, it));
			case "Not": return !matches(k.get(0), it);
			case "Contains": return contains(r, val(it, k.get(0).getAttribute("FieldURI")), Xml.kid(r, "Constant").getAttribute("Value"));
			default: break;
		}
		String v = val(it, k.get(0).getAttribute("FieldURI"));
		int c = v == null ? 0 : compare(v, Xml.find(r, "Constant").getAttribute("Value"));
		switch (r.getLocalName())
		{
			case "IsEqualTo": return v != null && c == 0;
			case "IsGreaterThan": return v != null && c > 0;
			case "IsGreaterThanOrEqualTo": return v != null && c >= 0;
			case "IsLessThan": return v != null && c < 0;
			case "IsLessThanOrEqualTo": return v != null && c <= 0;
			// IsNotEqualTo, Exists and Excludes, which Exchange accepts, end here in an exception.
			// That exception becomes a SOAP fault rather than an error response message.
			default: throw new IllegalArgumentException("restriction not served by the stand-in: " + r.getLocalName());
		}
	}

	/** Dates as instants, numbers as numbers, booleans as 1/0, other text ignoring case; a missing value sorts first. */
	static int compare(String a, String b)
	{
		if (a == null || b == null)
		{
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		a = "true".equalsIgnoreCase(a) ? "1" : "false".equalsIgnoreCase(a) ? "0" : a;
		b = "true".equalsIgnoreCase(b) ? "1" : "false".equalsIgnoreCase(b) ? "0" : b;
		Instant x = Xml.time(a), y = Xml.time(b);
		if (x != null && y != null)
		{
			return x.compareTo(y);
		}
		try
		{
			return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
		}
		catch (NumberFormatException e)
		{
			return a.compareToIgnoreCase(b);
		}
	}

	private static boolean contains(Element r, String value, String constant)
	{
		if (value == null)
		{
			return false;
		}
		String how = r.getAttribute("ContainmentComparison");
		String v = fold(value, how), c = fold(constant, how);
		switch (r.getAttribute("ContainmentMode"))
		{
			case "FullString": return v.equals(c);
			case "Prefixed": return v.startsWith(c);
			case "PrefixOnWords": return Pattern.compile("(^|\\W)" + Pattern.quote(c)).matcher(v).find();
			case "ExactPhrase": return Pattern.compile("(^|\\W)" + Pattern.quote(c) + "($|\\W)").matcher(v).find();
			default: return v.contains(c);
		}
	}

	/** Applies a ContainmentComparison: IgnoreCase, IgnoreNonSpacingCharacters, both (Loose, IgnoreCaseAndNonSpacingCharacters), or Exact. */
	private static String fold(String s, String how)
	{
		boolean loose = "Loose".equals(how);
		if (loose || how.contains("Case"))
		{
			s = s.toLowerCase(Locale.ROOT);
		}
		if (loose || how.contains("NonSpacing"))
		{
			s = Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
		}
		return s;
	}

	// ---- folders and attachments

	private String findFolder(Element op, Folder parent)
	{
		// The FolderShape is not read. Every folder comes back with the same fixed fields and
		// counts, whatever shape was asked for, and without paging.
		List<Folder> list = store.children(parent, "Deep".equals(op.getAttribute("Traversal")));
		StringBuilder b = new StringBuilder();
		for (Folder f : list)
		{
			List<Item> in = store.itemsIn(f);
			b.append("<t:").append(f.type).append('>').append(folderId("FolderId", f)).append(folderId("ParentFolderId", f.parent))
					.append(f.folderClass == null ? "" : Xml.el("FolderClass", f.folderClass)).append(Xml.el("DisplayName", f.name))
					.append(Xml.el("TotalCount", String.valueOf(in.size())))
					.append(Xml.el("ChildFolderCount", String.valueOf(store.children(f, false).size())))
					.append(Xml.el("UnreadCount", String.valueOf(in.stream().filter(i -> "false".equals(val(i, "IsRead"))).count())))
					.append("</t:").append(f.type).append('>');
		}
		return "<m:RootFolder TotalItemsInView=\"" + list.size() + "\" IncludesLastItemInRange=\"true\"><t:Folders>" + b + "</t:Folders></m:RootFolder>";
	}

	private String createFolder(Element op, Element spec)
	{
		Folder parent = folderIn(Xml.kid(op, "ParentFolderId"));
		String type = spec.getLocalName(), name = Objects.toString(Xml.text(Xml.kid(spec, "DisplayName")), "");
		if (!FOLDER_CLASSES.containsKey(type))
		{
			throw new IllegalArgumentException("The request failed schema validation: no folder type " + type);
		}
		if (store.children(parent, false).stream().anyMatch(f -> f.name.equalsIgnoreCase(name)))
		{
			throw new Fail("ErrorFolderExists");
		}
		String cls = Xml.text(Xml.kid(spec, "FolderClass"));
		Folder f = store.folder(parent.box, parent, type, cls != null ? cls : FOLDER_CLASSES.get(type), name);
		return "<m:Folders><t:" + type + ">" + folderId("FolderId", f) + "</t:" + type + "></m:Folders>";
	}

	private String createAttachments(Element op)
	{
		Item it = item(Xml.kid(op, "ParentItemId"));
		List<Attachment> added = new ArrayList<>();
		for (Element a : Xml.kids(Xml.kid(op, "Attachments")))
		{
			String name = Objects.toString(Xml.text(Xml.kid(a, "Name")), "");
			// The ContentType sent with the attachment is ignored in this stub. The type is
			// guessed from the file name, falling back to application/octet-stream. Exchange keeps
			// the content type the client gives.
			String type = Objects.requireNonNullElse(URLConnection.guessContentTypeFromName(name), "application/octet-stream");
			added.add(store.attach(it, name, type, Xml.text(Xml.kid(a, "ContentId")),
					Objects.toString(Xml.text(Xml.kid(a, "Content")), "").replaceAll("\\s", "")));
		}
		store.touch(it);
		StringBuilder b = new StringBuilder("<m:Attachments>");
		for (Attachment a : added)
		{
			b.append("<t:FileAttachment><t:AttachmentId Id=\"").append(a.id).append("\" RootItemId=\"").append(it.id)
					.append("\" RootItemChangeKey=\"").append(it.changeKey).append("\"/></t:FileAttachment>");
		}
		return b.append("</m:Attachments>").toString();
	}

	private String attachment(Element id)
	{
		Attachment a = store.attachments.get(id.getAttribute("Id"));
		if (a == null)
		{
			throw new Fail("ErrorItemNotFound");
		}
		return attachment(a, true);
	}

	// ---- names, availability, notifications

	/** Mailboxes and the contacts of the request's mailbox whose name or address starts with the entry (ignoring case). */
	private String resolve(String entry)
	{
		String q = Objects.toString(entry, "").trim().toLowerCase(Locale.ROOT);
		StringBuilder b = new StringBuilder();
		int n = 0;
		for (Mailbox m : store.boxes.values())
		{
			if (m.name.startsWith(q) || m.address.toLowerCase(Locale.ROOT).startsWith(q))
			{
				n++;
				b.append("<t:Resolution>").append(mailbox(m.name, m.address)).append("<t:Contact>").append(Xml.el("DisplayName", m.name))
						.append("<t:EmailAddresses><t:Entry Key=\"EmailAddress1\">").append(Xml.esc(m.address))
						.append("</t:Entry></t:EmailAddresses><t:ContactSource>ActiveDirectory</t:ContactSource></t:Contact></t:Resolution>");
			}
		}
		for (Item c : store.itemsIn(box.named.get("contacts")))
		{
			List<String> keys = new ArrayList<>();
			for (String f : List.of("GivenName", "Surname", "DisplayName", "FileAs"))
			{
				keys.add(val(c, f));
			}
			Xml.kids(c.fields.get("EmailAddresses")).forEach(e -> keys.add(e.getTextContent()));
			if ("Contact".equals(c.kind) && keys.stream().anyMatch(s -> s != null && s.toLowerCase(Locale.ROOT).startsWith(q)))
			{
				n++;
				Element mail = Xml.kids(c.fields.get("EmailAddresses")).stream().findFirst().orElse(null);
				b.append("<t:Resolution><t:Mailbox>").append(Xml.el("Name", val(c, "DisplayName"))).append(Xml.el("EmailAddress", Xml.text(mail)))
						.append("<t:RoutingType>SMTP</t:RoutingType><t:MailboxType>Contact</t:MailboxType>").append(itemId(c))
						.append("</t:Mailbox>").append(render(c, null)).append("</t:Resolution>");
			}
		}
		if (n == 0)
		{
			throw new Fail("ErrorNameResolutionNoResults");
		}
		return "<m:ResolutionSet TotalItemsInView=\"" + n + "\" IncludesLastItemInRange=\"true\">" + b + "</m:ResolutionSet>";
	}

	/** Merged free/busy of each asked mailbox's calendar: one digit per interval, the busiest item in it (0 free, 1 tentative, 2 busy, 3 OOF). */
	private String availability(Element op)
	{
		Element options = Xml.kid(op, "FreeBusyViewOptions"), window = Xml.kid(options, "TimeWindow");
		Instant start = Xml.time(Xml.text(Xml.kid(window, "StartTime"))), end = Xml.time(Xml.text(Xml.kid(window, "EndTime")));
		long step = Long.parseLong(Xml.text(Xml.kid(options, "MergedFreeBusyIntervalInMinutes")).trim()) * 60;
		if (step <= 0)
		{
			throw new IllegalArgumentException("MergedFreeBusyIntervalInMinutes must be positive");
		}
		StringBuilder b = new StringBuilder("<m:GetUserAvailabilityResponse><m:FreeBusyResponseArray>");
		for (Element data : Xml.kids(Xml.kid(op, "MailboxDataArray")))
		{
			List<Item> calendar = store.itemsIn(store.mailbox(Xml.text(Xml.find(data, "Address"))).named.get("calendar"));
			StringBuilder digits = new StringBuilder();
			for (Instant t = start; t.isBefore(end); t = t.plusSeconds(step))
			{
				int v = 0;
				// Only each item's own Start..End counts. A recurring master's later occurrences
				// are not expanded, so they show as free, unlike in Exchange's free/busy.
				for (Item it : calendar)
				{
					if (overlaps(it, t, t.plusSeconds(step)))
					{
						v = Math.max(v, FREE_BUSY.indexOf(Objects.toString(val(it, "LegacyFreeBusyStatus"), "Busy")));
					}
				}
				digits.append(v);
			}
			// Whatever RequestedView asks for, the answer is a DetailedMerged view holding only
			// MergedFreeBusy. Exchange's detailed views also carry a CalendarEventArray and
			// WorkingHours.
			b.append("<m:FreeBusyResponse><m:ResponseMessage ResponseClass=\"Success\"><m:ResponseCode>NoError</m:ResponseCode></m:ResponseMessage>")
					.append("<FreeBusyView xmlns=\"").append(Xml.T).append("\"><FreeBusyViewType>DetailedMerged</FreeBusyViewType><MergedFreeBusy>")
					.append(digits).append("</MergedFreeBusy></FreeBusyView></m:FreeBusyResponse>");
		}
		return b.append("</m:FreeBusyResponseArray></m:GetUserAvailabilityResponse>").toString();
	}

	private static String watermark(long seq)
	{
		return Base64.getEncoder().encodeToString(("exchange-stub watermark " + seq).getBytes(UTF_8));
	}

	private String subscribe(Element request)
	{
		Subscription s = new Subscription();
		s.id = Store.newId(40);
		s.folders = new HashSet<>();
		s.types = new HashSet<>();
		for (Element f : Xml.kids(Xml.kid(request, "FolderIds")))
		{
			s.folders.add(folder(f));
		}
		for (Element t : Xml.kids(Xml.kid(request, "EventTypes")))
		{
			s.types.add(t.getTextContent().trim());
		}
		// Subscriptions never expire in this stub, because the request's Timeout is not read.
		// Exchange drops a pull subscription that is not polled within its timeout.
		store.subscriptions.put(s.id, s);
		return "<m:SubscriptionId>" + s.id + "</m:SubscriptionId><m:Watermark>" + watermark(store.seq) + "</m:Watermark>";
	}

	/** The subscribed events after the watermark; a StatusEvent with the current watermark when there are none. */
	private String events(Element op)
	{
		Subscription s = store.subscriptions.get(Xml.text(Xml.kid(op, "SubscriptionId")));
		if (s == null)
		{
			throw new Fail("ErrorSubscriptionNotFound");
		}
		String mark = Objects.toString(Xml.text(Xml.kid(op, "Watermark")), "");
		long from;
		try
		{
			from = Long.parseLong(new String(Base64.getDecoder().decode(mark.trim()), UTF_8).replace("exchange-stub watermark ", ""));
		}
		catch (IllegalArgumentException e)
		{
			throw new Fail("ErrorInvalidWatermark");
		}
		StringBuilder b = new StringBuilder("<m:Notification><t:SubscriptionId>" + s.id + "</t:SubscriptionId><t:PreviousWatermark>"
				+ Xml.esc(mark) + "</t:PreviousWatermark><t:MoreEvents>false</t:MoreEvents>");
		int n = 0;
		// Every matching event since the watermark goes into one notification, with MoreEvents
		// false. Exchange caps the number of events per call and sets MoreEvents when more remain.
		for (Event e : store.events)
		{
			if (e.seq > from && s.types.contains(e.type) && (s.folders.contains(e.folder) || s.folders.contains(e.oldFolder)))
			{
				n++;
				b.append("<t:").append(e.type).append("><t:Watermark>").append(watermark(e.seq)).append("</t:Watermark><t:TimeStamp>")
						.append(e.time).append("</t:TimeStamp><t:ItemId Id=\"").append(e.itemId).append("\" ChangeKey=\"").append(e.itemChangeKey)
						.append("\"/>").append(folderId("ParentFolderId", e.folder))
						.append(e.oldFolder == null ? "" : folderId("OldParentFolderId", e.oldFolder)).append("</t:").append(e.type).append('>');
			}
		}
		if (n == 0)
		{
			b.append("<t:StatusEvent><t:Watermark>").append(watermark(store.seq)).append("</t:Watermark></t:StatusEvent>");
		}
		return b.append("</m:Notification>").toString();
	}

	private String unsubscribe(Element op)
	{
		if (store.subscriptions.remove(Xml.text(Xml.kid(op, "SubscriptionId"))) == null)
		{
			throw new Fail("ErrorSubscriptionNotFound");
		}
		return "";
	}
}
