/*
 * Stand-in for an Exchange server, used to run and test the connector here: the WebDAV and OWA
 * side. Written from the requests the connector sends and what it reads back.
 */
package exchangestub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fortuna.ical4j.model.Recur;

/**
 * Serves {@code /{prefix}/{mailbox}/{folder}/{item}.EML} (and {@code /public/...}) from mailboxes
 * held in memory and made on first use. Items keep the properties the requests set; every answer
 * is computed from them. Multistatus answers name {@code DAV:} "a", skip "b" and "c" (data types
 * and "xml:") and give "d", "e", ... to the other namespaces in the order the request first uses
 * them, as the client reads properties by these prefixed names. A distribution list is a contact
 * whose {@code urn:schemas:contacts:members} holds its members ("Name &lt;address&gt;"). The
 * fields of an OWA options form become properties of the mailbox root. A search that bounds the
 * calendar start and end gives, for an item with an {@code rrule}, its occurrences in that range,
 * each at {@code {item}_{start, yyyyMMdd'T'HHmmss'Z'}.EML} in the item's folder.
 */
@SuppressWarnings("unchecked")
final class WebDav implements HttpHandler
{
	static final String DAV = "DAV:", MAIL = "urn:schemas:httpmail:", HDR = "urn:schemas:mailheader:",
			CAL = "urn:schemas:calendar:", EX = "http://schemas.microsoft.com/exchange/",
			MAPI = "http://schemas.microsoft.com/mapi/", CON = "urn:schemas:contacts:";
	static final String SUBMIT = "##davmailsubmissionuri##";
	static final String[] FOLDERS = { "Inbox", "Drafts", "Sent Items", "Deleted Items", "Calendar:calendarfolder",
			"Contacts:contactfolder", "Tasks:taskfolder", "Journal:journalfolder" };
	static final String[] ALLPROP = { "displayname", "href", "iscollection", "isfolder", "resourcetype", "uid",
			"contentclass", "creationdate", "getlastmodified" };
	/** Per answer: the recorded response status, the subject prefix, the reply class and the busy status. */
	static final Map<String, String[]> ANSWERS = Map.of("accept", new String[] { "3", "Accepted: ", "Pos", "BUSY" },
			"tentative", new String[] { "2", "Tentative: ", "Tent", "TENTATIVE" },
			"decline", new String[] { "4", "Declined: ", "Neg", "" });
	static final Pattern TAG = Pattern.compile(
			"<(/?)([^\\s/>!?]+)((?:\\s+[^\\s=/>]+\\s*=\\s*(?:\"[^\"]*\"|'[^']*'))*)\\s*(/?)>|<[!?][^>]*>|([^<]+)");
	static final Pattern ATTR = Pattern.compile("([^\\s=]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')");
	static final Pattern ADDR = Pattern.compile("[\\w.+'-]+@[\\w.-]+\\w");
	static final Pattern SESSION = Pattern.compile("sessionid=([\\w-]+)");
	static final Pattern OCCURRENCE = Pattern.compile("(?i)(.+)_(\\d{8}T\\d{6}Z)\\.EML");
	static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'").withZone(ZoneOffset.UTC);

	final String session = UUID.randomUUID().toString();
	final Map<String, Box> boxes = new HashMap<>();
	/** The session ids given by the forms-based login. */
	final Set<String> logins = new HashSet<>();
	long seq = System.currentTimeMillis();

	static class Item
	{
		String name, uid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		Folder parent;
		long created = System.currentTimeMillis(), modified = created;
		Map<String, Object> props = new LinkedHashMap<>();
		byte[] content;
		Map<String, byte[]> atts = new LinkedHashMap<>();
		/** For an occurrence of a recurring item, or an item stored in an occurrence's place: that recurring item. */
		Item master;
		/** For a recurring item: the names of its occurrences taken out of its folder. */
		Set<String> deleted = new HashSet<>();
	}

	static class Folder extends Item
	{
		Map<String, Folder> subs = new LinkedHashMap<>();
		Map<String, Item> items = new LinkedHashMap<>();
	}

	static class Box
	{
		String name, email = "";
		Folder root = new Folder();
		/** Signed in through the forms-based login: then only requests with a login's session id are taken. */
		boolean fba;
	}

	/** Where a URL points: the mailbox, the deepest existing folder, and the path left below it. */
	static class Loc
	{
		Box box;
		String base;
		Folder folder;
		List<String> rest = new ArrayList<>();

		Item item()
		{
			if (rest.size() != 1)
				return rest.isEmpty() ? folder : null;
			Item it = folder.items.get(rest.get(0).toLowerCase());
			return it != null ? it : occurrence(folder, rest.get(0));
		}
	}

	/** A parsed XML element; names keep their namespace, unbound prefixes fall back to the usual ones. */
	static class El
	{
		String ns = "", name = "";
		Map<String, String> at = new HashMap<>(), nsMap;
		List<El> kids = new ArrayList<>();
		StringBuilder text = new StringBuilder();
		El up;

		El find(String local)
		{
			for (El k : kids)
			{
				El f = k.name.equals(local) ? k : k.find(local);
				if (f != null)
					return f;
			}
			return null;
		}

		Object value()
		{
			if (kids.isEmpty())
				return text.toString();
			List<String> v = new ArrayList<>();
			for (El k : kids)
				v.add(k.text.toString());
			return v;
		}
	}

	static class Resp
	{
		int code;
		String type = "text/xml";
		byte[] body = new byte[0];
		List<String[]> headers = new ArrayList<>();

