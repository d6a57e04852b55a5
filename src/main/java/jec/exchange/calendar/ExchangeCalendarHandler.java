/*
 * Reads and writes calendar items in an Exchange mailbox and sends meeting responses, using WebDAV
 * requests built on the jec HTTP client. Each public operation builds folder and item URLs from
 * the configured base URL, prefix, mailbox and folder names. It then opens a connection through
 * ExchangeUtil.openWebdavResource with the stored credentials and authentication flags, and issues
 * SEARCH, property-read, PROPPATCH, GET, MOVE, DELETE or PUT requests. Read paths send item URLs
 * through addRequestedProperties and parseEvent to produce ExchangeEventDTO objects, and
 * updateEvent writes such objects back as one property patch. Dates are shifted with the
 * configured timezone in both directions, so folder, timezone and authentication setters must be
 * called before the operations that depend on them.
 */
package jec.exchange.calendar;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;
import java.util.regex.Pattern;

import cache.ExchangeConnection;
import jec.ExchangeGeneralException;
import jec.InvalidSearchCriteriaException;
import jec.ItemNotFoundException;
import jec.SearchCriteria;
import jec.dto.ExchangeEmailDTO;
import jec.dto.ExchangeEventAttendeeDTO;
import jec.dto.ExchangeEventDTO;
import jec.dto.RecurrenceDefaults;
import jec.dto.SortOrder;
import jec.dto.UserAvailabilityData;
import jec.framework.exchange.webdav.DeleteMethod;
import jec.framework.exchange.webdav.MoveMethod;
import jec.framework.exchange.webdav.MoveSubmissionMethod;
import jec.framework.exchange.webdav.PropPatchMethod;
import jec.framework.exchange.webdav.PutEmailMethod;
import jec.framework.util.ExchangeUtil;
import jec.framework.util.XmlUtils;
import jec.httpclient.HttpClient;
import jec.httpclient.HttpException;
import jec.httpclient.HttpRecoverableException;
import jec.httpclient.HttpStatus;
import jec.httpclient.URIException;
import jec.httpclient.methods.GetMethod;
import jec.utils.AddressUtils;
import jec.utils.AppLogger;
import jec.utils.DateConverter;

import org.apache.webdav.lib.methods.SearchMethod;
import org.w3c.dom.Node;

/**
 * Holds no connection between calls: every public method opens its own connection from the fields
 * below. Changing a field through a setter therefore affects the next call only.
 */
public class ExchangeCalendarHandler {

  /**
   * Gates the search-and-resave pass at the end of acceptMeeting; while it is false, acceptMeeting
   * stops after the accept request and the optional acceptance mail.
   */
  private static boolean patchEvents = false;
  
  /**
   * Concatenated directly with prefix. getEvents, updateEvent, getEventById, sendEvent and the uid
   * lookups add "/" after prefix only when prefix is non-empty, while acceptMeeting, deleteEvent
   * and respondToMeeting always add it.
   */
  private String baseUrl;
  private String prefix;
  private String mailbox;
  private String calendarFolder;
  private String inboxFolder;
  private String deletedFolder;
  private String username;
  private String password;
  /**
   * updateEvent converts outgoing timed start and end dates with DateConverter.convert using this
   * zone. parseEvent converts server dates back with convertFromTimezone and keeps them
   * unconverted when this is null. Every DTO returned by the read methods is also stamped with it.
   */
  private String timezone;
  private boolean useSsl;
  private String handlerName = "CalendarHandler";
  /**
   * When non-null, updateEvent copies this onto the event before formatting its dates.
   */
  private String allDayTimeShift = null;
  /**
   * Handed to MoveMethod by deleteEvent; setMoveRetryCount overwrites it.
   */
  private int moveTimeoutSeconds = 2;
  /**
   * Handed to MoveMethod by deleteEvent; setTimeout overwrites it.
   */
  private int movePollIntervalMs = 50;
  /**
   * Only the value 1 makes updateEvent write the event's to and cc strings as mail headers; any
   * other value leaves recipients out of the patch.
   */
  private int recipientMode;
  
  /**
   * When true, acceptMeeting also sends an acceptance mail through MeetingMailSender, and
   * respondToMeeting moves the generated response from the drafts folder to the submission URI.
   */
  private boolean moveAfterAccept = true;

  /**
   * Written by syncEvent with the sender name it forwards; nothing else here reads it.
   */
  private String sender = null;
  
  /**
   * Set through setAuthPath and passed as the last argument of every openWebdavResource call.
   */
  private String domain = null;
  /**
   * Passed to openWebdavResource together with formAuth and ntlmAuth on every connection.
   */
  private String owaAuthPath = "/exchweb/bin/auth/owaauth.dll";
  private boolean formAuth = false;
  private boolean ntlmAuth = false;
  
  public String getDeletedFolder() {
    return deletedFolder;
  }

  public void setDeletedFolder(String deletedFolder) {
    this.deletedFolder = deletedFolder;
  }

  /**
   * respondToMeeting looks in this folder for the response item before moving it for submission.
   */
  private String draftsFolder = "Drafts";


  /**
   * In deleteEvent, a true value sends every call down the MOVE branch, even when user and mailbox
   * differ, and blocks the DELETE fallback after a 401 move reply.
   */
  protected boolean skipMove = false;

  public boolean isSkipMove() {
    return skipMove;
  }

  public void setSkipMove(boolean s) {
    skipMove = s;
  }

  /**
   * Leaves every URL, credential and folder field null, so only paths that touch none of them can
   * run, such as the addAttendees call in main.
   */
  public ExchangeCalendarHandler() {
    AppLogger.getLogger().warn("CalendarHandler empty constructor, " +
                   "use for testings only");
  }
  /**
   * Only stores the settings as given and logs them at debug level with the password masked. No
   * connection is opened and nothing is validated until an operation runs.
   */
  public ExchangeCalendarHandler(String url,
                                 String prefix,
                                 String mailbox,
                                 String calendarFolderName,
                                 String inboxFolderName,
                                 String deletedFolderName,
                                 String username,
                                 String password,
                                 String timezone,
                                 boolean useSSL,
                                 int recipientMode) {
    baseUrl = url;
    this.prefix = prefix;
    this.mailbox = mailbox;
    calendarFolder = calendarFolderName;
    inboxFolder = inboxFolderName;
    deletedFolder = deletedFolderName;
    this.username = username;
    this.password = password;
    this.timezone = timezone;
    useSsl = useSSL;
    this.recipientMode = recipientMode;

    AppLogger.getLogger().debug("============== Connector information ======================");
    AppLogger.getLogger().debug("base URL: " + baseUrl);
    AppLogger.getLogger().debug("userName: " + username);
    AppLogger.getLogger().debug("password: XXXXXXXX");
    AppLogger.getLogger().debug("prefix: " + this.prefix);
    AppLogger.getLogger().debug("mailbox: " + mailbox);
    AppLogger.getLogger().debug("calendarFolderName: " + calendarFolder);
    AppLogger.getLogger().debug("inboxFolderName: " + inboxFolder);
    AppLogger.getLogger().debug("deletedFolderName: " + deletedFolder);
    AppLogger.getLogger().debug("timezone: " + this.timezone);
    AppLogger.getLogger().debug("useSSL: " + useSSL);
    AppLogger.getLogger().debug("===========================================================");
  }

  /**
   * Fetches every event in the range through getEvents, with the 999999-row cap and no sort order,
   * and then filters them in memory. Any operator other than "AND" takes the OR branch. Patterns
   * are full-string regex matches through String.matches, so the subject pattern "Team" rejects
   * "Team sync" while "Team.*" accepts it.
   */
  public ArrayList searchEvents(Date startDate, Date endDate, SearchCriteria searchCriteria) throws ExchangeGeneralException {
    ArrayList tempEvents = getEvents(startDate, endDate, 999999, null, null);
    ArrayList searchResults = new ArrayList();


    for (int i = 0; i < tempEvents.size(); i++) {
      ExchangeEventDTO currentEvent = (ExchangeEventDTO) tempEvents.get(i);
      // AND branch: a null subject, location, description or uid passes its own test, and a null
      // criteria uid accepts every event. An all-day or recurrence filter of -1 disables that
      // test, and every remaining test must hold.
      if (searchCriteria.getOperator().equals("AND")) {
        if ((currentEvent.getSubject() == null ||
             (currentEvent.getSubject() != null &&
              currentEvent.getSubject().matches(searchCriteria.getSubjectSearchStr() ) )) &&
            (currentEvent.getLocation() == null ||
             (currentEvent.getLocation() != null &&
              currentEvent.getLocation().matches(searchCriteria.getLocationPattern()))) &&
            (currentEvent.getDescription() == null ||
             (currentEvent.getDescription() != null &&
              currentEvent.getDescription().matches(searchCriteria.getDescriptionPattern())))
            &&
            (currentEvent.getUid() == null ||
             (searchCriteria.getUid() == null)
             ||
             (currentEvent.getUid() != null &&
              currentEvent.getUid().equals(searchCriteria.getUid()))
            )
            &&
            ((searchCriteria.getAllDayFilter() == -1) ||
             currentEvent.getIsAllDayEvent() == intToBoolean(searchCriteria.getAllDayFilter())
            )
            &&
            ((searchCriteria.getRecurrentFilter() == -1) ||
             currentEvent.getIsRecurrent() == intToBoolean(searchCriteria.getRecurrentFilter())
            )

                )
        {
          searchResults.add(currentEvent);
        }
      }
      else
      {
        // OR branch: null fields never match, the uid is not consulted, and a filter of -1
        // contributes nothing. An event is kept when any one non-null field matches its pattern or
        // any enabled flag filter matches. For example, with both filters at -1 and all patterns
        // ".*", an event whose subject, location and description are all null is dropped.
        if ( (currentEvent.getSubject() != null &&
              currentEvent.getSubject().matches(searchCriteria.getSubjectSearchStr() ) )
             ||
             (currentEvent.getLocation() != null &&
              currentEvent.getLocation().matches(searchCriteria.getLocationPattern()))
             ||
             (currentEvent.getDescription() != null &&
              currentEvent.getDescription().matches(searchCriteria.getDescriptionPattern()))
             ||
             (searchCriteria.getAllDayFilter() != -1 &&
              currentEvent.getIsAllDayEvent() == intToBoolean(searchCriteria.getAllDayFilter()))
             ||
             (searchCriteria.getRecurrentFilter() != -1 &&
              currentEvent.getIsRecurrent() == intToBoolean(searchCriteria.getRecurrentFilter()))
            )

        {
          searchResults.add(currentEvent);
        }
      }
    }


    return searchResults;
  }


