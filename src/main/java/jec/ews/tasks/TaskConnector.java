package jec.ews.tasks;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import cache.ExchangeConnection;
import jec.ExchangeGeneralException;
import jec.dto.ExchangeTaskDTO;
import jec.dto.PropertyCondition;
import jec.dto.SortOrder;
import jec.framework.exchange.webdav.DeleteMethod;
import jec.framework.exchange.webdav.MoveMethod;
import jec.framework.exchange.webdav.MoveSubmissionMethod;
import jec.framework.exchange.webdav.PropPatchMethod;
import jec.framework.exchange.webdav.PropPatchMethod2;
import jec.framework.util.ExchangeUtil;
import jec.httpclient.HttpClient;
import jec.httpclient.HttpException;
import jec.httpclient.HttpRecoverableException;
import jec.httpclient.HttpStatus;
import jec.httpclient.URIException;
import jec.utils.AppLogger;
import jec.utils.AddressUtils;
import jec.utils.DateConverter;

import org.apache.webdav.lib.methods.SearchMethod;

/**
 * This class is responsible for getting the tasks from the Exchange Server
 * 
 */

public class TaskConnector
{

    private String baseUrl;
    private String prefix;
    private String mailbox;
    private String tasksFolderName, deletedFolderName;
    private String userName, password, timezone;
    private boolean useSSL;
    private String handlerName = "TaskHandler";

    /**
     * The domain and auth path are handed to every openWebdavResource call. Set them
     * before calling any other method.
     */
    private String domain = null;
    private String authPath = "/exchweb/bin/auth/owaauth.dll";
    private boolean useFba = false;
    private boolean useSecureAuth = false;

    /**
     * When true, deleteTask always tries a move and never falls back to DELETE.
     */
    protected boolean skipDeleteFallback = false;

    public String getDeletedFolderName()
    {
        return deletedFolderName;
    }

    public void setDeletedFolderName(String deletedFolderName)
    {
        this.deletedFolderName = deletedFolderName;
    }

    public boolean getSkipDeleteFallback()
    {
        return skipDeleteFallback;
    }

    public void setSkipDeleteFallback(boolean skipDeleteFallback)
    {
        this.skipDeleteFallback = skipDeleteFallback;
    }

    /**
     * Constructor, taking the needed parameters for the connector: base url,
     * prefix, mailbox, tasks folder name, deleted items folder name, username,
     * password, timezone and whether SSL should be used as the connection
     * protocol or not.
     * 
     * @param baseUrl
     * @param prefix
     * @param mailbox
     * @param tasksFolderName
     * @param deletedFolderName
     * @param userName
     * @param password
     * @param timezone
     * @param useSSL
     */
    public TaskConnector(final String baseUrl, final String prefix, final String mailbox,
            final String tasksFolderName, final String deletedFolderName, final String userName,
            final String password, final String timezone, final boolean useSSL)
    {

        this.baseUrl = baseUrl;
        this.prefix = prefix;
        this.mailbox = mailbox;
        this.tasksFolderName = tasksFolderName;
        this.deletedFolderName = deletedFolderName;
        this.userName = userName;
        this.password = password;
        this.timezone = timezone;
        this.useSSL = useSSL;

        AppLogger.getLogger().debug(
                "============== Connector information ======================");
        AppLogger.getLogger().debug("base URL: " + this.baseUrl);
        AppLogger.getLogger().debug("userName: " + this.userName);
        // The password is masked in the log.
        AppLogger.getLogger().debug("password: XXXXXXXX");
        AppLogger.getLogger().debug("prefix: " + this.prefix);
        AppLogger.getLogger().debug("mailbox: " + this.mailbox);
        AppLogger.getLogger().debug("tasksFolderName: " + this.tasksFolderName);
        AppLogger.getLogger().debug("deletedFolderName: " + this.deletedFolderName);
        AppLogger.getLogger().debug("timezone: " + this.timezone);
        AppLogger.getLogger().debug("useSSL: " + useSSL);
        AppLogger.getLogger().debug(
                "===========================================================");

    }

    /**
     * This method takes each object that is in the task folder, and creates an
     * ExchangeTaskDTO object for it and sets it to the ArrayLIst that it
     * returns
     * 
     * @return ArrayList of ExchangeTaskDTOs
     * @throws ExchangeGeneralException
     */

    public ArrayList getTasks() throws ExchangeGeneralException
    {

        final String methodName = "getTasks";
        ExchangeConnection wrFolder;
        ExchangeConnection[] taskFolderContent;
        HttpClient client;
        ArrayList tasks = new ArrayList();

        try
        {
            wrFolder = ExchangeUtil.openWebdavResource(this.baseUrl, this.prefix, this.mailbox,
                    this.tasksFolderName, this.userName, this.password, this.useSSL,
                    this.useFba, this.useSecureAuth, this.authPath, this.domain);

            AppLogger.getLogger().debug("wdr created " + wrFolder.getHttpURL().getURI());
            taskFolderContent = wrFolder.getChildren();

            HashMap properties = null;
            Vector aPropertyList = new Vector();
            // request the properties that interest us
            requestProperties(aPropertyList);
            client = wrFolder.getHttpClient();
            String sExchangeUrl = null;

            for (int i = 0; i < taskFolderContent.length; i++)
            {

                final ExchangeConnection wdr = taskFolderContent[i];
                // Hidden children of the folder are skipped.
                if (wdr.getIsHidden())
                    continue;

                properties = null;
                // A failure on one item is logged and the loop goes on, so that item is left out
                // of the result.
                try
                {

                    sExchangeUrl = ExchangeUtil.encodePath(wdr.getHttpURL().getURI());
                    // get all of the properties for the current href
                    properties = ExchangeUtil.getPropertiesMap(client, sExchangeUrl,
                            aPropertyList);
                } catch (final HttpException e)
                {
                    AppLogger.getLogger().warn(e.getMessage(), e);
                } catch (final IOException e)
                {
                    AppLogger.getLogger().warn(e.getMessage(), e);
                } catch (final ExchangeGeneralException e)
                {
                    AppLogger.getLogger().warn(e.getMessage(), e);
                }

                // if we received some properties, an ExchangeTaskDTO object is
                // built from them and set to the returned ArrayList of objects
                if (properties != null && properties.size() > 0)
                {

                    final ExchangeTaskDTO task = buildTaskDto(properties);
                    // The id is stored decoded, as updateTask and deleteTask encode it; the URL
                    // stays encoded.
                    task.setUniqueIdForUrl(ExchangeUtil.decodeUrlSafely(ExchangeUtil
                            .getUniqueIdForUrl(sExchangeUrl)));
                    task.setUrl(sExchangeUrl);
                    tasks.add(task);

                }
            }
            wrFolder.close();
        }
        // if we got to this point, something went wrong
        catch (final URIException e)
        {
            // If resolveRedirectUrl returns, the list built so far, possibly empty, is returned.
            ExchangeUtil.resolveRedirectUrl(e, null);
        } catch (final IOException e)
        {
            throw new ExchangeGeneralException(this.handlerName + "." + "getTasks"
                    + e.getMessage());
        }

        return tasks;
    }

