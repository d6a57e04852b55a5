/*
 * Runs the WebDAV jobs of ExchangeConnector end to end against one ExchangeStub, which is started
 * before the class and stopped after it. Each test works under a user name of its own, so the
 * mailboxes it fills and the cache keys it checks never overlap with another test's. Most tests
 * build their connector through service. The static host, service and folder helpers are reused by
 * WebDavMailTest, which also calls start and stop. The small builders turn test values into DTOs,
 * and the name helpers turn untyped results into lists, so a whole order can be compared in one
 * assertion.
 */
package jec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import cache.ExchangeConnection;
import exchangestub.ExchangeStub;
import jec.dto.ContactFields;
import jec.dto.ExchangeContactDTO;
import jec.dto.ExchangeTaskDTO;
import jec.dto.FolderDTO;
import jec.dto.PropertyCondition;
import jec.dto.PropertyHolder;
import jec.dto.SortOrder;
import jec.ews.tasks.TaskConnector;
import jec.framework.exchange.webdav.PropPatchMethod;
import jec.framework.util.ExchangeUtil;

/**
 * The WebDAV jobs through the factory-built service against the stand-in server; each test works
 * in a mailbox of its own.
 */
public class WebDavConnectorTest {
    /**
     * Static so WebDavMailTest can share the same server; it stays null until start runs.
     */
    static ExchangeStub stub;
    static String host;

    @BeforeClass
    public static void start() throws Exception {
        // The HTTP port is not fixed here but read back with getHttpPort, so host can only be
        // built after stub.start() returns.
        stub = new ExchangeStub(0, 0);
        stub.start();
        host = "127.0.0.1:" + stub.getHttpPort();
    }

    @AfterClass
    public static void stop() {
        stub.stop();
    }

    /**
     * Passes the user both as the second and as the last argument, with password "secret", path
     * segment "exchange" and false as given; because each test picks its own user, its connector
     * only sees its own mailbox on the shared server.
     */
    static ExchangeConnector service(String user) {
        return new ExchangeServiceFactory().getExchangeService(host, user, "secret", "exchange", false, user);
    }

    static String folder(String user) {
        return "http://" + host + "/exchange/" + user + "/";
    }

    /**
     * Sets only the fields the tests read back; the id becomes the item name, so id "ann" is
     * stored as "contacts/ann.EML".
     */
    private static ExchangeContactDTO contact(String id, String first, String last, String email) {
        ExchangeContactDTO c = new ExchangeContactDTO();
        c.setUniqueIdForUrl(id);
        c.setFirstName(first);
        c.setLastName(last);
        c.setEmail(email);
        return c;
    }

    /**
     * The id names the task item, as in "Tasks/t1.EML" in the find test.
     */
    private static ExchangeTaskDTO task(String id, String subject) {
        ExchangeTaskDTO t = new ExchangeTaskDTO();
        t.setUniqueIdForUrl(id);
        t.setSubject(subject);
        return t;
    }

    /**
     * Calendar months count from zero, so day(y, 12, 1) sets month 11. clear() first zeroes the
     * time fields, so two calls with the same arguments give equal Dates, which the task date
     * assertions depend on.
     */
    private static Date day(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return c.getTime();
    }

    /**
     * The connector returns raw lists; the cast throws ClassCastException if an entry is not an
     * ExchangeContactDTO, which fails the calling test.
     */
    private static List lastNames(List contacts) {
        List names = new ArrayList();
        for (Object c : contacts)
            names.add(((ExchangeContactDTO) c).getLastName());
        return names;
    }

    private static List names(List folders) {
        List names = new ArrayList();
        for (Object f : folders)
            names.add(((FolderDTO) f).getName());
        return names;
    }

    @Test
    public void foldersAreListedAndCreated() throws Exception {
        ExchangeConnector s = service("folders");
        // containsAll passes whatever other folders the new mailbox holds, as long as these four
        // are among them.
        assertTrue(names(s.getFolders()).containsAll(Arrays.asList("Inbox", "Contacts", "Tasks", "Deleted Items")));
        s.createFolder(folder("folders") + "Inbox/Projects", 0);
        // The new folder is looked up under its parent Inbox, which must show it as its only
        // subfolder.
        ArrayList subfolders = s.getSubfolders(folder("folders") + "Inbox");
        assertEquals(Arrays.asList("Projects"), names(subfolders));
        // The returned URL ends with a slash although createFolder was called without one.
        assertEquals(folder("folders") + "Inbox/Projects/", ((FolderDTO) subfolders.get(0)).getUrl());
    }

