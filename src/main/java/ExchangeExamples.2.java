import java.util.ArrayList;
import java.util.Vector;

import jec.ExchangeGeneralException;
import jec.b_2;
import jec.c_2;
import jec.dto.ExchangeEmailDTO;
import jec.dto.ExchangeEventAttendeeDTO;
import jec.dto.ExchangeEventDTO;
import jec.dto.ExchangeTaskDTO;
import jec.httpclient.HttpException;

// Sample routines that print calendar events, print emails, authenticate,
// print tasks and create a task on an Exchange server.

public class ExchangeExamples {

    //use your credentials
    static String serverAddress = "192.168.0.101";
    /**
     * These settings are shared by every routine. Each routine builds its own service from them
     * through sef.a(...).
     */
    static String userName = "test1";
    static String password = "YOUR_PASSWORD";
    static String mailboxName = "test1";
    static String serviceName = "Exchange";
    /**
     * Used only by authenticate(), through do__3.
     */
    static String domain = "corp.example"; // user domain
    /**
     * Passed as the fifth argument of every sef.a(...) call.
     */
    static boolean useSsl = true;
    /**
     * Not read by any routine in this class.
     */
    static String userEmail = "test1@corp.example";

    /**
     * Holds the value read from the saved task in createTask(). It is null before createTask()
     * completes.
     */
    static String createdTaskUid = null;  // id of the task created by createTask()

