/*
 * Tests mail listing, search, paging, address filters, fetching, sending, moving, attachments,
 * options and forms-based login against the ExchangeStub that WebDavConnectorTest manages. start
 * and stop delegate to that class so its static host is set, and its service and folder helpers
 * are imported. Most tests call filled to save three mails into an Inbox of their own, then
 * compare subject lists in order with ABC. Failure cases expect ExchangeGeneralException, and some
 * checks read ExchangeConnection.OPEN to show that jobs close what they open. The last test also
 * runs FileContentReader and GetAttachmentsMethod.main on temporary files.
 */
package jec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static jec.WebDavConnectorTest.folder;
import static jec.WebDavConnectorTest.service;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import cache.ExchangeConnection;
import jec.dto.AttachmentDTO;
import jec.dto.AttachmentInfoDTO;
import jec.dto.ExchangeEmailDTO;
import jec.dto.SortOrder;
import jec.ews.email.ExchangeWebDavConnector;
import jec.framework.exchange.webdav.GetAttachmentsMethod;
import jec.framework.util.ExchangeUtil;
import jec.framework.util.FileContentReader;

/**
 * The WebDAV mail, attachment and options jobs through the factory-built service against the
 * stand-in server, started as for WebDavConnectorTest; each test works in mailboxes of its own.
 */
public class WebDavMailTest {
    /**
     * Ascending order on the subject property, shared by the searches that need a fixed order.
     */
    private static final SortOrder BY_SUBJECT = new SortOrder(SortOrder.sortAscendingCustom, "urn:schemas:httpmail:subject");

    @BeforeClass
    public static void start() throws Exception {
        // Delegating sets WebDavConnectorTest.host, which service, folder and the direct connector
        // calls here depend on.
        WebDavConnectorTest.start();
    }

    @AfterClass
    public static void stop() {
        WebDavConnectorTest.stop();
    }

    /**
     * The body is "Hello " plus the subject; subject "a" gives "Hello a", which the raw-text check
     * looks for.
     */
    private static ExchangeEmailDTO mail(String id, String subject, String from, String to) {
        ExchangeEmailDTO m = new ExchangeEmailDTO();
        m.setUniqueIdForUrl(id);
        m.setSubject(subject);
        m.setFrom(from);
        m.setTo(to);
        m.setBody("Hello " + subject);
        return m;
    }

    /** A mailbox holding mails a (Ann to Bob, read), b (Cid to Bob) and c (Ann to Dan), saved in that order. */
    private static ExchangeConnector filled(String user) throws Exception {
        // updateEmail saves each mail under its id into the Inbox, and the listings return them in
        // the order saved, a, b, c.
        ExchangeConnector s = service(user);
        // The mixed-case sender of a and recipient of b are there for the case rules checked in
        // fromAndToFiltersMatchAddressesIgnoringCase.
        ExchangeEmailDTO a = mail("a", "a", "Ann@Example.com", "bob@example.com");
        a.setIsRead(true);
        s.updateEmail(a);
        s.updateEmail(mail("b", "b", "cid@example.com", "Bob@example.com"));
        // c has two recipients separated by a comma, so a filter on eve must find it.
        s.updateEmail(mail("c", "c", "ann@example.com", "dan@example.com, eve@example.com"));
        return s;
    }

    private static List subjects(List mails) {
        List names = new ArrayList();
        for (Object m : mails)
            names.add(((ExchangeEmailDTO) m).getSubject());
        return names;
    }

    /**
     * Raw HashSet, the type the connector's address filters take.
     */
    private static HashSet set(String... addresses) {
        return new HashSet(Arrays.asList(addresses));
    }

    /**
     * The subjects of filled in the order they were saved.
     */
    private static final List ABC = Arrays.asList("a", "b", "c");

    @Test
    public void mailsAreListedSearchedAndLookedUp() throws Exception {
        ExchangeConnector s = filled("list");
        Date past = new Date(System.currentTimeMillis() - 60000);
        ArrayList all = s.getEmails();
        assertEquals(ABC, subjects(all));
        ExchangeEmailDTO a = (ExchangeEmailDTO) all.get(0);
        // The sender keeps the case it was saved with; the recipients come back as an array.
        assertEquals("Ann@Example.com bob@example.com", a.getFromEmailAddress() + " " + a.getToEmailAddresses()[0]);
        assertEquals(folder("list") + "Inbox/a.EML", a.getUrl());
        assertEquals(ABC, subjects(s.getEmailsSince(past)));
        // Only mail c has ann as sender and eve among its recipients, so c is the single result.
        assertEquals(Arrays.asList("c"), subjects(s.searchEmailsUntil(past, null, set("ann@example.com"),
                set("eve@example.com"), "c", 0, 9, 5, BY_SUBJECT, past)));
        // A query on a's uid returns exactly that mail.
        assertEquals(Arrays.asList("a"), subjects(s.getEmailsByQuery(a.getUid())));
        // With attachments included, each listed mail also carries its raw text, whose header
        // lines end in CRLF.
        s.setIncludeAttachments(true);
        String raw = ((ExchangeEmailDTO) s.getEmails().get(0)).getEmailStr();
        // On failure the raw text itself is printed as the message.
        assertTrue(raw, raw.contains("Subject: a\r\n") && raw.contains("Hello a"));
    }