		Resp(int code, String body)
		{
			this.code = code;
			this.body = body.getBytes(StandardCharsets.UTF_8);
		}

		Resp hdr(String k, String v)
		{
			headers.add(new String[] { k, v });
			return this;
		}
	}

	public void handle(HttpExchange ex) throws IOException
	{
		byte[] in = ex.getRequestBody().readAllBytes();
		Resp r;
		synchronized (this)
		{
			try
			{
				r = serve(ex, in);
			}
			catch (RuntimeException e)
			{
				r = new Resp(500, String.valueOf(e));
			}
		}
		if (!String.valueOf(ex.getRequestHeaders().get("Cookie")).contains("sessionid="))
			ex.getResponseHeaders().add("Set-Cookie", "sessionid=" + session + "; path=/");
		for (String[] h : r.headers)
			ex.getResponseHeaders().add(h[0], h[1]);
		if (r.body.length > 0)
			ex.getResponseHeaders().set("Content-Type", r.type);
		ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
		try (OutputStream os = ex.getResponseBody())
		{
			os.write(r.body);
		}
	}

	Resp serve(HttpExchange ex, byte[] in)
	{
		String m = ex.getRequestMethod().toUpperCase(), path = ex.getRequestURI().getRawPath();
		String text = new String(in, StandardCharsets.UTF_8);
		String host = (ex instanceof HttpsExchange ? "https://" : "http://")
				+ (ex.getRequestHeaders().getFirst("Host") != null ? ex.getRequestHeaders().getFirst("Host")
						: "127.0.0.1:" + ex.getLocalAddress().getPort());
		Map<String, List<String>> q = form(ex.getRequestURI().getRawQuery());
		if (m.equals("POST") && path.toLowerCase().endsWith("/owaauth.dll"))
		{
			// Any posted form gets a fresh session here. The username and password fields are
			// never read, so a wrong password still signs in, unlike an Exchange server, which
			// checks the credentials before it sets its session cookies. The mailbox named by
			// destination is then held to forms-based sign-in.
			String dest = first(form(text), "destination"), id = UUID.randomUUID().toString();
			Loc d = loc(dest);
			if (d != null)
				d.box.fba = logins.add(id);
			return new Resp(302, "").hdr("Set-Cookie", "sessionid=" + id + "; path=/")
					.hdr("Set-Cookie", "cadata=" + UUID.randomUUID() + "; path=/")
					.hdr("Location", dest != null ? dest : host + "/");
		}
		String cmd = first(q, "cmd");
		if (cmd != null && m.equals("GET"))
		{
			cmd = cmd.toLowerCase();
			if (cmd.equals("galfind"))
				return galFind(q);
			if (cmd.equals("freebusy"))
				return freeBusy(q);
		}
		Loc l = loc(path);
		if (l == null)
			return new Resp(404, "");
		Matcher sid = SESSION.matcher(String.valueOf(ex.getRequestHeaders().get("Cookie")));
		boolean signedIn = false;
		while (sid.find())
			signedIn |= logins.contains(sid.group(1));
		// Apart from this forms check, no Authorization header is read, so a mailbox not signed in
		// through forms is served to any request. An Exchange server answers 401 to a request
		// without valid credentials.
		if (l.box.fba && !signedIn)
			return new Resp(440, "");
		Item it = l.item();
		if (m.equals("POST"))
		{
			Map<String, List<String>> f = form(text);
			if (!"options".equalsIgnoreCase(first(f, "cmd")))
				return new Resp(400, "");
			f.forEach((k, v) -> l.box.root.props.put(k, v.get(0)));
			l.box.root.props.remove("cmd");
			return new Resp(200, "");
		}
		if (cmd != null && m.equals("GET"))
			return it == null || it instanceof Folder ? new Resp(404, "")
					: cmd.equals("viewmembers") ? members(it) : respond(l, it, cmd, host);
		switch (m)
		{
			case "PROPFIND":
				if (it == null)
					return new Resp(404, "");
				List<String[]> props = props(parse(text).find("prop"));
				List<Item> rows = new ArrayList<>(List.of(it));
				// Only a Depth of exactly 1 adds the children. A missing Depth header gives the
				// item alone here, whereas WebDAV treats a PROPFIND without Depth as infinity.
				if (it instanceof Folder && "1".equals(ex.getRequestHeaders().getFirst("Depth")))
					rows.addAll(children((Folder) it));
				return multistatus(props, rows, host + l.base);
			case "PROPPATCH":
				return propPatch(l, it, parse(text), host);
			case "SEARCH":
				return search(l, text, host, ex.getRequestHeaders().getFirst("Range"));
			case "PUT":
				if (l.rest.size() == 2 && l.folder.items.containsKey(l.rest.get(0).toLowerCase()))
				{
					boolean made = l.folder.items.get(l.rest.get(0).toLowerCase()).atts.put(l.rest.get(1), in) == null;
					return new Resp(made ? 201 : 200, "");
				}
				if (l.rest.size() != 1)
					return new Resp(409, "");
				boolean made = it == null;
				it = made ? add(l.folder, new Item(), l.rest.get(0)) : it;
				it.content = in;
				it.modified = System.currentTimeMillis();
				return new Resp(made ? 201 : 200, "");
			case "GET":
				if (l.rest.size() == 2)
				{
					Item owner = l.folder.items.get(l.rest.get(0).toLowerCase());
					byte[] att = owner == null ? null : owner.atts.get(l.rest.get(1));
					return att == null ? new Resp(404, "") : bytes(att, "application/octet-stream");
				}
				if (it == null)
					return new Resp(404, "");
				return it instanceof Folder ? new Resp(200, "")
						: bytes(it.content != null ? it.content : mime(it).getBytes(StandardCharsets.UTF_8), "message/rfc822");
			case "DELETE":
				if (l.rest.size() == 2 && l.folder.items.containsKey(l.rest.get(0).toLowerCase()))
					return new Resp(l.folder.items.get(l.rest.get(0).toLowerCase()).atts.remove(l.rest.get(1)) == null ? 404 : 200, "");
				if (it == null || it == l.box.root)
					return new Resp(404, "");
				remove(it);
				return new Resp(200, "");
			case "MOVE":
				Loc d = loc(ex.getRequestHeaders().getFirst("Destination"));
				if (it == null || it instanceof Folder || d == null)
					return new Resp(it == null ? 404 : 409, "");
				if (d.rest.size() == 1 && d.rest.get(0).equalsIgnoreCase(SUBMIT))
				{
					send(l.box, it);
					return new Resp(201, "");
				}
				if (d.rest.size() > 1)
					return new Resp(409, "");
				remove(it);
				// The Overwrite header is not read. When the target name is taken, add renames the
				// moved item ("a.EML" becomes "a-1.EML") and both stay. WebDAV's default Overwrite
				// of T would replace the existing resource instead.
				add(d.folder, it, d.rest.isEmpty() ? it.name : d.rest.get(0));
				return new Resp(201, "");
			case "BMOVE":
				return bmove(path, parse(text), ex.getRequestHeaders().getFirst("Destination"), host);
			case "MKCOL":
				if (l.rest.size() != 1)
					return new Resp(l.rest.isEmpty() ? 405 : 409, "");
				add(l.folder, new Folder(), l.rest.get(0));
				return new Resp(201, "");
			case "X-MS-ENUMATTS":
				if (it == null || it instanceof Folder)
					return new Resp(404, "");
				StringBuilder s = new StringBuilder("<?xml version=\"1.0\"?><a:multistatus xmlns:a=\"DAV:\" xmlns:e=\"" + MAIL + "\">");
				for (String n : it.atts.keySet())
					s.append("<a:response><a:href>").append(esc(host + l.base + "/" + rel(it) + "/" + enc(n)))
							.append("</a:href><a:propstat><a:status>HTTP/1.1 200 OK</a:status><a:prop><e:attachmentfilename>")
							.append(esc(n)).append("</e:attachmentfilename></a:prop></a:propstat></a:response>");
				return new Resp(207, s + "</a:multistatus>");
			default:
				// Every method not handled above gets 405 here, OPTIONS and COPY among them. A
				// WebDAV server answers OPTIONS with its DAV and Allow headers and carries out
				// COPY.
				return new Resp(405, "");
		}
	}

