/*
 * Stand-in for an Exchange server, used to run and test the connector here.
 * The in-memory state: mailboxes with their folders, items, attachments, and the change events
 * that pull subscriptions read. Callers hold the store's lock.
 */
package exchangestub;

import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

final class Store
{
	static final class Mailbox
	{
		String name;
		String address;
		final Map<String, Folder> named = new HashMap<>();
	}

	static final class Folder
	{
		String id, changeKey, type, folderClass, name;
		Folder parent;
		Mailbox box;
	}

	static final class Item
	{
		String id, changeKey, kind;
		Folder folder;
		/** Element local name -> the element as the requests sent it. */
		final Map<String, Element> fields = new LinkedHashMap<>();
		/** Extended property key -> {ExtendedFieldURI markup, value}. */
		final Map<String, String[]> ext = new LinkedHashMap<>();
		final List<Attachment> attachments = new ArrayList<>();
		/** For an attendee's copy of a meeting: the id of the organizer's event; for an occurrence or exception: its recurring master's. */
		String master;
		/** For an occurrence or exception: its start in the series. */
		Instant original;
		/** For a recurring master: the starts of its deleted occurrences. */
		final Set<Instant> deleted = new HashSet<>();
	}

	static final class Attachment
	{
		String id, name, contentType, contentId, content;
		Item parent;
	}

	static final class Event
	{
		long seq;
		String type, time, itemId, itemChangeKey;
		Folder folder, oldFolder;
	}

	static final class Subscription
	{
		String id;
		Set<Folder> folders;
		Set<String> types;
	}

	private static final SecureRandom RANDOM = new SecureRandom();
	static final String DOMAIN = "localhost";

	final Map<String, Mailbox> boxes = new LinkedHashMap<>();
	final Map<String, Folder> folders = new LinkedHashMap<>();
	final Map<String, Item> items = new LinkedHashMap<>();
	final Map<String, Attachment> attachments = new HashMap<>();
	final List<Event> events = new ArrayList<>();
	final Map<String, Subscription> subscriptions = new HashMap<>();
	final Folder publicRoot;
	long seq;

	Store()
	{
		Mailbox pub = new Mailbox();
		pub.name = "publicfolders";
		publicRoot = folder(pub, null, "Folder", null, "Public Folders");
		folder(pub, publicRoot, "ContactsFolder", "IPF.Contact", "Contacts");
	}

	/** A random opaque id of the given byte length (64 characters for 48 bytes). */
	static String newId(int bytes)
	{
		byte[] b = new byte[bytes];
		RANDOM.nextBytes(b);
		return Base64.getEncoder().encodeToString(b);
	}

	/** The mailbox name for a user or address: the part after any DOMAIN\ and before any @, lower case. */
	static String key(String user)
	{
		String s = user.trim();
		s = s.substring(s.lastIndexOf('\\') + 1);
		int at = s.indexOf('@');
		// Whatever follows @ is dropped, so user@a and user@b share one mailbox here, while
		// Exchange tells them apart by full address.
		return (at < 0 ? s : s.substring(0, at)).toLowerCase();
	}

	/** The mailbox named by a user name or SMTP address, made with its distinguished folders on first use. */
	Mailbox mailbox(String user)
	{
		String k = key(user);
		Mailbox b = boxes.get(k);
		// An unknown name silently gets a new mailbox here; Exchange instead answers
		// ErrorNonExistentMailbox.
		if (b == null)
		{
			b = new Mailbox();
			b.name = k;
			b.address = user.contains("@") ? user.trim().substring(user.trim().lastIndexOf('\\') + 1) : k + "@" + DOMAIN;
			boxes.put(k, b);
			Folder root = folder(b, null, "Folder", null, "root");
			Folder top = folder(b, root, "Folder", "IPF.Note", "Top of Information Store");
			b.named.put("root", root);
			b.named.put("msgfolderroot", top);
			String[][] std = { { "inbox", "Folder", "IPF.Note", "Inbox" }, { "drafts", "Folder", "IPF.Note", "Drafts" },
					{ "sentitems", "Folder", "IPF.Note", "Sent Items" }, { "deleteditems", "Folder", "IPF.Note", "Deleted Items" },
					{ "calendar", "CalendarFolder", "IPF.Appointment", "Calendar" }, { "contacts", "ContactsFolder", "IPF.Contact", "Contacts" },
					{ "tasks", "TasksFolder", "IPF.Task", "Tasks" } };
			for (String[] s : std)
			{
				b.named.put(s[0], folder(b, top, s[1], s[2], s[3]));
			}
		}
		return b;
	}

	Folder folder(Mailbox box, Folder parent, String type, String folderClass, String name)
	{
		Folder f = new Folder();
		f.id = newId(48);
		f.changeKey = newId(15);
		f.box = box;
		f.parent = parent;
		f.type = type;
		f.folderClass = folderClass;
		f.name = name;
		folders.put(f.id, f);
		return f;
	}

	Item item(String kind, Folder folder)
	{
		Item it = new Item();
		it.id = newId(48);
		it.changeKey = newId(15);
		it.kind = kind;
		it.folder = folder;
		items.put(it.id, it);
		return it;
	}

	Attachment attach(Item it, String name, String contentType, String contentId, String content)
	{
		Attachment a = new Attachment();
		a.id = newId(60);
		a.name = name;
		a.contentType = contentType;
		a.contentId = contentId;
		a.content = content;
		a.parent = it;
		it.attachments.add(a);
		attachments.put(a.id, a);
		return a;
	}

	void remove(Item it)
	{
		items.remove(it.id);
		it.attachments.forEach(a -> attachments.remove(a.id));
		event("DeletedEvent", it, null);
	}

	void move(Item it, Folder to)
	{
		Folder old = it.folder;
		it.folder = to;
		it.changeKey = newId(15);
		event("MovedEvent", it, old);
	}

	/** A new change key and a ModifiedEvent after an item changed. */
	void touch(Item it)
	{
		it.changeKey = newId(15);
		event("ModifiedEvent", it, null);
	}

	void event(String type, Item it, Folder oldFolder)
	{
		Event e = new Event();
		e.seq = ++seq;
		e.type = type;
		e.time = Xml.stamp(Instant.now());
		e.itemId = it.id;
		e.itemChangeKey = it.changeKey;
		e.folder = it.folder;
		e.oldFolder = oldFolder;
		events.add(e);
	}

	List<Item> itemsIn(Folder f)
	{
		List<Item> out = new ArrayList<>();
		for (Item it : items.values())
		{
			if (it.folder == f)
			{
				out.add(it);
			}
		}
		return out;
	}

	/** Child folders of p in creation order; with deep, each followed by its own descendants. */
	List<Folder> children(Folder p, boolean deep)
	{
		List<Folder> out = new ArrayList<>();
		for (Folder f : folders.values())
		{
			if (f.parent == p)
			{
				out.add(f);
				if (deep)
				{
					out.addAll(children(f, true));
				}
			}
		}
		return out;
	}
}