  /**
   * Sends a GET with Cmd=accept on the inbox copy of the request, first by its URL id and, after a
   * 404, by its subject. HTTP failures are only logged: just a 302 reply is logged as done.
   * Afterwards an acceptance mail goes out by SMTP when moveAfterAccept is set, and calendar
   * events matching the meeting summary are re-saved when patchEvents is set.
   */
  public void acceptMeeting(ExchangeEmailDTO mailToAccept, String mailHost,
                            boolean useSmtpAuth, int smtpPort) throws ExchangeGeneralException {

    String methodName = "accept";
    HttpClient client = null;
    String acceptUrl = null;

    try {
      client = ExchangeUtil.openWebdavResource(baseUrl, prefix,
          mailbox, inboxFolder, username, password, useSsl, formAuth, ntlmAuth, owaAuthPath, domain).getHttpClient();

      // The item path is built as inbox URL plus the unique id plus ".EML", with the command
      // appended as a query string.
      String inboxUrl = baseUrl + prefix + "/" + mailbox + "/" + inboxFolder;
      GetMethod getMethod = new GetMethod();
      acceptUrl =
          inboxUrl + "/" +
          mailToAccept.getUniqueIdForUrl() + ".EML?Cmd=" + methodName;

      // Only whitespace is escaped, each character becoming %20; other reserved characters in the
      // id or subject pass through unchanged.
      acceptUrl = acceptUrl.replaceAll("\\s", "%20");

      getMethod.setPath(acceptUrl);
      int status = client.executeMethod(getMethod);
      // The subject-based retry runs only on 404. Any other failure status goes straight to the
      // logging below.
      if (status == HttpStatus.SC_NOT_FOUND) {
        AppLogger.getLogger().warn("failed get " + methodName + "ing the event using URL: " + acceptUrl);
        String acceptUrlByRequestSubject = inboxUrl + "/" +
            mailToAccept.getSubject() + ".EML?Cmd=" + methodName;

        acceptUrlByRequestSubject =
            acceptUrlByRequestSubject.replaceAll("\\s", "%20");
        getMethod = new GetMethod(acceptUrlByRequestSubject);
        AppLogger.getLogger().warn("Trying " + methodName + "ing the event using URL: " +
                       acceptUrlByRequestSubject);
        status = client.executeMethod(getMethod);

      }
      // This checks the status of whichever GET ran last, the id-based one or the subject-based
      // retry.
      if (status != HttpStatus.SC_MOVED_TEMPORARILY) {
        AppLogger.getLogger().error("failed to " + methodName + " meeting status: " + status);
      }
      else {
        AppLogger.getLogger().info(methodName + " meeting done.");
      }

      if (moveAfterAccept) {

        MeetingMailSender mailSender = MeetingMailSender.getInstance();
        mailSender.sendAcceptance(mailToAccept, mailHost, username, password, useSmtpAuth, smtpPort);
      }

      // Releases the connection of the final GET before the patch pass below issues its own
      // requests.
      getMethod.releaseConnection();


      if (patchEvents) {
        AppLogger.getLogger().info("statring event patching");
      // dtstart text is expected in compact form such as yyyyMMddTHHmmss with no zone, and is
      // parsed in the JVM default zone.
      SimpleDateFormat inputFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
      Date today = new Date();
      Date startDate = null;
      Date endDate = null;

      String dtsStart = mailToAccept.getDtstart();
      AppLogger.getLogger().info("accept event patch: " +
                     "" + "dtsStart:" + dtsStart);

      try {
        if (dtsStart == null) {
          AppLogger.getLogger().warn("dtsStart is null" );
          // without a start date, search 30 days around today
          startDate = new Date(today.getTime() - 2592000000L);
          endDate = new Date(today.getTime() + 2592000000L);
          // Throwing reuses the warning logged in the catch below. The bounds assigned just above
          // survive, because the catch does not reset them.
          throw new ParseException("dtsStart is null", 1);
        }
        Date d = inputFormat.parse(mailToAccept.getDtstart());
        // The window is one day, 86400000 ms, either side of the parsed start. If a non-null
        // dtstart fails to parse, both bounds stay null, and getEvents then runs without a WHERE
        // clause over the whole folder.
        startDate = new Date(d.getTime() - (1000 * 60 * 60 * 24));
        endDate = new Date(d.getTime() + (1000 * 60 * 60 * 24));
      }
      catch (ParseException ex) {
        AppLogger.getLogger().warn("failed to parse dtsStart:" + dtsStart + " using today date and" +
                       " trying to find events to patch", ex);
      }

      AppLogger.getLogger().info("getting events for patch from startDate: " + startDate + " to" +
                     " endDate: " + endDate);
      SearchCriteria searchCriteria = null;
      try {
        // The meeting summary is quoted, so characters such as '(' or '.' in a subject match
        // themselves. If construction fails, searchCriteria stays null and searchEvents would
        // fail when it reads the operator.
        searchCriteria = new SearchCriteria(Pattern.quote(mailToAccept.getMeetingReqSummary()), ".*", ".*", -1, -1);
      }
      catch (InvalidSearchCriteriaException ex1) {
        AppLogger.getLogger().error(ex1);
      }
      ArrayList myEvents = null;

      // Stays true unless the search itself fails. Failures inside updateEvent are not reflected
      // here.
      boolean isExOk = true;

      try {
        myEvents = searchEvents(startDate,
                                endDate, searchCriteria);
      }
      catch (ExchangeGeneralException ex) {
        isExOk = false;
        AppLogger.getLogger().warn("failed to get events to patch");
      }
      if (myEvents != null) {
        for (int i = 0; i < myEvents.size(); i++) {
          ExchangeEventDTO currentEvent = (ExchangeEventDTO) myEvents.get(i);

          AppLogger.getLogger().info("patching event: " +
                         currentEvent.getUniqueIdForUrl());
          // Concatenating an empty string leaves a non-null location unchanged and turns a null
          // location into the text "null" before the write.
          currentEvent.setLocation(currentEvent.getLocation() + "");


          // Each match is written back through updateEvent, which re-sends the full property set.
          // An exception thrown there leaves later matches unpatched.
          updateEvent(currentEvent);
        }
      }
      if (isExOk == true) {
        AppLogger.getLogger().info("event patching ended successfully.");
      }
      else {
        AppLogger.getLogger().warn("event patching failed.");
      }
      }
    }
    catch (URIException ex) {
      // URI problems are handed to resolveRedirectUrl instead of being thrown. IO failures become
      // ExchangeGeneralException with the handler and method name joined to the message without a
      // separator, for example "CalendarHandler.acceptConnection refused".
      ExchangeUtil.resolveRedirectUrl(ex, null);
    }
    catch (IOException e) {
      throw new ExchangeGeneralException(handlerName + "." + methodName +
                                         e.getMessage());
    }

  }

  /**
   * Convenience overload that applies the 999999-row cap and no sort order.
   */
  public ArrayList getEvents(Date startDate, Date endDate, Date modifiedSince) throws ExchangeGeneralException {
    return getEvents(startDate, endDate, 999999, null, modifiedSince);
  }

  /**
   * Runs a SEARCH over the calendar folder for item URLs in the window, then fetches the fixed
   * property set for each URL and parses it. An item whose property fetch fails is logged and
   * skipped instead of aborting the list. Returns an empty list when nothing matches, and returns
   * whatever was collected if a URIException is passed to resolveRedirectUrl and it returns
   * normally.
   */
  public ArrayList getEvents(Date startDate, Date endDate, int maxRows,
                             SortOrder sortOrder, Date modifiedSince)
      throws
      ExchangeGeneralException

  {
    String methodName = "getEvents";

    ArrayList results = null;
    try {

      results = new ArrayList();

      AppLogger.getLogger().info("======== get events info start =========");
      AppLogger.getLogger().info("_url: " + baseUrl);
      AppLogger.getLogger().info("_prefix: " + prefix);
      AppLogger.getLogger().info("_mailbox: " + mailbox);
      AppLogger.getLogger().info("_calendarFolderName: " + calendarFolder);
      AppLogger.getLogger().info("_username: " + username);
      AppLogger.getLogger().info("_useSSL: " + useSsl);
      AppLogger.getLogger().info("======== get events info end   =========");

      ExchangeConnection wrFolder =
          ExchangeUtil.openWebdavResource(baseUrl, prefix, mailbox,
              calendarFolder, username, password, useSsl, formAuth, ntlmAuth, owaAuthPath,
              domain);
      AppLogger.getLogger().info("got wrFolder");

      HttpClient client = wrFolder.getHttpClient();

      String prefixPart = "";

      if (prefix != null && prefix.length() > 0) {

        prefixPart = prefix + "/";

      }

      String sFolderUrl = baseUrl + prefixPart + mailbox + "/" + calendarFolder;
      sFolderUrl = sFolderUrl.replaceAll("\\s", "%20");

      // The bounds are converted with a null zone before being formatted into the query. Only the
      // local parameters are reassigned, not the caller's Date objects.
      if (startDate != null) {
        startDate = DateConverter.convert(startDate, null);
      }

      if (endDate != null) {
        endDate = DateConverter.convert(endDate, null);
      }

      String sQuery = "<?xml version=\"1.0\"?>" + "<D:searchrequest xmlns:D = \"DAV:\" xmlns:e = \"http://schemas.microsoft.com/exchange/\">" +
                      "<D:sql>" + "SELECT \"DAV:uid\"" +
                      " FROM \"" + sFolderUrl + "\"";
      // Records whether an " AND" is needed before the dtstart term. With both bounds the filter
      // reads WHERE dtend >= start AND dtstart <= end. With only an end bound it reads WHERE
      // dtstart <= end, with no leading AND.
      boolean startConditionWritten;

      if (startDate != null || endDate != null) {

        sQuery += " WHERE";

        startConditionWritten = true;

        if (startDate != null) {

          // The overlap test is inverted on purpose: an event qualifies if it ends after the
          // window start and starts before the window end, so events that straddle either edge are
          // included. The &gt; and &lt; are XML escapes because the SQL sits inside the XML body.
          sQuery +=

              " \"urn:schemas:calendar:dtend\"&gt;='" + ExchangeUtil.formatDateTime(startDate) + "'";

        } else {

          startConditionWritten = false;

        }

        if (endDate != null) {

          if (startConditionWritten) {

            sQuery += " AND";

          }
          sQuery += " \"urn:schemas:calendar:dtstart\"" + "&lt;='" + ExchangeUtil.formatDateTime(endDate) + "'";

        }

        // modifiedSince and sortOrder are used only when at least one date bound is set, because
        // both sit inside this block.
        if (modifiedSince != null) {
          modifiedSince = DateConverter.convert(modifiedSince, null);
          // The modifiedSince term always starts with AND. That holds because this block only runs
          // after at least one date term has been written.
          sQuery += " AND";
          sQuery += " \"DAV:getlastmodified\"&gt;='" + ExchangeUtil.formatDateTime(modifiedSince) + "'";
        }

        if (sortOrder != null) {
          // The clause is appended exactly as toOrderByClause returns it, with no separator added
          // here.
          sQuery += sortOrder.toOrderByClause();
        }

      }

      sQuery += "</D:sql></D:searchrequest>";
      AppLogger.getLogger().debug("sQuery: " + sQuery);
      AppLogger.getLogger().info("sFolderUrl: " + sFolderUrl);

      SearchMethod method = new SearchMethod(sFolderUrl, sQuery);

      // Requests rows 0 through maxRows-1; with the default cap the header reads rows=0-999998.
      method.addRequestHeader("Range",
                              "rows=0-" + (maxRows - 1));

      int status = client.executeMethod(method);

      // Error statuses are handled by handleStatusCode before any response URL is read.
      ExchangeUtil.handleStatusCode(status, null);

      Enumeration responseUrls = method.getAllResponseURLs();

      int totalEvents = 0;
      while (responseUrls != null && responseUrls.hasMoreElements()) {


        String sEventUrl =
            (String) responseUrls.nextElement();

        totalEvents++;

        // The requested property list is rebuilt for each item, always with the same fixed names.
        Vector vFields = new Vector();
        addRequestedProperties(vFields);

        AppLogger.getLogger().debug("sEventUrl before encoding: " + sEventUrl);

        // The normalized URL is used only for the property request. The raw URL from the search
        // response is what the DTO keeps for its unique id and url.
        String encodedUrl = ExchangeUtil.normalizeUrl(sEventUrl);

        AppLogger.getLogger().debug("encodedUrl: " + encodedUrl);

        HashMap properties = null;
        try {
          properties = ExchangeUtil.
                       getPropertiesMap(client, encodedUrl, vFields);
        }
        catch (HttpException ex) {
          AppLogger.getLogger().warn(ex.getMessage(), ex);
        }
        catch (IOException ex) {
          AppLogger.getLogger().warn(ex.getMessage(), ex);
        }

        if (properties != null) {
          ExchangeEventDTO exchangeEvent = parseEvent(properties);
          exchangeEvent.setUniqueIdForUrl(ExchangeUtil.getUniqueIdForUrl(sEventUrl));
          exchangeEvent.setUrl(sEventUrl);
          exchangeEvent.setTimezone(timezone);

          results.add(exchangeEvent);
        }
      }
      AppLogger.getLogger().debug("found " + totalEvents + " events ");
      // Closed after the loop, because every property request above reuses this connection's
      // HttpClient.
      wrFolder.close();
    }
    catch (URIException ex) {
      ExchangeUtil.resolveRedirectUrl(ex, null);
    }
    catch (IOException e) {
      throw new ExchangeGeneralException(handlerName + "." + methodName +
                                         e.getMessage());
    }
    return results;
  }