	// ---- store ----

	synchronized Box box(String name)
	{
		// Any name in a URL makes a mailbox with the standard folders on first use, so a misspelt
		// mailbox answers like an existing one. An Exchange server answers 404 for a mailbox that
		// does not exist.
		String key = name.toLowerCase();
		Box b = boxes.get(key);
		if (b == null)
		{
			boxes.put(key, b = new Box());
			b.name = name;
			b.root.name = name;
			for (String f : key.equals("public") ? new String[] { "Public Contacts" } : FOLDERS)
			{
				String[] nc = f.split(":");
				add(b.root, new Folder(), nc[0]).props.put(DAV + "contentclass",
						"urn:content-classes:" + (nc.length > 1 ? nc[1] : "mailfolder"));
			}
		}
		return b;
	}

	static <T extends Item> T add(Folder f, T it, String name)
	{
		String n = name;
		for (int i = 1; f.items.containsKey(n.toLowerCase()) || f.subs.containsKey(n.toLowerCase()); i++)
			n = name.replaceFirst("(\\.[^.]*)?$", "-" + i + "$1");
		it.name = n;
		it.parent = f;
		if (it instanceof Folder)
			f.subs.put(n.toLowerCase(), (Folder) it);
		else
			f.items.put(n.toLowerCase(), it);
		return it;
	}

	static void remove(Item it)
	{
		if (it.master != null)
			it.master.deleted.add(it.name.toLowerCase());
		(it instanceof Folder ? it.parent.subs : it.parent.items).remove(it.name.toLowerCase());
	}

	static List<Item> children(Folder f)
	{
		List<Item> l = new ArrayList<>(f.subs.values());
		l.addAll(f.items.values());
		return l;
	}

	static void walk(Folder f, Consumer<Item> c)
	{
		f.items.values().forEach(c);
		for (Folder s : f.subs.values())
			walk(s, c);
	}

	Loc loc(String url)
	{
		if (url == null)
			return null;
		List<String> segs = new ArrayList<>();
		for (String s : url.replaceFirst("^[A-Za-z]+://[^/]*", "").replaceFirst("[?#].*$", "").split("/"))
			if (!s.isEmpty())
				segs.add(dec(s));
		int i = !segs.isEmpty() && segs.get(0).equalsIgnoreCase("public") ? 1 : 2;
		if (segs.size() < i)
			return null;
		Loc l = new Loc();
		l.box = box(segs.get(i - 1));
		l.base = "/" + enc(segs.get(0)) + (i == 2 ? "/" + enc(segs.get(1)) : "");
		l.folder = l.box.root;
		for (; i < segs.size() && l.folder.subs.containsKey(segs.get(i).toLowerCase()); i++)
			l.folder = l.folder.subs.get(segs.get(i).toLowerCase());
		l.rest = segs.subList(i, segs.size());
		return l;
	}

