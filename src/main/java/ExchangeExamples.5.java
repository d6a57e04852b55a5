import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import jec.EWSOutlookConnectorImpl;
import jec.ExchangeGeneralException;
import jec.ExchangeServiceFactory;
import jec.dto.AttachmentDTO;
import jec.dto.ExchangeContactDTO;
import jec.dto.ExchangeEmailDTO;
import jec.dto.ExchangeEventDTO;
import jec.dto.ExchangeTaskDTO;

/**
 * Connection settings shared by every example. Each example builds its own connector from them and
 * does not reuse one between calls.
 */
public class ExchangeExamples {
	static String serverAddress = "192.168.0.101";
	static String userName = "test1";
	static String password = "<password>";

	static String mailboxName = "test1";
	static String serviceName = "Exchange";
	static String domain = "domain1.com";
	static boolean useSsl = true;

	static String draftEmailUid = null;

	/**
	 * Logs in as "test2" but opens the "test1" mailbox, with domain use switched on.
	 */
	public static void printContacts2() throws ExchangeGeneralException{
		
		ExchangeServiceFactory connectorFactory = new ExchangeServiceFactory();
		EWSOutlookConnectorImpl connector = null;
		connector  = connectorFactory.createConnector(serverAddress, "test2", password, serviceName, useSsl, "test1"); 	
		connector.setDomain(domain);
		connector.setUseDomain(true);
		ArrayList contactsArrayList = connector.getContacts();
		
		ExchangeContactDTO contact = null;
		
		for (int i = 0; i < contactsArrayList.size(); i++) {
			contact = (ExchangeContactDTO) contactsArrayList.get(i);
			
			System.out.println("contact.getUniqueIdForUrl(): "+ contact.getUniqueIdForUrl());
			System.out.println("contact.getExchangeId(): "+ contact.getUid());
			System.out.println("contact.getFirstName(): "+ contact.getFirstName());
			System.out.println("contact.getLastName(): "+ contact.getLastName());
			System.out.println("contact.getMiddleName(): "+ contact.getMiddleName());
			System.out.println("contact.getEmail(): "+ contact.getEmail());
			
			System.out.println("");
			
		}
		
			
	}
   