  /**
   * Writes the event back with one PROPPATCH to the folder URL plus the encodePath-encoded unique
   * id plus ".EML", so the DTO must carry the unique id from an earlier read. Before sending, it
   * records the unshifted start and end on the DTO. It converts timed dates into the configured
   * timezone, leaves automatic all-day dates unconverted, and updates the DTO's timezone and
   * all-day shift fields.
   */
  public void updateEvent(ExchangeEventDTO event) throws
      ExchangeGeneralException {

    String methodName = "updateEvent";
    Date startDate = null;
    Date endDate = null;

    if (event.getStartDate() != null) {
      event.setStartDateNoTzShift(new Date(event.getStartDate().getTime()));
      // An all-day event skips conversion only when it is not marked as manually configured. A
      // manually configured all-day event is converted like a timed one.
      if (event.getIsAllDayEvent() && !event.isAllDayEventManualConf()) {
        startDate = event.getStartDate();

      }
      else {
        startDate = DateConverter.convert(event.getStartDate(),
          timezone);
      }
    }

    if (event.getEndDate() != null) {
      event.setEndDateNoTzShift(new Date(event.getEndDate().getTime()));
      if (event.getIsAllDayEvent() && !event.isAllDayEventManualConf()) {
        endDate = event.getEndDate();
      }
      else {
        endDate = DateConverter.convert(event.getEndDate(), timezone);
      }
    }

    if (allDayTimeShift != null) {
      event.setAllDayEventTimeShiftGMTString(allDayTimeShift);
    }

    ExchangeConnection wrFolder = null;

    try {

      wrFolder = ExchangeUtil.openWebdavResource(baseUrl, prefix,
          mailbox, calendarFolder, username, password, useSsl, formAuth, ntlmAuth, owaAuthPath,
          domain);

      HttpClient client = wrFolder.getHttpClient();

      String prefixPart = "";

      if (prefix != null && prefix.length() > 0) {

        prefixPart = prefix + "/";
      }

      String sFolderUrl = baseUrl + prefixPart + mailbox + "/" + calendarFolder;
      // This URL is only logged; the request goes to finalUrl.
      String eventUrl = sFolderUrl + "/" + event.getUniqueIdForUrl() + ".EML";

      AppLogger.getLogger().debug("eventUrl before encoding: " + eventUrl);
      String finalUrl = sFolderUrl + "/" +
          ExchangeUtil.encodePath(event.getUniqueIdForUrl()) +
          ".EML";

      AppLogger.getLogger().debug("eventUrl after encoding: " + finalUrl);

      PropPatchMethod method = new PropPatchMethod(finalUrl);
      if (timezone != null) {
        event.setTimezone(timezone);
      }

      // Location, subject, description, busy status and organizer are XML-escaped through
      // AddressUtils before embedding.
      method.addProperty("location",
                         AddressUtils.escapeXml(event.getLocation()), "c", "urn:schemas:calendar:");

      String formattedStart = null;
      // Automatic all-day starts go through formatAllDayStart with the zone; all other starts go
      // through formatDate.
      if (event.getIsAllDayEvent() && !event.isAllDayEventManualConf()) {
        formattedStart = ExchangeUtil.formatAllDayStart(startDate, timezone);
      }
      else {
        formattedStart = ExchangeUtil.formatDate(startDate);
      }
      // The dtstart and dtend elements are sent only when the event reports a non-empty formatted
      // date, even though formattedStart and formattedEnd are computed either way.
      if (!event.getFormattedStartDate().equals("")) {
        method.addProperty(
            "<c:dtstart xmlns:c=\"urn:schemas:calendar:\" dt:dt=\"dateTime.tz\" xmlns:dt=\"urn:uuid:c2f41010-65b3-11d1-a29f-00aa00c14882/\">" +
            formattedStart + "</c:dtstart>");
      }


      String formattedEnd = null;
      if (event.getIsAllDayEvent() && !event.isAllDayEventManualConf()) {

        // This arithmetic needs both start and end to be non-null. A span of up to one day,
        // 86400000 ms, takes its end from the start date. A longer span is pulled back one hour
        // before formatting, so midnight to midnight three days later becomes 23:00 on the
        // previous day, a time inside the last covered day.
        long millisDiff = endDate.getTime() - startDate.getTime();

        if (millisDiff <= (1000 * 60 * 60 * 24)) {
          formattedEnd = ExchangeUtil.formatAllDayEnd(startDate, timezone);
        }
        else {


          Date endDateEx = new Date(endDate.getTime() - (1000 * 60 * 60));
          formattedEnd = ExchangeUtil.formatAllDayEnd(endDateEx, timezone);
        }
      }
      else {
        formattedEnd = ExchangeUtil.formatDate(endDate);
      }

      if (!event.getFormattedEndDate().equals("")) {
        method.addProperty("<c:dtend xmlns:c=\"urn:schemas:calendar:\" dt:dt=\"dateTime.tz\" xmlns:dt=\"urn:uuid:c2f41010-65b3-11d1-a29f-00aa00c14882/\">" +
                         formattedEnd + "</c:dtend>");
      }




      // The all-day flag is always sent, in the textual form the DTO formats, whether or not the
      // event is all-day.
      method.addProperty("<c:alldayevent xmlns:c=\"urn:schemas:calendar:\" dt:dt=\"boolean\" xmlns:dt=\"urn:uuid:c2f41010-65b3-11d1-a29f-00aa00c14882/\">" +
                       event.getFormattedAllDayEvent() +
                       "</c:alldayevent>");
      method.addProperty("subject",
                         AddressUtils.escapeXml(event.getSubject()), "m", "urn:schemas:httpmail:");

      // Importance is written twice: as a number under httpmail, and as a word under mailheader.
      // Values other than the low and high constants map to "Normal".
      method.addProperty("importance", Integer.toString(event.getImportance()),
                         "m", "urn:schemas:httpmail:");

      String importanceString = "Normal";
      if (event.getImportance() == ExchangeEventDTO.IMPORTANCE_LOW) {
        importanceString = "Low";
      }
      else if (event.getImportance() == ExchangeEventDTO.IMPORTANCE_HIGH) {
        importanceString = "High";
      }
      method.addProperty("importance", importanceString,
                         "e", "urn:schemas:mailheader:");



      if (recipientMode == 1) {

        String toEmailAsStr = event.getToEmailAsStr();
        String ccEmailAsStr = event.getCcEmailAsStr();

        if (toEmailAsStr != null && !toEmailAsStr.equals("")) {
          method.addProperty("to", toEmailAsStr, "e",
                             "urn:schemas:mailheader:");
        }
        if (ccEmailAsStr != null && !ccEmailAsStr.equals("")) {
          method.addProperty("cc", ccEmailAsStr, "e",
                             "urn:schemas:mailheader:");
        }
      }

      method.addProperty("htmldescription",
                         AddressUtils.escapeXml(event.getDescription()),
                         "m", "urn:schemas:httpmail:");

      method.addProperty("busystatus",
                         AddressUtils.escapeXml(event.getBusyStatus()),
                         "c",
                         "urn:schemas:calendar:");

      if (event.getOrganizer() != null) {
        method.addProperty("organizer",
                           AddressUtils.escapeXml(event.getOrganizer()),
                           "c",
                           "urn:schemas:calendar:");
      }

      // Events flagged as recurrence exceptions get the exception instance type; every other event
      // is written with the single-instance type.
      if (!event.isRecurrenceExceptionConf()) {
        method.addProperty(
            "<c:instancetype xmlns:c=\"urn:schemas:calendar:\" dt:dt=\"int\" xmlns:dt=\"urn:uuid:c2f41010-65b3-11d1-a29f-00aa00c14882/\">" +
            ExchangeEventDTO.EVENT_INSTANCE_TYPE_SINGLE + "</c:instancetype>");
      }
      else {
        AppLogger.getLogger().debug("Set as recurrence Exception.");
        method.addProperty(
            "<c:instancetype xmlns:c=\"urn:schemas:calendar:\" dt:dt=\"int\" xmlns:dt=\"urn:uuid:c2f41010-65b3-11d1-a29f-00aa00c14882/\">" +
            ExchangeEventDTO.EVENT_INSTANCE_TYPE_EXCEPTION_RECURRING + "</c:instancetype>");

      }

      String toRecipients = event.getToEmailAsStr();
      String ccRecipients = event.getCcEmailAsStr();

      // When neither to nor cc holds any recipients, the item is also given the appointment
      // content class and an apptstateflags value of 0. With recipients present, these two
      // properties are not sent.
      if ( (toRecipients == null || toRecipients.equals("")) && (ccRecipients == null || ccRecipients.equals(""))) {
        method.addProperty(
          "<D:contentclass>urn:content-classes:appointment</D:contentclass>");
        method.addProperty("<g:apptstateflags xmlns:g=\"http://schemas.microsoft.com/mapi/\">" + 0 + "</g:apptstateflags>");
      }


      // Each category is escaped for &, < and > and placed in one multi-valued keywords-utf8
      // element. A null or empty vector sends no categories at all.
      if (event.getCategories() != null && !event.getCategories().isEmpty()) {
        Vector categories = event.getCategories();
        String categoriesString = "<ex:keywords-utf8>";
        for (int i = 0; i < categories.size(); i++) {
          String category = String.valueOf(categories.get(i)).replace("&", "&amp;")
              .replace("<", "&lt;").replace(">", "&gt;");
          categoriesString += "<x:v>" + category + "</x:v>";

        }
        categoriesString += "</ex:keywords-utf8>";
        method.addProperty(categoriesString);
      }

      method.addProperty("outlookmessageclass",
                         "IPM.Appointment",
                         "e",
                         "http://schemas.microsoft.com/exchange/");


      // Reminder properties are sent only when the minutes value is not -1. reminderset follows
      // isReminderIsSet. The offset is sent only for a set reminder and is converted to seconds,
      // so 15 minutes becomes 900.
      if (event.getReminderMinutesBeforeStart() != -1) {
        if (event.isReminderIsSet()) {
          method.addProperty("reminderset",
                             "1",
                             "g",
                             "http://schemas.microsoft.com/mapi/");
        }
        else {
          method.addProperty("reminderset",
                             "0",
                             "g",
                             "http://schemas.microsoft.com/mapi/");

        }

        if (event.isReminderIsSet()) {
          method.addProperty("reminderoffset",
                             Integer.toString(event.getReminderMinutesBeforeStart() * 60),
                             "c",
                             "urn:schemas:calendar:");

        }
      }





      // The connection is closed only after handleStatusCode returns normally.
      int status = client.executeMethod(method);
      ExchangeUtil.handleStatusCode(status, null);
      wrFolder.close();

    }
    catch (URIException ex) {
      ExchangeUtil.resolveRedirectUrl(ex, null);

    }
    catch (IOException e) {
      throw new ExchangeGeneralException(handlerName + "." + methodName +
                                         e.getMessage());
    }
  }