    @Test
    public void contactIsCreatedListedFetchedUpdatedAndDeleted() throws Exception {
        ExchangeConnector s = service("contacts");
        s.createContact(contact("ann", "Ann", "Lee", "ann@example.com"));
        ArrayList all = s.getContacts();
        assertEquals(1, all.size());
        ExchangeContactDTO c = (ExchangeContactDTO) all.get(0);
        // FileAs is filled in from the name: Ann and Lee give "Ann Lee". The contact "solo" at the
        // end of this test shows that a missing last name leaves just the first name.
        assertEquals("Ann Lee ann@example.com Ann Lee", c.getFirstName() + " " + c.getLastName() + " " + c.getEmail() + " " + c.getFileAs());
        // Contacts sit in the lower-case "contacts" folder under the unique id plus ".EML", and
        // reading them back keeps that id.
        assertEquals(folder("contacts") + "contacts/ann.EML", c.getUrl());
        assertEquals("ann", c.getUniqueIdForUrl());
        // The same contact is reached by uid, by URL and by unique id. The false flag is used here
        // for a contact made with createContact; the public contact test passes true.
        assertEquals("Lee", s.getContactByUid(c.getUid()).getLastName());
        assertEquals("Lee", s.getContactByHref(c.getUrl()).getLastName());
        assertEquals("Lee", s.getContactFromFolder("ann", false).getLastName());

        c.setLastName("Law");
        // The list still holds one contact, now named Law, so the update replaced the item instead
        // of adding a new one.
        s.updatePersonalContact(c);
        assertEquals(Arrays.asList("Law"), lastNames(s.getContacts()));
        s.deleteContact("ann");
        // The cache key is user + "@" + folder URL; its absence shows the delete closed the
        // connection it opened.
        assertFalse(ExchangeConnection.OPEN.hasKey("contacts@" + folder("contacts") + "contacts"));
        assertEquals(0, s.getContacts().size());
        // Deleting an id that is no longer there throws ExchangeGeneralException instead of
        // passing silently.
        assertThrows("deleted twice", ExchangeGeneralException.class, () -> s.deleteContact("ann"));
        // Null last name and email must still create the contact.
        s.createContact(contact("solo", "Solo", null, null));
        assertEquals("Solo", ((ExchangeContactDTO) s.getContacts().get(0)).getFileAs());
    }

    @Test
    public void contactsSinceInRangeAndSortedCarryAllFields() throws Exception {
        ExchangeConnector s = service("lists");
        s.createContact(contact("z", "Zoe", "Zed", "zoe@example.com"));
        s.createContact(contact("a", "Amy", "Abel", "amy@example.com"));
        // A window starting one minute ago takes in both fresh contacts; Zoe, created first, is
        // listed first.
        ArrayList since = s.getContactsSince(new Date(System.currentTimeMillis() - 60000));
        assertEquals(2, since.size());
        assertEquals("zoe@example.com", ((ExchangeContactDTO) since.get(0)).getEmail());
        // The range arguments 1, 1 give exactly one of the two contacts.
        assertEquals(1, s.getContactsRange(1, 1).size());
        // The order comes from the sn property, not from creation order: Zed was created first,
        // yet sorts after Abel ascending and before it descending.
        assertEquals(Arrays.asList("Abel", "Zed"),
                lastNames(s.getContactsSorted(new SortOrder(SortOrder.sortAscendingCustom, "urn:schemas:contacts:sn"))));
        assertEquals(Arrays.asList("Zed", "Abel"),
                lastNames(s.getContactsSorted(new SortOrder(SortOrder.sortDescendingCustom, "urn:schemas:contacts:sn"))));
    }

    @Test
    public void publicContactIsSavedAndListed() throws Exception {
        ExchangeConnector s = service("pub");
        // saveContact stores the contact where getPublicContacts and getContactFromFolder with
        // true find it.
        s.saveContact(contact("pat", "Pat", "Public", "pat@example.com"));
        assertEquals(Arrays.asList("Public"), lastNames(s.getPublicContacts()));
        assertEquals("pat@example.com", s.getContactFromFolder("pat", true).getEmail());
    }