    public static void printCalendarEvents2() throws ExchangeGeneralException {
        //create exchange service
        b_2 sef = new b_2();
        c_2 exchangeService = null;
        exchangeService = sef.a(serverAddress, userName, password, serviceName, useSsl,mailboxName);

        //prepare start_date and end_date
        java.text.SimpleDateFormat sdg = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        java.util.Date start_date = null;
        java.util.Date end_date = null;

        try {
            // SimpleDateFormat reads these strings in the JVM default time zone. The window is
            // 08:00 to 21:00 on a single day.
            start_date = sdg.parse("2009-01-06 08:00:00");
            end_date = sdg.parse("2009-01-06 21:00:00");
        } catch (java.text.ParseException e) { e.printStackTrace(); }

        //get events

        System.out.println("getting events from startDate: "+ start_date + " to endDate: "+ end_date);
        // The list is untyped. Every element is cast to ExchangeEventDTO, so an element of any
        // other type throws ClassCastException in the loop.
        ArrayList events = exchangeService.a(start_date, end_date);

        //print events
        for (int i=0; i<events.size(); i++) {
            System.out.println("event " + i + " getUniqueIdForUrl: " + ((ExchangeEventDTO)events.get(i)).getUniqueIdForUrl());
            System.out.println("event " + i + " uid: " + ((ExchangeEventDTO)events.get(i)).getUid());
            System.out.println("event " + i + " subject: " + ((ExchangeEventDTO)events.get(i)).getSubject());
            System.out.println("event " + i + " Description: " + ((ExchangeEventDTO)events.get(i)).getDescription());
            System.out.println("event " + i + " location: " + ((ExchangeEventDTO)events.get(i)).getLocation());
            System.out.println("event " + i + " busy status: " + ((ExchangeEventDTO)events.get(i)).getBusyStatus());
            System.out.println("event " + i + " all day event: " +((ExchangeEventDTO)events.get(i)).getIsAllDayEvent());
            System.out.println("event " + i + " StartDate: "+ ((ExchangeEventDTO)events.get(i)).getStartDate());
            System.out.println("event " + i + " EndDate: "+ ((ExchangeEventDTO)events.get(i)).getEndDate());
            System.out.println("event " + i + " Last Modified Date: "+ ((ExchangeEventDTO)events.get(i)).getLastModifiedDate());

            System.out.println("event " + i + " ReminderMinutesBeforeStart: "+ ((ExchangeEventDTO)events.get(i)).getReminderMinutesBeforeStart());            
            System.out.println("event " + i + " isReminderIsSet: "+ ((ExchangeEventDTO)events.get(i)).isReminderIsSet());
            System.out.println("event " + i + " Is Recurrent event: "+ ((ExchangeEventDTO)events.get(i)).getIsRecurrent());
            System.out.println("event " + i + " isRecurrenceMasterRecord: "+ ((ExchangeEventDTO)events.get(i)).isRecurrenceMasterRecord());

            System.out.println("event Organizer: "+ ((ExchangeEventDTO)events.get(i)).getOrganizer());
            System.out.println("event " + i + " priority: "+ ((ExchangeEventDTO)events.get(i)).getPriority());
            System.out.println("event " + i + " importance: "+ ((ExchangeEventDTO)events.get(i)).getImportance());
            System.out.println("event " + i + " sensitivity: "+ ((ExchangeEventDTO)events.get(i)).getSensitivity());
            
            // The null check guards the call. Only the first category is printed, even when there
            // are several.
            if ( ((ExchangeEventDTO)events.get(i)).getCategories() != null)
                System.out.println("event " + i + " categories (the first one): "+ ((ExchangeEventDTO)events.get(i)).getCategories().get(0));
            
            System.out.println("event " + i + " instance type: "+ ((ExchangeEventDTO)events.get(i)).getInstanceType());
            // Mapping as printed here: 0 single, 1 master recurring, 2 instance, 3 exception. Any
            // other value falls through to the "not valid value" line.
            if(  ((ExchangeEventDTO)events.get(i)).getInstanceType() == 0)
                System.out.println("event " + i + " instance type: single");
            
            else if(  ((ExchangeEventDTO)events.get(i)).getInstanceType() == 2)
                System.out.println("event " + i + " instance type: instance of a recurring event");

            else if(  ((ExchangeEventDTO)events.get(i)).getInstanceType() == 1)
                System.out.println("event " + i + " instance type: master recurring");

            else if(  ((ExchangeEventDTO)events.get(i)).getInstanceType() == 3)
                System.out.println("event " + i + " instance type: exception of a recurring event");

            else System.out.println("event " + i + " instance type: not valid value");
                
           
            
            // Attendees are listed only when getTo() is not null. Each element is cast to
            // ExchangeEventAttendeeDTO.
            if (((ExchangeEventDTO)events.get(i)).getTo() != null ) {
                System.out.println("event " + i + " number of attendees: "+ ((ExchangeEventDTO)events.get(i)).getTo().size());
                for (int j=0; j < ((ExchangeEventDTO)events.get(i)).getTo().size(); j++)  {
                    System.out.println("attendee " + j + ":" + ((ExchangeEventAttendeeDTO)((ExchangeEventDTO)events.get(i)).getTo().get(j)).getDisplayName() + " " + ((ExchangeEventAttendeeDTO)((ExchangeEventDTO)events.get(i)).getTo().get(j)).getEmailAddr());
                    // The label text is printed as written. The value shown after it is whatever
                    // getType() returns.
                    System.out.println("attendee " + j + " type (ATTENDEE_TYPE_REQUIRED=1, ATTENDEE_TYPE_=3)" + j + ":" + ((ExchangeEventAttendeeDTO)((ExchangeEventDTO)events.get(i)).getTo().get(j)).getType());
                    System.out.println("attendee " + j + ":" + ((ExchangeEventAttendeeDTO)((ExchangeEventDTO)events.get(i)).getTo().get(j)).getDisplayNameAndEmailStr() );
                }
            }
            // Blank line separating one event's output from the next.
            System.out.println("");
        
        }

    }
    //end of printCalendarEvents2()



