/*
 * Integration tests for the connector's mail operations, run against a live server whose host can
 * be set with the jec.server system property. Because setUp builds a fresh connector bound to the
 * inbox, each test method starts from the same client settings but shares whatever is stored on
 * the server. The write tests follow one pattern: store a message with updateEmail under a
 * timestamp-based id, list messages since a fixed past instant, find the stored one by subject,
 * act on it, and clean up with moveMailItem.
 */
package jec.exchange;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import jec.ExchangeConnector;
import jec.ExchangeGeneralException;
import jec.dto.AttachmentDTO;
import jec.dto.ExchangeEmailDTO;
import jec.utils.AppLogger;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class ExchangeEmailTest extends TestCase
{
	//member variables
	protected String serverHost;
	protected String userName;
	protected String password;

	protected ExchangeConnector client;
	protected String domain;
	protected String mailboxUser;

	String emailLabel ;
	String emailFolder ;

    public ExchangeEmailTest(String test)
    {
        super(test);
    }

    /**
     * Creates the test suite
     */
    public static Test suite() throws Exception
    {
       TestSuite  s = new TestSuite( "EmailTest" );

	   s.addTestSuite( ExchangeEmailTest.class );


       return s;
    }


    /*(non-Javadoc)
     * @see junit.framework.TestCase#setUp()
     */
    public void setUp()
    {
        // Passing -Djec.server overrides the host; without it the built-in address is used.
        serverHost = System.getProperty("jec.server", "192.168.0.101");

        //user name for login
        userName = "test1";
        password = "PASSWORD";

        domain = "Exchange";

        mailboxUser = "test1";

        // JUnit calls setUp before every test method, so each test gets its own connector.
        client = new ExchangeConnector(serverHost, userName, password, domain, true, mailboxUser, false);

        // All listing and query calls in this class read this folder.
        client.setEmailFolder("inbox");

    }

    public void testGetEmails() throws Exception
    {
        AppLogger.getLogger().info("testGetEmails");

        Date date = new Date();

        // The result is not inspected, so the test passes as long as the call does not throw.
        client.getEmailsSince( date);
    }
	

    public void testEmailsHaveFields() throws Exception
    {
        Date date = new Date();

        ArrayList<ExchangeEmailDTO> emails = client.getEmailsSince( date );
        // With a cutoff of the current moment the list can be empty, and then no assertion runs
        // and the test passes.
        if ( emails.size() > 0 )
        {
            ExchangeEmailDTO unit = emails.get( 0 );

            //get by query
            ArrayList<ExchangeEmailDTO> querylist = client.getEmailsByQuery(unit.getUid());
            // get(0) throws IndexOutOfBoundsException if the query finds nothing for the uid,
            // which fails the test.
            ExchangeEmailDTO queryEmail = querylist.get(0);
            assertTrue( queryEmail.getSubject() != null);
            assertTrue( queryEmail.getImportance() != null );

        }
    }



	public void testMarkEmailRead() throws Exception
    {

		ExchangeEmailDTO testEmail = new ExchangeEmailDTO();

		testEmail.setSubject("test email");
        // The millisecond timestamp keeps ids distinct across runs, and the appended brackets and
        // braces put non-alphanumeric characters into the id.
        String emailId = System.currentTimeMillis() +  "[ ] { }";
		testEmail.setUniqueIdForUrl(emailId);


        testEmail.setUrl(testEmail.getUrl());
		testEmail.setIsRead( false );


		//store the unread email
		client.updateEmail( testEmail);


		/*
         now let's mark it as read, so first we need to find it!
        */

		java.text.SimpleDateFormat df = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Date startDate = null;
        // The pattern matches the literal, so parsing succeeds; if it failed, startDate would stay
        // null and be passed on as is.
        try { startDate = df.parse("2008-02-19 13:00:00");} catch (ParseException e) { e.printStackTrace();	}

		boolean markedRead = false;

		// The cutoff lies in the past so that the message stored just above falls inside the
		// listing.
		ArrayList<ExchangeEmailDTO> messages = client.getEmailsSince( startDate);

		for(int i=0; i < messages.size(); i++)
        {

			ExchangeEmailDTO curEmail = messages.get(i);

            // Matching is by subject, so every listed message with this subject is marked read and
            // updated, including any left over from earlier runs.
            if (curEmail.getSubject().equals("test email"))
            {
              curEmail.setIsRead(true);
              	markedRead = true;
                client.updateEmail(curEmail);
            }

        }

		// Fails when no message with the subject was found, meaning the stored message never
		// showed up in the listing.
		assertTrue(markedRead==true);

        /*
          now let's look it up again and make sure it is marked as read
         */
        ArrayList<ExchangeEmailDTO> findMessages = client.getEmailsSince(startDate);


        for(int i=0; i < findMessages.size(); i++)
        {
			ExchangeEmailDTO curEmail = findMessages.get(i);

            if (curEmail.getSubject().equals("test email"))
            {
               // Every message with the subject must now read back as read, not just the one
               // stored in this run.
               assertTrue(curEmail.isRead() );
            }

        }


		//cleaup!
		client.moveMailItem(emailId);
	}

    public void testDeleteEmail() throws Exception
    {
		ExchangeEmailDTO testEmail = new ExchangeEmailDTO();

		testEmail.setSubject("test delete email");
        // The id carries a wider set of punctuation than the read test, including plus, caret,
        // ampersand, slash and percent.
        String emailId = System.currentTimeMillis() +  "[ ] + { } ^ - ) & / ( %";
		testEmail.setUniqueIdForUrl(emailId);

		testEmail.setUrl(testEmail.getUrl());
		testEmail.setIsRead( false );

		//store the email
		client.updateEmail( testEmail);

        java.text.SimpleDateFormat df = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Date startDate = null;
        try {
			startDate = df.parse("2008-02-19 13:00:00");

		} catch (ParseException e) {
			e.printStackTrace();
		}

		boolean findEmail = false;

		ArrayList<ExchangeEmailDTO> messages = client.getEmailsSince( startDate);

		for(int i=0; i < messages.size(); i++)
        {
			ExchangeEmailDTO curEmail = messages.get(i);

            if (curEmail.getSubject().equals("test delete email"))
            {
                   // Cleanup uses the id reported by the server for the listed message rather than
                   // the local emailId.
                   String uniqueUrl = curEmail.getUniqueIdForUrl();
				   client.moveMailItem(uniqueUrl);
				   findEmail = true;
            }
        }

		// Fails if the stored message was never found and so never moved.
		assertTrue(findEmail==true);
    }

	/**
     * test sending email with attachments
     * @throws ExchangeGeneralException
     */
	public void testSendEmailWithAttachments() throws ExchangeGeneralException
	{
        //make sure we have draft folder set
		client.setDraftsFolderName("drafts");

		ExchangeEmailDTO unitEmail = new ExchangeEmailDTO();

        // This id is used again in the final cleanup call.
        String uniqueId= String.valueOf(System.currentTimeMillis());
		unitEmail.setUniqueIdForUrl(uniqueId);

		unitEmail.setSubject("unit test attachments");
		unitEmail.setBody("test body for send");

        //attachments
        AttachmentDTO att1 = new AttachmentDTO();

		att1.setName("1.png");
		// Both attachments read the same path property and default to the same file; only their
		// names differ.
		att1.setPath(System.getProperty("jec.file", "c:/temp/1.png"));
		unitEmail.AddAttachemt(att1);

        AttachmentDTO att2 = new AttachmentDTO();

		att2.setName("2.png");
		att2.setPath(System.getProperty("jec.file", "c:/temp/1.png"));
		unitEmail.AddAttachemt(att2);

		//recipients
		unitEmail.setFrom("test1@domain1.com");
		unitEmail.setTo("test2@domain1.com");
		unitEmail.setCc("test3@domain1.com");


		//create draft
		client.updateEmail(unitEmail);


        java.text.SimpleDateFormat df = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Date startDate = null;
        try
        {
            startDate = df.parse("2007-03-02 13:00:00");
		}
        catch (ParseException e)
        {
			e.printStackTrace();
		}


		boolean foundEmail = false;


		ArrayList<ExchangeEmailDTO> emails = client.getEmailsSince( startDate);
        System.out.println("emailsArrayList.size() : " + emails.size());

        for(int i=0; i < emails.size(); i++)
        {
			ExchangeEmailDTO email = emails.get(i);

            System.out.println("email1.getUrl(): " + email.getUrl());
			System.out.println("email1.hasAttachment(): " + email.hasAttachment());
			// Only messages that report an attachment and carry this subject are checked.
			if (email.hasAttachment() == true && email.getSubject().equals("unit test attachments") )
            {
               //download attachments
               AttachmentDTO[] attachments = client.getAttachments(email.getUrl());

               attachments[0].getName();
               // Only the first attachment's data is inspected; a non-empty byte array shows the
               // content was downloaded.
               byte[] byteBuffer = attachments[0].getByteData();

               System.out.println("attachments[0].getName(): " + attachments[0].getName());
               System.out.println("attachments[0].getByteData().length: " + byteBuffer.length);

				assertTrue(byteBuffer.length > 0 );
               foundEmail = true;
            }

        }

		assert(foundEmail==true);


		// Cleanup targets the id set on the draft, not the url of the listed message.
		client.moveMailItem(uniqueId);

	}

}