	static String rel(Item it)
	{
		if (it.parent == null)
			return "";
		return rel(it.parent) + enc(it.name) + (it instanceof Folder ? "/" : "");
	}

	String newName()
	{
		return Long.toString(++seq) + ".EML";
	}

	/** A new item with the properties of the given one, and its content and attachments when whole. */
	static Item copy(Item it, boolean whole)
	{
		Item c = new Item();
		c.props.putAll(it.props);
		if (whole)
		{
			c.content = it.content;
			c.atts.putAll(it.atts);
		}
		return c;
	}

	static Folder sub(Box b, String name)
	{
		return b.root.subs.get(name.toLowerCase());
	}

	// ---- properties ----

	/** The property as stored, else as computed from the item, else "". */
	static Object val(Item it, String href, String ns, String l)
	{
		Object v = it.props.get(ns + l);
		if (v != null)
			return v;
		boolean f = it instanceof Folder;
		if (ns.equals(DAV) || ns.isEmpty())
			switch (l)
			{
				case "uid": case "id": return it.uid;
				case "href": return href;
				case "displayname": return it.name;
				case "getlastmodified": return date(it.modified);
				case "creationdate": return date(it.created);
				case "isfolder": case "iscollection": return f ? "1" : "0";
				case "ishidden": return "0";
				case "hassubs": return f && !((Folder) it).subs.isEmpty() ? "1" : "0";
				case "contentclass": return f ? "urn:content-classes:folder" : "urn:content-classes:message";
			}
		if ((ns.equals(MAIL) || ns.equals(HDR)) && l.matches("to|from|cc|bcc|subject"))
		{
			Object h = it.props.getOrDefault((ns.equals(MAIL) ? HDR : MAIL) + l, "");
			return ns.equals(MAIL) && !l.equals("subject") ? display(str(h)) : h;
		}
		if (ns.equals(MAIL))
			switch (l)
			{
				case "hasattachment": return it.atts.isEmpty() ? "0" : "1";
				case "datereceived": return date(it.created);
				case "textdescription": return str(it.props.getOrDefault(MAIL + "htmldescription", "")).replaceAll("<[^>]*>", "");
				case "htmldescription": return it.props.getOrDefault(MAIL + "textdescription", "");
			}
		return ns.equals(CAL) && l.equals("uid") ? it.uid : "";
	}

	/** An address header as httpmail gives it: {@code "name" <address>, ...}, the address standing for a missing name; "," or ";" separate the addresses given. */
	static String display(String v)
	{
		List<String> out = new ArrayList<>();
		for (String a : v.split("[,;](?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)"))
		{
			Matcher m = ADDR.matcher(a);
			if (m.find())
			{
				String n = a.replace(m.group(), "").replaceAll("[\"<>]", "").trim();
				out.add("\"" + (n.isEmpty() ? m.group() : n) + "\" <" + m.group() + ">");
			}
		}
		return out.isEmpty() ? v : String.join(", ", out);
	}

	static String str(Object v)
	{
		return v instanceof List ? String.join(",", (List<String>) v) : String.valueOf(v);
	}

	static List<String[]> props(El prop)
	{
		List<String[]> p = new ArrayList<>();
		if (prop != null)
			for (El k : prop.kids)
				p.add(new String[] { k.ns.isEmpty() ? DAV : k.ns, k.name });
		if (p.isEmpty())
			for (String a : ALLPROP)
				p.add(new String[] { DAV, a });
		return p;
	}

	Resp multistatus(List<String[]> props, List<Item> rows, String base)
	{
		Map<String, String> pre = new LinkedHashMap<>();
		pre.put(DAV, "a");
		for (String[] p : props)
			if (!pre.containsKey(p[0]))
				pre.put(p[0], String.valueOf((char) ('a' + pre.size() + 2)));
		StringBuilder s = new StringBuilder("<?xml version=\"1.0\"?><a:multistatus");
		pre.forEach((ns, p) -> s.append(" xmlns:").append(p).append("=\"").append(esc(ns)).append('"'));
		s.append(" xmlns:b=\"urn:uuid:c2f41010-65b3-11d1-a29f-00aa00c14882/\" xmlns:c=\"xml:\">");
		for (Item it : rows)
		{
			String href = base + "/" + rel(it);
			s.append("<a:response><a:href>").append(esc(href))
					.append("</a:href><a:propstat><a:status>HTTP/1.1 200 OK</a:status><a:prop>");
			for (String[] p : props)
			{
				String tag = pre.get(p[0]) + ":" + p[1];
				Object v = val(it, href, p[0], p[1]);
				s.append('<').append(tag).append(v instanceof List ? " b:dt=\"mv.string\">" : ">");
				if (p[0].equals(DAV) && p[1].equals("resourcetype"))
					s.append(it instanceof Folder ? "<a:collection/>" : "");
				else if (v instanceof List)
					for (String x : (List<String>) v)
						s.append("<c:v>").append(esc(x)).append("</c:v>");
				else
					s.append(esc(str(v)));
				s.append("</").append(tag).append('>');
			}
			s.append("</a:prop></a:propstat></a:response>");
		}
		return new Resp(207, s + "</a:multistatus>");
	}