    public static void printCalendarEventsLimited() throws ExchangeGeneralException {
        //create exchange service
        b_2 sef = new b_2();
        c_2 exchangeService=null;
        exchangeService = sef.a(serverAddress, userName, password, serviceName, useSsl,mailboxName);

         //prepare start_date and end_date
        java.text.SimpleDateFormat sdg = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        java.util.Date start_date=null;
        java.util.Date end_date=null;

        try {
            // Same pattern and default time zone as printCalendarEvents2, over a 06:00 to 21:00
            // window on one day.
            start_date = sdg.parse("2008-02-07 06:00:00");
            end_date = sdg.parse("2008-02-07 21:00:00");
        }
        catch (java.text.ParseException e) { e.printStackTrace(); }

        //get events
        System.out.println("getting events from startDate: "+ start_date + " to endDate: "+ end_date);
        // The same call as in printCalendarEvents2, with a third argument of 5.
        ArrayList events = exchangeService.a(start_date, end_date, 5);

       //print events
        for (int i=0; i<events.size(); i++) {

            System.out.println("event " + i + " subject: " + ((ExchangeEventDTO)events.get(i)).getSubject());
            System.out.println("event " + i + " location: " + ((ExchangeEventDTO)events.get(i)).getLocation());
            System.out.println("event " + i + " StartDate: "+ ((ExchangeEventDTO)events.get(i)).getStartDate());
            System.out.println("event " + i + " EndDate: "+ ((ExchangeEventDTO)events.get(i)).getEndDate());
            System.out.println("event " + i + " isAllDay: " +((ExchangeEventDTO)events.get(i)).getIsAllDayEvent());
            System.out.println("event " + i + " priority: "+ ((ExchangeEventDTO)events.get(i)).getPriority());
            System.out.println("event " + i + " getUniqueIdForUrl: "+ ((ExchangeEventDTO)events.get(i)).getUniqueIdForUrl());
            System.out.println("event " + i + " importance (0-> low, 1-> normal, 2->high): "+ ((ExchangeEventDTO)events.get(i)).getImportance());
        }
    }
    //end of printCalendarEventsLimited()

  

    public static void authenticate() throws ExchangeGeneralException, HttpException  {
         b_2 sef = new b_2();
         c_2 exchangeService=null;
         // This routine passes "" in the password slot, unlike the other routines. It then sets
         // domain and the flag on the service before calling void_().
         exchangeService = sef.a(serverAddress, userName, "",serviceName, useSsl, mailboxName);
         
         // set authentication parameters
         exchangeService.do__3(domain);
         // Called after do__3(domain) and before void_(), matching the order of the two existing
         // comments.
         exchangeService.if__4(true);

          //test authentication
          exchangeService.void_();

          System.out.println("authenticated.");
    }


      public static void printEmails()  throws ExchangeGeneralException {
        System.out.println("============== getEmailsExample() start ===========");

        //create ExchangeService
        b_2 sef = new b_2();
        c_2 exchangeService=null;
        exchangeService = sef.a(serverAddress, userName, password, serviceName, useSsl,mailboxName);

        java.text.SimpleDateFormat sdg = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        java.util.Date start_date = null;

        try {
            // One start date is parsed here. The next argument slots in the call below are passed
            // as null.
            start_date = sdg.parse("2008-07-19 13:00:00");
        }
        catch (java.text.ParseException e) {e.printStackTrace(); }

        //get emails
        ArrayList emailsArrayList = null;

         // The final argument here is 100. printSentItems makes the same call with 10.
         emailsArrayList = exchangeService.a(start_date, null, null, 100);

        
        System.out.println("emailsArrayList.size() : "+ emailsArrayList.size());

        //print every email's details
        for(int i=0; i< emailsArrayList.size(); i++) {
            // Each element is cast to ExchangeEmailDTO. Other element types would throw
            // ClassCastException.
            ExchangeEmailDTO email1 = (ExchangeEmailDTO) emailsArrayList.get(i);
            System.out.println("email1.getUniqueIdForUrl(): " + email1.getUniqueIdForUrl());
            System.out.println("email1.getSubject(): " + email1.getSubject());
            System.out.println("email1.getBody(): " + email1.getBody());
            System.out.println("email1.getDateReceived(): " + email1.getDateReceived());
            System.out.println("email1.getTo(): " + email1.getTo());
            System.out.println("email1.getFrom(): " + email1.getFrom());
            System.out.println("email1.isRead: " + email1.isRead());
            System.out.println("email1.getCc: " + email1.getCc());
            System.out.println("email1.getBcc: " + email1.getBcc());
            System.out.println("email1.getImportance: " + email1.getImportance());
            System.out.println("email1.getFollowUpFlag: " + email1.getFollowUpFlag());
            // Blank line between emails.
            System.out.println("");
        }
        
        System.out.println("============== getEmailsExample() end ============");
    }
    //end of printEmails()