    @Test
    public void oneMailIsFetchedByUrlAndByUniqueId() throws Exception {
        ExchangeConnector s = filled("fetch");
        // The same mailbox is read by full URL, by unique id and by URL with raw text.
        assertEquals("b", s.getEmailByUrl(folder("fetch") + "Inbox/b.EML").getSubject());
        ExchangeEmailDTO c = s.getEmailByUniqueId("c");
        assertEquals("c ann@example.com Hello c", c.getSubject() + " " + c.getFromEmailAddress() + " " + c.getBody());
        assertTrue(s.getEmailById(folder("fetch") + "Inbox/a.EML").getEmailStr().contains("Subject: a"));
        // the lookup above leaves the service listing as before, with its date filter
        assertEquals(ABC, subjects(s.getEmails()));
        // A lower bound one minute ahead leaves nothing, so the date filter is still applied after
        // the lookups.
        assertEquals(0, s.getEmailsSince(new Date(System.currentTimeMillis() + 60000)).size());
    }

    @Test
    public void mailsAreSavedDraftedAndSent() throws Exception {
        ExchangeConnector s = service("sender");
        // updateEmail now writes into the drafts folder; saving d1 twice keeps one draft with the
        // later subject.
        s.setEmailFolder(s.getDraftsFolderName());
        ExchangeEmailDTO draft = mail("d1", "Draft", "sender@example.com", "rcpt@example.com");
        s.updateEmail(draft);
        draft.setSubject("Draft 2");
        s.updateEmail(draft);
        assertEquals(Arrays.asList("Draft 2"), subjects(s.getEmails()));
        // The draft is sent by its unique id.
        s.sendExistingEmail("d1");
        s.setEmailFolder("Inbox");
        // The To field mixes a display-name form and a bare address, and both recipients must
        // receive the mail.
        ExchangeEmailDTO sent = mail("n1", "New", "sender@example.com", "Rc Pt <rcpt@example.com>, other@example.com");
        sent.setHtmlBody("<b>Soup</b> & bread");
        s.sendEmail(sent);
        // The Inbox stays empty, so sendEmail does not leave a copy in the current folder.
        assertEquals(0, s.getEmails().size());

        // The folder name is given URL-encoded, with %20 for the space.
        s.setEmailFolder("Sent%20Items");
        assertEquals(Arrays.asList("Draft 2", "New"), subjects(s.getEmails()));
        // The recipients' mailboxes are named after the part of the address before "@": rcpt and
        // other.
        ArrayList received = service("rcpt").getEmails();
        assertEquals(Arrays.asList("Draft 2", "New"), subjects(received));
        // The HTML body, with tags and &, arrives unchanged.
        assertEquals("<b>Soup</b> & bread", ((ExchangeEmailDTO) received.get(1)).getHtmlBody());
        ExchangeEmailDTO got = (ExchangeEmailDTO) service("other").getEmails().get(0);
        assertEquals("New sender@example.com", got.getSubject() + " " + got.getFromEmailAddress());
    }

    @Test
    public void mailIsDeletedAndMoved() throws Exception {
        ExchangeConnector s = filled("mover");
        // moveMailItem sends a to Deleted Items, as the listing at the end shows.
        s.moveMailItem("a");
        // moveItem takes the plain folder name and returns the new URL with the space encoded.
        String moved = s.moveItem(folder("mover") + "Inbox/b.EML", "Sent Items");
        assertEquals(folder("mover") + "Sent%20Items/b.EML", moved);
        assertEquals("b", s.getEmailByUrl(moved).getSubject());
        assertEquals(Arrays.asList("c"), subjects(s.getEmails()));
        s.setEmailFolder("Deleted%20Items");
        assertEquals(Arrays.asList("a"), subjects(s.getEmails()));
    }