	Resp propPatch(Loc l, Item it, El req, String host)
	{
		if (it == null && l.rest.size() != 1)
			return new Resp(409, "");
		if (it == null)
			it = add(l.folder, new Item(), l.rest.get(0));
		else if (it.master != null && l.folder.items.get(it.name.toLowerCase()) != it)
			add(l.folder, it, it.name);
		El set = req.find("set"), rem = req.find("remove");
		if (set != null && set.find("prop") != null)
			for (El k : set.find("prop").kids)
				it.props.put(k.ns + k.name, k.value());
		if (rem != null && rem.find("prop") != null)
			for (El k : rem.find("prop").kids)
				it.props.remove(k.ns + k.name);
		it.modified = System.currentTimeMillis();
		// The answer holds the item with an empty prop element and no propstat for each property
		// set or removed. A WebDAV PROPPATCH multistatus names each property with its own status.
		return multistatus(List.of(), List.of(it), host + l.base);
	}

	Resp search(Loc l, String body, String host, String range)
	{
		El sql = parse(body).find("sql");
		DavSearch q = DavSearch.parse(sql == null ? "" : sql.text.toString());
		Loc from = q.from != null ? loc(q.from) : l;
		if (from == null || !from.rest.isEmpty())
			return new Resp(404, "");
		String base = host + from.base;
		List<Item> hits = new ArrayList<>();
		Date[] window = q.window(CAL);
		for (Item it : children(from.folder))
			for (Item x : window == null ? List.of(it) : occurrences(it, window[0], window[1]))
				if (q.matches(p -> str(val(x, base + "/" + rel(x), DavSearch.ns(p), DavSearch.local(p)))))
					hits.add(x);
		hits.sort((a, b) -> q.compare(p -> str(val(a, "", DavSearch.ns(p), DavSearch.local(p))),
				p -> str(val(b, "", DavSearch.ns(p), DavSearch.local(p)))));
		hits = DavSearch.range(hits, range);
		List<String[]> props = new ArrayList<>();
		for (String p : q.select)
			props.add(new String[] { DavSearch.ns(p), DavSearch.local(p) });
		return multistatus(props, hits, base);
	}

	/**
	 * The occurrences of a recurring item (one with an rrule, not itself an occurrence) that meet the
	 * range from..to, in UTC and up to its patternend, less those deleted or stored in their place;
	 * any other item alone. Each holds the item's properties, its own start and end, instancetype 2.
	 */
	static List<Item> occurrences(Item it, Date from, Date to)
	{
		String rule = str(val(it, "", CAL, "rrule"));
		Date start = DavSearch.date(str(val(it, "", CAL, "dtstart"))), end = DavSearch.date(str(val(it, "", CAL, "dtend")));
		if (it instanceof Folder || it.master != null || rule.isEmpty() || start == null)
			return List.of(it);
		Date last = DavSearch.date(str(val(it, "", EX, "patternend")));
		long length = end == null ? 0 : end.getTime() - start.getTime();
		List<Item> out = new ArrayList<>();
		for (ZonedDateTime d : new Recur<ZonedDateTime>(rule).getDates(start.toInstant().atZone(ZoneOffset.UTC),
				from.toInstant().minusMillis(length).atZone(ZoneOffset.UTC),
				(last != null && last.before(to) ? last : to).toInstant().atZone(ZoneOffset.UTC)))
		{
			String name = it.name.replaceFirst("(?i)\\.EML$", "") + "_" + STAMP.format(d) + ".EML";
			if (it.deleted.contains(name.toLowerCase()) || it.parent.items.containsKey(name.toLowerCase()))
				continue;
			Item o = copy(it, false);
			o.uid = it.uid;
			o.created = it.created;
			o.modified = it.modified;
			o.name = name;
			o.parent = it.parent;
			o.master = it;
			long t = d.toInstant().toEpochMilli();
			o.props.put(CAL + "dtstart", date(t));
			o.props.put(CAL + "dtend", date(t + length));
			o.props.put(CAL + "instancetype", "2");
			out.add(o);
		}
		return out;
	}

	/** The occurrence that a name {@code {item}_{start}.EML} stands for in the folder, else null. */
	static Item occurrence(Folder f, String name)
	{
		Matcher m = OCCURRENCE.matcher(name);
		Item it = m.matches() ? f.items.getOrDefault(m.group(1).toLowerCase() + ".eml", f.items.get(m.group(1).toLowerCase())) : null;
		if (it == null)
			return null;
		Date at = Date.from(Instant.from(STAMP.parse(m.group(2))));
		for (Item o : occurrences(it, at, new Date(at.getTime() + 999)))
			if (o != it && o.name.equalsIgnoreCase(name))
				return o;
		return null;
	}

	Resp bmove(String path, El req, String dest, String host)
	{
		Loc d = loc(dest);
		if (d == null || !d.rest.isEmpty())
			return new Resp(409, "");
		List<String> srcs = new ArrayList<>();
		El target = req.find("target");
		for (El k : target == null ? List.<El>of() : target.kids)
			srcs.add(k.text.toString().trim());
		StringBuilder s = new StringBuilder("<?xml version=\"1.0\"?><a:multistatus xmlns:a=\"DAV:\">");
		for (String src : srcs.isEmpty() ? List.of(path) : srcs)
		{
			Loc sl = loc(src);
			Item it = sl == null ? null : sl.item();
			s.append("<a:response><a:href>").append(esc(src)).append("</a:href>");
			if (it == null || it instanceof Folder || it == sl.box.root)
				s.append("<a:status>HTTP/1.1 404 Resource Not Found</a:status>");
			else
			{
				remove(it);
				add(d.folder, it, it.name);
				s.append("<a:location>").append(esc(host + d.base + "/" + rel(it)))
						.append("</a:location><a:status>HTTP/1.1 201 Created</a:status>");
			}
			s.append("</a:response>");
		}
		return new Resp(207, s + "</a:multistatus>");
	}