    @Test
    public void userDefinedFieldsAreWrittenAndRead() throws Exception {
        ExchangeConnector s = service("userfields");
        // The extra property list is set before the contact is written, so Hobby is both stored
        // and read back.
        s.setExtraProperties(new ArrayList(Arrays.asList("Hobby")));
        ExchangeContactDTO c = contact("udo", "Udo", "Field", null);
        // The value holds <, > and &, so the assertions show markup characters survive the round
        // trip unchanged.
        c.getUserDefinedFields().put("Hobby", "chess <club> & go");
        c.setCategories(new Vector(Arrays.asList("R&D <core>")));
        s.createContact(c);
        assertEquals("chess <club> & go", s.getContactFromFolder("udo", false).getUserDefinedFields().get("Hobby"));
        // Both the single fetch and the full listing carry the user-defined field.
        assertEquals("chess <club> & go", ((ExchangeContactDTO) s.getContacts().get(0)).getUserDefinedFields().get("Hobby"));
        assertEquals(Arrays.asList("R&D <core>"), s.getContactFromFolder("udo", false).getCategories());
    }

    @Test
    public void distributionListMembersAreRead() throws Exception {
        // A direct WebDAV connection to the contacts folder of user "dl", used to write a property
        // the DTOs do not set.
        ExchangeConnection connection = ExchangeUtil.openWebdavResource("http://" + host + "/", "exchange", "dl",
                "contacts", "dl", "secret", false, false, false, "/exchweb/bin/auth/owaauth.dll", "");
        PropPatchMethod patch = new PropPatchMethod(folder("dl") + "contacts/team.EML");
        // The members value lists two entries separated by a comma, each a name followed by an
        // address whose angle brackets are written as entities; the prefix "c" is bound to the
        // contacts namespace.
        patch.addProperty("members", "Ann Lee &lt;ann@example.com&gt;, Bob &lt;bob@example.com&gt;", "c",
                "urn:schemas:contacts:");
        // 207 is the WebDAV Multi-Status reply that a successful PROPPATCH returns.
        assertEquals(207, connection.getHttpClient().executeMethod(patch));
        // Closed before the service runs, which leaves the cache entry for this folder free.
        connection.close();

        ArrayList members = service("dl").getDistributionListMembers(folder("dl") + "contacts/team.EML");
        assertEquals(2, members.size());
        // Member two is Bob: the label holds the name and the value holds the bare address, with
        // its brackets removed.
        PropertyHolder bob = (PropertyHolder) members.get(1);
        assertEquals("Bob bob@example.com", bob.getLabel() + " " + bob.getValue());
    }

    @Test
    public void galFindReturnsMatchingEntries() throws Exception {
        ExchangeConnector s = service("gal");
        ExchangeContactDTO c = contact("gail", "Gail", "Force", "gail@example.com");
        c.setDisplayname("Gail Force <Air & Sea>");
        c.setCompany("Fish & Chips <deluxe>");
        c.setJobTitle("Pilot");
        c.setTelBusiness("555 0100");
        s.createContact(c);
        // The contact is fetched and written back once through the service before the search runs.
        s.updatePersonalContact(s.getContactFromFolder("gail", false));
        // galFind takes a name=value string: "fn=Gail" finds the one contact, "an=gal" returns the
        // mailbox user as account name, and a value with no match gives an empty list rather than
        // an error.
        ArrayList found = s.galFind("fn=Gail");
        assertEquals(1, found.size());
        ContactFields f = (ContactFields) found.get(0);
        // Every field comes back intact, including the display name and company that contain <, >
        // and &.
        assertEquals("Gail Force <Air & Sea>|Gail|Force|gail@example.com|555 0100|Pilot|Fish & Chips <deluxe>",
                f.getDisplayName() + "|" + f.getFirstName() + "|" + f.getLastName() + "|" + f.getEmail() + "|"
                        + f.getPhone() + "|" + f.getTitle() + "|" + f.getCompany());
        assertEquals("gal", ((ContactFields) s.galFind("an=gal").get(0)).getAccountName());
        assertEquals(0, s.galFind("fn=Nobody").size());
    }

    @Test
    public void taskIsCreatedListedFoundAndFetched() throws Exception {
        ExchangeConnector s = service("tasks");
        s.createTask(task("t1", "Write report"));
        s.createTask(task("t2", "Read mail"));
        assertEquals(2, s.getTasks().size());
        // The three trailing arguments are passed as -1, -1 and null; only the task whose subject
        // equals "Write report" is returned.
        ArrayList found = s.findTasks(new PropertyCondition("urn:schemas:httpmail:subject", "Write report"), -1, -1, null);
        assertEquals(1, found.size());
        ExchangeTaskDTO t = (ExchangeTaskDTO) found.get(0);
        // Tasks are stored in the capitalised "Tasks" folder, unlike contacts in the lower-case
        // "contacts".
        assertEquals(folder("tasks") + "Tasks/t1.EML", t.getUrl());
        assertEquals("Write report", s.getTaskByUid(t.getUid()).getSubject());
        assertEquals("Write report", s.getTaskByUrl(t.getUrl()).getSubject());
        // getTaskByQuery is given the unique id, not the uid.
        assertEquals("Write report", s.getTaskByQuery("t1").getSubject());
    }