  /**
   * Removes an item from the calendar folder, either with a DELETE or by moving it into the
   * deleted-items folder. An IOException whose message is "ParseResponseTimeOut" is tolerated. Any
   * other failure is logged and rethrown as ExchangeGeneralException carrying the cause.
   */
  public void deleteEvent(String eventId) throws ExchangeGeneralException {

    String mailboxName = mailbox;

    ExchangeConnection wrFolder = null;
    try {
      // A failed open is logged and passed on to the caller.
      wrFolder = ExchangeUtil.openWebdavResource(baseUrl, prefix, mailboxName, calendarFolder, username, password, useSsl, formAuth, ntlmAuth, owaAuthPath, domain);
    }
    catch (ExchangeGeneralException ex5) {
      AppLogger.getLogger().error(ex5.getMessage(), ex5);
      throw ex5;
    }

    try {
      // Folder names pass through normalizeUrl and the id through encodePath; the item path ends
      // in ".EML".
      String eventUrl = baseUrl + prefix + "/" + mailboxName + "/" +
                        ExchangeUtil.normalizeUrl(calendarFolder) + "/" +
                        ExchangeUtil.encodePath(eventId) + ".EML";
      String deletedItemsFolderUrl;
      deletedItemsFolderUrl = baseUrl + prefix + "/" + mailboxName + "/" +
                              ExchangeUtil.normalizeUrl(deletedFolder) + "/";


      // The move source is a server-relative path beginning with "/", while the destination is a
      // full URL built from baseUrl.
      String moveFromUrl = "/" + prefix + "/" + mailboxName + "/" +
                           ExchangeUtil.normalizeUrl(calendarFolder);

      int status = -1;

      // A login user that differs from the mailbox owner, with skipMove false, gets a DELETE.
      // Every other case moves the item. For example, a user opening its own mailbox gets a MOVE,
      // and a 401 reply to that move falls back to DELETE unless skipMove is set.
      if (!username.equals(mailboxName) && !skipMove) {
        AppLogger.getLogger().info("_username and MailboxName are diffrent," +
                       " using delete method not moving to deleted items.");
        DeleteMethod delete = new DeleteMethod(eventUrl);
        HttpClient client = wrFolder.getHttpClient();
        client.executeMethod(delete);

        status = delete.getStatusCode();
      }
      else {
        MoveMethod moveMethod = new MoveMethod(moveFromUrl, eventUrl,
                                               deletedItemsFolderUrl);

        moveMethod.setPollIntervalMs(movePollIntervalMs);
        moveMethod.setTimeoutSeconds(moveTimeoutSeconds);

        AppLogger.getLogger().debug("BMoveMethod constructor finished");
        wrFolder.getHttpClient().executeMethod(moveMethod);
        AppLogger.getLogger().debug("BMoveMethod execute finished");
        status = moveMethod.getStatusCode();

        if (status == HttpStatus.SC_UNAUTHORIZED && skipMove == false) {
          AppLogger.getLogger().warn("failed move trying delete");
          AppLogger.getLogger().warn("trying delete");
          DeleteMethod delete = new DeleteMethod(eventUrl);
          HttpClient client = wrFolder.getHttpClient();
          client.executeMethod(delete);

          status = delete.getStatusCode();
        }
      }

      AppLogger.getLogger().debug("getStatusCode finished");
      AppLogger.getLogger().debug("Delete Status code: " + status);

      // The status of whichever request ran last decides success. One of the branches always
      // assigns it, so the initial -1 never reaches this check.
      ExchangeUtil.handleStatusCode(status, null);
    }
    catch (HttpRecoverableException ex) {
      AppLogger.getLogger().warn(ex.getMessage());
      throw new ExchangeGeneralException(handlerName + ".deleteEvent " + ex.getMessage(), ex);
    }
    catch (HttpException ex) {
      AppLogger.getLogger().error(ex.getMessage(), ex);
      throw new ExchangeGeneralException(handlerName + ".deleteEvent " + ex.getMessage(), ex);
    }
    catch (IOException e) {
      // A timeout while waiting for a reply is logged as a warning only, because the delete may
      // still have taken effect. Every other failure is logged and thrown to the caller.
      if (e.getMessage().equals("ParseResponseTimeOut")) {
        AppLogger.getLogger().warn("No Exchange response for delete action.");
      }
      else {
        AppLogger.getLogger().error(e.getMessage(), e);
        throw new ExchangeGeneralException(handlerName + ".deleteEvent " + e.getMessage(), e);
      }

    }
  }



  /**
   * Stores the value as the MoveMethod timeout in seconds that deleteEvent applies.
   */
  public void setMoveRetryCount(int moveTimeoutSeconds) {
    this.moveTimeoutSeconds = moveTimeoutSeconds;
  }

  /**
   * Changes the folder used by every calendar operation from the next call on.
   */
  public void setCalendarFolder(String calendarFolder) {
    this.calendarFolder = calendarFolder;
  }

  /**
   * Stores the value as the MoveMethod poll interval in milliseconds that deleteEvent applies.
   */
  public void setTimeout(int movePollIntervalMs) {
    this.movePollIntervalMs = movePollIntervalMs;
  }

  /**
   * updateEvent copies this onto each event it writes while it is non-null.
   */
  public void setAllDayTimeShift(String allDayTimeShift) {
    this.allDayTimeShift = allDayTimeShift;
  }



  /**
   * Returns true when the last hyphen-separated segment of the id parses as an int. "abc-12" and
   * "12" give true, while "abc-x" and "abc" give false. A null id is logged as an error and gives
   * false.
   */
  private boolean isRecurrentEvent(String eventId, String subject) {
    boolean result = false;

    if (eventId != null) {
      String[] spl = eventId.split("-");
      if (spl.length > 0) {
        String lastValue = spl[spl.length - 1];
        if (lastValue != null) {
          try {
            Integer.parseInt(lastValue);
            result = true;
          }
          catch (NumberFormatException ex) {
            AppLogger.getLogger().debug("is Recurrent, failed to parse: " +
                           lastValue + " to int");
          }
        }
      }
      AppLogger.getLogger().debug("isRecurrentEvent: " + result + " ok");
    }
    else {
      AppLogger.getLogger().error("isRecurrentEvent: eventID is null setting " +
                     "is Recurrent to false ");
    }
    return result;

  }


  /**
   * Maps 0 to false and every other value, including -1, to true. The search filters test for -1
   * before calling this.
   */
  private boolean intToBoolean(int intValue) {
    if (intValue == 0) {
      return false;
    }
    else if (intValue == 1) {
      return true;
    }
    else {
      return true;
    }
  }


