/*
 * Starts four threads that each open their own connector to a mail server and run one shallow
 * email search at the same moment, printing how many messages came back. Each worker draws a
 * random day from 1 to 9 in its constructor, so the concurrent searches use different date
 * cutoffs. Workers share no state: each builds its own connector inside run, and main returns
 * while they keep running.
 */
package ews.tests;

import java.util.ArrayList;
import java.util.Random;

import jec.EWSConnectorFactory;
import jec.EWSConnectorInterface;
import jec.EWSSearchExpression;

public class ConnectorLoadTest {

	private void startWorkers(){
		// The loop runs for i = 0, 1, 2 and 3, so exactly four workers are started.
		for(int i=0; i<=3; i++){
			new SearchWorker().start();

		}
	}
	
	
	public static void main(String[] args) {
		ConnectorLoadTest test = new ConnectorLoadTest();
		test.startWorkers();
	}

	private class SearchWorker extends Thread {
		private int threadId;
		/**
		 * The host comes from the jec.server system property, so the load test can be aimed at
		 * another server without a code change; the literal is only the fallback.
		 */
		private String serverHost = System.getProperty("jec.server", "192.168.0.102");
		private String username = "test2";
		private String password = "PASSWORD";
		private String mailbox = "test1";
		private String serverType = "Exchange";
		private String emailAddress = "user@mail.example";
		private int dayOffset = -1;

		private EWSConnectorInterface createConnector(){
			// Each call builds a fresh connector, and run calls this once per thread, so no
			// connector is shared between threads.
			EWSConnectorInterface ewsci = new EWSConnectorFactory().createEWSConnector(serverHost, username, password, serverType, true, mailbox, false);
			ewsci.setDomain("domain1.com");
			ewsci.setMailboxSharingType(2);
			
			return ewsci;
		}

		
		/**
		 * Returns a uniformly chosen int in the inclusive range [start, end]; for start 1 and end
		 * 9 the range is 9, nextDouble in [0,1) scales to a fraction of 0 to 8, and adding start
		 * gives 1 to 9.
		 */
		private int randomInt(int start, int end) {
    		Random random = new Random();
    	    if ( start > end ) {
    	      throw new IllegalArgumentException("Start cannot exceed End.");
    	    }
    	    // get the range, casting to long to avoid overflow problems
    	    long range = (long)end - (long)start + 1;
    	    // compute a fraction of the range, 0 <= frac < range
    	    long fraction = (long)(range * random.nextDouble());
    	    int randomNumber =  (int)(fraction + start);    
    	    return randomNumber;
    	}

		public SearchWorker(){
			// The hash code only serves as a label that ties together the creation, start and exit
			// log lines of one thread.
			threadId = this.hashCode();
			
			// Keeping the day to one digit matters because the query below prefixes it with
			// "2009-01-0", so a day of 5 yields 2009-01-05.
			dayOffset = randomInt(1,9);
			System.out.println("TestThread created" + threadId + " day: " + dayOffset);
		}
		
		public void run(){
			System.out.println("==========================================running Thread:" + threadId + "===================================");
			ArrayList emails = null ;
			try{
				EWSConnectorInterface ewsci = createConnector();
				
				// The restriction matches messages received on or after the chosen day that also
				// have IsRead equal to 1.
				String query = "<Restriction>"+
						   "<t:And>" +
						         "<t:IsGreaterThanOrEqualTo>" +
						            "<t:FieldURI FieldURI=\"item:DateTimeReceived\"/>" +
						            "<t:FieldURIOrConstant>" +
						               "<t:Constant Value=\"2009-01-0" + dayOffset + "T03:42:44.701Z" +"\"/>" +
						            "</t:FieldURIOrConstant>" +
						         "</t:IsGreaterThanOrEqualTo>" +
						         "<t:IsEqualTo>" +
						            "<t:FieldURI FieldURI=\"message:IsRead\"/>" +
						            "<t:FieldURIOrConstant>" +
						               "<t:Constant Value=\"1\"/>" +
						            "</t:FieldURIOrConstant>" +
						         "</t:IsEqualTo>" +
						      "</t:And>" +
						  "</Restriction>";
			

				emails = ewsci.getEmailsShallow(new EWSSearchExpression(query));
			}catch (Exception e){
				e.printStackTrace();
			}
			System.out.println("====================result: " + emails.size() + "=========================================================Thread:"+ threadId + " exiting");
		}
	}
	
	
}
