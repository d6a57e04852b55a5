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
 * JUnit 3 test case that sends mail through the EWS connector as user test1 and checks it arrives
 * in the mailbox of test2. Each test cleans up the messages it creates.
 */
public class EmailTest2010 extends TestCase {
	
	protected String serverHost;
	protected String username;
	protected String password ;
	protected String mailbox ;
	protected String domain ;
	protected String spareText ;
	protected EWSConnectorInterface connector ;
	protected String userEmail ;
	protected static String sharedText ;
	
	public EmailTest2010(String methodName) {
		super(methodName);
	}
	
	
	  public static Test suite() throws Exception {
		    TestSuite suite = new TestSuite("EmailTest2010");
		    
		    suite.addTestSuite(EmailTest2010.class);
		    return suite;
		  }
	
	  /**
	   * JUnit runs this before every test, so each test gets a fresh connector for test1 with NTLM
	   * turned off.
	   */
	  public void setUp(){
		
		serverHost = System.getProperty("jec.server", "192.168.0.101");
		username="test1";
		password ="PASSWORD";
		mailbox ="test1";
		domain ="Exchange";
		userEmail = "tester@mail.example";
			
		// The trailing arguments are passed positionally to the factory; keep their order in step
		// with the other setUp methods.
		connector = new EWSConnectorFactory().createEWSConnector(serverHost, username, password, domain,true,mailbox,false);
		connector.setUseNTLMAuthentication(false);
	}
	  
	  /**
	   * Sends one message to test2, finds it in test2's mailbox by subject, then deletes both the
	   * received copy and the copy test1 keeps in drafts.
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
		  
		  // Gives the server time to deliver before the search runs; a shorter wait can make the
		  // search come back empty.
		  Thread.sleep(5000);

		  // get the email received by test2
		  //-------------------------------
		  
		  EWSSearchExpression.IsEqualTo eq = new EWSSearchExpression.IsEqualTo("item:Subject", "unit test subject");
		  

		  // A second connector is needed because the received copy lives in test2's mailbox, not
		  // in the one test1 opened.
		  EWSConnectorInterface connectorToTestInboxWithUser2 = new EWSConnectorFactory().createEWSConnector(serverHost, "test2", password, domain,true,"test2",false);
		  connectorToTestInboxWithUser2.setUseNTLMAuthentication(false);
		  
		  
		  
		  // Takes the first match only, so an older message with the same subject left by an
		  // earlier run can be picked instead.
		  ExchangeEmailShallowDTO emailDTOFetchedFromServer =  (ExchangeEmailShallowDTO)connectorToTestInboxWithUser2.getEmailsShallow(eq).get(0);
		  
		  assertTrue(emailDTOFetchedFromServer.getSubject().equals(emailDTO.getSubject()));
		  
		  // The change key is passed along with the id so the delete applies to the item version
		  // just fetched.
		  connectorToTestInboxWithUser2.deleteItem(emailDTOFetchedFromServer.getId(), emailDTOFetchedFromServer.getChangeKey()); // delete the e-mail from the receiver

		  
		  // delete from drafts
		  connector.setFolder("drafts");
		  // The same subject search is reused after switching folders, so this finds the sender's
		  // kept copy rather than the received one.
		  emailDTOFetchedFromServer =  (ExchangeEmailShallowDTO)connector.getEmailsShallow(eq).get(0);
		  connector.deleteItem(emailDTOFetchedFromServer.getId(), emailDTOFetchedFromServer.getChangeKey()); // actually delete the email from the drafts folder
		  
	  }
	  
	  /**
	   * Sends a message with To, Cc and Bcc recipients and two attachments, keeps the sent copy in
	   * the folder named "Sent Items", and checks the first attachment reaches test2.
	   */
	  public void testSendEmailWithAttachments() throws Exception{
		  
		  EWSConnectorFactory factory = new EWSConnectorFactory();
		  
		  // This overload takes one argument fewer than the one used in setUp.
		  EWSConnectorInterface connectorToTestInboxWithUser2 = factory.createEWSConnector(serverHost, "test2", password, domain,true,"test2");
		  connectorToTestInboxWithUser2.setUseNTLMAuthentication(false);
		  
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
		  
		  
		  // If the file cannot be opened or read, the exception is only printed and f stays null,
		  // so both attachments are sent without data.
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
		  // Both attachments share the same byte array, so they carry identical content under
		  // different names.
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
		  // The loop stops at the first folder whose display name is exactly "Sent Items". If none
		  // matches, fdto is left as the last folder in the list.
		  for(int i=0; i<folders.size(); i++){
			  fdto = folders.get(i);
			  if(fdto.getDisplayName().equals("Sent Items")){
				  break;
			  }
		  }
		  
		  // The folder id given here decides where the sender's copy is stored.
		  this.connector.sendEmail(emailDTO,fdto.getId());
		  

		  Thread.sleep(5000);
		  
		  //----------------------
		  // get the email from the server (as received by test2)
		  //-----------------------
		  
		  EWSSearchExpression.IsEqualTo eq = new EWSSearchExpression.IsEqualTo("item:Subject", "unit test attachemts");
		  
		  ArrayList<ExchangeEmailShallowDTO> emailsDtos = connectorToTestInboxWithUser2.getEmailsShallow(eq);
		  // Accepts more than one match, since test2 also appears in Cc and Bcc.
		  assertTrue(emailsDtos.size()>=1);
		  
		  ExchangeEmailShallowDTO emailDTOFetchedFromServer = emailsDtos.get(0);
		  
		  assertTrue(emailDTOFetchedFromServer.getSubject().equals(emailDTO.getSubject()));
		  

		  // The shallow result is not used for attachments; the full fetch by id supplies them.
		  EWSEmailDTO dtoFull = connectorToTestInboxWithUser2.getFullEmail(emailDTOFetchedFromServer.getId());

		  assertTrue(dtoFull.getAttachments().length >0);

		  
		  // Expects the server to return attachments in the order they were added.
		  assertTrue(dtoFull.getAttachments()[0].getName().equals("attachment 1.png"));
		  
		  
		  // delete from receiver
		  connectorToTestInboxWithUser2.deleteItem(emailDTOFetchedFromServer.getId(), emailDTOFetchedFromServer.getChangeKey()); // delete the e-mail from the receiver
		  
		  // delete from sent items
		  connector.setFolder(fdto.getId());
		  emailDTOFetchedFromServer =  (ExchangeEmailShallowDTO)connector.getEmailsShallow(eq).get(0);
		  connector.deleteItem(emailDTOFetchedFromServer.getId(), emailDTOFetchedFromServer.getChangeKey()); // actually delete the email from the sent items folder
		  
		  
		  
	  }
	  
	 

	  
	  
	

}