	// ---- mail ----

	/** Sends an item: it moves to Sent Items and a copy goes to the Inbox of every recipient; with no sender, from its organizer. */
	void send(Box from, Item it)
	{
		if (str(val(it, "", HDR, "from")).isEmpty())
			it.props.put(HDR + "from", str(val(it, "", CAL, "organizer")));
		Set<String> rcpt = new LinkedHashSet<>();
		for (String h : new String[] { "to", "cc", "bcc" })
		{
			Matcher m = ADDR.matcher(str(val(it, "", HDR, h)));
			while (m.find())
				rcpt.add(m.group());
		}
		remove(it);
		add(sub(from, "Sent Items"), it, it.name);
		for (String a : rcpt)
		{
			Item c = copy(it, true);
			c.props.put(MAIL + "read", "0");
			deliver(a, c);
		}
	}

	/** Puts a received mail into the Inbox of the mailbox named by the address. */
	synchronized void deliver(String addr, Item it)
	{
		// Only the part before @ picks the mailbox. Any address, whatever its domain, is delivered
		// into a local Inbox made on demand, and two domains with the same local part share one
		// Inbox. Nothing is passed on over SMTP, unlike an Exchange server, which routes external
		// recipients onward.
		Box b = box(addr.replaceFirst("@.*", ""));
		if (b.email.isEmpty() && addr.contains("@"))
			b.email = addr;
		it.props.remove(MAIL + "datereceived");
		add(sub(b, "Inbox"), it, newName());
	}