  /**
   * Builds a DTO from a property map keyed by prefixed names such as f:dtend. The dtend, subject,
   * location, textdescription, importance, dtstart and busystatus entries are read through
   * toString with no null check, so the map must hold them. The remaining entries are optional.
   * Server dates are converted from the configured timezone unless that zone is null.
   */
  private ExchangeEventDTO parseEvent(HashMap props) {
    ExchangeEventDTO event = new ExchangeEventDTO();
    Date endTime = ExchangeUtil.parseExchangeDate(props.get("f:dtend").toString());
    if (timezone == null) {
      AppLogger.getLogger().debug("not correcting end date, setting " +
                     "as: " + endTime);
      event.setEndDate(endTime);
    }
    else {
      event.setEndDate(
          DateConverter.convertFromTimezone(endTime, timezone));
    }
    AppLogger.getLogger().debug("exchangeEvent.setEndDate ok");




    // The server offset is in seconds and truncated to whole minutes, so 900 gives 15 and 90 gives
    // 1. An unparseable value stores -1.
    if (props.get("f:reminderoffset") != null) {
      String v = props.get("f:reminderoffset").toString();
      int reminderOffSetInMins = -1;
      try {
        int reminderOffsetInSec = Integer.parseInt(v);
        reminderOffSetInMins = reminderOffsetInSec / 60;
      }
      catch (NumberFormatException ex) {
        AppLogger.getLogger().warn("failed to parse reminderOffsetStr to int: " +
                       v);
      }
      event.setReminderMinutesBeforeStart(reminderOffSetInMins);
    }

    event.setSubject(props.get("d:subject").toString());
    AppLogger.getLogger().debug("exchangeEvent.setSubject ok");

    Object addressTo = props.get("e:to");
    AppLogger.getLogger().debug("to list: " + addressTo);

    // "to" entries become required attendees and "cc" entries optional ones; empty strings add no
    // attendees.
    if (addressTo != null) {
      String addressToString = addressTo.toString();
      if (!addressToString.equals("")) {
        addAttendees(event, addressToString, ExchangeEventAttendeeDTO.ATTENDEE_TYPE_REQUIRED);
      }
    }

    Object addressCc = props.get("e:cc");
    AppLogger.getLogger().debug("to list: " + addressCc);
    if (addressCc != null) {
      String addressCcString = addressCc.toString();
      if (!addressCcString.equals("")) {
        addAttendees(event, addressCcString, ExchangeEventAttendeeDTO.ATTENDEE_TYPE_OPTIONAL);
      }
    }

    event.setLocation(props.get("f:location").toString());
    AppLogger.getLogger().debug("exchangeEvent.setLocation ok");
    event.setDescription(props.get("d:textdescription").toString());
    AppLogger.getLogger().debug("exchangeEvent.setDescription ok");

    // Only the exact text "1" marks the event all-day; any other value leaves the DTO default.
    if (props.get("f:alldayevent") != null) {
      if (props.get("f:alldayevent").toString().equals("1")) {
        event.setIsAllDayEvent(true);
      }
      AppLogger.getLogger().debug("exchangeEvent.setIsAllDayEvent ok");
    }

    if (props.get("g:reminderset") != null &&
        props.get("g:reminderset").toString().equals("1")) {
      event.setReminderIsSet(true);

    }

    // A non-empty rrule both stores the rule text and marks the event as a recurrence master.
    if (props.get("f:rrule") != null) {
      if (!props.get("f:rrule").equals("")) {
        event.setRrule(props.get("f:rrule").toString());
        event.setRecurrenceMasterRecord(true);
      }
    }


    if (props.get("f:instancetype") != null) {
      if (!props.get("f:instancetype").equals("")) {
        int instance = -1;

        try {
          instance =
              Integer.parseInt(props.get("f:instancetype").toString());
          // The parsed instance type is stored before it is compared. An unparseable value leaves
          // it unset and logs a warning.
          event.setInstanceType(instance);
          // 1 = recurrence master, 2 = single occurrence
          if (instance == ExchangeEventDTO.EVENT_INSTANCE_TYPE_MASTER_RECURRING) {
            event.setRecurrenceMasterRecord(true);
          }

          else if (instance == ExchangeEventDTO.EVENT_INSTANCE_TYPE_INSTANCE_RECURRING) {
            event.setIsRecurrent(true);
          }

        }
        catch (NumberFormatException ex) {
          AppLogger.getLogger().warn("failed to parse f:instancetype");
        }
      }
    }

    // A non-numeric importance falls back to the normal constant instead of failing the parse.
    int importanceInt = ExchangeEventDTO.IMPORTANCE_NORMAL;
    try {
      importanceInt =
          Integer.parseInt(props.get("d:importance").toString());
    }
    catch (NumberFormatException ex) {
      AppLogger.getLogger().warn("cant parse importance integer " +
                     "setting to 1.");
    }
    event.setImportance(importanceInt);

    // Priority defaults to 5 when it is missing or not numeric.
    int priority = 5;
    try {
      if (props.get("d:priority") != null) {
        priority =
            Integer.parseInt(props.get("d:priority").toString());
      }
    }
    catch (NumberFormatException ex) {
      AppLogger.getLogger().warn("cant parse priority integer " +
                     "setting to 5.");
    }

    event.setPriority(priority);
    AppLogger.getLogger().debug("exchangeEvent.setPriority ok.");

    // Sensitivity 0 or missing gives "Public", 2 gives "Private", and unparseable text gives
    // "Public". Any other number leaves sensitivity unset.
    int sensitivity = 0;
    try {
      if (props.get("h:sensitivity") != null) {
        sensitivity =
            Integer.parseInt(props.get("h:sensitivity").toString());
      }
      if (sensitivity == 0)
      {
        event.setSensitivity("Public");
      }
      else if (sensitivity == 2) {
        event.setSensitivity("Private");
      }

    }
    catch (NumberFormatException ex) {
      AppLogger.getLogger().warn("cant parse sensitivity integer " +
                     "setting to Public.");
      event.setSensitivity("Public");
    }
    event.setPriority(priority);

    AppLogger.getLogger().debug("exchangeEvent.setPriority ok.");
    Date beginTime = ExchangeUtil.parseExchangeDate(props.get("f:dtstart").toString());
    AppLogger.getLogger().debug("busystatus:" + props.get("f:busystatus"));
    event.setBusyStatus(props.get("f:busystatus").toString());

    Object organizer = props.get("f:organizer");

    if (organizer != null) {
      AppLogger.getLogger().debug("organizer:" + organizer);
      event.setOrganizer(organizer.toString());
    }


    if (timezone == null) {
      AppLogger.getLogger().debug("not correcting start date, setting " +
                     "as: " + beginTime);
      event.setStartDate(beginTime);
    }
    else {
      event.setStartDate(
          DateConverter.convertFromTimezone(beginTime, timezone));
    }
    AppLogger.getLogger().debug("exchangeEvent.setStartDate ok.");

    // The keywords text is split into the category vector by ExchangeUtil.parseValues.
    if (props.get("h:keywords-utf8") != null) {
      event.setCategories(ExchangeUtil.parseValues(props.get(
          "h:keywords-utf8").
                                                   toString()));
    }

    // The calendar uid becomes the DTO id. It is separate from the URL-based unique id that
    // callers set afterwards.
    if (props.get("f:uid") != null) {
      event.setId(props.get("f:uid").toString());
    }

    // The last-modified date gets the same zone handling as start and end.
    if (props.get("a:getlastmodified") != null) {
      Date d = ExchangeUtil.parseExchangeDate(props.get("a:getlastmodified").
                                              toString());
      if (timezone == null) {
        AppLogger.getLogger().debug("not correcting last modified date, setting " +
                       "as: " + d);

        event.setLastModifiedDate(d);
      }
      else {
        event.setLastModifiedDate(DateConverter.convertFromTimezone(d, timezone));
      }
    }

    return event;
  }


  /**
   * Requests free/busy data for one SMTP address with a GET on /public/?Cmd=freebusy over an inbox
   * connection. It returns a holder with the requested window, the interval and the raw scheduling
   * string. A null attendee or a null address throws ExchangeGeneralException before any request
   * is made.
   */
  public UserAvailabilityData getUserAvailabilityData(Date startDate, Date endDate, int intervalMins,
                                                      ExchangeEventAttendeeDTO attendee)
      throws ExchangeGeneralException {
    if (attendee != null && attendee.getEmailAddr() != null) {
      String methodName = "getUserAvailabilityData";
      String response = "";
      try {
        HttpClient client = ExchangeUtil.openWebdavResource(baseUrl, prefix,
            mailbox, inboxFolder, username, password, useSsl, formAuth, ntlmAuth, owaAuthPath,
            domain).getHttpClient();
        GetMethod getMethod = new GetMethod();
        // Both bounds are formatted by formatFreeBusyDate, in the JVM default zone and without an
        // offset.
        String start = formatFreeBusyDate(startDate);
        String end = formatFreeBusyDate(endDate);
        // The address is appended after "SMTP:" without URL encoding. The outer check has already
        // ensured the attendee is not null.
        getMethod.setPath("/public/?Cmd=freebusy&start=" + start + "&end=" + end +
                          "&interval=" + intervalMins + "&u=SMTP:" +
                          (attendee != null ? attendee.getEmailAddr() : ""));
        getMethod.addRequestHeader("User-Agent",
                                   "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.2; .NET CLR 1.1.4322)");
        client.executeMethod(getMethod);
        response = getMethod.getResponseBodyAsString();
        AppLogger.getLogger().debug("getUserAvailabilityData: getMethod: response: " + response);
        getMethod.releaseConnection();
      }
      catch (URIException ex) {
        ExchangeUtil.resolveRedirectUrl(ex, null);
      }
      catch (IOException e) {
        throw new ExchangeGeneralException(handlerName + "." + methodName +
                                           e.getMessage());
      }

      UserAvailabilityData availabilityData = new UserAvailabilityData();
      availabilityData.setStartDate(startDate);
      availabilityData.setEndDate(endDate);
      availabilityData.setIntervalMins(intervalMins);

      try {
        // Scans every recipient's children for an a:fbdata node. If more than one recipient
        // carries one, the last one found wins, and with none found the scheduling string stays
        // unset.
        Node recipients = XmlUtils.findNode(XmlUtils.parseXml(response).getOwnerDocument(), "a:recipients");
        int dataIndex = -1;
        int recipientIndex = -1;
        for (int i = 0; i < recipients.getChildNodes().getLength(); i++) {
          Node recipient = recipients.getChildNodes().item(i);
          for (int j = 0; j < recipient.getChildNodes().getLength(); j++) {
            if (recipient.getChildNodes().item(j).getNodeName().equals("a:fbdata")) {
              dataIndex = j;
              recipientIndex = i;
            }
          }
        }
        if (dataIndex != -1) {
          availabilityData.setSchedulingDataStr(recipients.getChildNodes().item(recipientIndex)
              .getChildNodes().item(dataIndex).getTextContent());
        }
      }
      catch (Throwable t) {
        // getTextContent is missing before Java 5, cut the text out of the raw response instead
        AppLogger.getLogger().warn(t.getMessage());
        AppLogger.getLogger().warn("using jdk1.5 method failed using 1.4 methods.");
        // The fallback takes the text between the last opening a:fbdata tag and the last closing
        // tag in the raw response.
        String openTag = "<a:fbdata>";
        String fbData = response.substring(response.lastIndexOf(openTag) + openTag.length(),
                                           response.lastIndexOf("</a:fbdata>"));
        AppLogger.getLogger().debug("jdk14 parsed userAvailabilityDataStr: " + fbData);
        availabilityData.setSchedulingDataStr(fbData);
      }
      return availabilityData;
    }
    throw new ExchangeGeneralException("Attendee or attendee email address is null, please supply attendee with a valid email address for getUserAvailabilityData to work properly");
  }

  /**
   * Creates a new formatter on each call, giving a local time without a zone, such as 14:00:00 for
   * 2 PM.
   */
  public String formatFreeBusyDate(Date date) {
    return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(date);
  }