	/**
	 * create new mail and add an attachments
	 * @throws ExchangeGeneralException 
	 */
	public static void sendEmailWithAttachments() throws ExchangeGeneralException {
		System.out.println("============== sendEmailWithAttachmentsExample() start ===========");
		String email = "test1@domain1.com";
		//create connector
		ExchangeServiceFactory connectorFactory = new ExchangeServiceFactory();
		EWSOutlookConnectorImpl connector = null;
		connector  = connectorFactory.createConnector(serverAddress, userName, password, serviceName, useSsl, mailboxName); 	

		connector.setDraftsFolderName("drafts");
		
		ExchangeEmailDTO  newMail = new ExchangeEmailDTO();
		
		// The timestamp id repeats if two mails are built in the same millisecond.
		newMail.setUniqueIdForUrl(""+System.currentTimeMillis());
		newMail.setSubject("test email for send");
		newMail.setBody("test body for send");
		
		// add 1. attachment
		AttachmentDTO attachment = new AttachmentDTO();
		attachment.setName("ExchangeConnectorExamples.java");
		attachment.setPath("C:/projects/JEC/jec/examples/JECExamples.java");
		newMail.AddAttachemt(attachment);
		
		 // add 2. attachment
		 AttachmentDTO attachment2 = new AttachmentDTO();
		 attachment2.setName("1.png");

		 // If the file is missing, the exception is only printed and contentStream stays null when
		 // handed to the attachment. The mail is still sent.
		 FileInputStream contentStream = null;
		 try {
			 File file = new File("c:/temp/1.png");
			 contentStream = new FileInputStream(file);
		 } catch (FileNotFoundException e1) {
			 e1.printStackTrace();
		 }
		 attachment2.setInputStreamContent(contentStream);
		 newMail.AddAttachemt(attachment2);
		 
		newMail.setFrom(email);
		newMail.setTo("test2@domain1.com");
		newMail.setCc("test3@domain1.com");
		
		connector.sendEmail(newMail);
		
		System.out.println("============== sendEmailWithAttachmentsExample() end ============");
	}
	
	
    /**
     * this example calls getContacts() from connector
     */
    public static void printContactUserDefinedFields()  throws ExchangeGeneralException {
        //Create connector
        ExchangeServiceFactory connectorFactory = new ExchangeServiceFactory();
        EWSOutlookConnectorImpl connector = null;
        connector  = connectorFactory.createConnector(serverAddress, userName, password, serviceName, useSsl, mailboxName); 
        connector.setDomain(domain);
        
        // set user defined fields list
        ArrayList userDefinedFields = new ArrayList();
        userDefinedFields.add("testUserDefined1");
        connector.setUserDefinedFields(userDefinedFields);
        
        ArrayList contactsArrayList = connector.getContacts();
        ExchangeContactDTO contact = null;
        for (int i = 0; i < contactsArrayList.size(); i++) {
            contact = (ExchangeContactDTO) contactsArrayList.get(i);
           
            System.out.println("contact.getEmail(): "+ contact.getEmail());
            
            HashMap userDefinedFieldsMap = contact.getUserDefinedFields();
            if (userDefinedFieldsMap.size() > 0){
        		for (Iterator iter = userDefinedFieldsMap.keySet().iterator(); iter.hasNext();) {
    				Object key = iter.next();
    				// Each value is turned into text with toString(). The map is only walked when
    				// it has at least one entry.
    				String value = userDefinedFieldsMap.get(key).toString();
    				System.out.println("user defined field name:"+key);
    				System.out.println("user defined field value:"+value);
    				
    			}
            }
            
            System.out.println("");
            
        }
    
    }

	

	
	/**
	 * Builds the connector with the extra option flag and discards the contacts. The method
	 * succeeds only if no ExchangeGeneralException escapes from the call.
	 */
	public static void testConnection()  throws ExchangeGeneralException
	{
		ExchangeServiceFactory connectorFactory = new ExchangeServiceFactory();
		  EWSOutlookConnectorImpl connector  = null;
		connector  = connectorFactory.createConnectorWithOption(serverAddress, userName, password, serviceName, useSsl, mailboxName, true); 	
		connector.getContacts();
		
	}