    /**
     * Update a given task. The update is made by sending a PROPPATCH method to
     * the task object, whose path is built from the task folder and the
     * uniqueIdForUrl property of the given ExchangeTaskDTO, like
     * baseUrl/prefix/mailbox/Tasks/uniqueIdForUrl.EML.
     * 
     * @param task
     *            object that is holding all the information that we want to
     *            update in the existing item (it is identified by its
     *            uniqueIdForUrl property)
     * @throws ExchangeGeneralException
     */
    public void updateTask(ExchangeTaskDTO task) throws ExchangeGeneralException
    {

        final String methodName = "updateTask";

        ExchangeConnection wrFolder = null;
        HttpClient client;
        int status = 0;
        String sEwsTaskUrl = null;
        String sMailboxAndPrefix = null;
        String sFolderUrl = null;

        try
        {
            wrFolder = ExchangeUtil.openWebdavResource(this.baseUrl, this.prefix, this.mailbox,
                    this.tasksFolderName, this.userName, this.password, this.useSSL,
                    this.useFba, this.useSecureAuth, this.authPath, this.domain);

            client = wrFolder.getHttpClient();

            // build the url to the task that we want to update.
            sMailboxAndPrefix = "";
            // A null or empty prefix adds no path segment, so no doubled slash appears.
            if (this.prefix != null && this.prefix.length() > 0)
            {
                sMailboxAndPrefix = this.prefix + "/";
            }

            // baseUrl is concatenated directly, so it must end with a slash. With baseUrl "B/",
            // prefix "exchange", mailbox "user1", folder "Tasks" and id "abc", the task URL is
            // "B/exchange/user1/Tasks/abc.EML".
            sFolderUrl = this.baseUrl + sMailboxAndPrefix + this.mailbox + "/"
                    + ExchangeUtil.normalizeUrl(this.tasksFolderName);
            // The folder name and the id are encoded separately, so a slash inside the id is not
            // taken as a path separator.
            sEwsTaskUrl = sFolderUrl + "/" + ExchangeUtil.encodePath(task.getUniqueIdForUrl())
                    + ".EML";

            PropPatchMethod method = new PropPatchMethod(sEwsTaskUrl);

            // The content class is set on every update so the item stays a task.
            method
                    .addProperty("<D:contentclass>urn:content-classes:task</D:contentclass>");

            // we set some of the properties, which are getting set from the
            // ExchangeTask DTO.
            if (task.getSubject() != null)
            {
                method.addProperty("subject",
                        AddressUtils.escapeXml(task.getSubject()), "mh",
                        "urn:schemas:mailheader:");
            }

            if (task.getAssignEmail() != null)
            {
                method.addProperty("to",
                        AddressUtils.escapeXml(task.getAssignEmail()), "mh",
                        "urn:schemas:mailheader:");
            }

            if (task.getDescription() != null)
            {
                method.addProperty("textdescription",
                        AddressUtils.escapeXml(task.getDescription()), "m", "urn:schemas:httpmail:");
            }

            if (task.getPriority() != null)
            {
                method.addProperty("priority", AddressUtils.escapeXml(task
                        .getPriority()), "g", "http://schemas.microsoft.com/mapi/");
            }
            // is_complete is always sent, so a DTO left at false marks the task open. The other
            // fields are sent only when non-null, so null leaves the stored value as it is.
            method.addProperty("is_complete", AddressUtils.booleanToString(task
                    .isCompleted()), "e", "http://schemas.microsoft.com/exchange/tasks/");

            if (task.getPercentComplete() != null)
            {
                method.addProperty("percentcomplete", AddressUtils.escapeXml(task
                        .getPercentComplete()), "e",
                        "http://schemas.microsoft.com/exchange/tasks/");
            }
            if (task.getStatus() != null)
            {
                try
                {
                    int i = Integer.parseInt(task.getStatus());
                    // Status is written only when it parses to an integer from 0 to 4. Other
                    // numbers are dropped silently, and non-numeric text only logs a warning.
                    if (i >= 0 && i <= 4)
                    {
                        method.addProperty("status", AddressUtils
                                .escapeXml(task.getStatus()), "e", "http://schemas.microsoft.com/exchange/tasks/");
                    }
                } catch (NumberFormatException nfe)
                {
                    AppLogger.getLogger().warn("cant parse status field, this should be a String value of \"0\" -> \"3\" ");
                }

            }

            if (task.getDueDate() != null)
            {
                method.addProperty("dtdue", ExchangeUtil.formatDateTime(DateConverter.convert(task
                        .getDueDate(), timezone)), "e", "http://schemas.microsoft.com/exchange/tasks/");
            }

            if (task.getStartDate() != null)
            {
                method.addProperty("dtstart", ExchangeUtil.formatDateTime(DateConverter.convert(task
                        .getStartDate(), timezone)), "e", "http://schemas.microsoft.com/exchange/tasks/");
            }

            // The message class is sent on every update, together with the content class above.
            method.addProperty("outlookmessageclass", "IPM.Task", "e",
                    "http://schemas.microsoft.com/exchange/");

            // ------------------Set categories---------------------//
            // <ex:keywords-utf8>
            // <x:v>Cat 1</x:v>
            // <x:v>Cat 2</x:v>
            // </ex:keywords-utf8>
            if (task.getCategories() != null && !task.getCategories().isEmpty())
            {
                String sCategories = null;
                Vector vCategories = task.getCategories();
                sCategories = "<ex:keywords-utf8>";
                // Each category becomes one escaped <x:v> element. For example, ["Cat 1", "Cat 2"]
                // gives <ex:keywords-utf8><x:v>Cat 1</x:v><x:v>Cat 2</x:v></ex:keywords-utf8>. An
                // empty or null vector sends nothing, so existing categories remain.
                for (int i = 0; i < vCategories.size(); i++)
                {
                    String sCategory = AddressUtils.escapeXml(String.valueOf(vCategories.get(i)));
                    sCategories = sCategories + "<x:v>" + sCategory + "</x:v>";
                }
                sCategories = sCategories + "</ex:keywords-utf8>";
                method.addProperty(sCategories);
            }
            status = client.executeMethod(method);
            ExchangeUtil.handleStatusCode(status, null);

            // The send runs after the PROPPATCH status has been handled, so the submitted item
            // already carries the values written above. It needs both an assignee address and the
            // send flag.
            if (task.getAssignEmail() != null && task.isSendTask())
            {
                this.sendTask(task.getUniqueIdForUrl());
            }

            wrFolder.close();
        }
        // if we got to this point, something went wrong
        catch (final URIException e)
        {
            ExchangeUtil.resolveRedirectUrl(e, null);
        } catch (final IOException e)
        {
            throw new ExchangeGeneralException(this.handlerName + "." + "updateTask"
                    + e.getMessage());
        }
    }