  /**
   * Looks up one item by its id. The id is encoded with AddressUtils.encodeId and then encodePath,
   * the folder URL passes through normalizeUrl, and escapeBrackets is applied last for the
   * request. Returns null when the properties cannot be fetched. The unique id stored on the DTO
   * is the request URL's id passed through decodeUrlSafely.
   */
  public ExchangeEventDTO getEventById(String eventId) throws ExchangeGeneralException {
    ExchangeEventDTO event = null;
    String methodName = "getEventById";
    HttpClient client = null;
    String eventUrl = null;
    try {
      client = ExchangeUtil.openWebdavResource(baseUrl, prefix, mailbox,
          calendarFolder, username, password, useSsl, formAuth, ntlmAuth, owaAuthPath,
          domain).getHttpClient();

      String prefixPart = "";

      if (prefix != null && prefix.length() > 0) {

        prefixPart = prefix + "/";

      }

      String sFolderUrl = baseUrl + prefixPart + mailbox + "/" + calendarFolder;
      // This plain URL is only logged and is replaced by the encoded form two steps later.
      eventUrl = sFolderUrl + "/" + eventId + ".EML";
      AppLogger.getLogger().debug("sEventUrl before encoding: " + eventUrl);
      String cleanId = AddressUtils.encodeId(eventId);
      eventUrl = ExchangeUtil.normalizeUrl(sFolderUrl) + "/" + ExchangeUtil.encodePath(cleanId) + ".EML";
      AppLogger.getLogger().debug("sEventUrl after encoding: " + eventUrl);
    }
    catch (URIException ex) {
      ExchangeUtil.resolveRedirectUrl(ex, null);
    }
    catch (IOException e) {
      throw new ExchangeGeneralException(handlerName + "." + methodName +
                                         e.getMessage());
    }

    HashMap properties = null;
    Vector vFields = new Vector();
    addRequestedProperties(vFields);

    try {
      String requestUrl = ExchangeUtil.escapeBrackets(eventUrl);
      AppLogger.getLogger().debug(requestUrl);
      properties = ExchangeUtil.getPropertiesMap(client, requestUrl, vFields);
    }
    catch (HttpException ex2) {
      AppLogger.getLogger().warn(ex2.getMessage(), ex2);
    }
    catch (IOException ex3) {
      AppLogger.getLogger().warn(ex3.getMessage(), ex3);
    }

    if (properties != null) {
      event = parseEvent(properties);
      AppLogger.getLogger().debug("sEventUrl: " + eventUrl);
      event.setUniqueIdForUrl(ExchangeUtil.decodeUrlSafely(ExchangeUtil.getUniqueIdForUrl(eventUrl)));
      event.setUrl(eventUrl);
      event.setTimezone(timezone);
    }
    return event;
  }

  /**
   * Stores the event as a message with PutEmailMethod in the calendar folder, under the unique id
   * plus "R" and ".eml". It then moves that message to the mailbox submission URI with
   * MoveSubmissionMethod. Failures of the move are wrapped in ExchangeGeneralException with their
   * cause attached.
   */
  public void sendEvent(ExchangeEventDTO event) throws ExchangeGeneralException {
    try {
      ExchangeConnection wrFolder = ExchangeUtil.openWebdavResource(baseUrl, prefix, mailbox,
          calendarFolder, username, password, useSsl, formAuth, ntlmAuth, owaAuthPath,
          domain);
      AppLogger.getLogger().info("got wrFolder");
      HttpClient client = wrFolder.getHttpClient();

      String prefixPart = "";

      if (prefix != null && prefix.length() > 0) {

        prefixPart = prefix + "/";

      }

      String sFolderUrl = baseUrl + prefixPart + mailbox + "/" + calendarFolder;
      sFolderUrl = sFolderUrl.replaceAll("\\s", "%20");
      // The stored id is first decoded with decodeUrlSafely and then encoded with encodePath
      // before the "R" suffix is added.
      String encodedId = ExchangeUtil.encodePath(ExchangeUtil.decodeUrlSafely(event.getUniqueIdForUrl()));
      String eventUrl = sFolderUrl + "/" + encodedId + "R" + ".eml";
      client.executeMethod(new PutEmailMethod(eventUrl, event));

      // move the stored message to the submission URI so that Exchange sends it
      String mailboxUrl = baseUrl + prefixPart + mailbox;
      // The submission target is the mailbox URL plus a fixed percent-encoded path segment; the
      // move source is the URL just written by the PUT.
      String submissionUrl = mailboxUrl + "/%23%23DavMailSubmissionURI%23%23/";
      try {
        MoveSubmissionMethod moveMethod = new MoveSubmissionMethod(mailboxUrl, eventUrl, submissionUrl);
        wrFolder.getHttpClient().executeMethod(moveMethod);
        ExchangeUtil.handleStatusCode(moveMethod.getStatusCode(), null);
      }
      catch (HttpRecoverableException ex) {
        AppLogger.getLogger().warn(ex.getMessage());
        throw new ExchangeGeneralException(ex.getMessage(), ex);
      }
      catch (HttpException ex) {
        ex.printStackTrace();
        throw new ExchangeGeneralException(ex.getMessage(), ex);
      }
      catch (IOException ex) {
        ex.printStackTrace();
        throw new ExchangeGeneralException(ex.getMessage(), ex);
      }
    }
    catch (IOException e) {
      AppLogger.getLogger().error(e.getMessage(), e);
      throw new ExchangeGeneralException(e.getMessage());
    }
  }


  /**
   * Makes no WebDAV request. It records senderFN in the sender field and defaults a null timezone
   * argument to "GMT+00:00". That argument hides the field of the same name, which stays
   * unchanged. Everything is then handed to MeetingMailSender.sendMeetingRequest.
   */
  public void syncEvent(String mailHost, int smtpPort, String exchangePassword,
                        ExchangeEventDTO event, String timezone,
                        String senderFN, boolean useSmtpAuth) throws ExchangeGeneralException {
    this.sender = senderFN;
    if (timezone == null) {
      timezone = "GMT+00:00";
    }

    MeetingMailSender mailSender = MeetingMailSender.getInstance();
    mailSender.sendMeetingRequest(mailHost, smtpPort, exchangePassword, event, timezone, senderFN, useSmtpAuth);
  }

  private void addAttendees(ExchangeEventDTO event, String addressesToAdd, int
                            type) {

    // A separator found at position 0 does not count, so such a string is added as a single
    // attendee.
    if (addressesToAdd.indexOf(">,") > 0) {
      String[] splitted = addressesToAdd.split(">,");
      for (int i = 0; i < splitted.length; i++) {
        if (!splitted[i].endsWith(">")) {
          // Splitting on ">," removes the closing bracket from every part but the last, and this
          // restores it. "A <a>, B <b>" splits into "A <a" and " B <b>", giving "A <a>" and " B
          // <b>", with the second keeping its leading space.
          splitted[i] = splitted[i].trim().concat(">");
        }
      }
      for (int i = 0; i < splitted.length; i++) {
        ExchangeEventAttendeeDTO attendee = new ExchangeEventAttendeeDTO();
        attendee.setDisplayNameAndEmailStr(splitted[i]);
        attendee.setType(type);
        event.addTo(attendee);
      }
    }
    else {
      ExchangeEventAttendeeDTO attendee = new ExchangeEventAttendeeDTO();
      attendee.setDisplayNameAndEmailStr(addressesToAdd);
      attendee.setType(type);
      event.addTo(attendee);
    }

  }

  public void setMoveAfterAccept(boolean moveAfterAccept) {
    this.moveAfterAccept = moveAfterAccept;
  }

  /**
   * Stores the value in the domain field that openWebdavResource receives; the OWA path is set by
   * setOwaAuthPath.
   */
  public void setAuthPath(String domain) {
    this.domain = domain;
  }

  public void setOwaAuthPath(String owaAuthPath) {
    this.owaAuthPath = owaAuthPath;
  }

  public void setFormAuth(boolean formAuth) {
    this.formAuth = formAuth;
  }

  public void setNtlmAuth(boolean ntlmAuth) {
    this.ntlmAuth = ntlmAuth;
  }

  /**
   * Passes "accept" as the Cmd value to respondToMeeting.
   */
  public void acceptInvitation(ExchangeEmailDTO emailDTO) throws ExchangeGeneralException {
    this.respondToMeeting(emailDTO, "accept");
  }

  /**
   * Passes "tentative" as the Cmd value to respondToMeeting.
   */
  public void tentativelyAccept(ExchangeEmailDTO emailDTO) throws ExchangeGeneralException {
    this.respondToMeeting(emailDTO, "tentative");
  }

  /**
   * Issues a GET with Cmd=<action> on the inbox item. With a form-login session cookie, the
   * request carries it explicitly and a 302 reply leads to one repeat request. Without one, a 404
   * on the id URL triggers a retry by subject. When moveAfterAccept is set, the response expected
   * in the drafts folder is then moved to the submission URI, again retrying by subject after a
   * 404. HTTP statuses are only logged, never thrown.
   */
  public void respondToMeeting(ExchangeEmailDTO emailDTO, String action)
      throws
      ExchangeGeneralException {
    String methodName = action;

    ExchangeConnection wrInbox = null;

    try {
      wrInbox = ExchangeUtil.openWebdavResource(baseUrl,
          prefix, mailbox, inboxFolder, username, password, useSsl, formAuth, ntlmAuth, owaAuthPath,
          domain);
      AppLogger.getLogger().debug(
          "==== requestResWebDAV: " + baseUrl + prefix + mailbox
          + inboxFolder + username + useSsl + formAuth + ntlmAuth + owaAuthPath + domain);

      String inboxUrl = baseUrl + prefix + "/" + mailbox + "/" + inboxFolder;
      GetMethod getMethod = new GetMethod();
      String eventUrl = inboxUrl + "/" + emailDTO.getUniqueIdForUrl() + ".EML?Cmd="
          + action;
      eventUrl = eventUrl.replaceAll("\\s", "%20");
      String eventUrlMeetingNameBased = null;

      int status = -1;

      HttpClient client = wrInbox.getHttpClient();
      // with form based authentication the session cookie has to be sent along
      if (client.getState().getCookies().length > 0 && client.getState().getCookies()[0].getName().equals("sessionid")) {

        AppLogger.getLogger().debug(client.getState().getCookies()[0].getName());

        // Only the first cookie in the client state is examined, and only its value is copied into
        // the explicit Cookie header.
        String sessionId = client.getState().getCookies()[0].getValue();
        getMethod.setPath(eventUrl);
        getMethod.setRequestHeader("Cookie", "sessionid" + "=" + sessionId);

        status = client.executeMethod(getMethod);

        // The repeat request uses a new GetMethod on the same URL with the same cookie, and only a
        // 200 reply is logged as success.
        if (status == HttpStatus.SC_MOVED_TEMPORARILY) {
          AppLogger.getLogger().debug("running again: " + eventUrl);
          GetMethod retryMethod = new GetMethod(eventUrl);
          retryMethod.setRequestHeader("Cookie", "sessionid" + "=" + sessionId);
          status = client.executeMethod(retryMethod);

          if (status == HttpStatus.SC_OK) {
            AppLogger.getLogger().debug(action + " with FBA OK");
          }
          else {
            AppLogger.getLogger().debug(action + " with FBA failed");
          }

        }

      }
      else {
        getMethod = new GetMethod(eventUrl);

        AppLogger.getLogger().warn("Trying accepting the event using URL: " + eventUrl);
        status = client.executeMethod(getMethod);

        if (status == HttpStatus.SC_NOT_FOUND) {
          AppLogger.getLogger().warn("failed get accepting the event using URL: " + eventUrl);
          eventUrlMeetingNameBased = inboxUrl + "/" + emailDTO.getSubject() +
                                     ".EML?Cmd="
                                     + action;
          eventUrlMeetingNameBased = eventUrlMeetingNameBased.replaceAll("\\s", "%20");
          getMethod = new GetMethod(eventUrlMeetingNameBased);
          AppLogger.getLogger().warn("Trying accepting the event using URL: " + eventUrlMeetingNameBased);
          status = client.executeMethod(getMethod);

          if (status != HttpStatus.SC_MOVED_TEMPORARILY) {
            AppLogger.getLogger().error("failed to accept meeting status: " + status);
          }
          else {
            AppLogger.getLogger().info("accept meeting done.");
          }
          getMethod.releaseConnection();
        }

      }

      if (moveAfterAccept) {

        String mailboxUrl = baseUrl + prefix +
                             "/" + mailbox;

        String moveToFolder =
            baseUrl + prefix + "/" + mailbox + "/" + draftsFolder +
            "/";

        // The response is looked up in the drafts folder under the same unique id as the inbox
        // request, with ".EML" appended.
        String sourceUrl = moveToFolder + emailDTO.getUniqueIdForUrl() +
                                 ".EML";

        String submissionUrl = baseUrl + prefix +
                                       "/" + mailbox + "/" +
                                       "%23%23DavMailSubmissionURI%23%23/";

        // Whitespace in all three URLs is escaped before the move, matching how the inbox URL was
        // treated.
        mailboxUrl = mailboxUrl.replaceAll("\\s", "%20");
        sourceUrl = sourceUrl.replaceAll("\\s", "%20");
        submissionUrl = submissionUrl.replaceAll("\\s", "%20");

        MoveSubmissionMethod moveMethod =
            new MoveSubmissionMethod(mailboxUrl, sourceUrl,
                                     submissionUrl);
        AppLogger.getLogger().debug("MoveMethod constructor finished");
        wrInbox.getHttpClient().executeMethod(moveMethod);

        status = moveMethod.getStatusCode();

        AppLogger.getLogger().debug(
            "MoveMethod execute finished status: " + status);

        // On 404 the source is rebuilt from the subject, whitespace is escaped again, and the move
        // is tried once more.
        if (status == HttpStatus.SC_NOT_FOUND) {
          AppLogger.getLogger().debug(
              "got 404 when trying to move with: " + sourceUrl + " , " +
              "trying using the subject");

          sourceUrl = mailboxUrl + "/" + draftsFolder + "/" +
                            emailDTO.getSubject() + ".EML";
          sourceUrl = sourceUrl.replaceAll("\\s", "%20");
          moveMethod = new MoveSubmissionMethod(mailboxUrl, sourceUrl,
                                                submissionUrl);
          AppLogger.getLogger().debug("move using subject: " +
                                      sourceUrl);
          wrInbox.getHttpClient().executeMethod(moveMethod);
          AppLogger.getLogger().debug("MoveMethod execute finished");
          status = moveMethod.getStatusCode();
          AppLogger.getLogger().debug("status: " + status);
        }
        // Releases the connection of whichever move ran last.
        moveMethod.releaseConnection();
    }

    }
    catch (URIException ex) {
      ExchangeUtil.resolveRedirectUrl(ex, null);
    }
    catch (IOException e) {
      throw new ExchangeGeneralException(handlerName + "." + methodName +
                                         e.getMessage());

    }
  }