	/**
	 * Creates one event, then lists events in a wider range that should include it. The range is
	 * capped at 1000 results.
	 */
	public static void createAndListEvents() throws ExchangeGeneralException{
		ExchangeServiceFactory connectorFactory = new ExchangeServiceFactory();
		EWSOutlookConnectorImpl connector  = null;
		connector  = connectorFactory.createConnector(serverAddress, userName, password, serviceName, useSsl, mailboxName); 	
		
		// SimpleDateFormat parses in the default time zone, so all dates here are local wall-clock
		// times.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date startDate = null;
		Date endDate = null;
		try {
			startDate = formatter.parse("2008-10-22 11:00:00");
			endDate = formatter.parse("2008-10-22 12:00:00");
			
			
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		
		//create event
		ExchangeEventDTO event = new ExchangeEventDTO();
		// A millisecond timestamp is used as the URL id. Two events created within the same
		// millisecond would get the same id.
		String eventUniqueIdForURL = ""+System.currentTimeMillis();
		System.out.println("!!!!!!!!!!!!!!!!eventUniqueIdForURL: "+ eventUniqueIdForURL);
		event.setUniqueIdForUrl(eventUniqueIdForURL);
		event.setSubject("test event");
		event.setDescription("my test event");
		event.setStartDate(startDate);
		event.setEndDate(endDate);
		event.setImportance(2);
		event.setLocation("test location");
		//add the event
		connector.createEvent(event);
		
		System.out.println("look at: " + startDate + " events to see that the event was added.");
		
		//get events by date range
		Date findStartDate = null;
		Date findEndDate = null;
		try {
			// This range starts two days before and ends one day after the event created above, so
			// that event lies inside it.
			findStartDate = formatter.parse("2008-10-20 11:00:00");
			findEndDate = formatter.parse("2008-10-23 12:00:00");
			
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		
		System.out.println("getting events from startDate: " + findStartDate + " to endDate: " +findEndDate);
		
		//get the events between the given dates
		ArrayList eventsArrayList = connector.getEvents(findStartDate, findEndDate, 1000);
		
		for (int i = 0; i < eventsArrayList.size(); i++) {
			System.out.println("event "+ i +" getUniqueIdForUrl: " + ((ExchangeEventDTO)eventsArrayList.get(i)).getUniqueIdForUrl());
			System.out.println("event "+ i +" subject: " + ((ExchangeEventDTO)eventsArrayList.get(i)).getSubject());
		}
		
	}
	
	/**
	 * Marks the first email returned as unread. Up to 10 emails from the inbox since the start
	 * date are read.
	 */
	public static void createEmailInFolder() throws ExchangeGeneralException{

		System.out.println("============== createEmailInFolderExample() start ===========");
		
		ExchangeServiceFactory connectorFactory = new ExchangeServiceFactory();
		EWSOutlookConnectorImpl connector = null;
		connector  = connectorFactory.createConnector(serverAddress, userName, password, serviceName, useSsl, mailboxName); 	
		
		connector.setEmailFolderName("inbox");
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date startDate = null;
		try {
			startDate = formatter.parse("2008-02-19 13:00:00");
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		
		String endDate = null;
		
		ArrayList emailsArrayList = connector.getEmails(startDate, null, null, 10);
		
		System.out.println("emailsArrayList.size() : " + emailsArrayList.size() );
		
		for (int i = 0; i < emailsArrayList.size(); i++) {
			ExchangeEmailDTO email = (ExchangeEmailDTO)emailsArrayList.get(i);
			
			if (i==0) {
				System.out.println("updating email: "+ email.getUniqueIdForUrl() +" " +email.getSubject()) ;
				
				// A fresh DTO carries only the id and URL of the existing email plus the read
				// flag. Only these values are set before saveEmail.
				ExchangeEmailDTO  newMail = new ExchangeEmailDTO();
				newMail.setUniqueIdForUrl(email.getUniqueIdForUrl());
				newMail.setUrl(email.getUrl());
				newMail.setIsRead(false);
		
		
				//create or update the mail
				
				connector.saveEmail(newMail);
				System.out.println("email: "+ newMail.getUniqueIdForUrl() +" create or updated, check the folder: " +connector.getEmailFolderName()) ;
			}
			
		}
		
		
	
		System.out.println("============== createEmailInFolderExample() end ============");
	}
	
	public static void getEventByUid() throws ExchangeGeneralException{
		ExchangeServiceFactory connectorFactory = new ExchangeServiceFactory();
		EWSOutlookConnectorImpl connector = null;
		connector  = connectorFactory.createConnector(serverAddress, userName, password, serviceName, useSsl, mailboxName); 	
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date findStartDate = null;
		Date findEndDate = null;
		
		
		try {
			// The month is written with one digit. SimpleDateFormat still parses it, because
			// pattern width is ignored for numeric fields unless it is needed to separate adjacent
			// fields.
			findStartDate = formatter.parse("2008-9-20 06:00:00");
			findEndDate = formatter.parse("2009-10-21 21:00:00");
			
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		
		System.out.println("getting events from startDate: " + findStartDate + " to endDate: " + findEndDate);
		//get the events between the given dates
		ArrayList eventsArrayList = connector.getEvents(findStartDate, findEndDate, 5);
		
		for (int i = 0; i < eventsArrayList.size(); i++) {
			if (i==0) {
				System.out.println("getting event uid: "+((ExchangeEventDTO)eventsArrayList.get(i)).getUid());
				System.out.println("original event subject: "+((ExchangeEventDTO)eventsArrayList.get(i)).getSubject());
				
				String uid = ((ExchangeEventDTO)eventsArrayList.get(i)).getUid();
				System.out.println("========= using uid: "+ uid + " to get the event. ========");
				
				// The result of this lookup is not kept. The subject printed next comes from the
				// entry in the range list.
				connector.getEventsByUid(uid);
				System.out.println("===========================================================");
				System.out.println("event getSubject: "+((ExchangeEventDTO)eventsArrayList.get(i)).getSubject());
			}
		}
		
	}

	public static void createFolder() throws ExchangeGeneralException{
		ExchangeServiceFactory connectorFactory = new ExchangeServiceFactory();
		EWSOutlookConnectorImpl connector = null;
		connector  = connectorFactory.createConnector(serverAddress, userName, password, serviceName, useSsl, mailboxName); 	
		// With mailboxName "test1" this path becomes "/Exchange/test1/testfolder3".
		connector.createFolder("/Exchange/" + mailboxName + "/testfolder3",0);
		
	}
	
	/**
	 * Saves the first attachment of the first email with attachments to the file system.
	 */
	public static void getEmailAttachments() throws ExchangeGeneralException{
		
		System.out.println("============== getAttachmensExample() start ===========");
		ExchangeServiceFactory connectorFactory = new ExchangeServiceFactory();
		EWSOutlookConnectorImpl connector = null;
		connector  = connectorFactory.createConnector(serverAddress, userName, password, serviceName, useSsl, mailboxName); 	
	
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date startDate = null;
		try {
			startDate = formatter.parse("2007-03-02 13:00:00");
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		
		ArrayList emailsArrayList = connector.getEmailsSince(startDate);
	
		System.out.println("emailsArrayList.size() : " + emailsArrayList.size() );
		boolean getAttachments = true;
		for (int i = 0; i < emailsArrayList.size(); i++) {
			ExchangeEmailDTO email1 = (ExchangeEmailDTO)emailsArrayList.get(i);
			System.out.println("email1.getUrl(): " + email1.getUrl());
			System.out.println("email1.hasAttachment(): " +email1.hasAttachment());
			
			//now get the attachments
			if (email1.hasAttachment() && getAttachments) {
				
				System.out.println("getting attachments for: " +email1.getUrl());
				// The code reads attachments[0] directly, so this expects at least one attachment
				// for an email whose hasAttachment() is true.
				AttachmentDTO[] attachments = connector.getAttachments(email1.getUrl()); 
				getAttachments = false;
				//save first attachment file to file system
				String attachmentName = attachments[0].getName();
				byte[] attchmentByteData = attachments[0].getByteData();
				System.out.println("attachments[0].getName(): "+ attachments[0].getName());
				System.out.println("attachments[0].getByteData().length: "+ attchmentByteData.length);
				try {
					File f = attachmentFile(attachmentName);
					FileOutputStream fos = new FileOutputStream(f);
					fos.write(attchmentByteData);
					System.out.println("saved attachment to file system successfully." +f.getAbsolutePath());
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				String attachmentPath = attachments[0].getPath();
				// Only all-upper or all-lower "EML" endings count as email attachments, so a
				// mixed-case ending is not matched. Such attachments are then fetched again by
				// path as a full email.
				if (attachmentPath.endsWith("EML") || attachmentPath.endsWith("eml")) {
					
					System.out.println("attachments[0].getPath(): " + attachments[0].getPath());
					System.out.println("handling msg attachment case (email attachment)");
					ExchangeEmailDTO emailAttachment = connector.getEmailAttachment(attachmentPath);
					System.out.println("emailAttachment.getSubject(): "+emailAttachment.getSubject());
					System.out.println("emailAttachment.getBody(): "+emailAttachment.getBody());
					System.out.println("emailAttachment.getUid(): "+emailAttachment.getUid());
				}
				
				
				

			}
			System.out.println("");
			
		}
		System.out.println("============== getEmailAttachmensExample() end ============");		
		
	
	}
	
	/**
	 * Saves the first attachment of the first event with attachments to the file system.
	 */
	public static void getEventAttachments() throws ExchangeGeneralException{
		
		System.out.println("============== getEventAttachmensExample() start ===========");
		ExchangeServiceFactory connectorFactory = new ExchangeServiceFactory();
		EWSOutlookConnectorImpl connector  = null;
		connector  = connectorFactory.createConnector(serverAddress, userName, password, serviceName, useSsl, mailboxName); 	

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date findStartDate = null;
		Date findEndDate = null;
		try {
			findStartDate = formatter.parse("2008-10-23 06:00:00");
			findEndDate = formatter.parse("2008-10-23 21:00:00");
			
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		
		System.out.println("getting events from startDate: " + findStartDate + " to endDate: " +findEndDate);
		
		//get the events between the given dates
		ArrayList eventsArrayList = connector.getAllEvents(findStartDate, findEndDate);
		ExchangeEventDTO event1 = null;
		boolean getAttachments = true;
		for (int i = 0; i < eventsArrayList.size(); i++) {
			event1 = (ExchangeEventDTO)eventsArrayList.get(i);
			System.out.println("event "+ i +" getUniqueIdForUrl: " + event1.getUniqueIdForUrl());
			System.out.println("event "+ i +" uid: " + event1.getUid());
			
			//now get the attachments
			if (getAttachments) {
				
				System.out.println("getting attachments for: " +event1.getUrl());
				AttachmentDTO[] attachments = connector.getAttachments(event1.getUrl()); 
				if (attachments != null && attachments.length > 0) {
					//save first attachment file to file system
					String attachmentName = attachments[0].getName();
					byte[] attchmentByteData = attachments[0].getByteData();
					System.out.println("attachments[0].getName(): "+ attachments[0].getName());
					System.out.println("attachments[0].getByteData().length: "+ attchmentByteData.length);
					getAttachments = false;
					try {
						File f = attachmentFile(attachmentName);
						FileOutputStream fos = new FileOutputStream(f);
						fos.write(attchmentByteData);
						System.out.println("saved attachment to file system successfully.");
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					System.out.println("No Attachments");
				}
			}

			System.out.println("");
			

		}
		
	
		System.out.println("============== getEventAttachmensExample() end ============");		

	}
	
	/**
	 * Same flow as getEventAttachments, but run over every contact without any date range.
	 */
	public static void getContactAttachments() throws ExchangeGeneralException{
		
		
		System.out.println("============== getEventAttachmensExample() start ===========");
		ExchangeServiceFactory connectorFactory = new ExchangeServiceFactory();
		EWSOutlookConnectorImpl connector = null;
		connector  = connectorFactory.createConnector(serverAddress, userName, password, serviceName, useSsl, mailboxName); 	

		ArrayList contactsArrayList = connector.getContacts();
		ExchangeContactDTO contact = null;
		boolean getAttachments = true;
		for (int i = 0; i < contactsArrayList.size(); i++) {
			contact = (ExchangeContactDTO)contactsArrayList.get(i);
			System.out.println("event "+ i +" getUniqueIdForUrl: " + contact.getUniqueIdForUrl());
			
			//now get the attachments
			if (getAttachments) {
				
				System.out.println("getting attachments for: " +contact.getUrl());
				AttachmentDTO[] attachments = connector.getAttachments(contact.getUrl()); 
				if (attachments != null && attachments.length > 0) {
					//save first attachment file to file system
					String attachmentName = attachments[0].getName();
					byte[] attchmentByteData = attachments[0].getByteData();
					System.out.println("attachments[0].getName(): "+ attachments[0].getName());
					System.out.println("attachments[0].getByteData().length: "+ attchmentByteData.length);
					getAttachments = false;
					try {
						File f = attachmentFile(attachmentName);
						FileOutputStream fos = new FileOutputStream(f);
						fos.write(attchmentByteData);
						System.out.println("saved attachment to file system successfully.");
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					System.out.println("No Attachments");
				}
			}

			System.out.println("");
			

		}
		
	
		System.out.println("============== getEventAttachmensExample() end ============");		

	}
	
	
	/**
	 * Same flow as getEventAttachments, run over all tasks.
	 */
	public static void getTaskAttachments() throws ExchangeGeneralException{
		
		
		System.out.println("============== getTaskAttachmensExample() start ===========");
		ExchangeServiceFactory connectorFactory = new ExchangeServiceFactory();
		EWSOutlookConnectorImpl connector = null;
		connector  = connectorFactory.createConnector(serverAddress, userName, password, serviceName, useSsl, mailboxName);
		ArrayList tasksArrayList = connector.getTasks();
		ExchangeTaskDTO task = null;
		boolean getAttachments = true;
		for (int i = 0; i < tasksArrayList.size(); i++) {
			task = (ExchangeTaskDTO)tasksArrayList.get(i);
			System.out.println("task "+ i +" getUniqueIdForUrl: " + task.getUniqueIdForUrl());
			System.out.println("task "+ i +" uid: " + task.getUid());
			
			//now get the attachments
			if (getAttachments) {
				
				System.out.println("getting attachments for: " + task.getUrl());
				AttachmentDTO[] attachments = connector.getAttachments(task.getUrl());
				if (attachments != null && attachments.length > 0) {
					//save first attachment file to file system
					String attachmentName = attachments[0].getName();
					byte[] attchmentByteData = attachments[0].getByteData();
					System.out.println("attachments[0].getName(): "+ attachments[0].getName());
					System.out.println("attachments[0].getByteData().length: "+ attchmentByteData.length);
					getAttachments = false;
					try {
						File f = attachmentFile(attachmentName);
						FileOutputStream fos = new FileOutputStream(f);
						fos.write(attchmentByteData);
						System.out.println("saved attachment to file system successfully.");
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					System.out.println("No Attachments");
				}
			}

			System.out.println("");
			

		}
		
	
		System.out.println("============== getTaskAttachmensExample() end ============");		

	}
	
	
	/**
	 * Resolves an attachment name against the current working directory and rejects any name that
	 * lands outside it, such as one with ".." segments or an absolute path. Both paths are made
	 * canonical first so that links and dot segments are resolved before the check.
	 * Path.startsWith compares whole name elements, so a sibling directory like "/work2" does not
	 * pass as being under "/work".
	 */
	private static File attachmentFile(String attachmentName) throws IOException {
		File base = new File("").getCanonicalFile();
		File target = new File(base, attachmentName).getCanonicalFile();
		// Throwing IOException here lets callers reuse their existing IOException handlers, which
		// print the trace and skip writing that file.
		if (!target.toPath().startsWith(base.toPath())) {
			throw new IOException("Attachment name resolves outside the working directory: " + attachmentName);
		}
		return target;
	}
	
	public static void getEmailByUid() throws ExchangeGeneralException{
		
		System.out.println("============== getEmailByUidExample() start ===========");
		
		ExchangeServiceFactory connectorFactory = new ExchangeServiceFactory();
		EWSOutlookConnectorImpl connector = null;
		connector  = connectorFactory.createConnector(serverAddress, userName, password, serviceName, useSsl, mailboxName); 	
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date startDate = null;
		try {
			startDate = formatter.parse("2008-07-19 13:00:00");
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		
		ArrayList emailsArrayList = connector.getEmailsSince(startDate);
	
		System.out.println("emailsArrayList.size() : " + emailsArrayList.size() );
		for (int i = 0; i < emailsArrayList.size(); i++) {
			ExchangeEmailDTO email1 = (ExchangeEmailDTO)emailsArrayList.get(i);
			System.out.println("email1.getSubject(): " + email1.getSubject());
			System.out.println("email1.getUid(): " + email1.getUid());
			
			if (i==0) {
				// The code takes element 0, so it expects the uid just read from the server to
				// match at least one email.
				ArrayList emailArrayList = connector.getEmailsByUid(email1.getUid());
				ExchangeEmailDTO email2 = (ExchangeEmailDTO)emailArrayList.get(0);
				System.out.println("email2.getSubject(): " + email2.getSubject());
				System.out.println("email2.getUid(): " + email2.getUid());
				System.out.println("email2.getLastModifiedDate(): " + email2.getLastModifiedDate());
			}
			System.out.println("");
			
		}
		System.out.println("============== getEmailByUidExample() end ============");		
	}
}