    /**
     * This method sends the newly created Task to be sent to the given Email
     * address. A failure is thrown as ExchangeGeneralException.
     */
    public void sendTask(String uniqueIdForUrl) throws ExchangeGeneralException
    {

        final String methodName = "sendTask";

        ExchangeConnection wrFolder = null;

        String sEwsSubmissionUrl; // = null;
        String sEwsEventUrl; // = null;
        String sMailboxAndPrefix; // = null;
        HttpClient client;
        int nStatus; // = 0;

        try
        {
            wrFolder = ExchangeUtil.openWebdavResource(this.baseUrl, this.prefix, this.mailbox,
                    this.tasksFolderName, this.userName, this.password, this.useSSL,
                    this.useFba, this.useSecureAuth, this.authPath, this.domain);

            sMailboxAndPrefix = "";

            if (this.prefix != null && this.prefix.length() > 0)
            {
                sMailboxAndPrefix = this.prefix + "/";
            }

            // %23 is the percent-encoded '#'. Moving an item to this mailbox path submits it for
            // sending.
            sEwsSubmissionUrl = this.baseUrl + sMailboxAndPrefix + this.mailbox
                    + "/%23%23DavMailSubmissionURI%23%23/";
            // The folder name and id are encoded as updateTask encodes them.
            sEwsEventUrl = this.baseUrl + sMailboxAndPrefix + this.mailbox + "/"
                    + ExchangeUtil.normalizeUrl(this.tasksFolderName) + "/"
                    + ExchangeUtil.encodePath(uniqueIdForUrl) + ".EML";

            try
            {

                // Arguments are the mailbox URL, the item to move, and the submission destination.
                MoveSubmissionMethod met = new MoveSubmissionMethod(this.baseUrl
                        + sMailboxAndPrefix + this.mailbox, sEwsEventUrl, sEwsSubmissionUrl);
                client = wrFolder.getHttpClient();
                nStatus = client.executeMethod(met);
                ExchangeUtil.handleStatusCode(met.getStatusCode(), null);

            }// try
            catch (HttpRecoverableException e)
            {
                AppLogger.getLogger().warn(e.getMessage());
                throw new ExchangeGeneralException(this.handlerName + "." + methodName + e.getMessage(), e);
            } catch (HttpException e)
            {
                throw new ExchangeGeneralException(this.handlerName + "." + methodName + e.getMessage(), e);
            } catch (IOException e)
            {
                throw new ExchangeGeneralException(this.handlerName + "." + methodName + e.getMessage(), e);
            }// catch
            finally
            {
                wrFolder.close();
            }

        } catch (ExchangeGeneralException e)
        {
            throw e;
        } catch (Exception e)
        {
            throw new ExchangeGeneralException(this.handlerName + "." + methodName + e.getMessage(), e);
        }

    }// sendTask