  public String getDraftsFolder() {
    return draftsFolder;
  }

  public void setDraftsFolder(String draftsFolder) {
    this.draftsFolder = draftsFolder;
  }

  /**
   * Runs a SEARCH on the calendar uid limited to rows 0 through 99, fetches properties for each
   * hit, and returns the first parsed event. An item whose property fetch fails is dropped.
   * ItemNotFoundException is thrown when nothing is left.
   */
  public ExchangeEventDTO getEventByUid(String uid) throws ExchangeGeneralException {

    ArrayList results = new ArrayList();

    String methodName = "getEventByUid";
    ExchangeConnection wrFolder = null;
    try {
      final int pagesize = 100;

      AppLogger.getLogger().info("======== get events info start =========");
      AppLogger.getLogger().info("_url: " + baseUrl);
      AppLogger.getLogger().info("_prefix: " + prefix);
      AppLogger.getLogger().info("_mailbox: " + mailbox);
      AppLogger.getLogger().info("_calendarFolderName: " + calendarFolder);
      AppLogger.getLogger().info("_username: " + username);
      AppLogger.getLogger().info("_useSSL: " + useSsl);
      AppLogger.getLogger().info("======== get events info end   =========");

      wrFolder = ExchangeUtil.openWebdavResource(baseUrl, prefix,
          mailbox, calendarFolder, username, password, useSsl, formAuth, ntlmAuth, owaAuthPath,
          domain);
      AppLogger.getLogger().info("got wrFolder");
      HttpClient client = wrFolder.getHttpClient();

      String prefixPart = "";

      if (prefix != null && prefix.length() > 0) {

        prefixPart = prefix + "/";

      }

      String sFolderUrl = baseUrl + prefixPart + mailbox + "/" + calendarFolder;
      sFolderUrl = sFolderUrl.replaceAll("\\s", "%20");
      String sQuery = "<?xml version=\"1.0\"?>" +
                      "<D:searchrequest xmlns:D = \"DAV:\" xmlns:e = \"http://schemas.microsoft.com/exchange/\">" +
                      "<D:sql>" + "SELECT \"DAV:uid\""
                      + " FROM \"" + sFolderUrl + "\"";

      // keep the uid inside the quoted literal and the XML body
      String safeUid = uid == null ? null : uid.replace("&", "&amp;").replace("<", "&lt;")
          .replace(">", "&gt;").replace("'", "''");
      // As an example of the escaping above, the uid a'b becomes 'a''b' inside the query. A null
      // uid is written as the text null.
      sQuery += " WHERE";
      sQuery += " \"urn:schemas:calendar:uid\"=" + "'" + safeUid + "'";

      sQuery += "</D:sql></D:searchrequest>";
      AppLogger.getLogger().debug("sQuery: " + sQuery);
      AppLogger.getLogger().info("sFolderUrl: " + sFolderUrl);

      SearchMethod method = new SearchMethod(sFolderUrl, sQuery);

      method.addRequestHeader("Range",
                              "rows=0-" + (pagesize - 1));

      int status = client.executeMethod(method);
      ExchangeUtil.handleStatusCode(status, null);

      Enumeration responseUrls = method.getAllResponseURLs();

      int totalEvents = 0;

      while (responseUrls != null && responseUrls.hasMoreElements()) {


        String sEventUrl =
            (String) responseUrls.nextElement();

        totalEvents++;

        Vector vFields = new Vector();
        addRequestedProperties(vFields);

        AppLogger.getLogger().debug("sEventUrl: " + sEventUrl);
        HashMap properties = null;
        try {
          properties = ExchangeUtil.getPropertiesMap(client,
              ExchangeUtil.normalizeUrl(
                  sEventUrl), vFields);
        }
        catch (HttpException ex2) {
          AppLogger.getLogger().warn(ex2.getMessage(), ex2);
        }
        catch (IOException ex3) {
          AppLogger.getLogger().warn(ex3.getMessage(), ex3);
        }

        if (properties != null) {
          ExchangeEventDTO exchangeEvent = parseEvent(properties);
          AppLogger.getLogger().debug("sEventUrl: " + sEventUrl);

          exchangeEvent.setUniqueIdForUrl(ExchangeUtil.getUniqueIdForUrl(sEventUrl));

          exchangeEvent.setUrl(sEventUrl);
          exchangeEvent.setTimezone(timezone);

          results.add(exchangeEvent);

        }

      }
      AppLogger.getLogger().debug("found " + totalEvents + " events ");

      // With several matches, the event returned is the one that came first in the search
      // response.
      if (results.size() > 1) {
        AppLogger.getLogger().warn("got more then one event, returning the first");
      }

      wrFolder.close();
    }
    catch (URIException ex) {
      ExchangeUtil.resolveRedirectUrl(ex, null);
    }
    catch (IOException e) {
      throw new ExchangeGeneralException(handlerName + "." + methodName +
                                         e.getMessage());

    }

    // results is assigned once and never set to null. An empty list, including one left after a
    // URIException, raises ItemNotFoundException.
    if (results == null || results.size() == 0) {
      throw new ItemNotFoundException("event with uid: " + uid + " not found");
    }
    else {
      return (ExchangeEventDTO) results.get(0);
    }

  }


  /**
   * Treats eventId as the item URL: it is decoded, encoded again with encodePath and used directly
   * as the PROPPATCH target. recurtype, rrule, timezoneid, instancetype and patternend are written
   * in one request, using values from RecurrenceDefaults embedded as they are.
   */
  public void updateEventAsRecurrent(String eventId, RecurrenceDefaults recurrenceDefaults) throws
      ExchangeGeneralException {
    String methodName = "updateEventAsRecurrent";
    ExchangeConnection wrFolder = null;
    try {
      wrFolder = ExchangeUtil.openWebdavResource(baseUrl, prefix, mailbox,
          calendarFolder, username, password, useSsl, formAuth, ntlmAuth, owaAuthPath,
          domain);
      HttpClient client = wrFolder.getHttpClient();

      AppLogger.getLogger().debug("eventUrl before encoding: " + eventId);
      eventId = ExchangeUtil.encodePath(ExchangeUtil.decodeUrlSafely(eventId));

      PropPatchMethod method = new PropPatchMethod(eventId);
      // The recurrence fields are not escaped before being embedded in raw XML.
      method.addProperty("<ma:recurtype xmlns:ma=\"http://schemas.microsoft.com/mapi/\">" +
                       recurrenceDefaults.getInterval() +
                       "</ma:recurtype>" +
          "<c:rrule xmlns:c=\"urn:schemas:calendar:\" dt:dt=\"mv.string\" xmlns:dt=\"urn:uuid:c2f41010-65b3-11d1-a29f-00aa00c14882/\">" +
          "<c:v xmlns:c=\"xml:\">" +
          recurrenceDefaults.getRecurrenceRule() +
          "</c:v>" +
          "</c:rrule>" +
          "<c:timezoneid>" +
          recurrenceDefaults.getOccurrenceCount() +
          "</c:timezoneid>");


      // The instance type is fixed at 1 here instead of coming from RecurrenceDefaults.
      method.addProperty("<c:instancetype xmlns:c=\"urn:schemas:calendar:\" dt:dt=\"int\" xmlns:dt=\"urn:uuid:c2f41010-65b3-11d1-a29f-00aa00c14882/\">1</c:instancetype>");
      method.addProperty(
          "<ex:patternend>" +
          recurrenceDefaults.getUntilDate() +
          "</ex:patternend>");

      int status = client.executeMethod(method);
      ExchangeUtil.handleStatusCode(status, null);
      wrFolder.close();


    }
    catch (URIException ex) {
      ExchangeUtil.resolveRedirectUrl(ex, null);
    }
    catch (IOException e) {
      throw new ExchangeGeneralException(handlerName + "." + methodName +
                                         e.getMessage());
    }

  }