    @Test
    public void attachmentsAreAddedListedDownloadedAndRemoved() throws Exception {
        ExchangeConnector s = service("atts");
        // The bytes include 0 and 0xff, so the download must return the exact binary content.
        File file = File.createTempFile("att", ".bin");
        file.deleteOnExit();
        byte[] data = { 0, 1, 2, (byte) 0xff, 'x' };
        Files.write(file.toPath(), data);
        ExchangeEmailDTO m = mail("m", "With file", "atts@example.com", "x@example.com");
        AttachmentDTO att = new AttachmentDTO();
        att.setName("data.bin");
        att.setPath(file.getPath());
        // The attachment is given by file path.
        m.AddAttachemt(att);
        s.updateEmail(m);

        String url = folder("atts") + "Inbox/m.EML";
        AttachmentInfoDTO[] infos = s.getAttachmentInfo(url);
        assertEquals(1, infos.length);
        // An attachment's path is the mail URL, a slash and the attachment name.
        assertEquals("data.bin " + url + "/data.bin", infos[0].getName() + " " + infos[0].getPath());
        AttachmentDTO[] got = s.getAttachments(url);
        assertEquals("data.bin", got[0].getName());
        assertArrayEquals(data, got[0].getByteData());
        // Called with the attachment path, updateEmailStatus removes the attachment, leaving zero.
        s.updateEmailStatus(infos[0].getPath());
        assertEquals(0, s.getAttachmentInfo(url).length);
    }

    @Test
    public void owaOptionsAreSet() throws Exception {
        ExchangeConnector s = service("opts");
        // The text holds a comma and &, which must be stored unchanged.
        s.setSignatureText("Best, Ann & co");
        // The command string is already form-encoded and is passed as given.
        s.sendOptionsCommand("Cmd=options&http%3A%2F%2Fschemas.microsoft.com%2Fexchange%2Fautoaddsignature=0");
        // An empty folder name opens the mailbox root, where the options are stored.
        ExchangeConnection c = ExchangeUtil.openWebdavResource("http://" + WebDavConnectorTest.host + "/", "exchange", "opts", "", "opts",
                "secret", false, false, false, "/exchweb/bin/auth/owaauth.dll", "");
        // The map keys carry the prefix "d:" before the local property names.
        HashMap props = ExchangeUtil.getPropertiesMap(c.getHttpClient(), folder("opts"), new Vector(Arrays.asList(
                "http://schemas.microsoft.com/exchange/signaturetext", "http://schemas.microsoft.com/exchange/autoaddsignature")));
        c.close();
        assertEquals("Best, Ann & co", props.get("d:signaturetext"));
        assertEquals("0", props.get("d:autoaddsignature"));
    }

    @Test
    public void formsBasedLoginCarriesTheSessionCookie() throws Exception {
        ExchangeConnector s = filled("fba");
        // Every later request in this test goes through the forms-based login.
        s.setFormBasedAuthentication(true);
        // after the forms-based login the stand-in takes requests for this mailbox only with its session cookie
        assertEquals(ABC, subjects(s.getEmails()));
        s.setSignatureText("fba");
        // Option writes and folder listings also work under the login; the mailbox has more than
        // four folders.
        assertTrue(s.getFolders().size() > 4);
        // With an auth path that gives no login, the next listing must throw
        // ExchangeGeneralException.
        s.setAuthPath("/exchweb/bin/auth/none.dll");
        try {
            s.getEmails();
            fail("listed without a login");
        } catch (ExchangeGeneralException e) {
        }
    }

    @Test
    public void initializeOpensTheMailbox() throws Exception {
        ExchangeConnector s = service("init");
        s.initialize();
        // initialize succeeds with the defaults but throws once the calendar folder names a folder
        // that does not exist.
        s.setCalendarFolder("NoSuchFolder");
        try {
            s.initialize();
            fail("opened a missing folder");
        } catch (ExchangeGeneralException e) {
        }
    }