    /**
     * Delete a given task. The task is moved to the deleted items folder; if
     * the user name differs from the mailbox, or the move is refused with 401
     * and the delete fallback is not skipped, the task is deleted instead.
     * 
     * @param uid:
     *            the unique identifier of the task in the task folder.
     * @throws ExchangeGeneralException
     */
    public void deleteTask(String uid) throws ExchangeGeneralException
    {

        // The mailbox, not the login name, picks the folder path for both the session and the URLs
        // below.
        final String mailboxName = this.mailbox;
        ExchangeConnection wrFolder = null;

        try
        {

            wrFolder = ExchangeUtil.openWebdavResource(this.baseUrl, this.prefix, mailboxName,
                    this.tasksFolderName, this.userName, this.password, this.useSSL,
                    this.useFba, this.useSecureAuth, this.authPath, this.domain);

        } catch (ExchangeGeneralException e)
        {
            throw e;
        } // catch

        try
        {

            // As in the other URL builders in this class, a null or empty prefix adds no path
            // segment.
            String sMailboxAndPrefix = "";
            if (this.prefix != null && this.prefix.length() > 0)
            {
                sMailboxAndPrefix = this.prefix + "/";
            }
            final String taskUrl = this.baseUrl + sMailboxAndPrefix + mailboxName + "/"
                    + ExchangeUtil.normalizeUrl(this.tasksFolderName) + "/"
                    + ExchangeUtil.encodePath(uid) + ".EML";

            String deleted = this.baseUrl + sMailboxAndPrefix + mailboxName + "/"
                    + ExchangeUtil.normalizeUrl(this.deletedFolderName) + "/";

            // The move source is a server-relative path to the folder, while taskUrl and deleted
            // are full URLs.
            String src = "/" + sMailboxAndPrefix + mailboxName + "/"
                    + ExchangeUtil.normalizeUrl(this.tasksFolderName);

            int nStatus = -1;
            // The item is moved to the deleted folder when the login user owns the mailbox or the
            // fallback is switched off. With skipDeleteFallback set, a move is tried even for
            // another user's mailbox, and a 401 goes to handleStatusCode instead of turning into a
            // DELETE.
            if (this.userName.equals(this.mailbox) || this.skipDeleteFallback)
            {

                MoveMethod del = new MoveMethod(src, taskUrl, deleted);
                final HttpClient client = wrFolder.getHttpClient();
                client.executeMethod(del);

                nStatus = del.getStatusCode();
                // Only a 401 on the move leads to a permanent DELETE. Any other status goes
                // straight to handleStatusCode.
                if (nStatus == HttpStatus.SC_UNAUTHORIZED && !this.skipDeleteFallback)
                {
                    AppLogger.getLogger().warn("failed move trying delete");

                    AppLogger.getLogger().warn("trying delete");
                    DeleteMethod del2 = new DeleteMethod(taskUrl);
                    wrFolder.getHttpClient().executeMethod(del2);
                    nStatus = del2.getStatusCode();

                }

            } else
            {

                // When the login user differs from the mailbox, the item is deleted at once rather
                // than moved.
                AppLogger.getLogger().warn("username is different then mailbox, trying delete");
                DeleteMethod del = new DeleteMethod(taskUrl);
                final HttpClient client = wrFolder.getHttpClient();
                client.executeMethod(del);
                nStatus = del.getStatusCode();
            }
            // nStatus holds the status of the last request sent, whether that was the move or the
            // delete.
            ExchangeUtil.handleStatusCode(nStatus, null);

        } // try
        catch (HttpRecoverableException e)
        {
            AppLogger.getLogger().warn(e.getMessage());
            throw new ExchangeGeneralException(this.handlerName + "." + "deleteTask" + e.getMessage(), e);
        } catch (HttpException e)
        {
            throw new ExchangeGeneralException(this.handlerName + "." + "deleteTask" + e.getMessage(), e);
        } catch (IOException e)
        {
            throw new ExchangeGeneralException(this.handlerName + "." + "deleteTask" + e.getMessage(), e);
        } // catch
        finally
        {
            ExchangeUtil.closeConnection(wrFolder);
        }

    }

    /**
     * This method gets a task item using its known id and returns it as an
     * ExchangeTaskDTO object
     * 
     * @param taskUid
     * @return the task having this id
     * @throws ExchangeGeneralException
     */

    public ExchangeTaskDTO getTaskById(final String taskUid) throws ExchangeGeneralException
    {

        ExchangeTaskDTO task = null;

        // This is the method that is called to get the task
        final String methodName = "getEventById";
        HttpClient client = null;

        // the url of the task
        String query = null;

        try
        {

            // create a session with the given host by connecting it
            final ExchangeConnection wrFolder = ExchangeUtil.openWebdavResource(this.baseUrl,
                    this.prefix, this.mailbox, this.tasksFolderName, this.userName, this.password,
                    this.useSSL, this.useFba, this.useSecureAuth, this.authPath,
                    this.domain);

            // get the conection that holds all the info towrds the exchange
            client = wrFolder.getHttpClient();

            String sMailboxAndPrefix = "";
            if (this.prefix != null && this.prefix.length() > 0)
            {
                sMailboxAndPrefix = this.prefix + "/";
            }
            String sTasksFolderUrl = this.baseUrl + sMailboxAndPrefix + this.mailbox + "/"
                    + this.tasksFolderName;
            query = sTasksFolderUrl + "/" + taskUid + ".EML";
            AppLogger.getLogger().debug("taskUrl before encoding: " + query);
            // The first form of query is only logged. The request uses this one, with the folder
            // URL and the id encoded separately.
            query = ExchangeUtil.normalizeUrl(sTasksFolderUrl) + "/"
                    + ExchangeUtil.encodePath(taskUid) + ".EML";
            AppLogger.getLogger().debug("taskUrl after encoding: " + query);

        } catch (final URIException e)
        {
            ExchangeUtil.resolveRedirectUrl(e, null);
        } catch (final IOException e)
        {
            throw new ExchangeGeneralException(this.handlerName + "." + methodName
                    + e.getMessage());
        }

        HashMap properties = null;

        // the vector that will hold the various properties
        Vector aPropertyList = new Vector();

        // this method adds properties to the vector
        requestProperties(aPropertyList);

        try
        {
            // query for the task with the given id
            final String taskUrl = ExchangeUtil.escapeBrackets(query);
            AppLogger.getLogger().debug(taskUrl);
            properties = ExchangeUtil.getPropertiesMap(client, taskUrl, aPropertyList);
        } catch (HttpException e)
        {
            AppLogger.getLogger().warn(e.getMessage(), e);
        } catch (IOException e)
        {
            AppLogger.getLogger().warn(e.getMessage(), e);
        }

        // check if we received properties.
        // if we have , we build the items that what we got back to an
        // ExchangeTaskDTO object.
        if (properties != null)
        {
            task = buildTaskDto(properties);
            AppLogger.getLogger().debug("sEventUrl: " + query);
            // query holds the encoded id, so it is decoded here to store the plain form.
            task.setUniqueIdForUrl(ExchangeUtil.decodeUrlSafely(ExchangeUtil
                    .getUniqueIdForUrl(query)));
            task.setUrl(query);
        }

        return task;
    }

