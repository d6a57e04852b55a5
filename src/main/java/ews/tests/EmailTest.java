package ews.tests;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import jec.EWSConnectorFactory;
import jec.EWSConnectorInterface;
import jec.EWSSearchExpression;
import jec.dto.AttachmentDTO;
import jec.dto.EWSEmailDTO;
import jec.dto.EWSFolderDTO;
import jec.dto.EmailAddressDTO;
import jec.dto.ExchangeEmailShallowDTO;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * JUnit 3 test case for sending mail as test1 and checking receipt in test2's mailbox. Unlike
 * EmailTest2010, its connectors keep NTLM at the default.
 */
public class EmailTest extends TestCase {
	
	protected String serverHost;
	protected String username;
	protected String password ;
	protected String mailbox ;
	protected String domain ;
	protected String spareText ;
	protected EWSConnectorInterface connector ;
	protected String userEmail ;
	protected static String sharedText ;
	
	public EmailTest(String methodName) {
		super(methodName);
	}
	
	
	  public static Test suite() throws Exception {
		    TestSuite suite = new TestSuite("EmailTest");
		    
		    suite.addTestSuite(EmailTest.class);
		    return suite;
		  }
	
	  /**
	   * Runs before every test, so each test gets its own connector for test1.
	   */
	  public void setUp(){
		
		serverHost = System.getProperty("jec.server", "192.168.0.102");
		username="test1";
		password ="PASSWORD";
		mailbox ="test1";
		domain ="Exchange";
		userEmail = "tester@mail.example";
			
		connector = new EWSConnectorFactory().createEWSConnector(serverHost, username, password, domain,true,mailbox,false);
	}
	  
	  /**
	   * Sends to test2, expects exactly one match in test2's mailbox, and then deletes both the
	   * received copy and the drafts copy.
	   */
	  public void testSendEmail() throws Exception{
		  
		  // create the dto which containes all needed data
		  EWSEmailDTO emailDTO = new EWSEmailDTO();
		  emailDTO.setSubject("unit test subject");
		  emailDTO.setBody("unit test body");
		  
		  EmailAddressDTO[] to = new EmailAddressDTO[1];
		  EmailAddressDTO dto = new EmailAddressDTO();
		  dto.setEmailAddress("test2@domain1.com");
		  to[0] = dto;
		  
		  emailDTO.setTo(to); // set email TO
		  
		  
		  // send email
		  // if we enter a desired folder id (in case we would like to store e-mail at a desired folder)
		  // this is the folder id of the messages sent will be saved too
		  connector.sendEmail(emailDTO,null); // - - in this example we choose null so the email sent was saved in the drafts folder
		  
		  
		  // Gives the server time to deliver before the search runs.
		  Thread.sleep(5000);
		  
		  
		  //------------------
		  // get the email sent from the exchange server (for the previous example:  test2 ) 
		  //-----------------
		  
		  EWSSearchExpression.IsEqualTo eq = new EWSSearchExpression.IsEqualTo("item:Subject", "unit test subject");
		  
		 
		  // A second connector logs in as test2 to read that user's mailbox.
		  EWSConnectorInterface connectorToTestInboxWithUser2 = new EWSConnectorFactory().createEWSConnector(serverHost, "test2", password, domain,true,"test2",false);
		  
		  
		  
		  ArrayList<ExchangeEmailShallowDTO> emailsDtos = connectorToTestInboxWithUser2.getEmailsShallow(eq);
		  // Exactly one match is required, so leftovers with this subject from an earlier run make
		  // the test fail.
		  assertTrue(emailsDtos.size()==1);
		  
		  ExchangeEmailShallowDTO emailDTOFetchedFromServer = emailsDtos.get(0);
		  
		  assertTrue(emailDTOFetchedFromServer.getSubject().equals(emailDTO.getSubject()));
		  
		  connectorToTestInboxWithUser2.deleteItem(emailDTOFetchedFromServer.getId(), emailDTOFetchedFromServer.getChangeKey()); // delete the e-mail from the receiver
		  
		  
		  
		  // delete from drafts
		  connector.setFolder("drafts");
		  // The same subject search is reused after switching to drafts, where a null folder id
		  // left the sender's copy.
		  emailDTOFetchedFromServer =  (ExchangeEmailShallowDTO)connector.getEmailsShallow(eq).get(0);
		  connector.deleteItem(emailDTOFetchedFromServer.getId(), emailDTOFetchedFromServer.getChangeKey()); // actually delete the email from the drafts folder
		  
	  }
	  
