import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import exchangestub.ExchangeStub;
import jec.ExchangeConnector;
import jec.ExchangeServiceFactory;
import jec.dto.ExchangeEventDTO;
import jec.dto.FolderDTO;

/**
 * ExchangeExamples.run answered on standard input, against the stand-in on the standard ports (the
 * meeting examples mail through the connector's host, which then has no port), after the set-up the
 * README gives for the event and the folders that examples look up by a fixed id or name.
 */
public class ExchangeExamplesTest {

    @Test
    public void runGoesToTheEndAgainstTheStandIn() throws Exception {
        // Fixed ports, because the host typed in to run below carries no port.
        ExchangeStub stub = new ExchangeStub(80, 0, 25);
        stub.start();
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            // This setup must exist before run: the event with the fixed id and the folders that
            // examples look up.
            ExchangeConnector s = new ExchangeServiceFactory().getExchangeService("127.0.0.1", "test1", "secret", "Exchange", false, "test1");
            ExchangeEventDTO e = new ExchangeEventDTO();
            e.setUniqueIdForUrl("{081A7920-359B-413C-8BD7-0704E874C7E3}");
            e.setStartDate(new Date());
            e.setEndDate(new Date());
            s.updateEvent(e);
            for (String f : new String[] { "Calendar/calendarTest", "Calendar/calendarTest/sub", "%D7%99%D7%95%D7%9E%D7%9F" })
                s.createFolder("/Exchange/test1/" + f, 1);

            // Answers to run's prompts, one per line, in the order run asks.
            System.setIn(new ByteArrayInputStream("127.0.0.1\ntest1\nsecret\ntest1\nfalse\n".getBytes()));
            // Autoflush, so everything run prints is in printed before it is read.
            System.setOut(new PrintStream(printed, true));
            ExchangeExamples.run(new String[0]);
            // Restored before asserting. The finally block restores again if run throws.
            System.setOut(out);
            String log = printed.toString();

            // createAndListEvents lists the event it has just made
            Matcher made = Pattern.compile("eventUniqueIdForURL: (\\d+)").matcher(log);
            assertTrue(made.find());
            assertTrue(log.contains("event 0 getUniqueIdForUrl: " + made.group(1) + "\nevent 0 subject: test event"));
            // the 76th example printed, and the last one, createFolder, made its folder
            assertTrue(log.contains("deleting the first event"));
            boolean folder = false;
            for (Object o : (ArrayList) s.getFolders())
                folder |= "testfolder3".equals(((FolderDTO) o).getName());
            assertTrue(folder);
            // recurrenceExceptionExample moved the occurrence it made an exception of to 13:00
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            boolean moved = false;
            // Both the window and the expected start are parsed in the default zone, like the
            // times the example uses.
            for (Object o : s.getEvents(f.parse("2009-06-30 00:00"), f.parse("2009-07-01 00:00")))
                moved |= "Rec Exception".equals(((ExchangeEventDTO) o).getSubject())
                        && f.parse("2009-06-30 13:00").equals(((ExchangeEventDTO) o).getStartDate());
            assertTrue(moved);
        } finally {
            System.setIn(in);
            System.setOut(out);
            stub.stop();
        }
    }

    /** getEventsByUidExample, which run does not call, on a plain event: the uid gives that one event. */
    @Test
    public void eventsByUidExampleUpdatesAPlainEvent() throws Exception {
        // Ports are read back through getHttpPort, not fixed.
        ExchangeStub stub = new ExchangeStub(0, 0);
        stub.start();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            // These static fields replace the address and SSL answers that run would read from
            // standard input.
            ExchangeExamples.serverAddress = "127.0.0.1:" + stub.getHttpPort();
            ExchangeExamples.useSsl = false;
            ExchangeConnector s = new ExchangeServiceFactory().getExchangeService(ExchangeExamples.serverAddress, "test1", "secret", "Exchange", false, "test1");
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            ExchangeEventDTO e = new ExchangeEventDTO();
            e.setUniqueIdForUrl("plain-event");
            e.setSubject("plain event");
            e.setStartDate(f.parse("2009-01-02 10:00"));
            e.setEndDate(f.parse("2009-01-02 11:00"));
            s.updateEvent(e);

            System.setOut(new PrintStream(printed, true));
            ExchangeExamples.getEventsByUidExample();
            System.setOut(out);
            // This is only printed if the example found the event by its uid and wrote the
            // description back.
            assertTrue(printed.toString().contains("updatedEvent.getDescription(): test description1"));
        } finally {
            System.setOut(out);
            stub.stop();
        }
    }
}