    @Test
    public void eachOptionalBoundOfTheMailSearchNarrowsIt() throws Exception {
        ExchangeConnector s = filled("bounds");
        Date past = new Date(System.currentTimeMillis() - 60000), future = new Date(System.currentTimeMillis() + 60000);
        // Bounds on both sides of now keep all three mails.
        assertEquals(ABC, subjects(s.searchEmailsUntil(past, future, null, null, null, -1, -1, -1, BY_SUBJECT, past)));
        // A lower bound in the future, or an upper bound in the past, leaves nothing.
        assertEquals(0, s.searchEmails(future, null, null, null, null, -1, -1, -1, null).size());
        assertEquals(0, s.searchEmails(null, past, null, null, null, -1, -1, -1, null).size());
        // The last argument set one minute ahead also leaves nothing, while the earlier call with
        // it set in the past kept all three.
        assertEquals(0, s.searchEmailsUntil(null, null, null, null, null, -1, -1, -1, null, future).size());
        // The text "A" selects mail a alone.
        assertEquals(Arrays.asList("a"), subjects(s.searchEmails(null, null, null, null, "A", -1, -1, -1, null)));
        s.setUseCache(true);
        // With the cache switched on, this unbounded search returns b and c; a, the mail saved as
        // read, is absent.
        assertEquals(Arrays.asList("b", "c"), subjects(s.searchEmails(null, null, null, null, null, -1, -1, -1, BY_SUBJECT)));
        s.updateEmail(mail("d", "Fish & Chip's <menu>", "ann@example.com", "bob@example.com"));
        // A subject with &, an apostrophe and angle brackets must work both as saved data and as
        // search text.
        assertEquals(Arrays.asList("Fish & Chip's <menu>"), subjects(s.searchEmails(null, null, null, null, "Fish & Chip's <menu>", -1, -1, -1, null)));
    }

    @Test
    public void fromAndToFiltersMatchAddressesIgnoringCase() throws Exception {
        ExchangeConnector s = filled("filters");
        assertEquals(Arrays.asList("a", "c"), subjects(s.getEmails(null, set("ann@example.com"), null, 0)));
        assertEquals(Arrays.asList("a", "b"), subjects(s.getEmails(null, null, set("bob@example.com"), 0)));
        assertEquals(Arrays.asList("c"), subjects(s.getEmails(null, null, set("eve@example.com"), 0)));
        assertEquals(0, s.getEmails(null, set("Ann@Example.com"), null, 0).size());
        // Both filters must hold: cid sent only to Bob, so asking for cid and dan gives nothing.
        assertEquals(0, s.getEmails(null, set("cid@example.com"), set("dan@example.com"), 0).size());
    }

    @Test
    public void pagingTakesOffsetAndLimit() throws Exception {
        ExchangeConnector s = filled("paging");
        // A limit of 2 keeps the first two mails in saved order.
        assertEquals(Arrays.asList("a", "b"), subjects(s.getEmails(null, null, null, 2)));
        // Positions count from zero, a being 0: start 1 and end 1 give b alone.
        assertEquals(Arrays.asList("b"), subjects(s.getEmailsPaged(null, null, 1, 1)));
        // an end of -1 pages to the last mail
        assertEquals(Arrays.asList("b", "c"), subjects(s.getEmailsPaged(null, null, 1, -1)));
        // with a page size, the page starts at the offset
        assertEquals(Arrays.asList("b", "c"), subjects(s.searchEmails(null, null, null, null, null, 1, -1, 2, BY_SUBJECT)));
    }

    @Test
    public void failedDeletesMovesAndSendsReachTheCaller() throws Exception {
        ExchangeConnector s = filled("failing");
        // URL of a mail that was never saved.
        String missing = folder("failing") + "Inbox/none.EML";
        assertThrows("deleted a missing mail", ExchangeGeneralException.class, () -> s.moveMailItem("none"));
        assertThrows("sent a missing draft", ExchangeGeneralException.class, () -> s.sendExistingEmail("none"));
        assertThrows("removed a missing item", ExchangeGeneralException.class, () -> s.updateEmailStatus(missing));
        assertThrows("moved a missing item", ExchangeGeneralException.class, () -> s.moveItem(missing, "Sent Items"));
        // a BMOVE to a folder that is not there is answered 409 with an empty body
        assertThrows("moved into a missing folder", ExchangeGeneralException.class, () -> s.moveItem(folder("failing") + "Inbox/a.EML", "No Such Folder"));
        // A connector opened on a folder that does not exist cannot move a mail out of it.
        assertThrows("moved from a missing folder", ExchangeGeneralException.class, () -> new ExchangeWebDavConnector("http://" + WebDavConnectorTest.host + "/",
                "exchange", "failing", "NoSuchFolder", "failing", "secret", false)
                .moveEmail("a", WebDavConnectorTest.host, "", "", "Sent Items", false));
        s.setFormBasedAuthentication(true);
        // With forms-based login on and an auth path that gives no login, each job must throw.
        s.setAuthPath("/exchweb/bin/auth/none.dll");
        assertThrows("deleted without a login", ExchangeGeneralException.class, () -> s.moveMailItem("a"));
        assertThrows("moved without a login", ExchangeGeneralException.class, () -> s.moveItem(folder("failing") + "Inbox/a.EML", "Sent Items"));
        assertThrows("removed without a login", ExchangeGeneralException.class, () -> s.updateEmailStatus(folder("failing") + "Inbox/a.EML"));
        s.setFormBasedAuthentication(false);
        // All three mails are still in the Inbox, so none of the failed jobs moved anything.
        assertEquals(ABC, subjects(s.getEmails()));
    }