    /**
     * Just adding all the needed properties of the tasks to a vector
     * 
     * @param aPropertyList
     */

    private void requestProperties(Vector aPropertyList)
    {

        // Uid
        aPropertyList.add("uid");

        // content class
        aPropertyList.add("DAV:contentclass");

        // task subject
        aPropertyList.add("urn:schemas:httpmail:subject");

        // sender of the task
        aPropertyList.add("urn:schemas:httpmail:from");

        // the creation date of the task
        aPropertyList.add("DAV:creationdate");

        aPropertyList.add("DAV:getlastmodified");

        // the description of the task
        aPropertyList.add("urn:schemas:httpmail:textdescription");

        // is task completed
        aPropertyList
                .add("http://schemas.microsoft.com/exchange/tasks/is_complete");

        // due date
        aPropertyList.add("http://schemas.microsoft.com/exchange/tasks/dtdue");

        // percent completed
        aPropertyList
                .add("http://schemas.microsoft.com/exchange/tasks/percentcomplete");

        // start date
        aPropertyList.add("http://schemas.microsoft.com/exchange/tasks/dtstart");

        // status
        aPropertyList
                .add("http://schemas.microsoft.com/exchange/tasks/status");

        // task priority
        aPropertyList.add("http://schemas.microsoft.com/mapi/priority");

        // mail importance
        aPropertyList.add("urn:schemas:httpmail:importance");

        // sensitivity
        aPropertyList.add("http://schemas.microsoft.com/exchange/sensitivity");

        // categories
        aPropertyList
                .add("http://schemas.microsoft.com/exchange/keywords-utf8");

    }

    /**
     * This method takes the properties that are returned by exchange in the
     * query to create an ExchangeTaskDTO object for them
     * 
     * @param aProperties
     */

    private ExchangeTaskDTO buildTaskDto(HashMap aProperties)
    {

        final ExchangeTaskDTO task = new ExchangeTaskDTO();

        // Keys are the prefixed names under which the map holds each value. They must match the
        // names requested in requestProperties.
        task.setUid(ExchangeUtil.getMapValue(aProperties, "a:uid"));
        task.setFrom(ExchangeUtil.getMapValue(aProperties, "d:from"));
        task.setSubject(ExchangeUtil.getMapValue(aProperties, "d:subject"));
        task.setDescription(ExchangeUtil.getMapValue(aProperties, "d:textdescription"));
        task.setContentClass(ExchangeUtil.getMapValue(aProperties, "a:contentclass"));

        Date taskDate = ExchangeUtil
                .parseExchangeDate(ExchangeUtil.getMapValue(aProperties, "a:creationdate"));
        // Dates are set only when they parse, so a missing or malformed date leaves the DTO's own
        // default.
        if (taskDate != null)
            task.setCreationDate(taskDate);
        taskDate = ExchangeUtil.parseExchangeDate(ExchangeUtil.getMapValue(aProperties,
                "a:getlastmodified"));
        if (taskDate != null)
            task.setLastModifiedDate(taskDate);

        task.setStatus(ExchangeUtil.getMapValue(aProperties, "e:status"));
        // is completed

        if (ExchangeUtil.getMapValue(aProperties, "e:is_complete").equals("1"))
            task.setIsCompleted(true);
        else
            task.setIsCompleted(false);

        // percent complete
        task.setPercentComplete(ExchangeUtil.getMapValue(aProperties, "e:percentcomplete"));

        Date startDate = ExchangeUtil.parseExchangeDate(ExchangeUtil.getMapValue(aProperties,
                "e:dtstart"));
        if (startDate != null)
            task.setStartDate(startDate);

        Date dueDate = ExchangeUtil.parseExchangeDate(ExchangeUtil.getMapValue(aProperties,
                "e:dtdue"));
        if (dueDate != null)
            task.setDueDate(dueDate);

        task.setImportance(ExchangeUtil.getMapValue(aProperties, "d:importance"));
        task.setPriority(ExchangeUtil.getMapValue(aProperties, "f:priority"));

        task.setCategories(ExchangeUtil.parseValues(ExchangeUtil.getMapValue(aProperties,
                "g:keywords-utf8")));

        // A missing sensitivity keeps -1 but is not written to the DTO.
        int nSensitivity = -1;
        try
        {

            if (aProperties.get("g:sensitivity") != null)
            {
                nSensitivity = Integer.parseInt(aProperties.get("g:sensitivity")
                        .toString());
            }
            // Only 0 and 2 are copied. Any other parsed number leaves the DTO's sensitivity as it
            // was, and only unparsable text sets -1.
            if (nSensitivity == ExchangeTaskDTO.SENSITIVITY_PUBLIC)
            {
                task.setSensitivity(ExchangeTaskDTO.SENSITIVITY_PUBLIC);
            }// if
            else if (nSensitivity == ExchangeTaskDTO.SENSITIVITY_PRIVATE)
            {
                task.setSensitivity(ExchangeTaskDTO.SENSITIVITY_PRIVATE);
            }// else if

        } // try
        catch (NumberFormatException ne)
        {

            AppLogger.getLogger().warn("cant parse sensitivity integer setting to -1.");
            task.setSensitivity(-1);

        }

        return task;

    }