    public static void printSentItems()  throws ExchangeGeneralException {
        System.out.println("============= getEmailsSentItemsExample start ================");
        //create ExchangeService
        b_2 sef = new b_2();
        c_2 exchangeService=null;
        exchangeService = sef.a(serverAddress, userName, password, serviceName, useSsl,mailboxName);
        
        // set sent items
        exchangeService.h("Sent%20Items");

        java.text.SimpleDateFormat sdg = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        java.util.Date start_date = null;

        try {
            // Parsed in the JVM default time zone, like the other routines.
            start_date = sdg.parse("2007-01-25 06:00:00");
        }
        catch (java.text.ParseException e) { e.printStackTrace(); }

        //get emails
        ArrayList emailsArrayList = null;

        // This call comes after h("Sent%20Items") on the same service object. printEmails makes
        // the same call without h().
        emailsArrayList = exchangeService.a(start_date, null, null,10);

        
        System.out.println("emailsArrayList.size() : " + emailsArrayList.size());

        // With zero results only the size line is printed, and the end banner is skipped as well.
        if (emailsArrayList.size() > 0) {
            //print every email's details
            for(int i=0; i< emailsArrayList.size(); i++) {
                ExchangeEmailDTO email1 = (ExchangeEmailDTO) emailsArrayList.get(i);
                System.out.println("email1 email1.getSubject(): " + email1.getSubject());
                System.out.println("email1.getDateReceived(): " + email1.getDateReceived());
                System.out.println("email1.getTo(): " + email1.getTo());
                System.out.println("email1.getFrom(): " + email1.getFrom());
                System.out.println("email1.isRead: " + email1.isRead());
                System.out.println("email1.getCc: " + email1.getCc());
                System.out.println("email1.getBcc: " + email1.getBcc());
                System.out.println("");
            }

            System.out.println("============= getEmailsSentItemsExample end ================");
        }

    }
    //end of printSentItems()



    public static void printTasks()  throws ExchangeGeneralException {
        b_2 sef = new b_2();
        c_2 exchangeService=null;
        exchangeService = sef.a(serverAddress, userName, password, serviceName, useSsl,mailboxName);
        // The list from byte__2() is read by index and each element is cast to ExchangeTaskDTO.
        ArrayList tasks = exchangeService.byte__2();
        
        if (tasks.size() > 0) {
            // Caps the output at ten tasks. For example, 25 tasks print indexes 0 to 9, and 4
            // tasks print 0 to 3.
            int arraySize = tasks.size() < 10 ?  tasks.size() : 10;   //print  a maximum of 10 tasks
            for (int i=0; i<arraySize ; i++) {
                ExchangeTaskDTO task = (ExchangeTaskDTO) tasks.get(i);
                System.out.println("============ task " + i + " start =============================");
                System.out.println("task.getUid(): " + task.getUid());
                System.out.println("task.subject(): " + task.getSubject());
                System.out.println("task.isComplete(): " + task.isCompleted());
                System.out.println("task.getDueDate(): " + task.getDueDate());
                System.out.println("task.getPercentComplete(): " + task.getPercentComplete());
                System.out.println("task.getPriority(): " + task.getPriority());
                System.out.println("task.getFrom(): " + task.getFrom());
                System.out.println("task.getCreationDate(): " + task.getCreationDate());
                System.out.println("task.getLastModifiedDate(): " + task.getLastModifiedDate());
                System.out.println("task.getStatus(): " + task.getStatus());

                System.out.println("task.getTextDescription(): " + task.getDescription());

                // Only values 2 and 0 print a sensitivity line. Any other value prints nothing for
                // this field.
                if (task.getSensitivity() == 2)
                  System.out.println("task.getSensitivity(): SENSITIVITY_PRIVATE");
                if (task.getSensitivity() == 0)
                  System.out.println("task.getSensitivity(): SENSITIVITY_PUBLIC");

                // Null categories are skipped. Otherwise only element 0 is shown.
                if ( task.getCategories() != null)
                    System.out.println("task " + i + " categories (the first one): "+  task.getCategories().get(0));
                System.out.println("task.getUniqueIdForUrl(): " + task.getUniqueIdForUrl());
                System.out.println("task.getContentClass(): " + task.getContentClass());
                // Closing banner for each task, paired with the start banner above.
                System.out.println("============ task " + i + " end =============================");
            }

        }
        else System.out.println("you dont have tasks.");
    }
    //end of printTasks()