	/** The MIME of a mail item made from its properties and attachments, and its iCalendar if a meeting request. */
	static String mime(Item it)
	{
		StringBuilder s = new StringBuilder();
		for (String h : new String[] { "From", "To", "Cc", "Subject" })
		{
			String v = str(val(it, "", HDR, h.toLowerCase()));
			if (!v.isEmpty())
				s.append(h).append(": ").append(v.replaceAll("[\r\n]+", " ")).append("\r\n");
		}
		SimpleDateFormat df = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US);
		s.append("Date: ").append(df.format(new Date(it.created))).append("\r\nMIME-Version: 1.0\r\n");
		String html = str(it.props.getOrDefault(MAIL + "htmldescription", ""));
		String body = html.isEmpty() ? str(val(it, "", MAIL, "textdescription")) : html;
		String type = "Content-Type: text/" + (html.isEmpty() ? "plain" : "html") + "; charset=utf-8\r\n\r\n";
		boolean meeting = str(val(it, "", EX, "outlookmessageclass")).equals("IPM.Schedule.Meeting.Request");
		if (it.atts.isEmpty() && !meeting)
			return s + type + body;
		String b = "=_part_" + it.uid;
		s.append("Content-Type: multipart/mixed; boundary=\"").append(b).append("\"\r\n\r\n--").append(b).append("\r\n")
				.append(type).append(body).append("\r\n");
		if (meeting)
			s.append("--").append(b).append("\r\nContent-Type: text/calendar; method=REQUEST; charset=utf-8\r\n\r\n")
					.append(ics(it)).append("\r\n");
		it.atts.forEach((n, d) -> s.append("--").append(b).append("\r\nContent-Type: application/octet-stream; name=\"")
				.append(n).append("\"\r\nContent-Disposition: attachment; filename=\"").append(n)
				.append("\"\r\nContent-Transfer-Encoding: base64\r\n\r\n")
				.append(Base64.getMimeEncoder().encodeToString(d)).append("\r\n"));
		return s + "--" + b + "--\r\n";
	}

	/** A meeting request as iCalendar, from its calendar properties and its To and Cc recipients. */
	static String ics(Item it)
	{
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		StringBuilder s = new StringBuilder("BEGIN:VCALENDAR\r\nMETHOD:REQUEST\r\nVERSION:2.0\r\nBEGIN:VTIMEZONE\r\nTZID:GMT\r\n"
				+ "BEGIN:STANDARD\r\nDTSTART:16010101T000000\r\nTZOFFSETFROM:+0000\r\nTZOFFSETTO:+0000\r\nEND:STANDARD\r\n"
				+ "END:VTIMEZONE\r\nBEGIN:VEVENT\r\nDTSTAMP:" + f.format(new Date(it.created)) + "Z\r\nUID:")
				.append(str(val(it, "", CAL, "uid"))).append("\r\nSUMMARY:")
				.append(str(val(it, "", HDR, "subject"))).append("\r\n");
		for (String p : new String[] { "dtstart", "dtend" })
		{
			Date d = DavSearch.date(str(val(it, "", CAL, p)));
			if (d != null)
				s.append(p.toUpperCase()).append(";TZID=\"GMT\":").append(f.format(d)).append("\r\n");
		}
		s.append("LOCATION:").append(str(val(it, "", CAL, "location"))).append("\r\nORGANIZER:MAILTO:")
				.append(str(val(it, "", CAL, "organizer"))).append("\r\n");
		for (String h : new String[] { "to", "cc" })
			for (Matcher m = ADDR.matcher(str(val(it, "", HDR, h))); m.find();)
				s.append("ATTENDEE;ROLE=").append(h.equals("to") ? "REQ" : "OPT").append("-PARTICIPANT;RSVP=TRUE:MAILTO:")
						.append(m.group()).append("\r\n");
		return s + "DESCRIPTION:" + str(val(it, "", MAIL, "textdescription")).replaceAll("\r?\n", "\\\\n")
				+ "\r\nEND:VEVENT\r\nEND:VCALENDAR";
	}

	// ---- OWA commands ----

	/** accept, tentative, decline or removefromcalendar on a meeting request in the Inbox. */
	Resp respond(Loc l, Item req, String cmd, String host)
	{
		String[] a = ANSWERS.get(cmd);
		if (a == null && !cmd.equals("removefromcalendar"))
			return new Resp(400, "");
		Folder cal = sub(l.box, "Calendar");
		String uid = str(val(req, "", CAL, "uid"));
		for (Item c : new ArrayList<>(cal.items.values()))
			if (uid.equals(str(val(c, "", CAL, "uid"))) && (a == null || a[3].isEmpty()))
				remove(c);
		if (a != null)
		{
			req.props.put(MAPI + "responsestatus", a[0]);
			Item draft = copy(req, false);
			for (String h : new String[] { "subject", "to", "cc", "bcc", "from" })
				draft.props.keySet().removeAll(List.of(MAIL + h, HDR + h));
			draft.props.put(HDR + "subject", a[1] + str(val(req, "", HDR, "subject")));
			String org = str(val(req, "", CAL, "organizer"));
			draft.props.put(HDR + "to", org.isEmpty() ? str(val(req, "", HDR, "from")) : org);
			draft.props.put(HDR + "from", l.box.email);
			draft.props.put(EX + "outlookmessageclass", "IPM.Schedule.Meeting.Resp." + a[2]);
			Folder drafts = sub(l.box, "Drafts");
			drafts.items.remove(req.name.toLowerCase());
			add(drafts, draft, req.name);
			if (!a[3].isEmpty() && !str(val(req, "", CAL, "dtstart")).isEmpty())
			{
				Item c = null;
				for (Item x : cal.items.values())
					c = uid.equals(str(val(x, "", CAL, "uid"))) ? x : c;
				c = c != null ? c : add(cal, copy(req, false), req.name);
				c.props.put(CAL + "uid", uid);
				c.props.put(CAL + "busystatus", a[3]);
				c.props.put(CAL + "instancetype", "0");
				c.props.put(DAV + "contentclass", "urn:content-classes:appointment");
				c.props.put(EX + "outlookmessageclass", "IPM.Appointment");
			}
		}
		return new Resp(302, "").hdr("Location", host + l.base + "/" + rel(req.parent));
	}

	Resp members(Item dl)
	{
		StringBuilder s = new StringBuilder("<?xml version=\"1.0\"?><cdldata>");
		Object v = dl.props.getOrDefault(CON + "members", "");
		for (String m : v instanceof List ? (List<String>) v : List.of(str(v).split("[,;]")))
		{
			Matcher a = ADDR.matcher(m);
			if (a.find())
				s.append("<member><level>1</level><type>SMTP</type><dn>")
						.append(esc(m.replaceAll("<?" + Pattern.quote(a.group()) + ">?", "").replace("\"", "").trim()))
						.append("</dn><email>").append(esc(a.group())).append("</email></member>");
		}
		return new Resp(200, s + "</cdldata>");
	}

	/** The mailboxes and the contacts held whose fields begin with every value asked (dn=, fn=, ln=, em=, ...). */
	Resp galFind(Map<String, List<String>> q)
	{
		List<Map<String, String>> found = new ArrayList<>();
		for (Box b : boxes.values())
		{
			if (!b.name.equalsIgnoreCase("public"))
				found.add(Map.of("DN", b.name, "AN", b.name, "EM", b.email));
			// Contacts held in any folder of every mailbox are searched as well as the mailboxes
			// themselves. One user's personal contacts therefore appear in every lookup, while an
			// Exchange global address list holds directory entries, not mailbox contacts.
			walk(b.root, c ->
			{
				if ("urn:content-classes:person".equals(val(c, "", DAV, "contentclass")))
					found.add(Map.of("DN", str(val(c, "", CON, "cn")), "FN", str(val(c, "", CON, "givenName")),
							"LN", str(val(c, "", CON, "sn")), "EM", str(val(c, "", MAPI, "email1emailaddress")),
							"PH", str(val(c, "", CON, "telephoneNumber")), "TL", str(val(c, "", CON, "title")),
							"CP", str(val(c, "", CON, "o"))));
			});
		}
		StringBuilder s = new StringBuilder("<?xml version=\"1.0\"?><a:response xmlns:a=\"WM\"><a:addresslist>");
		next: for (Map<String, String> e : found)
		{
			for (Map.Entry<String, List<String>> c : q.entrySet())
				if (!c.getKey().equals("cmd")
						&& !e.getOrDefault(c.getKey().toUpperCase(), "").toLowerCase().startsWith(c.getValue().get(0).toLowerCase()))
					continue next;
			s.append("<a:item>");
			e.forEach((k, v) -> s.append("<a:").append(k).append('>').append(esc(v)).append("</a:").append(k).append('>'));
			s.append("</a:item>");
		}
		return new Resp(200, s + "</a:addresslist></a:response>");
	}

	/** One digit per interval (0 free, 1 tentative, 2 busy, 3 away) from the calendar of each asked mailbox. */
	Resp freeBusy(Map<String, List<String>> q)
	{
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		long start, end, step = 60000L * Integer.parseInt(first(q, "interval"));
		try
		{
			start = df.parse(first(q, "start")).getTime();
			end = df.parse(first(q, "end")).getTime();
		}
		catch (java.text.ParseException e)
		{
			return new Resp(400, "");
		}
		StringBuilder s = new StringBuilder("<?xml version=\"1.0\"?><a:response xmlns:a=\"WM\"><a:recipients>");
		for (String u : q.getOrDefault("u", List.of()))
		{
			String addr = u.replaceFirst("(?i)^smtp:", "");
			char[] fb = new char[(int) Math.max(0, (end - start + step - 1) / step)];
			java.util.Arrays.fill(fb, '0');
			for (Item c : sub(box(addr.replaceFirst("@.*", "")), "Calendar").items.values())
			{
				Date a = DavSearch.date(str(val(c, "", CAL, "dtstart"))), b = DavSearch.date(str(val(c, "", CAL, "dtend")));
				char d = (char) ('0' + Math.max(0, List.of("FREE", "TENTATIVE", "BUSY", "OOF")
						.indexOf(str(val(c, "", CAL, "busystatus")).toUpperCase())));
				d = str(val(c, "", CAL, "busystatus")).isEmpty() ? '2' : d;
				for (int k = 0; a != null && b != null && k < fb.length; k++)
					if (a.getTime() < start + (k + 1) * step && b.getTime() > start + k * step && d > fb[k])
						fb[k] = d;
			}
			s.append("<a:item><a:displayname>").append(esc(addr)).append("</a:displayname><a:email type=\"SMTP\">")
					.append(esc(addr)).append("</a:email><a:type>1</a:type><a:fbdata>").append(fb).append("</a:fbdata></a:item>");
		}
		return new Resp(200, s + "</a:recipients></a:response>");
	}

	// ---- text helpers ----

	static El parse(String xml)
	{
		El root = new El(), cur = root;
		root.nsMap = new HashMap<>(Map.of("D", DAV, "ex", EX, "x", "xml:", "c", CAL, "m", MAIL, "g", MAPI,
				"dt", "urn:uuid:c2f41010-65b3-11d1-a29f-00aa00c14882/"));
		Matcher m = TAG.matcher(xml);
		while (m.find())
		{
			if (m.group(5) != null)
				cur.text.append(unesc(m.group(5)));
			else if (m.group(2) != null && !m.group(1).isEmpty())
				cur = cur.up != null ? cur.up : cur;
			else if (m.group(2) != null)
			{
				El e = new El();
				e.up = cur;
				e.nsMap = new HashMap<>(cur.nsMap);
				Matcher a = ATTR.matcher(m.group(3));
				while (a.find())
				{
					String n = a.group(1), v = unesc(a.group(2) != null ? a.group(2) : a.group(3));
					if (n.equals("xmlns") || n.startsWith("xmlns:"))
						e.nsMap.put(n.substring(Math.min(n.length(), 6)), v);
					else
						e.at.put(n, v);
				}
				String qn = m.group(2);
				int c = qn.indexOf(':');
				e.ns = e.nsMap.getOrDefault(c < 0 ? "" : qn.substring(0, c), c < 0 ? "" : qn.substring(0, c + 1));
				e.name = qn.substring(c + 1);
				cur.kids.add(e);
				if (m.group(4).isEmpty())
					cur = e;
			}
		}
		return root;
	}

	static String unesc(String s)
	{
		Matcher m = Pattern.compile("&(#x[0-9a-fA-F]+|#\\d+|lt|gt|amp|quot|apos);").matcher(s);
		StringBuilder b = new StringBuilder();
		while (m.find())
		{
			String e = m.group(1);
			String r = e.startsWith("#x") ? String.valueOf((char) Integer.parseInt(e.substring(2), 16))
					: e.startsWith("#") ? String.valueOf((char) Integer.parseInt(e.substring(1)))
					: e.equals("lt") ? "<" : e.equals("gt") ? ">" : e.equals("amp") ? "&" : e.equals("quot") ? "\"" : "'";
			m.appendReplacement(b, Matcher.quoteReplacement(r));
		}
		return m.appendTail(b).toString();
	}

	static String esc(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String enc(String s)
	{
		StringBuilder b = new StringBuilder();
		for (byte c : s.getBytes(StandardCharsets.UTF_8))
			b.append(Character.isLetterOrDigit(c) || "-_.~".indexOf(c) >= 0 ? String.valueOf((char) c)
					: String.format("%%%02X", c & 0xff));
		return b.toString();
	}

	static String dec(String s)
	{
		for (int i = 0; i < 2 && s.matches(".*%[0-9A-Fa-f]{2}.*"); i++)
			s = URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
		return s;
	}

	static Map<String, List<String>> form(String q)
	{
		Map<String, List<String>> m = new LinkedHashMap<>();
		for (String p : q == null ? new String[0] : q.trim().split("&"))
			if (!p.isEmpty())
				m.computeIfAbsent(URLDecoder.decode(p.replaceFirst("=.*", ""), StandardCharsets.UTF_8).toLowerCase(),
						k -> new ArrayList<>()).add(URLDecoder.decode(p.contains("=") ? p.replaceFirst("^[^=]*=", "") : "",
								StandardCharsets.UTF_8));
		return m;
	}

	static String first(Map<String, List<String>> m, String k)
	{
		return m.containsKey(k) ? m.get(k).get(0) : null;
	}

	static String date(long t)
	{
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(new Date(t));
	}

	static Resp bytes(byte[] b, String type)
	{
		Resp r = new Resp(200, "");
		r.body = b;
		r.type = type;
		return r;
	}
}