    public void setSessionToken(String domain)
    {
        this.domain = domain;
    }

    public void setAuthPath(String authPath)
    {
        this.authPath = authPath;
    }

    public void setIgnoreCertErrors(boolean useFba)
    {
        this.useFba = useFba;
    }

    public void setTrustAll(boolean useSecureAuth)
    {
        this.useSecureAuth = useSecureAuth;
    }

    public void updateTaskExtended(ExchangeTaskDTO task) throws ExchangeGeneralException
    {

        final String methodName = "updateTask";

        ExchangeConnection wrFolder = null;
        HttpClient client;
        int status = 0;
        String sEwsTaskUrl = null;
        String sMailboxAndPrefix = null;
        String sFolderUrl = null;

        try
        {
            wrFolder = ExchangeUtil.openWebdavResource(this.baseUrl, this.prefix, this.mailbox,
                    this.tasksFolderName, this.userName, this.password, this.useSSL,
                    this.useFba, this.useSecureAuth, this.authPath, this.domain);

            client = wrFolder.getHttpClient();

            // build the url to the task that we want to update.
            sMailboxAndPrefix = "";
            if (this.prefix != null && this.prefix.length() > 0)
            {
                sMailboxAndPrefix = this.prefix + "/";
            }

            sFolderUrl = this.baseUrl + sMailboxAndPrefix + this.mailbox + "/"
                    + ExchangeUtil.normalizeUrl(this.tasksFolderName);
            sEwsTaskUrl = sFolderUrl + "/" + ExchangeUtil.encodePath(task.getUniqueIdForUrl())
                    + ".EML";
            // PROPPATCH with MAPI properties
            PropPatchMethod2 method = new PropPatchMethod2(sEwsTaskUrl);
            // PropPatchMethod2 takes whole XML elements. Every free-text value below is therefore
            // escaped before it is concatenated, and only numbers and fixed text go in raw.
            method.addProperty("<g:contentclass>urn:content-classes:task</g:contentclass>");
            method.addProperty("<e:outlookmessageclass>IPM.Task</e:outlookmessageclass>");

            // we set some of the properties, which are getting set from the TaskDTO.
            if (task.getSubject() != null)
            {
                //Set the subject
                String sSubject = AddressUtils.escapeXml(task.getSubject());
                method.addProperty("<mail:subject>" + sSubject + "</mail:subject>");
            }
            
            //set sensitivity
            if(task.getSensitivity() != -1){ //-1 is default
            	method.addProperty("<e:sensitivity>" + task.getSensitivity() + "</e:sensitivity>");
            }

            if (task.getDescription() != null)
            {
                //Set the description
                String sDesc = AddressUtils.escapeXml(task.getDescription());
                method.addProperty("<mail:htmldescription>" + sDesc + "</mail:htmldescription>");
            }

            if (task.getPriority() != null)
            {
                String sPriority = AddressUtils.escapeXml(task.getPriority());
                //set the priority
                method.addProperty("<mapi:priority>" + sPriority
                        + "</mapi:priority>");
                
                
            }

            //------------------------Dates--------------------------------//
            String sStartDate = null;
            if (task.getStartDate() != null)
            {
                // Dates are converted to the configured timezone before formatting. sStartDate is
                // kept outside this block so the reminder below can reuse it.
                sStartDate = ExchangeUtil.formatDateTime(DateConverter.convert(task
                        .getStartDate(), timezone));
                
                // MAPI start date
                method.addProperty("<h:0x8104 dt:dt=\"dateTime.tz\">" + sStartDate
                        + "</h:0x8104>");
                method.addProperty("<t:dtstart dt:dt=\"dateTime.tz\">" + sStartDate
                        + "</t:dtstart>");
                
                // The same start value is written under a second tag as well. Both must change
                // together.
                method.addProperty("<i:0x8516 dt:dt=\"dateTime.tz\">" + sStartDate
                        + "</i:0x8516>");
            }// startdate check

            if (task.getDueDate() != null)
            {   
                String sDueDate = ExchangeUtil.formatDateTime(DateConverter.convert(task
                        .getDueDate(), timezone));
                
                //MAPI Due Date
                method.addProperty("<h:0x8105 dt:dt=\"dateTime.tz\">" + sDueDate
                        + "</h:0x8105>");
                method.addProperty("<t:dtdue dt:dt=\"dateTime.tz\">" + sDueDate
                        + "</t:dtdue>");
                
                // The same due value is written under a second tag as well. Both must change
                // together.
                method.addProperty("<i:0x8517 dt:dt=\"dateTime.tz\">" + sDueDate
                        + "</i:0x8517>");
            }// dueDate check

            if (task.getPercentComplete() != null)
            {
                String sPerc = AddressUtils.escapeXml(task.getPercentComplete());
                //put in percent complete
                method.addProperty("<t:percentcomplete>" + sPerc
                        + "</t:percentcomplete>");
                
                //MAPI Percent Complete
                method.addProperty("<h:0x8102 dt:dt=\"float\">" + sPerc
                		+ "</h:0x8102>");
            }
            
            if (task.getStatus() != null)
            {
            	try
            	{
            		int i = Integer.parseInt(task.getStatus());
            		// Only the parsed integer is written, with no range check. Text with spaces or
            		// a sign character that parseInt rejects is skipped with a warning.
            		method.addProperty("<h:0x8101 dt:dt=\"int\">" + i + "</h:0x8101>");
            		method.addProperty("<t:status dt:dt=\"int\">" + i + "</t:status>");
            	}
            	catch (NumberFormatException nfe)
                {
                    AppLogger.getLogger().warn("cant parse status field, this should be a String value of \"0\" -> \"3\" ");
                }
            }
            
            //Add importance
            if (task.getPriority() != null)
            {
                // The priority text is sent again as the importance header, so both always carry
                // the same value.
                method.addProperty("<header:importance>" + AddressUtils.escapeXml(task.getPriority()) + "</header:importance>");

            }
            
            // reminder; without a reminder date the start date is used
            if (task.isReminder()){
            	// The reminder flag is set before the time. A reminder with neither a reminder
            	// date nor a start date has no usable time.
            	method.addProperty("<i:0x8503 dt:dt=\"boolean\">1</i:0x8503>");
            	
            	if(task.getReminderDate() == null){
            		String sReminderDate = sStartDate;
            		method.addProperty("<mapi:remindertime>" + sReminderDate + "</mapi:remindertime>");
            	}
            	else
            	{
            		String sReminderDate = ExchangeUtil.formatDateTime(DateConverter.convert(task
                            .getReminderDate(), timezone));
            		method.addProperty("<mapi:remindertime>" + sReminderDate + "</mapi:remindertime>");
            	}
            }

            // ------------------Set categories---------------------//
            // <e:keywords-utf8>
            // <x:v>Cat 1</x:v>
            // <x:v>Cat 2</x:v>
            // </e:keywords-utf8>
            if (task.getCategories() != null && !task.getCategories().isEmpty())
            {
                String sCategories = null;
                Vector vCategories = task.getCategories();
                sCategories = "<e:keywords-utf8>";
                for (int i = 0; i < vCategories.size(); i++)
                {
                    String sCategory = AddressUtils.escapeXml(String.valueOf(vCategories.get(i)));
                    sCategories = sCategories + "<x:v>" + sCategory + "</x:v>";
                }// for
                
                sCategories = sCategories + "</e:keywords-utf8>";
                // Categories use the same <x:v> list form as updateTask, but under the e: prefix.
                method.addProperty(sCategories);
            }// if
            
            if (task.getAssignEmail() != null){
            	String sEmail = AddressUtils.escapeXml(task.getAssignEmail());
            	method.addProperty("<header:to>" + sEmail + "</header:to>");
            }
            
            status = client.executeMethod(method);
            ExchangeUtil.handleStatusCode(status, null);

            // The send runs after the PROPPATCH status has been handled, so the submitted item
            // already carries the values written above.
            if (task.getAssignEmail() != null && task.isSendTask())
            {
                this.sendTask(task.getUniqueIdForUrl());
            }

            wrFolder.close();
        }
        // if we got to this point, something went wrong
        catch (final URIException e)
        {
            ExchangeUtil.resolveRedirectUrl(e, null);
        } catch (final IOException e)
        {
            throw new ExchangeGeneralException(this.handlerName + "." + "updateTask"
                    + e.getMessage());
        }
    }
    
