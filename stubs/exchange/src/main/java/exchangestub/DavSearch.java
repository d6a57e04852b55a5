/*
 * Stand-in for an Exchange server, used to run and test the connector here: the part of the
 * WebDAV SEARCH SQL that the connector sends.
 */
package exchangestub;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * {@code SELECT "p", ... FROM "url" | scope('shallow traversal of "url"') [WHERE c AND c ...]
 * [ORDER BY "p" [ASC|DESC], ...]}, each condition being {@code "p" op value} with op one of
 * {@code = <> < > <= >=} and value a 'literal', True/False or {@code CAST("literal" as 'type')};
 * parentheses only group. Values compare as dates, else as numbers, else as text ignoring case.
 */
final class DavSearch
{
	static final Pattern TOKEN = Pattern.compile("\"([^\"]*)\"|'((?:[^']|'')*)'|(>=|<=|<>|[=<>(),*])|([\\w:.-]+)");
	static final Pattern DATE = Pattern.compile("(\\d{4})[-/](\\d{1,2})[-/](\\d{1,2})(?:[T ](\\d{1,2}):(\\d{2})"
			+ "(?::(\\d{2})(?:\\.(\\d{1,3})\\d*)?)?)?\\s*(Z|GMT|UTC|[+-]\\d{2}:?\\d{2})?");

	final List<String> select = new ArrayList<>();
	String from;
	/** Property, operator, value, and "b" for a True/False value. */
	final List<String[]> where = new ArrayList<>();
	/** Property and ASC or DESC. */
	final List<String[]> order = new ArrayList<>();

	static DavSearch parse(String sql)
	{
		DavSearch d = new DavSearch();
		List<String> t = new ArrayList<>();
		Matcher m = TOKEN.matcher(sql);
		while (m.find())
			t.add(m.group(1) != null ? "q" + m.group(1) : m.group(2) != null ? "s" + m.group(2).replace("''", "'")
					: m.group(3) != null ? "o" + m.group(3) : "w" + m.group(4).toUpperCase());
		String part = "";
		for (int i = 0; i < t.size(); i++)
		{
			String k = t.get(i);
			if (k.matches("w(SELECT|FROM|WHERE|ORDER)"))
				part = k;
			else if (part.equals("wSELECT") && k.startsWith("q"))
				d.select.add(k.substring(1));
			else if (part.equals("wFROM") && (k.startsWith("q") || k.startsWith("s")))
				d.from = k.startsWith("q") ? k.substring(1) : k.replaceFirst("^[^\"]*\"([^\"]*)\".*$", "$1");
			else if (part.equals("wWHERE") && k.startsWith("q") && i + 2 < t.size() && t.get(i + 1).startsWith("o"))
			{
				// Conditions joined by OR are all required here, unlike Exchange's WebDAV SQL,
				// which honours OR.
				String op = t.get(i + 1).substring(1), v = t.get(i + 2);
				i += 2;
				if (v.equals("wCAST"))
				{
					v = t.get(i + 2);
					i += 5;
				}
				d.where.add(new String[] { k.substring(1), op, v.substring(1), v.startsWith("w") ? "b" : "" });
			}
			else if (part.equals("wORDER") && k.startsWith("q"))
				d.order.add(new String[] { k.substring(1), "ASC" });
			else if (part.equals("wORDER") && k.equals("wDESC") && !d.order.isEmpty())
				d.order.get(d.order.size() - 1)[1] = "DESC";
		}
		return d;
	}

	boolean matches(Function<String, String> val)
	{
		for (String[] w : where)
		{
			String v = val.apply(w[0]);
			int c;
			if (w[3].isEmpty())
				c = v.isEmpty() ? Integer.MIN_VALUE : compare(v, w[2]);
			else
				c = (v.equals("1") || v.equalsIgnoreCase("true")) == w[2].equals("TRUE") ? 0 : 1;
			boolean ok = c != Integer.MIN_VALUE && switch (w[1])
			{
				case "=" -> c == 0;
				case "<>" -> c != 0;
				case "<" -> c < 0;
				case ">" -> c > 0;
				case "<=" -> c <= 0;
				default -> c >= 0;
			};
			if (!ok)
				return false;
		}
		return true;
	}

	/** The range that the conditions on ns's dtstart and dtend bound, {from, to}; null unless bounded on both sides. */
	Date[] window(String ns)
	{
		Date[] w = new Date[2];
		for (String[] c : where)
			if ((c[0].equals(ns + "dtstart") || c[0].equals(ns + "dtend")) && !c[1].matches("=|<>"))
				w[c[1].startsWith("<") ? 1 : 0] = date(c[2]);
		return w[0] != null && w[1] != null ? w : null;
	}

	int compare(Function<String, String> a, Function<String, String> b)
	{
		for (String[] o : order)
		{
			int c = compare(a.apply(o[0]), b.apply(o[0]));
			if (c != 0)
				return o[1].equals("DESC") ? -c : c;
		}
		return 0;
	}

	/** As the EWS side compares, with the dates written here turned into ISO instants first. */
	static int compare(String a, String b)
	{
		return Ews.compare(iso(a), iso(b));
	}

	static String iso(String s)
	{
		Date d = date(s);
		return d == null ? s : d.toInstant().toString();
	}

	/** The rows a {@code Range: rows=a-b} header asks for, both ends included. */
	static <T> List<T> range(List<T> l, String header)
	{
		Matcher m = Pattern.compile("rows\\s*=\\s*(\\d+)\\s*-\\s*(-?\\d*)").matcher(header == null ? "" : header);
		if (!m.find())
			return l;
		int a = (int) Math.min(Long.parseLong(m.group(1)), l.size());
		long b = m.group(2).isEmpty() ? l.size() : Long.parseLong(m.group(2)) + 1;
		return l.subList(a, (int) Math.max(a, Math.min(b, l.size())));
	}

	/** A date written with its date part first (GMT unless it names an offset), or epoch milliseconds; else null. */
	static Date date(String s)
	{
		if (s.trim().matches("\\d{12,14}"))
			return new Date(Long.parseLong(s.trim()));
		Matcher m = DATE.matcher(s.trim());
		if (!m.matches())
			return null;
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		c.clear();
		c.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)));
		for (int i = 4; i <= 7; i++)
			if (m.group(i) != null)
				c.set(new int[] { Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND }[i - 4],
						Integer.parseInt(i == 7 ? (m.group(7) + "00").substring(0, 3) : m.group(i)));
		String z = m.group(8);
		if (z != null && z.matches("[+-].*"))
			c.add(Calendar.MINUTE, -(z.startsWith("-") ? -1 : 1)
					* (Integer.parseInt(z.substring(1, 3)) * 60 + Integer.parseInt(z.substring(z.length() - 2))));
		return c.getTime();
	}

	static String ns(String p)
	{
		return p.substring(0, Math.max(p.lastIndexOf(':'), p.lastIndexOf('/')) + 1);
	}

	static String local(String p)
	{
		return p.substring(ns(p).length());
	}
}