  /**
   * Lists the property names fetched for every event. parseEvent reads the returned values, so
   * names it depends on need to stay in this list.
   */
  private void addRequestedProperties(Vector v) {
    v.add("urn:schemas:httpmail:subject");
    v.add("urn:schemas:mailheader:to");
    v.add("urn:schemas:mailheader:cc");
    v.add("urn:schemas:mailheader:bcc");
    v.add("urn:schemas:calendar:location");
    v.add("urn:schemas:calendar:alldayevent");
    v.add("urn:schemas:calendar:dtstart");
    v.add("urn:schemas:calendar:dtend");
    v.add("urn:schemas:calendar:busystatus");
    v.add("urn:schemas:calendar:organizer");
    v.add("urn:schemas:calendar:remindernexttime");
    v.add("urn:schemas:calendar:reminderoffset");
    v.add("urn:schemas:calendar:rrule");
    v.add("http://schemas.microsoft.com/mapi/reminderset");
    v.add("urn:schemas:httpmail:textdescription");
    v.add("urn:schemas:httpmail:importance");
    v.add("urn:schemas:httpmail:priority");

    v.add("http://schemas.microsoft.com/exchange/keywords-utf8");
    v.add("http://schemas.microsoft.com/exchange/sensitivity");
    v.add("urn:schemas:calendar:uid");
    v.add("urn:schemas:calendar:instancetype");
    v.add("DAV:getlastmodified");

  }




  /**
   * Builds a handler with the logging-only constructor and runs one plain address through
   * addAttendees; no server is contacted.
   */
  public static void main(String[] args) {
    ExchangeCalendarHandler exchangeCalendarHandler = new ExchangeCalendarHandler();
    ExchangeEventDTO exchangeEventDTO = new ExchangeEventDTO();
    exchangeCalendarHandler.addAttendees(exchangeEventDTO, "attendee@mail.example",
                                         ExchangeEventAttendeeDTO.ATTENDEE_TYPE_REQUIRED);

  }

/**
 * Runs the same uid SEARCH as getEventByUid, limited to rows 0 through 99, but returns every
 * parsed match instead of the first.
 */
public ArrayList getEventsByUid(String uid) throws ExchangeGeneralException {
	    ArrayList results = new ArrayList();

	    String methodName = "getEventByUid";
	    ExchangeConnection wrFolder = null;
	    try {
	      final int pagesize = 100;

	      AppLogger.getLogger().info("======== get events info start =========");
	      AppLogger.getLogger().info("_url: " + baseUrl);
	      AppLogger.getLogger().info("_prefix: " + prefix);
	      AppLogger.getLogger().info("_mailbox: " + mailbox);
	      AppLogger.getLogger().info("_calendarFolderName: " + calendarFolder);
	      AppLogger.getLogger().info("_username: " + username);
	      AppLogger.getLogger().info("_useSSL: " + useSsl);
	      AppLogger.getLogger().info("======== get events info end   =========");

	      wrFolder = ExchangeUtil.openWebdavResource(baseUrl, prefix,
	          mailbox, calendarFolder, username, password, useSsl, formAuth, ntlmAuth, owaAuthPath,
	          domain);
	      AppLogger.getLogger().info("got wrFolder");
	      HttpClient client = wrFolder.getHttpClient();

	      String prefixPart = "";

	      if (prefix != null && prefix.length() > 0) {

	        prefixPart = prefix + "/";

	      }

	      String sFolderUrl = baseUrl + prefixPart + mailbox + "/" + calendarFolder;
	      sFolderUrl = sFolderUrl.replaceAll("\\s", "%20");
	      String sQuery = "<?xml version=\"1.0\"?>" +
	                      "<D:searchrequest xmlns:D = \"DAV:\" xmlns:e = \"http://schemas.microsoft.com/exchange/\">" +
	                      "<D:sql>" + "SELECT \"DAV:uid\""
	                      + " FROM \"" + sFolderUrl + "\"";

	      // keep the uid inside the quoted literal and the XML body
	      String safeUid = uid == null ? null : uid.replace("&", "&amp;").replace("<", "&lt;")
	          .replace(">", "&gt;").replace("'", "''");
	      sQuery += " WHERE";
	      sQuery += " \"urn:schemas:calendar:uid\"=" + "'" + safeUid + "'";

	      sQuery += "</D:sql></D:searchrequest>";
	      AppLogger.getLogger().debug("sQuery: " + sQuery);
	      AppLogger.getLogger().info("sFolderUrl: " + sFolderUrl);

	      SearchMethod method = new SearchMethod(sFolderUrl, sQuery);

	      method.addRequestHeader("Range",
	                              "rows=0-" + (pagesize - 1));

	      int status = client.executeMethod(method);
	      ExchangeUtil.handleStatusCode(status, null);

	      Enumeration responseUrls = method.getAllResponseURLs();

	      int totalEvents = 0;

	      while (responseUrls != null && responseUrls.hasMoreElements()) {


	        String sEventUrl =
	            (String) responseUrls.nextElement();

	        totalEvents++;

	        Vector vFields = new Vector();
	        addRequestedProperties(vFields);

	        AppLogger.getLogger().debug("sEventUrl: " + sEventUrl);
	        HashMap properties = null;
	        try {
	          // Unlike getEventByUid, this uses escapeBrackets instead of normalizeUrl. It returns all
	          // matches and throws ItemNotFoundException when there are none.
	          properties = ExchangeUtil.getPropertiesMap(client,
	              ExchangeUtil.escapeBrackets(
	                  sEventUrl), vFields);
	        }
	        catch (HttpException ex2) {
	          AppLogger.getLogger().warn(ex2.getMessage(), ex2);
	        }
	        catch (IOException ex3) {
	          AppLogger.getLogger().warn(ex3.getMessage(), ex3);
	        }

	        if (properties != null) {
	          ExchangeEventDTO exchangeEvent = parseEvent(properties);
	          AppLogger.getLogger().debug("sEventUrl: " + sEventUrl);

	          exchangeEvent.setUniqueIdForUrl(ExchangeUtil.getUniqueIdForUrl(sEventUrl));

	          exchangeEvent.setUrl(sEventUrl);
	          exchangeEvent.setTimezone(timezone);

	          results.add(exchangeEvent);

	        }

	      }
	      AppLogger.getLogger().debug("found " + totalEvents + " events ");


	      wrFolder.close();
	    }
	    catch (URIException ex) {
	      ExchangeUtil.resolveRedirectUrl(ex, null);
	    }
	    catch (IOException e) {
	      throw new ExchangeGeneralException(handlerName + "." + methodName +
	                                         e.getMessage());

	    }

	    if (results == null || results.size() == 0) {
	      throw new ItemNotFoundException("event with uid: " + uid + " not found");
	    }
	    else {
	      return results;
	    }

	  }

/**
 * Fetches one item from a full URL supplied by the caller. normalizeUrl is applied only to the
 * request URL, while the DTO keeps the URL as given for its url and unique id. The calendar-folder
 * connection is opened only to obtain its HttpClient, and null is returned when the properties
 * cannot be fetched.
 */
public ExchangeEventDTO getEventByUrl(String url) throws ExchangeGeneralException {
	    ExchangeEventDTO event = null;
	    String methodName = "getEventByURL";
	    HttpClient client = null;
	    String eventUrl = null;
	    String finalUrl = null;
	    try {
	      client = ExchangeUtil.openWebdavResource(baseUrl, prefix, mailbox,
	          calendarFolder, username, password, useSsl, formAuth, ntlmAuth, owaAuthPath,
	          domain).
	          getHttpClient();


	      eventUrl = url;

	      AppLogger.getLogger().debug("sEventUrl before encoding: " + eventUrl);
	      finalUrl = ExchangeUtil.normalizeUrl(eventUrl);
	      AppLogger.getLogger().debug("sEventUrl after encoding: " + finalUrl);

	    }

	    catch (URIException ex) {
	      ExchangeUtil.resolveRedirectUrl(ex, null);
	    }
	    catch (IOException e) {
	      throw new ExchangeGeneralException(handlerName + "." + methodName +
	                                         e.getMessage());
	    }

	    HashMap properties = null;
	    Vector vFields = new Vector();
	    addRequestedProperties(vFields);

	    try {
	      properties = ExchangeUtil.getPropertiesMap(client, finalUrl, vFields);
	    }
	    catch (HttpException ex2) {
	      AppLogger.getLogger().warn(ex2.getMessage(), ex2);
	    }
	    catch (IOException ex3) {
	      AppLogger.getLogger().warn(ex3.getMessage(), ex3);
	    }

	    if (properties != null) {
	      event = parseEvent(properties);
	      event.setUniqueIdForUrl(ExchangeUtil.getUniqueIdForUrl(eventUrl));

	      event.setUrl(eventUrl);
	      event.setTimezone(timezone);
	    }
	    return event;
	  }


  /**
   * Patches only the description of an existing item, located by its unique id the same way
   * updateEvent locates it. It writes textdescription, which parseEvent reads back as the
   * description, while updateEvent writes htmldescription instead.
   */
  public void updateEventDescription(ExchangeEventDTO exchangeEventDTO) throws ExchangeGeneralException {

      String methodName = "updateEventDesription";
      ExchangeConnection wrFolder = null;

      try {

        wrFolder = ExchangeUtil.openWebdavResource(baseUrl, prefix, mailbox,
                                                   calendarFolder, username, password, useSsl, formAuth, ntlmAuth, owaAuthPath,
                                                   domain);

        HttpClient client = wrFolder.getHttpClient();

    	  String prefixPart = "";

          if (prefix != null && prefix.length() > 0) {

              prefixPart = prefix + "/";

          }

          String sFolderUrl = baseUrl + prefixPart + mailbox + "/" + calendarFolder;
          String eventUrl = sFolderUrl + "/" + exchangeEventDTO.getUniqueIdForUrl() + ".EML";

           AppLogger.getLogger().debug("eventUrl before encoding: " + eventUrl);
           String finalUrl = sFolderUrl + "/" +
                             ExchangeUtil.encodePath(exchangeEventDTO.getUniqueIdForUrl()) + ".EML";

           AppLogger.getLogger().debug("eventUrl after encoding: " + finalUrl);


          PropPatchMethod method = new PropPatchMethod(finalUrl);



          // The description is XML-escaped through AddressUtils before being embedded in the
          // patch.
          method.addProperty("textdescription",
                             AddressUtils.escapeXml(exchangeEventDTO.getDescription()),
                             "m", "urn:schemas:httpmail:");

          int status = client.executeMethod(method);

          // The connection is closed only after handleStatusCode accepts the status.
          ExchangeUtil.handleStatusCode(status, null);
          wrFolder.close();

        }

   catch (URIException ex) {
          ExchangeUtil.resolveRedirectUrl(ex, null);
        }
        catch (IOException e) {
          throw new ExchangeGeneralException(handlerName + "." + methodName +
                  e.getMessage());

        }


  }


}