    /**
     * Runs a SEARCH on the tasks folder, then reads each returned item's properties one by one.
     * Only task items are returned.
     */
    public ArrayList searchTasks(PropertyCondition p_oCondition,Date afterDate, int start, int limit, SortOrder sort) throws ExchangeGeneralException
    {
    	
    	 final String methodName = "getTasks";
         
    	 ExchangeConnection wrFolder = null;
         HttpClient client;
         ArrayList tasks = new ArrayList();
         int status = 0;
         try
         {
             AppLogger.getLogger().info("======== get tasks info start =========");
             AppLogger.getLogger().info("_url: " + this.baseUrl);
             AppLogger.getLogger().info("_prefix: " + this.prefix);
             AppLogger.getLogger().info("_mailbox: " + this.mailbox);
             AppLogger.getLogger().info("_contactsFolderName: " + this.tasksFolderName);
             AppLogger.getLogger().info("_username: " + this.userName);
             AppLogger.getLogger().info("_useSSL: " + this.useSSL);
             AppLogger.getLogger().info("======== get tasks info end   =========");
             wrFolder = ExchangeUtil.openWebdavResource(this.baseUrl, this.prefix,
                     this.mailbox, this.tasksFolderName, this.userName, this.password,
                     this.useSSL, this.useFba, this.useSecureAuth, this.authPath,
                     this.domain);
             
             AppLogger.getLogger().info("got wrFolder");
             
             client = wrFolder.getHttpClient();
             String sMailboxAndPrefix = "";
             if (this.prefix != null && this.prefix.length() > 0)
             {
                 sMailboxAndPrefix = this.prefix + "/";
             }
             String sFolderUrl;
                 sFolderUrl =
                     this.baseUrl + sMailboxAndPrefix + this.mailbox + "/"
                             + this.tasksFolderName;
             
             // Whitespace in the folder URL is percent-encoded because the same string goes into
             // the SQL FROM clause and the request line. For example, "My Tasks" becomes
             // "My%20Tasks". No other character is encoded here.
             sFolderUrl = sFolderUrl.replaceAll("\\s", "%20");
             String sQuery = "<?xml version=\"1.0\"?>"
             	+ "<D:searchrequest xmlns:D = \"DAV:\" xmlns:e = \"http://schemas.microsoft.com/exchange/\">"
            	+ "<D:sql>"
            	+ "SELECT \"DAV:uid\" FROM \"" + sFolderUrl + "\"";
             
             // A condition takes priority: when p_oCondition is given, afterDate is ignored and
             // the condition supplies its own WHERE text.
             if(p_oCondition!=null)
             sQuery +=p_oCondition.toWhereClause();
             else{
             		if (afterDate != null){
             			Date preferDate = DateConverter.convert(afterDate, null);
             			sQuery += " WHERE";
             			// The comparison is written as &gt; because the SQL sits inside the XML
             			// body of the SEARCH request, where a literal '>' would not be
             			// well-formed.
             			sQuery += " \"DAV:getlastmodified\"&gt;=\'"+ExchangeUtil.formatDateTime(preferDate) +"\'";	
             		}
             }
             
             // The ORDER BY text is appended after any WHERE text, so the condition must not end
             // the statement itself.
             if(sort!=null)
             	sQuery +=sort.toOrderByClause();
             
             sQuery = sQuery + "</D:sql>"
             + "</D:searchrequest>";
             
             
             AppLogger.getLogger().debug("sQuery: " + sQuery);
             AppLogger.getLogger().info("sFolderUrl: " + sFolderUrl);
             SearchMethod searchMethod = new SearchMethod(sFolderUrl, sQuery);
             
             // A row range is requested only when start is not -1. The header sends limit as the
             // last row index, not as a count: start 0 and limit 49 give "rows=0-49", which asks
             // for fifty rows.
             if(start!=-1)
                 searchMethod.addRequestHeader("Range", "rows=" + start + "-" + limit);
             
             status = client.executeMethod(searchMethod);
             ExchangeUtil.handleStatusCode(status, null);
             Enumeration aResponseUrls = searchMethod.getAllResponseURLs();
             String sTaskUrl = null;
             
             // count includes every href the search returned, so it counts items that are later
             // dropped as non-tasks or that fail to load.
             int count = 0;
             while (aResponseUrls != null && aResponseUrls.hasMoreElements())
             {
                 sTaskUrl = (String) aResponseUrls.nextElement();
                 count++;
                 // get the properties for the task
                 HashMap properties = null;
                 // the vector that will hold the various properties
                 Vector aPropertyList = new Vector();
                 // this method adds properties to the vector
                 requestProperties(aPropertyList);
                 
                 AppLogger.getLogger().debug("sTaskUrl before encoding: " + sTaskUrl);
             	
                 // Brackets are escaped before the response URL is reused in the property request.
                 sTaskUrl = ExchangeUtil.escapeBrackets(sTaskUrl);
                 AppLogger.getLogger().debug("encodedUrl: " + sTaskUrl);
                 
                 properties = null;
                 
                 try
                 {
                     // get all of the properties for the current href
                     properties =
                         ExchangeUtil.getPropertiesMap(client, sTaskUrl, aPropertyList);
                 } catch (HttpException e)
                 {
                     AppLogger.getLogger().warn(e.getMessage(), e);
                 } catch (IOException e)
                 {
                     AppLogger.getLogger().warn(e.getMessage(), e);
                 }
                 // if we received some properties, an ExchangeTaskDTO object is built from
                 // them and set to the returned ArrayList of objects
                 if (properties != null)
                 {
                	 
                     ExchangeTaskDTO task = null;
                     task = buildTaskDto(properties);
                     task.setUniqueIdForUrl(ExchangeUtil.decodeUrlSafely(ExchangeUtil.getUniqueIdForUrl(sTaskUrl)));
                     task.setUrl(sTaskUrl);
                     
                     // Items whose content class is not a task are dropped here, so the list can
                     // be shorter than the page asked for by the Range header.
                     if (task.getContentClass().equals("urn:content-classes:task"))
                     {
                         tasks.add(task);
                     } else
                     {
                         AppLogger.getLogger().debug(
                                 "not a task, not adding to tasks ArrayList");
                     }
                 }
             }
             AppLogger.getLogger().debug("found " + count + " tasks ");
             wrFolder.close();
         } catch (URIException e)
         {
             ExchangeUtil.resolveRedirectUrl(e, null);
         } catch (IOException e)
         {
             throw new ExchangeGeneralException(this.handlerName + "." + "getTasks"
                     + e.getMessage());
         }
         return tasks;
    	
    }
    