    @Test
    public void taskIsUpdatedAndDeleted() throws Exception {
        ExchangeConnector s = service("tasks2");
        ExchangeTaskDTO draft = task("t1", "Draft");
        draft.setStartDate(day(2025, 12, 1));
        draft.setDueDate(day(2026, 1, 1));
        // Status is a string; the update below changes it from "1" to "2".
        draft.setStatus("1");
        s.createTask(draft);
        ExchangeTaskDTO t = (ExchangeTaskDTO) s.getTasks().get(0);
        // Equality with fresh day() values shows the dates read back to the exact instant they
        // were written.
        assertEquals(day(2025, 12, 1), t.getStartDate());
        assertEquals(day(2026, 1, 1), t.getDueDate());
        assertEquals("1", t.getStatus());
        t.setSubject("Final");
        t.setStartDate(day(2025, 12, 15));
        t.setDueDate(day(2026, 2, 1));
        t.setStatus("2");
        s.updateTask(t);
        // The task is read again from the server, so the assertions check the stored values, not
        // the local copy.
        ExchangeTaskDTO updated = s.getTaskByUid(t.getUid());
        assertEquals("Final", updated.getSubject());
        assertEquals(day(2025, 12, 15), updated.getStartDate());
        assertEquals(day(2026, 2, 1), updated.getDueDate());
        assertEquals("2", updated.getStatus());
        // deleteTask takes the unique id, "t1", not the uid.
        s.deleteTask("t1");
        assertEquals(0, s.getTasks().size());
    }

    @Test
    public void idsWithEscapedCharactersAndTaskDatesReadBackAndWriteInPlace() throws Exception {
        ExchangeConnector s = service("ids");
        // The id contains a space, which must be escaped in the URL and decoded again when the
        // contact is read back.
        s.createContact(contact("Ann Lee", "Ann", "Lee", "ann@example.com"));
        // Date(0) as the lower bound takes in every contact.
        ExchangeContactDTO c = (ExchangeContactDTO) s.getContactsSince(new Date(0)).get(0);
        assertEquals("Ann Lee", c.getUniqueIdForUrl());
        s.deleteContact(c.getUniqueIdForUrl());
        assertEquals(0, s.getContacts().size());

        ExchangeTaskDTO sent = task("Team task", "Plan");
        sent.setAssignEmail("bob@example.com");
        sent.setSendTask(true);
        s.createTask(sent);
        // A task with an assignee and sendTask set leaves nothing in the Tasks listing after
        // createTask.
        assertEquals(0, s.getTasks().size());
        // Reusing the same id for a plain task shows that the sent task left no item in the way.
        s.createTask(task("Team task", "Plan"));
        ExchangeTaskDTO t = (ExchangeTaskDTO) s.getTasks().get(0);
        assertEquals("Team task", t.getUniqueIdForUrl());
        assertEquals("Team task", s.getTaskByUrl(t.getUrl()).getUniqueIdForUrl());
        // A TaskConnector built directly on the Tasks and Deleted Items folders of the same
        // mailbox sees the same task under the same id.
        TaskConnector tc = new TaskConnector("http://" + host + "/", "exchange", "ids", "Tasks", "Deleted Items",
                "ids", "secret", null, false);
        t = (ExchangeTaskDTO) tc.getTasks().get(0);
        assertEquals("Team task", t.getUniqueIdForUrl());
        t.setStartDate(day(2026, 2, 1));
        t.setDueDate(day(2026, 3, 1));
        // The update goes to the item's existing URL: the service still lists one task, now with
        // the new dates.
        tc.updateTask(t);
        t = (ExchangeTaskDTO) s.getTasks().get(0);
        // The size of 1 is checked together with the dates, which proves the update did not create
        // a second item.
        assertEquals(Arrays.asList(day(2026, 2, 1), day(2026, 3, 1), 1),
                Arrays.asList(t.getStartDate(), t.getDueDate(), s.getTasks().size()));
        s.deleteTask(t.getUniqueIdForUrl());
        assertEquals(0, s.getTasks().size());
    }