    public static void printFirstTaskDetails() throws ExchangeGeneralException {
        b_2 sef = new b_2();
        // Unlike the other routines, the service is assigned at declaration, with no null
        // placeholder.
        c_2 exchangeService = sef.a(serverAddress, userName, password, serviceName, useSsl, mailboxName);
        ArrayList tasks = exchangeService.byte__2();
        
        // With an empty list nothing is fetched and only the message below is printed.
        if (tasks.size() > 0) {
            // The id of the first listed task is passed to m(). The details printed below come
            // from that returned object, not from the list entry.
            String taskHref = ((ExchangeTaskDTO)tasks.get(0)).getUniqueIdForUrl(); // unique id of the first task

            //print details of the first task
            ExchangeTaskDTO task = exchangeService.m(taskHref) ;

            System.out.println("task.subject(): " + task.getSubject());
            System.out.println("task.isComplete(): " + task.isCompleted());
            System.out.println("task.getDueDate(): " + task.getDueDate());
            System.out.println("task.getPercentComplete(): " + task.getPercentComplete());
            System.out.println("task.getPriority(): " + task.getPriority());
            System.out.println("task.getFrom(): " + task.getFrom());
            System.out.println("task.getCreationDate(): " + task.getCreationDate());
            System.out.println("task.getLastModifiedDate(): " + task.getLastModifiedDate());
            System.out.println("task.getStatus(): " + task.getStatus());

            // Same rule as in printTasks: only the first category is printed, and only when the
            // list is not null.
            if ( task.getCategories() != null)
                System.out.println("task " +  " categories (the first one): "+  task.getCategories().get(0));
            System.out.println("task.getUniqueIdForUrl(): " + task.getUniqueIdForUrl());
        }
        else System.out.println("you dont have tasks.");
    }
    // end of printFirstTaskDetails()



    public static void createTask()  throws ExchangeGeneralException {
        b_2 sef = new b_2();
        c_2 exchangeService=null;
        exchangeService = sef.a(serverAddress, userName, password, serviceName, useSsl,mailboxName);

        //create and save a ExchangeTaskDTO object
        ExchangeTaskDTO task = new ExchangeTaskDTO();
        task.setSubject("test task4");
        task.setDescription("test desc2 &amp;");
        task.setPriority("High");
        task.setPercentComplete("0.35");
        task.setStatus("0");

        //set dueDate
        java.text.SimpleDateFormat sdg = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        java.util.Date date=null;
        try {
             // The due date is two days after the start date parsed below.
             date = sdg.parse("2009-10-24 18:00:00");           
        }
        catch (java.text.ParseException e1) {
            e1.printStackTrace();
        }
        // setDueDate receives whatever date holds after the try block.
        task.setDueDate(date);

        //set startDate
        java.util.Date startDate = null;
        try {
            startDate = sdg.parse("2009-10-22 13:00:00");
        }
        catch (java.text.ParseException e1) {
            e1.printStackTrace();
        }
        // The start date is set before the reminder date is computed from it below.
        task.setStartDate(startDate);

        //set reminder date
        task.setReminder(true);
        // 1000L * 60L * 60L * 24L is 86,400,000 ms, one day, so the reminder lands at 2009-10-21
        // 13:00:00. The L suffixes keep the product in long arithmetic.
        java.util.Date reminderDate = new java.util.Date(startDate.getTime() - 1000L * 60L *60L *24L); //reminder at 1 day before
        task.setReminderDate(reminderDate);

        //set categories
        Vector categories = new Vector();categories.add("cat-1"); categories.add("cat-2");
        // A raw Vector of two strings is passed as the category list.
        task.setCategories(categories);

        // set sensitivity
        task.setSensitivity(2);
        
        //save task
        exchangeService.a(task);
        // The id is read only after the call above. createdTaskUid stays null until this line
        // runs.
        createdTaskUid = task.getUniqueIdForUrl();
        System.out.println("task: " + createdTaskUid + " created.");
    }
   //end of createTask()


}