    /**
     * Reads one task from a full item URL rather than from an id.
     */
    public ExchangeTaskDTO getTaskByUrl(String sUrl) throws ExchangeGeneralException
    {
    	
        ExchangeTaskDTO task = null;
        
        // This is the method that is called to get the task
        final String methodName = "getTaskByUrl";
        HttpClient client = null;
        
        // the given url of the task and its normalized form
        String query = null;
        String taskUrl = null;
        try
        {
            // create a session with the given host by connecting it
            final ExchangeConnection wrFolder =
                ExchangeUtil.openWebdavResource(this.baseUrl, this.prefix, this.mailbox,
                        this.tasksFolderName, this.userName, this.password, this.useSSL,
                        this.useFba, this.useSecureAuth, this.authPath,
                        this.domain);
            
            // get the conection that holds all the info towrds the exchange
            client = wrFolder.getHttpClient();
            
            query = sUrl;
            AppLogger.getLogger().debug("taskUrl before encoding: " + query);
            
            // The normalized URL is used only for the request. The DTO keeps the URL exactly as
            // given.
            taskUrl = ExchangeUtil.normalizeUrl(query);
            
            AppLogger.getLogger().debug("taskUrl after encoding: " + taskUrl);
            
        } catch (final URIException e)
        {
            ExchangeUtil.resolveRedirectUrl(e, null);
        } catch (final IOException e)
        {
            throw new ExchangeGeneralException(this.handlerName + "." + methodName
                    + e.getMessage());
        }
        
        HashMap properties = null;
        
        // the vector that will hold the various properties
        Vector aPropertyList = new Vector();
        
        // this method adds properties to the vector
        requestProperties(aPropertyList);
        
        try
        {
            // query for the task at the given url
            properties = ExchangeUtil.getPropertiesMap(client, taskUrl, aPropertyList);
        } catch (HttpException e)
        {
            AppLogger.getLogger().warn(e.getMessage(), e);
        } catch (IOException e)
        {
            AppLogger.getLogger().warn(e.getMessage(), e);
        }
        
        // check if we received properties.
        // if we have , we build the items that what we got back to an
        // ExchangeTaskDTO object.
        
        if (properties != null)
        {
            task = buildTaskDto(properties);
            // The id is taken from the URL as passed in, not from the normalized one, and decoded.
            task.setUniqueIdForUrl(ExchangeUtil.decodeUrlSafely(ExchangeUtil.getUniqueIdForUrl(query)));
            task.setUrl(query);
        }
        
        return task;
    }
}