	  /**
	   * Sends a message with recipients in To, Cc and Bcc and two attachments, keeps the sent copy
	   * in "Sent Items", and checks the first attachment reaches test2.
	   */
	  public void testSendEmailWithAttachments() throws Exception{
		  
		  EWSConnectorFactory factory = new EWSConnectorFactory();
		  
		  EWSConnectorInterface connectorToTestInboxWithUser2 = factory.createEWSConnector(serverHost, "test2", password, domain,true,"test2");
		  
		  EWSEmailDTO emailDTO = new EWSEmailDTO();
		  emailDTO.setSubject("unit test attachemts");
		  emailDTO.setBody("example body");
		  
		  //set receipients
		  EmailAddressDTO[] to = new EmailAddressDTO[2];
		  EmailAddressDTO t1 = new EmailAddressDTO();
		  t1.setEmailAddress("test2@domain1.com");
		  EmailAddressDTO t2 = new EmailAddressDTO();
		  t2.setEmailAddress("test1@domain1.com");
		  to[0]=t1;
		  to[1]=t2;
		  emailDTO.setTo(to);

		  // set cc
		  EmailAddressDTO[] cc = new EmailAddressDTO[2];
		  EmailAddressDTO c1 = new EmailAddressDTO();
		  c1.setEmailAddress("test2@domain1.com");
		  EmailAddressDTO c2 = new EmailAddressDTO();
		  c2.setEmailAddress("test1@domain1.com");
		  cc[0]=c1;
		  cc[1]=c2;
		  emailDTO.setCc(cc);
		  
		  // set bcc
		  EmailAddressDTO[] bcc = new EmailAddressDTO[2];
		  EmailAddressDTO b1 = new EmailAddressDTO();
		  b1.setEmailAddress("test2@domain1.com");
		  EmailAddressDTO b2 = new EmailAddressDTO();
		  b2.setEmailAddress("test1@domain1.com");
		  bcc[0]=b1;
		  bcc[1]=b2;
		  emailDTO.setBcc(bcc);
		  
		  
		  // add attachments
		  AttachmentDTO a1 = new AttachmentDTO();
		  a1.setName("attachment 1.png");
		  
		  AttachmentDTO a2 = new AttachmentDTO();
		  a2.setName("attachment 2.png");
		  
		  
		  // If the file is missing or unreadable, the error is only printed and f stays null for
		  // both attachments.
		  byte[] f = null;
		  FileInputStream fis = null;
		  try {
			fis = new FileInputStream(System.getProperty("jec.file", "c:/temp/1.png"));
			// The buffer is sized from available() and filled by a single read() call.
			f = new byte[fis.available()];
			fis.read(f);
		  } catch (FileNotFoundException e) {
			e.printStackTrace();
		  } catch (IOException e) {
			e.printStackTrace();
		}
		  
		  
		  a1.setByteData(f);
		  // Both attachments reference the same byte array.
		  a2.setByteData(f);

		  AttachmentDTO[] attachments = new AttachmentDTO[2];
		  attachments[0] = a1;
		  attachments[1] = a2;
		  
		  emailDTO.setAttachments(attachments);

		  // set folder id for the folder we want the email
		  // to be sent at
		  // we choose sent items folder id
		  EWSFolderDTO fdto = null;
		  ArrayList<EWSFolderDTO> folders = this.connector.getAllFolders();
		  // The loop stops at the first folder named exactly "Sent Items". Without a match, fdto
		  // is the last folder in the list.
		  for(int i=0; i<folders.size(); i++){
			  fdto = folders.get(i);
			  if(fdto.getDisplayName().equals("Sent Items")){
				  break;
			  }
		  }
		  
		  this.connector.sendEmail(emailDTO,fdto.getId());
		  

		  Thread.sleep(5000);
		  
		  //----------------------
		  // get the email from the server (as received by test2)
		  //-----------------------
		  
		  EWSSearchExpression.IsEqualTo eq = new EWSSearchExpression.IsEqualTo("item:Subject", "unit test attachemts");
		  
		  ArrayList<ExchangeEmailShallowDTO> emailsDtos = connectorToTestInboxWithUser2.getEmailsShallow(eq);
		  // At least one match is accepted because test2 is in To, Cc and Bcc.
		  assertTrue(emailsDtos.size()>=1);
		  
		  ExchangeEmailShallowDTO emailDTOFetchedFromServer = emailsDtos.get(0);
		  
		  assertTrue(emailDTOFetchedFromServer.getSubject().equals(emailDTO.getSubject()));
		  

		  // Attachments are read from the full email, fetched by the id from the shallow result.
		  EWSEmailDTO dtoFull = connectorToTestInboxWithUser2.getFullEmail(emailDTOFetchedFromServer.getId());

		  assertTrue(dtoFull.getAttachments().length >0);

		  
		  // Relies on attachments coming back in the order they were added.
		  assertTrue(dtoFull.getAttachments()[0].getName().equals("attachment 1.png"));
		  
		  
		  // delete from receiver
		  connectorToTestInboxWithUser2.deleteItem(emailDTOFetchedFromServer.getId(), emailDTOFetchedFromServer.getChangeKey()); // delete the e-mail from the receiver
		  
		  // delete from sent items
		  connector.setFolder(fdto.getId());
		  emailDTOFetchedFromServer =  (ExchangeEmailShallowDTO)connector.getEmailsShallow(eq).get(0);
		  connector.deleteItem(emailDTOFetchedFromServer.getId(), emailDTOFetchedFromServer.getChangeKey()); // actually delete the email from the sent items folder
		  
		  
		  
	  }
	  
	 

	  
	  
	

}