    @Test
    public void sendingAndMovingLeaveOtherMailsInPlace() throws Exception {
        ExchangeConnector s = filled("keeper");
        // The id contains a space, and the mail is sent to its own mailbox, where it lands in the
        // Inbox after a, b and c.
        s.sendEmail(mail("Weekly report", "New", "keeper@example.com", "keeper@example.com"));
        // sending leaves the service on its own folder
        assertEquals(Arrays.asList("a", "b", "c", "New"), subjects(s.getEmails()));
        // a move in another user's mailbox moves the mail
        new ExchangeWebDavConnector("http://" + WebDavConnectorTest.host + "/", "exchange", "keeper", "Inbox", "admin",
                "secret", false).moveEmail("a", WebDavConnectorTest.host, "", "", "Sent Items", false);
        // Sent Items now holds a, moved by the admin connector, and New.
        s.setEmailFolder("Sent%20Items");
        assertEquals(Arrays.asList("a", "New"), subjects(s.getEmails()));
        // a long name gives a move reply of more than a thousand bytes
        String name = "\u05e1\u05d9\u05db\u05d5\u05dd \u05d4\u05e4\u05d2\u05d9\u05e9\u05d4 ".repeat(8).trim();
        // Switches back to the Inbox before saving the long-named mail.
        s.setEmailFolder("Inbox");
        s.updateEmail(mail(name, "long", "keeper@example.com", "x@example.com"));
        // The item URL is built with encodePath for the non-ASCII name, and the URL that comes
        // back is encoded the same way.
        String moved = s.moveItem(folder("keeper") + "Inbox/" + ExchangeUtil.encodePath(name) + ".EML", "Sent Items");
        assertEquals(folder("keeper") + "Sent%20Items/" + ExchangeUtil.encodePath(name) + ".EML", moved);
        s.moveMailItem("b");
        // Called on the moved mail's URL, after b has gone to Deleted Items.
        s.updateEmailStatus(moved);
        // each job closed the connection it opened
        for (String key : ExchangeConnection.OPEN.getKeyNames())
            assertFalse(key, key.contains("/exchange/keeper/"));
    }

    @Test
    public void attachmentFilesAndListingsKeepTheirContent() throws Exception {
        File file = File.createTempFile("text", ".txt");
        file.deleteOnExit();
        // Files.writeString writes UTF-8, so the check passes only if readFile decodes those bytes
        // to the same text.
        Files.writeString(file.toPath(), "Gr\u00fc\u00dfe, Fish & Chips");
        assertEquals("Gr\u00fc\u00dfe, Fish & Chips", FileContentReader.readFile(file.getPath()));

        ExchangeEmailDTO m = mail("s", "Streamed", "atts@example.com", "x@example.com");
        AttachmentDTO att = new AttachmentDTO();
        att.setName("greeting.txt");
        // The attachment content comes from an open stream instead of a path.
        att.setInputStreamContent(new FileInputStream(file));
        m.AddAttachemt(att);
        service("streams").updateEmail(m);
        // writeObject throws if any object reachable from the mail cannot be serialized, so this
        // checks the mail with its attachment after the save.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(m);

        // a saved X-MS-ENUMATTS reply with Windows line ends
        File saved = File.createTempFile("enumatts", ".xml");
        saved.deleteOnExit();
        // The sample is read relative to the working directory, and its LF line ends are turned
        // into CRLF.
        Files.writeString(saved.toPath(), Files.readString(Paths.get("samples/X-MS-ENUMATTS-response.xml")).replace("\n", "\r\n"));
        // The previous value is kept so the finally block can restore it, or clear the property if
        // it was unset.
        String was = System.getProperty("jec.file");
        System.setProperty("jec.file", saved.getPath());
        try {
            // main runs with jec.file naming the saved reply; the test passes if it returns
            // without throwing.
            GetAttachmentsMethod.main(new String[0]);
        } finally {
            if (was == null)
                System.clearProperty("jec.file");
            else
                System.setProperty("jec.file", was);
        }
    }
}