    @Test
    public void failedDeletesAndSendsReachTheCaller() throws Exception {
        // The connector points at an address with no running ExchangeStub, so its requests fail,
        // and both deletes must surface that failure as ExchangeGeneralException.
        ExchangeConnector down = new ExchangeServiceFactory().getExchangeService("127.0.0.1:1", "down", "secret",
                "exchange", false, "down");
        TaskConnector tc = new TaskConnector("http://" + host + "/", "exchange", "sends", "Tasks", "Deleted Items",
                "sends", "secret", null, false);
        assertThrows(ExchangeGeneralException.class, () -> down.deleteContact("c"));
        assertThrows(ExchangeGeneralException.class, () -> down.deleteTask("t"));
        // A delete of a missing item on the running server also throws.
        assertThrows(ExchangeGeneralException.class, () -> service("fails").deleteTask("no-such-task"));
        assertThrows(ExchangeGeneralException.class, () -> tc.sendTask("no-such-task"));
        // The keys are absent after the failures, so failing jobs still close their connections.
        // Note "tasks" in lower case here and "Tasks" for the TaskConnector.
        assertFalse(ExchangeConnection.OPEN.hasKey("fails@" + folder("fails") + "tasks"));
        assertFalse(ExchangeConnection.OPEN.hasKey("sends@" + folder("sends") + "Tasks"));
    }

    @Test
    public void openConnectionsAreHeldInTheCacheUntilClosed() throws Exception {
        ExchangeConnection connection = ExchangeUtil.openWebdavResource("http://" + host + "/", "exchange", "cache",
                "tasks", "cache", "secret", false, false, false, "/exchweb/bin/auth/owaauth.dll", "");
        String key = connection.getKey();
        // The key is the user, "@", the folder URL and the folder name given to
        // openWebdavResource.
        assertEquals("cache@" + folder("cache") + "tasks", key);
        // The cache hands back the same instance that was opened, and lists its key among the open
        // ones.
        assertSame(connection, ExchangeConnection.OPEN.getConnection(key));
        assertTrue(Arrays.asList(ExchangeConnection.OPEN.getKeyNames()).contains(key));
        connection.close();
        // close removes the entry from the cache.
        assertFalse(ExchangeConnection.OPEN.hasKey(key));
    }

    @Test
    public void unknownUidGivesItemNotFound() throws Exception {
        ExchangeConnector s = service("missing");
        // Only ItemNotFoundException counts as a pass; the empty catch blocks are the expected
        // path, and any other exception fails the test.
        try {
            s.getContactByUid("no-such-uid");
            fail("contact found");
        } catch (ItemNotFoundException e) {
        }
        try {
            s.getTaskByUid("no-such-uid");
            fail("task found");
        } catch (ItemNotFoundException e) {
        }
    }

    @Test
    public void dateWindowKeepsItemsModifiedSinceTheDate() throws Exception {
        ExchangeConnector s = service("window");
        s.createContact(contact("c", "Cal", "Since", "cal@example.com"));
        s.createTask(task("t", "Due"));
        // Bounds one minute before and one minute after now, so items created just now fall
        // between them.
        Date past = new Date(System.currentTimeMillis() - 60000), future = new Date(System.currentTimeMillis() + 60000);
        assertEquals(1, s.getContactsSince(past).size());
        assertEquals(0, s.getContactsSince(future).size());
        // The task was created without a due date, yet it is kept for the past bound and dropped
        // for the future one.
        assertEquals(1, s.getTasksDueFrom(past).size());
        assertEquals(0, s.getTasksDueFrom(future).size());
    }

    @Test
    public void propertyConditionsSelectMatchingItems() throws Exception {
        ExchangeConnector s = service("conditions");
        // The apostrophe in O'Neil is part of the search value and must not break the query.
        s.createContact(contact("o", "Owen", "O'Neil", "owen@example.com"));
        s.createContact(contact("p", "Pia", "Park", "pia@example.com"));
        assertEquals(Arrays.asList("O'Neil"),
                lastNames(s.findContacts(new PropertyCondition("urn:schemas:contacts:sn", "O'Neil"))));
        assertEquals(Arrays.asList("Park"),
                lastNames(s.findContacts(new PropertyCondition("urn:schemas:contacts:givenName", "Pia"))));
        // A condition with no match returns an empty list, not an exception.
        assertEquals(0, s.findContacts(new PropertyCondition("urn:schemas:contacts:sn", "Nobody")).size());
    }
}
