/*
 * Builds the XML text of Exchange Web Services SOAP requests as plain strings, one public method
 * per operation: finding, getting, creating, updating, moving and deleting items and folders,
 * attachments, contacts, tasks, meeting responses, availability, name resolution and pull
 * notifications. Every builder first calls buildSoapHeader, which opens the envelope and may add
 * an impersonation header, and then appends a soap:Body for its operation. Two fields set through
 * the setters, impersonatedAddress and mailboxType, are read on every build and decide whether the
 * target mailbox goes into the header or into the folder id. createCalendarItem, startUpdateItem
 * and startUpdateItemWithInvitations return open XML that the caller must finish; every other
 * builder returns a closed envelope.
 */
package jec.exchange2;

import jec.EWSSearchExpression;
import jec.dto.AttachmentDTO;
import jec.dto.EWSContactDTO;
import jec.dto.EWSEmailDTO;
import jec.dto.EWSNotificationsSubscriptionDTO;
import jec.dto.EWSSorter;
import jec.dto.EWSTaskDTO;
import jec.dto.ExchangeAddressDTO;
import jec.dto.ExchangeEventAttendeeDTO;
import jec.framework.util.ExchangeEWSUtils;
import jec.utils.AddressUtils;
import jec.utils.Base64Encoder;
import jec.utils.DateConverter;

/**
 * Instances keep only the impersonation address and mailbox type between calls. Each builder reads
 * them at the moment it runs, so a change through setImpersonatedAddress or setMailboxType affects
 * only requests built after it. Apart from those two setters no method writes a field, and no
 * request string is cached.
 */
public class EwsRequestBuilder
{
    /**
     * While this stays null no builder adds an ExchangeImpersonation header or a Mailbox element,
     * whatever mailboxType holds. When it is set, mailboxType picks which of the two placements is
     * used.
     */
    private String impersonatedAddress = null;
    /**
     * Only the values 1 and 2 are tested, with ==, in buildSoapHeader and in the folder-targeting
     * builders; any other value makes the address appear nowhere in a request, even when
     * impersonatedAddress is set.
     */
    private int mailboxType = 1; //1 = personal mailbox (default), 2 = public mailbox
    /**
     * Static, so shared by all instances. updateContact compares each field of the contact, and of
     * its three addresses, with this value using equals; an exact match sends a DeleteItemField
     * for that field instead of a SetItemField. A caller requests a deletion by putting this value
     * into the DTO field.
     */
    private static String deleteMarker = ""; //a field holding this value is deleted on update

    /**
     * Build the SOAP header with optional impersonation
     * @return String SOAP header
     */
    private String buildSoapHeader()
    {
        // The returned text leaves soap:Envelope open, so each caller must append a soap:Body and
        // the closing soap:Envelope tag. The t prefix is declared on the envelope itself, which is
        // why builders whose body element only declares the messages namespace can still use t:
        // elements.
        StringBuffer buf = new StringBuffer();
        buf.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        buf.append("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" ");
        buf.append("xmlns:t=\"http://schemas.microsoft.com/exchange/services/2006/types\">");
        // Each request from this class declares this one fixed server version; there is no
        // parameter to change it.
        buf.append("<soap:Header><t:RequestServerVersion Version=\"Exchange2007_SP1\"/>");
        // Header impersonation is used only for mailbox type 1. For example, with an address set
        // and mailboxType 1 the header carries ExchangeImpersonation; with mailboxType 2 the
        // header stays bare and the folder-targeting builders nest a Mailbox element inside the
        // folder id instead.
        if (impersonatedAddress != null && mailboxType == 1){
            // The address is passed through AddressUtils.escapeXml before going into element text,
            // so characters such as an ampersand in it are not read as markup.
            buf.append("<t:ExchangeImpersonation><t:ConnectingSID><t:PrimarySmtpAddress>"+
                    AddressUtils.escapeXml(impersonatedAddress)+"</t:PrimarySmtpAddress></t:ConnectingSID></t:ExchangeImpersonation>");
        }
        buf.append("</soap:Header>");
        return buf.toString();
    }

    /**
     * Generate the SOAP request to find Calendar items in a folder
     * @param maxEntries int limit on number of items returned - use -1 for no limit
     * @param startDate String start date of search in SOAP format
     * @param endDate String end date of search in SOAP format
     * @param folderId String folder id of search location
     * @param folderIdIsFolderId boolean whether the folderId value is an actual folder id or a distinguished folder name
     * @param query EWSSearchExpr query expression to filter search items - may be null
     * @param sort EWSSorter sort expression to sort search results - may be null
     * @return String SOAP request
     */
    public String findCalendarItems(int maxEntries, String startDate, String endDate, String folderId,
            boolean folderIdIsFolderId, EWSSearchExpression query, EWSSorter sort)
    {
        // Stays null when startDate is null; then no CalendarView is written, and endDate and
        // maxEntries have no effect on the request.
        String calItems = null;

        if (startDate != null)
        {
            // A value of -1 is mapped to a cap of 10000 items. Any other number is written as
            // given, so 50 gives MaxEntriesReturned="50" and another negative number is passed
            // through unchanged.
            if (maxEntries == -1)
            {
                calItems = "<CalendarView MaxEntriesReturned=\"10000\" StartDate=\""
                        +startDate+"\" EndDate=\""+endDate+"\"/>";// max calendar items
            }
            else
            {
                // startDate and endDate are concatenated without escaping or checking, so they
                // must already be in the date-time text form the server expects.
                calItems = "<CalendarView MaxEntriesReturned=\""+maxEntries+"\" StartDate=\""
                    +startDate+"\" EndDate=\""+endDate+"\"/>";
            }
        }
        StringBuffer buf = new StringBuffer();
        buf.append(buildSoapHeader());
        buf.append("<soap:Body>");
        buf.append("<FindItem xmlns=\"http://schemas.microsoft.com/exchange/services/2006/messages\" ");
        buf.append("xmlns:t=\"http://schemas.microsoft.com/exchange/services/2006/types\" ");
        buf.append("Traversal=\"Shallow\">");
        buf.append("<ItemShape>");
        buf.append("<t:BaseShape>AllProperties</t:BaseShape>");
        buf.append("</ItemShape>");
        // The elements are appended as view, restriction, sort order and then ParentFolderIds, the
        // sequence the FindItem request schema lays down; moving a block changes the element order
        // the server receives.
        if (calItems != null)
            buf.append(calItems);
        if (query != null)
        {
            // Whatever XML the expression returns is inserted verbatim as the filter part of the
            // request.
            buf.append(query.getSearchXmlStr());
        }
        if (sort != null)
            buf.append(sort.getXmlString());
        buf.append("<ParentFolderIds>");
        // folderIdIsFolderId picks between a named folder such as inbox and an opaque folder id.
        // The start tag is left open here so that the Mailbox element can be nested inside it.
        if (!folderIdIsFolderId)
        {
            buf.append("<t:DistinguishedFolderId Id=\""+folderId+"\">");
        }
        else
        {
            buf.append("<t:FolderId Id=\""+folderId+"\">");
        }
        // For a public mailbox (type 2) the target mailbox is named inside the folder id rather
        // than in the header.
        if (impersonatedAddress != null && mailboxType == 2){
            buf.append("<t:Mailbox>");
            buf.append("<t:EmailAddress>" + AddressUtils.escapeXml(impersonatedAddress) + "</t:EmailAddress>");
            buf.append("</t:Mailbox>");
        }
        // The closing tag must be chosen by the same flag as the opening one, or the element pair
        // would not match.
        if (!folderIdIsFolderId)
        {
            buf.append("</t:DistinguishedFolderId>");
        }
        else
        {
            buf.append("</t:FolderId>");
        }
        buf.append("</ParentFolderIds>");
        // The spaces around this tag fall between elements and do not change the request's
        // content.
        buf.append(" </FindItem> ");
        buf.append("</soap:Body>");
        buf.append("</soap:Envelope>");

        return buf.toString();
    }

    /**
     * Generate the SOAP request to find items in a folder
     * @param folderId String folder id of search location
     * @param folderIdIsFolderId boolean whether the folderId value is an actual folder id or a distinguished folder name
     * @param query EWSSearchExpr query expression to filter search items - may be null
     * @param sort EWSSorter sort expression to sort search results - may be null
     * @return String SOAP request
     */
    public String findItemsInFolder(String folderId,
            boolean folderIdIsFolderId, EWSSearchExpression query, EWSSorter sort)
    {
        // Same request as findCalendarItems with startDate null: full item properties, optional
        // filter and sort, and the Mailbox element for type 2. findItemsInFolderWithQuery produces
        // identical text for the same arguments.
        StringBuffer buf = new StringBuffer();
        buf.append(buildSoapHeader());
        buf.append("<soap:Body>");
        buf.append("<FindItem xmlns=\"http://schemas.microsoft.com/exchange/services/2006/messages\" ");
        buf.append("xmlns:t=\"http://schemas.microsoft.com/exchange/services/2006/types\" ");
        buf.append("Traversal=\"Shallow\">");
        buf.append("<ItemShape>");
        buf.append("<t:BaseShape>AllProperties</t:BaseShape>");
        buf.append("</ItemShape>");
        if (query != null)
        {
            buf.append(query.getSearchXmlStr());
        }
        if (sort != null)
            buf.append(sort.getXmlString());
        buf.append("<ParentFolderIds>");
        if (!folderIdIsFolderId)
        {
            buf.append("<t:DistinguishedFolderId Id=\""+folderId+"\">");
        }
        else
        {
            buf.append("<t:FolderId Id=\""+folderId+"\">");
        }
        if (impersonatedAddress != null && mailboxType == 2){
            buf.append("<t:Mailbox>");
            buf.append("<t:EmailAddress>" + AddressUtils.escapeXml(impersonatedAddress) + "</t:EmailAddress>");
            buf.append("</t:Mailbox>");
        }
        if (!folderIdIsFolderId)
        {
            buf.append("</t:DistinguishedFolderId>");
        }
        else
        {
            buf.append("</t:FolderId>");
        }
        buf.append("</ParentFolderIds>");
        buf.append(" </FindItem> ");
        buf.append("</soap:Body>");
        buf.append("</soap:Envelope>");

        return buf.toString();
    }

    /**
     * Generate the SOAP request to find IDs of items in a folder
     * @param folderId String folder id of search location
     * @param folderIdIsFolderId boolean whether the folderId value is an actual folder id or a distinguished folder name
     * @param query EWSSearchExpr query expression to filter search items - may be null
     * @param sort EWSSorter sort expression to sort search results - may be null
     * @return String SOAP request
     */
    public String findItemsIdOnly(String folderId,
            boolean folderIdIsFolderId, EWSSearchExpression query, EWSSorter sort)
    {
        // Lighter than findItemsInFolder: it asks for ids plus a fixed list of summary fields
        // instead of every property, which keeps the response small for listing views.
        StringBuffer buf = new StringBuffer();
        buf.append(buildSoapHeader());
        buf.append("<soap:Body>");
        buf.append("<FindItem Traversal=\"Shallow\" xmlns=\"http://schemas.microsoft.com/exchange/services/2006/messages\" xmlns:t=\"http://schemas.microsoft.com/exchange/services/2006/types\">");
        buf.append("<ItemShape>");
        // IdOnly returns only item ids and change keys; the AdditionalProperties block below adds
        // ten named fields on top of that, and nothing else comes back.
        buf.append("<t:BaseShape>IdOnly</t:BaseShape>");
        // To return another field in listings, add one more FieldURI entry inside this block.
        buf.append("<t:AdditionalProperties>");
        buf.append("<t:FieldURI FieldURI=\"item:Subject\"/>");
        buf.append("<t:FieldURI FieldURI=\"item:DateTimeReceived\"/>");
        buf.append("<t:FieldURI FieldURI=\"message:From\"/>");
        buf.append("<t:FieldURI FieldURI=\"message:IsRead\"/>");
        buf.append("<t:FieldURI FieldURI=\"item:HasAttachments\"/>");
        buf.append("<t:FieldURI FieldURI=\"item:Importance\"/>");
        buf.append("<t:FieldURI FieldURI=\"item:Sensitivity\"/>");
        buf.append("<t:FieldURI FieldURI=\"item:DisplayTo\"/>");
        buf.append("<t:FieldURI FieldURI=\"item:DisplayCc\"/>");
        buf.append("<t:FieldURI FieldURI=\"item:ItemClass\"/>");
        buf.append("</t:AdditionalProperties>");
        buf.append("</ItemShape>");
        if (query != null)
        {
            buf.append(query.getSearchXmlStr());
        }
        if (sort != null)
            buf.append(sort.getXmlString());
        buf.append("<ParentFolderIds>");
        if (!folderIdIsFolderId)
        {
            buf.append("<t:DistinguishedFolderId Id=\""+folderId+"\">");
        }
        else
        {
            buf.append("<t:FolderId Id=\""+folderId+"\">");
        }
        if (impersonatedAddress != null && mailboxType == 2){
            buf.append("<t:Mailbox>");
            buf.append("<t:EmailAddress>" + AddressUtils.escapeXml(impersonatedAddress) + "</t:EmailAddress>");
            buf.append("</t:Mailbox>");
        }
        if (!folderIdIsFolderId)
        {
            buf.append("</t:DistinguishedFolderId>");
        }
        else
        {
            buf.append("</t:FolderId>");
        }
        buf.append("</ParentFolderIds>");
        buf.append(" </FindItem> ");
        buf.append("</soap:Body>");
        buf.append("</soap:Envelope>");

        return buf.toString();
    }

    /**
     * Get item with or without mime content
     *
     * @param id String
     * @param changeKey String
     * @param includeMime boolean
     *
     * @return String the SOAP request string
     */
    public String getItemWithMime(String id, String changeKey, boolean includeMime)
    {
        // Unlike getItem, this also declares the types namespace on GetItem and states the MIME
        // choice explicitly.
        StringBuffer buf = new StringBuffer();
        buf.append(buildSoapHeader());
        buf.append("<soap:Body>");
        buf.append("<GetItem xmlns=\"http://schemas.microsoft.com/exchange/services/2006/messages\" xmlns:t=\"http://schemas.microsoft.com/exchange/services/2006/types\">");
        buf.append("<ItemShape>");
        buf.append("<t:BaseShape>AllProperties</t:BaseShape>");
        // true asks the server to include each item's raw MIME content next to all its properties;
        // false returns the properties only.
        if (!includeMime){buf.append("<t:IncludeMimeContent>false</t:IncludeMimeContent>");}
        else {buf.append("<t:IncludeMimeContent>true</t:IncludeMimeContent>");}
        buf.append("</ItemShape>");
        buf.append("<ItemIds>");
        // A null changeKey leaves the ChangeKey attribute out, so the item is looked up by id
        // alone.
        if (changeKey == null) buf.append("<t:ItemId Id=\"" + id + "\"" + "/>");
        else buf.append("<t:ItemId Id=\"" + id + "\"" + " ChangeKey=\"" + changeKey + "\"" + "/>");
        buf.append("</ItemIds>" + "</GetItem>" + "</soap:Body>" + "</soap:Envelope>");

        return buf.toString();
    }

    /**
     * Generate the start of the SOAP request to create a Calendar Item
     * @param sendInvites boolean whether or not to send meeting invitations
     * @param folderId String folder id or distinguished folder name to save in
     * @param folderIdIsFolderId boolean whether the folderId value is an actual folder id or a distinguished folder name
     * @return String SOAP request
     */
    public String createCalendarItem(boolean sendInvites, String folderId, boolean folderIdIsFolderId)
    {
        // Returns only the start of a CreateItem request, up to and including SavedItemFolderId.
        // The caller must append an Items element holding the calendar item and then close
        // CreateItem, soap:Body and soap:Envelope.
        StringBuffer buf = new StringBuffer();
        buf.append(buildSoapHeader());
        buf.append("<soap:Body>");
        // With invitations on, only SendMeetingInvitations is set. With them off, the item is
        // saved without sending and no invitations go out.
        if (sendInvites)
        {
            buf.append("<CreateItem xmlns=\"http://schemas.microsoft.com/exchange/services/2006/messages\" xmlns:t=\"http://schemas.microsoft.com/exchange/services/2006/types\" SendMeetingInvitations=\"SendToAllAndSaveCopy\" >");
        }
        else
        {
            buf.append("<CreateItem xmlns=\"http://schemas.microsoft.com/exchange/services/2006/messages\" xmlns:t=\"http://schemas.microsoft.com/exchange/services/2006/types\" MessageDisposition=\"SaveOnly\" SendMeetingInvitations=\"SendToNone\" >");
        }
        buf.append("<SavedItemFolderId>");
        if (!folderIdIsFolderId){buf.append("<t:DistinguishedFolderId Id=\""+folderId+"\">");}
        else {buf.append("<t:FolderId Id=\""+folderId+"\">");}
        
        // As in the find builders, mailbox type 2 names the target mailbox inside the folder id
        // where the item is saved.
        if (impersonatedAddress != null && mailboxType == 2){
            buf.append("<t:Mailbox>");
            buf.append("<t:EmailAddress>" + AddressUtils.escapeXml(impersonatedAddress) + "</t:EmailAddress>");
            buf.append("</t:Mailbox>");
        }
        
        if (!folderIdIsFolderId){buf.append("</t:DistinguishedFolderId>");}
        else {buf.append("</t:FolderId>");}
        buf.append("</SavedItemFolderId>");
        // The returned text ends inside CreateItem with the folder already chosen.
        return buf.toString();
    }

    /**
     * Generate the SOAP request to delete an item
     * @param id String item id
     * @param changeKey String change key
     * @param deleteType String DeleteType = MoveToDeletedItems or
     * HardDelete
     * @param sendForMeetings String "SendToNone",
     * SendOnlyToAll" or "SendToAllAndSaveCopy"
     * @param affectedTaskOccurrences String to delete only current
     * occurrences or all occurrences
     * @return String SOAP request
     */
    public String deleteItem(String id, String changeKey,
                                String deleteType, String sendForMeetings,
                                String affectedTaskOccurrences)
    {
        // Every argument is placed into an attribute as given; none is escaped or checked.
        StringBuffer buf = new StringBuffer();
        buf.append(buildSoapHeader());
        buf.append("<soap:Body>");
        // deleteType, sendForMeetings and affectedTaskOccurrences must be the exact names the
        // server accepts, such as those listed in the javadoc; any other text is sent as is.
        buf.append("<DeleteItem DeleteType=\"" + deleteType + "\" SendMeetingCancellations=\"" +
                        sendForMeetings + "\" AffectedTaskOccurrences=\"" +
                        affectedTaskOccurrences + "\" xmlns=\"http://schemas.microsoft.com/exchange/services/2006/messages\">");
        buf.append("<ItemIds>");
        // Unlike getItem and moveItem, the ChangeKey attribute is always written, so the caller
        // must supply a change key; a null one is concatenated as the text null.
        buf.append("<t:ItemId Id=\"" + id +"\"" + " ChangeKey=\""+changeKey+"\"/>");
        buf.append("</ItemIds>" + "</DeleteItem>");
        buf.append("</soap:Body>"+"</soap:Envelope>");

        return buf.toString();
    }

    /**
     * Start the SOAP request to update a specific item - used as a
     * building block
     * @return String SOAP request
     */
    public String startUpdateItem()
    {

        // Returns text that ends inside an open ItemChange. The caller must append the ItemId and
        // Updates and then close ItemChange, ItemChanges, UpdateItem, soap:Body and soap:Envelope,
        // in that order.
        StringBuffer buf = new StringBuffer();
        buf.append(buildSoapHeader());
        buf.append("<soap:Body>");
        // Saves the changes without sending, lets the server resolve conflicting edits, and sends
        // meeting updates or cancellations to all attendees while keeping a copy.
        buf.append("<UpdateItem MessageDisposition=\"SaveOnly\" ConflictResolution=\"AutoResolve\" SendMeetingInvitationsOrCancellations=\"SendToAllAndSaveCopy\" xmlns=\"http://schemas.microsoft.com/exchange/services/2006/messages\">");
        buf.append("<ItemChanges><t:ItemChange>");
        return buf.toString();
    }

    /**
     * Start the SOAP request to update a specific item - used as a
     * building block, with the given meeting invitation setting
     * @param sendMeetInvites String "SendToNone", "SendOnlyToAll" or "SendToAllAndSaveCopy"
     * @return String SOAP request
     */
    public String startUpdateItemWithInvitations(String sendMeetInvites)
    {
        // Same open building block as startUpdateItem, except that the caller picks how meeting
        // updates are sent instead of always sending to all.
        StringBuffer buf = new StringBuffer();
        buf.append(buildSoapHeader());
        buf.append("<soap:Body>");
        // sendMeetInvites is written into the attribute without checking, so it must be one of the
        // values listed in the javadoc.
        buf.append("<UpdateItem MessageDisposition=\"SaveOnly\" ConflictResolution=\"AutoResolve\" SendMeetingInvitationsOrCancellations=\""+sendMeetInvites+"\" xmlns=\"http://schemas.microsoft.com/exchange/services/2006/messages\">");
        buf.append("<ItemChanges><t:ItemChange>");
        return buf.toString();
    }

    /**
     * Generate the SOAP request to get an item
     * @param id String item id
     * @param changeKey String change key
     * @return String SOAP request
     */
    public String getItem(String id, String changeKey)
    {

        // Only the messages namespace is declared on GetItem; the t: elements below rely on the
        // declaration made on the envelope.
        StringBuffer buf = new StringBuffer();
        buf.append(buildSoapHeader());
        buf.append("<soap:Body>");
        buf.append("<GetItem xmlns=\"http://schemas.microsoft.com/exchange/services/2006/messages\">");
        buf.append("<ItemShape><t:BaseShape>AllProperties</t:BaseShape></ItemShape>");
        buf.append("<ItemIds>");
        // A null changeKey drops the attribute so the item is fetched by id alone; otherwise both
        // are sent.
        if (changeKey == null)
            buf.append("<t:ItemId Id=\"" + id + "\"" + "/>");
        else
            buf.append("<t:ItemId Id=\"" + id + "\"" + " ChangeKey=\"" + changeKey + "\"" +
                    "/>");
        buf.append("</ItemIds>" + "</GetItem>" + "</soap:Body>" + "</soap:Envelope>");

        return buf.toString();
    }

    /**
     * Generate the SOAP request to find a public folders
     * @return String SOAP request
     */
    public String findPublicFolders()
    {

        // Lists the folders directly under the public folders root with the default folder shape.
        StringBuffer buf = new StringBuffer();
        buf.append(buildSoapHeader());
        buf.append("<soap:Body>");
        buf.append("<FindFolder Traversal=\"Shallow\" xmlns=\"http://schemas.microsoft.com/exchange/services/2006/messages\">");
        buf.append("<FolderShape><t:BaseShape>Default</t:BaseShape></FolderShape>");
        // The parent is fixed and no Mailbox element is added, so mailboxType has no effect on
        // this request beyond the header.
        buf.append("<ParentFolderIds><t:DistinguishedFolderId Id=\"publicfoldersroot\"/></ParentFolderIds>");
        buf.append("</FindFolder></soap:Body></soap:Envelope>");
        return buf.toString();
    }

    /**
      * Generate the SOAP request to find a items by folder id
      * @param folderId String
      * @return String SOAP request
      */
    public String findItemsByFolderId(String folderId)
    {
        // The id is always treated as a real folder id, never a distinguished name, and no filter,
        // sort or Mailbox element is added.
        StringBuffer buf = new StringBuffer();
        buf.append(buildSoapHeader());
        buf.append("<soap:Body>");
        buf.append("<FindItem Traversal=\"Shallow\" xmlns:t=\"http://schemas.microsoft.com/exchange/services/2006/types\" xmlns=\"http://schemas.microsoft.com/exchange/services/2006/messages\">");
        buf.append("<ItemShape><t:BaseShape>AllProperties</t:BaseShape></ItemShape>");
        buf.append("<ParentFolderIds><t:FolderId Id=\""+folderId+"\"/></ParentFolderIds>");
        buf.append("</FindItem></soap:Body></soap:Envelope>");
        return buf.toString();
    }

    /**
     * Generate the SOAP request to find a folders
     * @param folderId String folder id of search location
     * @param folderIdIsFolderId boolean whether the folderId value is an actual folder id or a distinguished folder name
     * @param traversal String traversal mode of the search
     * @return String SOAP request
     */
    public String findFolders(String folderId, boolean folderIdIsFolderId, String traversal)
    {
        // Unlike the item finders, the parent folder element is self-closing here, so no Mailbox
        // element is nested even for mailbox type 2.
        StringBuffer buf = new StringBuffer();
        buf.append(buildSoapHeader());
        buf.append("<soap:Body>");
        // traversal is written as given; with Shallow only the direct child folders are returned,
        // with Deep the whole subtree under the parent.
        buf.append("<FindFolder Traversal=\""+traversal+"\" xmlns=\"http://schemas.microsoft.com/exchange/services/2006/messages\">");
        buf.append("<FolderShape><t:BaseShape>AllProperties</t:BaseShape></FolderShape>");
        buf.append("<ParentFolderIds>");
        if (!folderIdIsFolderId)
        {
            buf.append("<t:DistinguishedFolderId Id=\""+folderId+"\"/>");
        }
        else
        {
            buf.append("<t:FolderId Id=\""+folderId+"\"/>");
        }
       
        buf.append("</ParentFolderIds>");
        buf.append("</FindFolder></soap:Body></soap:Envelope>");
        
        return buf.toString();
    }

    /**
     * Generate the SOAP request to get an attachment (base64 encoded)
     *
     * @param attachmentId String
     * @return String
     */
    public String getAttachment(String attachmentId)
    {
        // Fetches one attachment by id; the response carries the attachment content as the javadoc
        // notes.
        StringBuffer buf = new StringBuffer();
        buf.append(buildSoapHeader());
        buf.append("<soap:Body>");
        buf.append("<GetAttachment xmlns=\"http://schemas.microsoft.com/exchange/services/2006/messages\" xmlns:t=\"http://schemas.microsoft.com/exchange/services/2006/types\">");
        buf.append("<AttachmentIds>");
        buf.append("<t:AttachmentId Id=\""+attachmentId+"\"/>");
        buf.append("</AttachmentIds></GetAttachment></soap:Body></soap:Envelope>");

        return buf.toString();
    }

    /**
     * Generate the SOAP request to convert an item ID
     * @param alternateId String
     * @param mailbox String
     * @return String
     */
    public String convertItemId(String alternateId, String mailbox)
    {
        // Asks the server to turn an id in the EwsLegacyId format into the EwsId format used by
        // the other requests here.
        StringBuffer buf = new StringBuffer();
        buf.append(buildSoapHeader());
        buf.append("<soap:Body>");
        buf.append("<ConvertId xmlns=\"http://schemas.microsoft.com/exchange/services/2006/messages\" xmlns:t=\"http://schemas.microsoft.com/exchange/services/2006/types\" DestinationFormat=\"EwsId\">");
        buf.append("<SourceIds>");
        // The mailbox address is escaped, but the id is written as given.
        buf.append("<t:AlternateId Format=\"EwsLegacyId\" Id=\""+alternateId+"\" Mailbox=\""+AddressUtils.escapeXml(mailbox)+"\"/>");
        buf.append("</SourceIds></ConvertId></soap:Body></soap:Envelope>");

        return buf.toString();
    }

    /**
     * Generate the SOAP request to mark an item as read/unread
     * @param id String
     * @param changeKey String
     * @param read boolean
     * @return String
     */
    public String markItemRead(String id, String changeKey, boolean read)
    {
        // Builds a complete update that changes a single field, the read flag, and nothing else.
        StringBuffer buf = new StringBuffer();
        buf.append(buildSoapHeader());
        buf.append("<soap:Body>");
        buf.append("<UpdateItem MessageDisposition=\"SaveOnly\" ConflictResolution=\"AutoResolve\" ");
        buf.append("xmlns=\"http://schemas.microsoft.com/exchange/services/2006/messages\">");
        buf.append("<ItemChanges>");
        buf.append("<t:ItemChange>");
        // The ChangeKey attribute is always written, so a change key must be supplied.
        buf.append("<t:ItemId Id=\""+id+"\"" + " ChangeKey=\""+changeKey+"\"/>");
        buf.append("<t:Updates>");
        buf.append("<t:SetItemField><t:FieldURI FieldURI=\"message:IsRead\"/>");
        buf.append("<t:Message>");
        buf.append("<t:IsRead>");
        // Writes the literal true or false that the IsRead element expects.
        if (read){buf.append("true");}
        else {buf.append("false");}
        buf.append("</t:IsRead>");
        buf.append("</t:Message></t:SetItemField>");
        buf.append("</t:Updates></t:ItemChange></ItemChanges></UpdateItem></soap:Body></soap:Envelope>");

        return buf.toString();
    }

    /**
     * Generate the SOAP request to get user availability
     * @param startTime String
     * @param endTime String
     * @param minutesMergedInterval int
     * @param attendee ExchangeEventAttendeeDTO
     * @return String SOAP request
     */
    public String getUserAvailability(String startTime, String endTime,
            int minutesMergedInterval, ExchangeEventAttendeeDTO attendee)
    {
        // Asks for the free/busy data of one attendee over a time window.
        StringBuffer buf = new StringBuffer();
        buf.append(buildSoapHeader());
        buf.append("<soap:Body><GetUserAvailabilityRequest ");
        buf.append("xmlns=\"http://schemas.microsoft.com/exchange/services/2006/messages\" ");
        buf.append("xmlns:t=\"http://schemas.microsoft.com/exchange/services/2006/types\">");
        // All Bias values are 0 and the standard and daylight rules are identical, so the request
        // declares no offset and no daylight shift for the times it sends.
        buf.append("<t:TimeZone ");
        buf.append("xmlns=\"http://schemas.microsoft.com/exchange/services/2006/types\">");
        buf.append("<Bias>0</Bias><StandardTime><Bias>0</Bias><Time>00:00:00</Time>");
        buf.append("<DayOrder>1</DayOrder><Month>1</Month>");
        buf.append("<DayOfWeek>Sunday</DayOfWeek></StandardTime><DaylightTime><Bias>0</Bias>");
        buf.append("<Time>00:00:00</Time><DayOrder>1</DayOrder><Month>1</Month>");
        buf.append("<DayOfWeek>Sunday</DayOfWeek></DaylightTime>");
        buf.append("</t:TimeZone>");
        buf.append("<MailboxDataArray>");
        // Only one mailbox is queried per request, always as a Required attendee; the attendee's
        // address is escaped, and the attendee must not be null.
        buf.append("<t:MailboxData><t:Email><t:Address>"+AddressUtils.escapeXml(attendee.getEmailAddr())+"</t:Address></t:Email>");
        buf.append("<t:AttendeeType>Required</t:AttendeeType>");
        buf.append("<t:ExcludeConflicts>false</t:ExcludeConflicts>");
        buf.append("</t:MailboxData></MailboxDataArray>");
        buf.append("<t:FreeBusyViewOptions>");
        buf.append("<t:TimeWindow>");
        // startTime and endTime are written without escaping, so they must already be in the
        // server's date-time text form.
        buf.append("<t:StartTime>"+startTime+"</t:StartTime>");
        buf.append("<t:EndTime>"+endTime+"</t:EndTime>");
        buf.append("</t:TimeWindow>");
        // Sets the length of each merged free/busy slot; for example 30 means the merged result
        // has one entry per 30 minutes of the window.
        buf.append("<t:MergedFreeBusyIntervalInMinutes>"+minutesMergedInterval+"</t:MergedFreeBusyIntervalInMinutes>");
        // DetailedMerged asks for both the merged free/busy slots and the detailed list of
        // calendar events.
        buf.append("<t:RequestedView>DetailedMerged</t:RequestedView>");
        buf.append("</t:FreeBusyViewOptions>");
        buf.append("</GetUserAvailabilityRequest></soap:Body></soap:Envelope>");
        return buf.toString();
    }

    /**
     * Get associated email address (for impersonation)
     * @return String the email address of person we are
     *                impersonating
     */
    public String getImpersonatedAddress()
    {
        // Returns the value last given to setImpersonatedAddress, or null if impersonation is off.
        return impersonatedAddress;
    }

    /**
     * Set the email address of the person who we want to 
     * impersontate.
     * @param address String
     */
    public void setImpersonatedAddress(String address)
    {
        // Passing null turns impersonation off for later requests. The address is escaped only
        // when a request is built, not here.
        impersonatedAddress = address;
    }

    /**
     * Set the mailbox type: either 1 for
     * personal mailboxes or 2 for public mailboxes
     * 
     * @param boxtype
     */
    public void setMailboxType(int boxtype)
    {
        // No range check is done; a value other than 1 or 2 stops the impersonated address from
        // being written into any request.
        mailboxType = boxtype;
    }

    /**
     * Returns the SOAP request to create an email
     * 
     * @param mail DTO with details of email
     * @param folderid String id of folder or distinguished name of the folder
     * if it is common (eg. "inbox")
     * @param msgDisp String send on creation or just save as draft. null =SendAndSaveCopy
     * or SaveOnly
     * @param folderIdIsFolderId boolean whether folderid is an actual folder id or a distinguished folder name
     *
     * @return String
     */
    public String createMessage(EWSEmailDTO mail, String folderid,
            String msgDisp, boolean folderIdIsFolderId)
    {
        // Builds one complete CreateItem request holding a single message.
        StringBuffer buf = new StringBuffer();
        buf.append(buildSoapHeader());
        buf.append("<soap:Body>");
        // A null msgDisp sends the message and keeps a copy; any other value is written as given,
        // for example SaveOnly to store it as a draft without sending.
        if (msgDisp == null)
            buf.append("<CreateItem MessageDisposition=\"SendAndSaveCopy\" xmlns=\"http://schemas.microsoft.com/exchange/services/2006/messages\">");
        else
            buf.append("<CreateItem MessageDisposition=\"" + msgDisp +
                "\" xmlns=\"http://schemas.microsoft.com/exchange/services/2006/messages\">");
        // The folder element is self-closing here, so no Mailbox element is added, unlike
        // createContact and createTask.
        if (!folderIdIsFolderId)
            buf.append("<SavedItemFolderId><t:DistinguishedFolderId Id=\"" + folderid + "\" />" +
                                   "</SavedItemFolderId>");
        else
            buf.append("<SavedItemFolderId><t:FolderId Id=\"" + folderid + "\" />" +
                                   "</SavedItemFolderId>");
        buf.append("<Items><t:Message><t:ItemClass>IPM.Note</t:ItemClass>");// the item class
        buf.append("<t:Subject>" + AddressUtils.escapeXml(mail.getSubject()) + "</t:Subject>");
        // The body is escaped in both cases; HTML markup would otherwise be parsed as XML elements
        // of the request instead of being carried as body text.
        if (!mail.isHtmlBody())
            buf.append("<t:Body BodyType=\"Text\">" + AddressUtils.escapeXml(mail.getBody()) + "</t:Body>");
        else  //is HTML body
            buf.append("<t:Body BodyType=\"HTML\">" + AddressUtils.escapeXml(mail.getBody()) + "</t:Body>");
        // The importance value is written without escaping, so it must be one of the names the
        // server accepts.
        if (mail.getImportance()!=null){
            buf.append("<t:Importance>"+mail.getImportance()+"</t:Importance>");
        }
        // A null array leaves the whole recipient element out, while an empty array writes an
        // empty recipient element.
        if (mail.getTo() != null)
        {
            buf.append("<t:ToRecipients>");
            // Only each recipient's email address is sent; no display name is written.
            for (int i = 0; i < mail.getTo().length; i++)
            {
                buf.append("<t:Mailbox><t:EmailAddress>");
                buf.append(AddressUtils.escapeXml(mail.getTo()[i].getEmailAddress()));
                buf.append("</t:EmailAddress></t:Mailbox>");
            }
            buf.append("</t:ToRecipients>");
        }

        // The recipient groups are written To, Cc and Bcc in that order, after the item fields and
        // before IsRead, following the message schema order.
        if (mail.getCc() != null)
        {
            buf.append("<t:CcRecipients>");
            for (int i = 0; i < mail.getCc().length; i++)
            {
                buf.append("<t:Mailbox><t:EmailAddress>");
                buf.append(AddressUtils.escapeXml(mail.getCc()[i].getEmailAddress()));
                buf.append("</t:EmailAddress></t:Mailbox>");
            }
            buf.append("</t:CcRecipients>");
        }

        if (mail.getBcc() != null)
        {
            buf.append("<t:BccRecipients>");
            for (int i = 0; i < mail.getBcc().length; i++)
            {
                buf.append("<t:Mailbox><t:EmailAddress>");
                buf.append(AddressUtils.escapeXml(mail.getBcc()[i].getEmailAddress()));
                buf.append("</t:EmailAddress></t:Mailbox>");
            }
            buf.append("</t:BccRecipients>");
        }
        // New messages are always created as unread; there is no parameter to change this.
        buf.append("<t:IsRead>false</t:IsRead>");
        buf.append("</t:Message></Items></CreateItem>");
        buf.append("</soap:Body></soap:Envelope>");

        return buf.toString();
    }

    /**
     * Returns the SOAP request to create an attachment
     *
     * @param parentItemId the id of the parent item (eg email) that
     * the attachement is being crteated on
     * @param changeKey the change key of the parent item
     * @param files AttachmentDTO[] attachments
     *
     * @return String the SOAP string
     */
    public String createAttachments(String parentItemId, String changeKey,
            AttachmentDTO[] files)
    {
        // Adds file attachments to an existing item, which is named by its id and change key.
        StringBuffer buf = new StringBuffer();
        buf.append(buildSoapHeader());
        buf.append("<soap:Body><CreateAttachment xmlns=");
        buf.append("\"http://schemas.microsoft.com/exchange/services/2006/messages\" ");
        buf.append("xmlns:t=\"http://schemas.microsoft.com/exchange/services/2006/types\">");
        // Both values go into attributes unescaped, and the change key must be the item's current
        // one for the server to accept the change.
        buf.append("<ParentItemId Id=\"" + parentItemId + "\" ChangeKey=\"" +
                                    changeKey + "\"/>");
        buf.append("<Attachments>");
        // A null files array raises a NullPointerException at the length check; an empty array
        // gives an empty Attachments element.
        for (int i = 0; i < files.length; i++)
        {
            buf.append("<t:FileAttachment>");
            buf.append("<t:Name>" + AddressUtils.escapeXml(files[i].getName()) + "</t:Name>");
            // The content id is written only when present; it lets an HTML body refer to the
            // attachment inline.
            if (files[i].getCid()!=null)
                buf.append("<t:ContentId>"+AddressUtils.escapeXml(files[i].getCid())+"</t:ContentId>");
            // The bytes are Base64 encoded, and new String turns the encoded bytes into text using
            // the platform default charset.
            buf.append("<t:Content>" + new String(Base64Encoder.encode(files[i].getByteData())) + "</t:Content>");
            buf.append("</t:FileAttachment>");
        }
        buf.append("</Attachments>");
        buf.append("</CreateAttachment></soap:Body></soap:Envelope>");

        return buf.toString();
    }

    /**
     * Returns the SOAP request to send an email that has already been created,
     * with the option of saving a copy in a certain folder
     *
     * @param idParams id and change key of the item
     * @param saveToFolderId String may be null if doesn't need to be saved (default)
     * @param folderIdIsFolderId boolean if the saveToFolderId is an id or a distinguished name
     *
     * @return String
     */
    public String sendItem(String[] idParams, String saveToFolderId,
                             boolean folderIdIsFolderId)
    {
        // Sends an item that already exists, such as a draft made by createMessage with SaveOnly.
        StringBuffer buf = new StringBuffer();
        buf.append(buildSoapHeader());
        buf.append("<soap:Body>");
        // A null saveToFolderId sends without keeping a copy; any non-null value asks the server
        // to save one.
        if (saveToFolderId == null)
        {
            buf.append("<SendItem xmlns=\"http://schemas.microsoft.com/exchange/services/2006/messages\" SaveItemToFolder=\"false\">");
        }
        else
        {
            buf.append("<SendItem xmlns=\"http://schemas.microsoft.com/exchange/services/2006/messages\" SaveItemToFolder=\"true\">");
        }
        buf.append("<ItemIds>");
        // idParams[0] is the item id and idParams[1] its change key; an array shorter than two
        // elements raises ArrayIndexOutOfBoundsException here.
        buf.append("<t:ItemId Id=\"" + idParams[0] + "\" ChangeKey=\"" +
                                idParams[1] + "\" />");
        buf.append("</ItemIds>");
        // Checked a second time so the SavedItemFolderId element appears only together with
        // SaveItemToFolder true.
        if (saveToFolderId != null)
        {
            buf.append("<SavedItemFolderId>");
            if (!folderIdIsFolderId)
                buf.append("<t:DistinguishedFolderId Id=\"" +
                                        saveToFolderId + "\"/>");
            else
                buf.append("<t:FolderId Id=\"" +
                                       saveToFolderId + "\"/>");
            buf.append("</SavedItemFolderId>");
        }
        buf.append("</SendItem></soap:Body></soap:Envelope>");
        return buf.toString();
    }
    
    /**
     * Generates a SOAP string to create a contact. This
     * is a minimal contact representation
     * @param contact EWSContactDTO base it on
     * @param folderId String place we want the contacts in
     * @param folderIdIsFolderId boolean whether folderId is an actual folder id or a distinguished folder name
     * @return String SOAP string of a contact
     */
    public String createContact(EWSContactDTO contact, final String folderId, final boolean folderIdIsFolderId)
    {
        // Only the fields that are non-null in the DTO are written; missing ones are simply left
        // out of the new contact.
        StringBuffer buf = new StringBuffer();
        buf.append(buildSoapHeader());
        buf.append("<soap:Body>");
        buf.append("<CreateItem xmlns=\"http://schemas.microsoft.com/exchange/services/2006/messages\" xmlns:t=\"http://schemas.microsoft.com/exchange/services/2006/types\">");
        buf.append("<SavedItemFolderId>");
        if (!folderIdIsFolderId)
            buf.append("<t:DistinguishedFolderId Id=\""+folderId+"\">");
        else
            buf.append("<t:FolderId Id=\""+folderId+"\">");
        // For mailbox type 2 the contact is saved in the folder of the named mailbox.
        if (impersonatedAddress != null && mailboxType == 2){
            buf.append("<t:Mailbox>");
            buf.append("<t:EmailAddress>" + AddressUtils.escapeXml(impersonatedAddress) + "</t:EmailAddress>");
            buf.append("</t:Mailbox>");
        }
        
        if (!folderIdIsFolderId)
            buf.append("</t:DistinguishedFolderId>");
        else
            buf.append("</t:FolderId>");
        buf.append("</SavedItemFolderId>");
        buf.append("<Items>");
        buf.append("<t:Contact>");
        //body
        if (contact.getBody() != null)
        {
            // Only BODY_TYPE_TEXT gives a text body; every other value of the body type is sent as
            // HTML.
            if (contact.getBodyType() == EWSContactDTO.BODY_TYPE_TEXT)
                buf.append("<t:Body BodyType=\"Text\">" + AddressUtils.escapeXml(contact.getBody()) +
                           "</t:Body>");
            else  //is HTML body
                buf.append("<t:Body BodyType=\"HTML\">" + AddressUtils.escapeXml(contact.getBody()) +
                           "</t:Body>");
        }
       //file as
        if (contact.getFileAs() != null)
        {
            // When no file-as text is given, FileAsMapping asks the server to build it from the
            // names, last name then first name.
            buf.append("<t:FileAs>" + AddressUtils.escapeXml(contact.getFileAs()) + "</t:FileAs>");
        }
        else
            buf.append("<t:FileAsMapping>LastSpaceFirst</t:FileAsMapping>");
        
        // given name
        if (contact.getFirstName()!=null)
        {
            // The elements below are appended in the order of the contact schema sequence, so a
            // new field must be inserted at its schema position rather than at the end.
            buf.append("<t:GivenName>" + AddressUtils.escapeXml(contact.getFirstName()) + "</t:GivenName>");
        }
        //middle name
        if (contact.getMiddleName() != null)
        {
            buf.append("<t:MiddleName>" + AddressUtils.escapeXml(contact.getMiddleName()) +
                       "</t:MiddleName>");
        }
        //company name
        if (contact.getCompanyName() != null)
        {
            buf.append("<t:CompanyName>" + AddressUtils.escapeXml(contact.getCompanyName()) +
                       "</t:CompanyName>");
        }
        //email
        if (contact.getEmailAddress1()!=null ||
            contact.getEmailAddress2()!=null ||
            contact.getEmailAddress3()!=null)
        {
            // The group is written only if at least one address is set, and each entry only for a
            // non-null address; for example, with only the second address set there is one entry
            // with key EmailAddress2.
            buf.append("<t:EmailAddresses>");
            if (contact.getEmailAddress1()!=null)
                buf.append("<t:Entry Key=\"EmailAddress1\">" +
                           AddressUtils.escapeXml(contact.getEmailAddress1()) + "</t:Entry>");
            if (contact.getEmailAddress2()!=null)
                buf.append("<t:Entry Key=\"EmailAddress2\">" +
                           AddressUtils.escapeXml(contact.getEmailAddress2()) + "</t:Entry>");
            if (contact.getEmailAddress3()!=null)
                buf.append("<t:Entry Key=\"EmailAddress3\">" +
                           AddressUtils.escapeXml(contact.getEmailAddress3()) + "</t:Entry>");
            buf.append("</t:EmailAddresses>");
        }
        //physical address
        if (contact.getBusinessAddress() != null ||
            contact.getHomeAddress() != null ||
            contact.getOtherAddress() != null)
        {
            // The group is written only when at least one of the three addresses is present.
            buf.append("<t:PhysicalAddresses>");
            if (contact.getBusinessAddress() != null)
            {
                // Every present address writes all five parts, street, city, state, country or
                // region and postal code, whatever values they hold.
                ExchangeAddressDTO businessAddress = contact.getBusinessAddress();
                buf.append("<t:Entry Key=\"Business\">");
                buf.append("<t:Street>" + AddressUtils.escapeXml(businessAddress.getStreet()) +
                           "</t:Street>");
                buf.append("<t:City>" + AddressUtils.escapeXml(businessAddress.getCity()) + "</t:City>");
                buf.append("<t:State>" + AddressUtils.escapeXml(businessAddress.getProvinceOrState()) +
                           "</t:State>");
                buf.append("<t:CountryOrRegion>" +
                           AddressUtils.escapeXml(businessAddress.getCountryOrRegion()) +
                           "</t:CountryOrRegion>");
                buf.append("<t:PostalCode>" + AddressUtils.escapeXml(businessAddress.getPostcode()) +
                           "</t:PostalCode>");
                buf.append("</t:Entry>");
            }
            if (contact.getHomeAddress() != null)
            {
                ExchangeAddressDTO homeaddress = contact.getHomeAddress();
                buf.append("<t:Entry Key=\"Home\">");
                buf.append("<t:Street>" + AddressUtils.escapeXml(homeaddress.getStreet()) + "</t:Street>");
                buf.append("<t:City>" + AddressUtils.escapeXml(homeaddress.getCity()) + "</t:City>");
                buf.append("<t:State>" + AddressUtils.escapeXml(homeaddress.getProvinceOrState()) +
                           "</t:State>");
                buf.append("<t:CountryOrRegion>" +
                           AddressUtils.escapeXml(homeaddress.getCountryOrRegion()) +
                           "</t:CountryOrRegion>");
                buf.append("<t:PostalCode>" + AddressUtils.escapeXml(homeaddress.getPostcode()) +
                           "</t:PostalCode>");
                buf.append("</t:Entry>");
            }
            if (contact.getOtherAddress() != null)
            {
                ExchangeAddressDTO otherAddress = contact.getOtherAddress();
                buf.append("<t:Entry Key=\"Other\">");
                buf.append("<t:Street>" + AddressUtils.escapeXml(otherAddress.getStreet()) +
                           "</t:Street>");
                buf.append("<t:City>" + AddressUtils.escapeXml(otherAddress.getCity()) + "</t:City>");
                buf.append("<t:State>" + AddressUtils.escapeXml(otherAddress.getProvinceOrState()) +
                           "</t:State>");
                buf.append("<t:CountryOrRegion>" +
                           AddressUtils.escapeXml(otherAddress.getCountryOrRegion()) +
                           "</t:CountryOrRegion>");
                buf.append("<t:PostalCode>" + AddressUtils.escapeXml(otherAddress.getPostcode()) +
                           "</t:PostalCode>");
                buf.append("</t:Entry>");
            }
            buf.append("</t:PhysicalAddresses>");
        }    
        //phones
        if (contact.getBusinessPhone() != null ||
           contact.getHomePhone() != null ||
            contact.getBusinessFax() != null ||
           contact.getHomeFax() != null ||
           contact.getHomePhone2() != null ||
           contact.getBusinessPhone2() != null ||
           contact.getMobilePhone() != null)
        {
            // Entries inside PhoneNumbers are keyed, so the order they are appended in does not
            // matter; each is written only when its number is non-null.
            buf.append("<t:PhoneNumbers>");
            if (contact.getBusinessPhone2() != null)
            {
                buf.append("<t:Entry Key=\"BusinessPhone2\">" +
                           AddressUtils.escapeXml(contact.getBusinessPhone2()) + "</t:Entry>");
            }
            if (contact.getHomePhone2() != null)
            {
                buf.append("<t:Entry Key=\"HomePhone2\">" +
                           AddressUtils.escapeXml(contact.getHomePhone2()) + "</t:Entry>");
            }
            if (contact.getHomeFax() != null)
            {
                buf.append("<t:Entry Key=\"HomeFax\">" + AddressUtils.escapeXml(contact.getHomeFax()) +
                           "</t:Entry>");
            }
            if (contact.getBusinessFax() != null)
            {
                buf.append("<t:Entry Key=\"BusinessFax\">" +
                           AddressUtils.escapeXml(contact.getBusinessFax()) + "</t:Entry>");
            }
            if (contact.getBusinessPhone() != null)
            {
                buf.append("<t:Entry Key=\"BusinessPhone\">" +
                           AddressUtils.escapeXml(contact.getBusinessPhone()) + "</t:Entry>");
            }
            if (contact.getHomePhone() != null)
            {
                buf.append("<t:Entry Key=\"HomePhone\">" + AddressUtils.escapeXml(contact.getHomePhone()) +
                           "</t:Entry>");
            }
            if (contact.getMobilePhone() != null)
            {
                buf.append("<t:Entry Key=\"MobilePhone\">" + AddressUtils.escapeXml(contact.getMobilePhone()) +
                           "</t:Entry>");
            }
            buf.append("</t:PhoneNumbers>");
        }
        //im addresses
        if (contact.getImAddress1()!=null ||
            contact.getImAddress2()!=null ||
            contact.getImAddress3()!=null)
        {
            // Up to three instant messaging addresses, each keyed by its slot and written only
            // when set.
            buf.append("<t:ImAddresses>");
            if (contact.getImAddress1()!=null)
                buf.append("<t:Entry Key=\"ImAddress1\">" +
                           AddressUtils.escapeXml(contact.getImAddress1()) + "</t:Entry>");
            if (contact.getImAddress2()!=null)
                buf.append("<t:Entry Key=\"ImAddress2\">" +
                           AddressUtils.escapeXml(contact.getImAddress2()) + "</t:Entry>");
            if (contact.getImAddress3()!=null)
                buf.append("<t:Entry Key=\"ImAddress3\">" +
                           AddressUtils.escapeXml(contact.getImAddress3()) + "</t:Entry>");
            buf.append("</t:ImAddresses>");       
        }

//      Job title
        if (contact.getJobTitle() != null)
        {
            // Job title and the postal address index come after the address and phone groups, as
            // the schema sequence requires.
            buf.append("<t:JobTitle>" + AddressUtils.escapeXml(contact.getJobTitle()) + "</t:JobTitle>");
        }
//      postal address index: 0 = none, 1 = home, 2 = business, 3 = other
        if (contact.getPostalAddressIndex() != -1)
        {
            // -1 leaves the element out. A value that matches none of the four constants also
            // writes nothing.
            if (contact.getPostalAddressIndex() == EWSContactDTO.POSTAL_ADDRESS_INDEX_NONE)
            {
                buf.append("<t:PostalAddressIndex>None</t:PostalAddressIndex>");
            }
            if (contact.getPostalAddressIndex() == EWSContactDTO.POSTAL_ADDRESS_INDEX_HOME)
            {
                buf.append("<t:PostalAddressIndex>Home</t:PostalAddressIndex>");
            }
            if (contact.getPostalAddressIndex() == EWSContactDTO.POSTAL_ADDRESS_INDEX_BUSINESS)
            {
                buf.append("<t:PostalAddressIndex>Business</t:PostalAddressIndex>");
            }
            if (contact.getPostalAddressIndex() == EWSContactDTO.POSTAL_ADDRESS_INDEX_OTHER)
            {
                buf.append("<t:PostalAddressIndex>Other</t:PostalAddressIndex>");
            }
        }
//      Surname
        if (contact.getSurname() != null)
        {
            // Surname is the last element of the contact, matching the schema order.
            buf.append("<t:Surname>" + AddressUtils.escapeXml(contact.getSurname()) + "</t:Surname>");
        }
        // Closes the contact, the items list, CreateItem and the envelope.
        buf.append("</t:Contact></Items></CreateItem>");
        buf.append("</soap:Body></soap:Envelope>");
        return buf.toString();
    }

    /**
     * Gets item SOAP request string
     * @param id String item id
     * @return String SOAP string request
     */
    public String getItemBasic(String id)
    {
        // Fetches all properties of one item by id alone; no change key is sent.
        StringBuffer buf = new StringBuffer();
        buf.append(buildSoapHeader());
        buf.append("<soap:Body>");
        buf.append("<GetItem xmlns=\"http://schemas.microsoft.com/exchange/services/2006/messages\" xmlns:t=\"http://schemas.microsoft.com/exchange/services/2006/types\">");
        buf.append("<ItemShape><t:BaseShape>AllProperties</t:BaseShape></ItemShape>");
        buf.append(
                "<ItemIds>");
        buf.append("<t:ItemId Id=\"" + id + "\" />");
        buf.append(" </ItemIds></GetItem></soap:Body></soap:Envelope>");
        return buf.toString();
    }
    
    /**
     * Creates a task based on the EWS Task DTO
     * @param task EWSTaskDTO object to create
     * @param folderId String id or distinguished name of the folder to put it in
     * @param folderIdIsFolderId boolean
     * @return String the EWS SOAP string containing the request
     */
    public String createTask(EWSTaskDTO task, String folderId, final boolean folderIdIsFolderId)
    {
        // Tasks are only saved, never sent.
        String disposition = "SaveOnly";
        String dueDate=null;
        String startDate= null;
        String rmdDate=null;
        if (task.getDueDate()!=null){ // make date string
            // Each date that is present is converted and formatted before any XML is built; a null
            // date stays null and its element is left out.
            dueDate = ExchangeEWSUtils.getExchangeCalenderFormattedDate(DateConverter.convert(task.getDueDate(), null));
        }
        if (task.getStartDate()!=null){
            startDate = ExchangeEWSUtils.getExchangeCalenderFormattedDate(DateConverter.convert(task.getStartDate(), null));
        }
        if (task.getReminderDueBy()!=null){
            rmdDate=ExchangeEWSUtils.getExchangeCalenderFormattedDate(DateConverter.convert(task.getReminderDueBy(), null));
        }
        StringBuffer buf = new StringBuffer();
        buf.append(buildSoapHeader());
        buf.append("<soap:Body>");
        // The t prefix is redeclared here, so the body does not depend on the envelope's
        // declaration.
        buf.append("<CreateItem xmlns=\"http://schemas.microsoft.com/exchange/services/2006/messages\" xmlns:t=\"http://schemas.microsoft.com/exchange/services/2006/types\" MessageDisposition=\""+disposition+"\">");
        buf.append("<SavedItemFolderId>");
        // For mailbox type 2 the task is saved in the folder of the named mailbox.
        if (!folderIdIsFolderId){buf.append("<t:DistinguishedFolderId Id=\""+folderId+"\">");}
        else {buf.append("<t:FolderId Id=\""+folderId+"\">");}
        
        if (impersonatedAddress != null && mailboxType == 2){
            buf.append("<t:Mailbox>");
            buf.append("<t:EmailAddress>" + AddressUtils.escapeXml(impersonatedAddress) + "</t:EmailAddress>");
            buf.append("</t:Mailbox>");
        }
        
        if (!folderIdIsFolderId){buf.append("</t:DistinguishedFolderId>");}
        else {buf.append("</t:FolderId>");}
        
        buf.append("</SavedItemFolderId>");
        buf.append("<Items>");
        buf.append("<t:Task>");
        // The subject is always written, even when it is null.
        buf.append("<t:Subject>"+AddressUtils.escapeXml(task.getSubject())+"</t:Subject>");
        if (task.getBody() != null)
        {
            // The task body is always sent as plain text.
            buf.append("<t:Body BodyType=\"Text\">" + AddressUtils.escapeXml(task.getBody()) +"</t:Body>");
        }
        if (task.getImportance()!=null)
            buf.append("<t:Importance>"+task.getImportance()+"</t:Importance>");
        // A reminder time also switches the reminder on; without one, no reminder elements are
        // sent.
        if (rmdDate!=null) {
            buf.append("<t:ReminderDueBy>"+rmdDate+"</t:ReminderDueBy>");
            buf.append("<t:ReminderIsSet>true</t:ReminderIsSet>");
        }
        // The item fields come first and the task fields after them, in the order the task schema
        // lists them.
        if (dueDate != null)
            buf.append("<t:DueDate>"+dueDate+"</t:DueDate>");
        if (task.getPercentComplete()!=null){
            buf.append("<t:PercentComplete>"+task.getPercentComplete()+"</t:PercentComplete>");
        }
        if (startDate!=null)
            buf.append("<t:StartDate>"+startDate+"</t:StartDate>");
        // A null status is sent as NotStarted; any other value is written as given without
        // checking.
        if (task.getStatus() ==null)
            buf.append("<t:Status>NotStarted</t:Status>"); // default
        else{
            buf.append("<t:Status>"+task.getStatus()+"</t:Status>");
        }
        // Closes the task, the items list, CreateItem and the envelope.
        buf.append("</t:Task></Items></CreateItem>");
        buf.append("</soap:Body></soap:Envelope>");
        return buf.toString();
    }

/**
 * Find calendar items starting after startRange and ending before endRange,
 * optionally restricted to subjects containing the given text
 * @param startRange String
 * @param endRange String
 * @param folderId String
 * @param folderIdIsFolderId boolean
 * @param subject String may be null
 * @return String
 */
    public String findCalendarItemsInRange(String startRange, String endRange,
                                           String folderId, boolean folderIdIsFolderId,
                                           String subject)
    {
        // Returns ids, subjects and item types of calendar items lying inside a time range, found
        // with a restriction rather than a CalendarView.
        StringBuffer buf = new StringBuffer();
        buf.append(buildSoapHeader());
        buf.append("<soap:Body>");
        buf.append("<FindItem xmlns=\"http://schemas.microsoft.com/exchange/services/2006/messages\" xmlns:t=\"http://schemas.microsoft.com/exchange/services/2006/types\" Traversal=\"Shallow\">");
        buf.append("<ItemShape>");
        // Only the id, subject and calendar item type are asked for, keeping the response small.
        buf.append("<t:BaseShape>IdOnly</t:BaseShape>");
        buf.append("<t:AdditionalProperties>");
        buf.append("<t:FieldURI FieldURI=\"item:Subject\"/>");
        buf.append("<t:FieldURI FieldURI=\"calendar:CalendarItemType\"/>");
        buf.append("</t:AdditionalProperties>");
        buf.append("</ItemShape>");
        // The conditions are joined with And, so an item must meet every one of them.
        buf.append("<Restriction>");
        buf.append("<t:And>");
        // Both comparisons are strict: an item starting exactly at startRange or ending exactly at
        // endRange is not returned.
        buf.append("<t:IsGreaterThan>");
        buf.append("<t:FieldURI FieldURI=\"calendar:Start\"/>");
        buf.append("<t:FieldURIOrConstant>");
        buf.append("<t:Constant Value=\""+startRange+"\"/>");
        buf.append("</t:FieldURIOrConstant>");
        buf.append("</t:IsGreaterThan>");
        buf.append("<t:IsLessThan>");
        buf.append("<t:FieldURI FieldURI=\"calendar:End\"/>");
        buf.append("<t:FieldURIOrConstant>");
        buf.append("<t:Constant Value=\""+endRange+"\"/>");
        buf.append("</t:FieldURIOrConstant>");
        buf.append("</t:IsLessThan>");
        // When a subject is given, it must appear anywhere in the item's subject, ignoring case
        // and accents; a null subject adds no condition.
        if (subject != null)
        {
            buf.append("<t:Contains ContainmentMode=\"Substring\" ContainmentComparison=\"IgnoreCaseAndNonSpacingCharacters\">");
            buf.append("<t:FieldURI FieldURI=\"item:Subject\"/>");
            buf.append("<t:Constant Value=\""+AddressUtils.escapeXml(subject)+"\"/>");
            buf.append("</t:Contains>");
        }
        buf.append("</t:And>");
        buf.append("</Restriction>");
        buf.append("<ParentFolderIds>");
        // No Mailbox element is added here, even for mailbox type 2.
        if (!folderIdIsFolderId){buf.append("<t:DistinguishedFolderId Id=\""+folderId+"\"/>");}
        else {buf.append("<t:FolderId Id=\""+folderId+"\"/>");}
        buf.append("</ParentFolderIds>");
        buf.append("</FindItem></soap:Body></soap:Envelope>");
        return buf.toString();
    }

    /**
     * Updates the contact information
     * @param contact EWSContactDTO containing the updated data
     * @return String SOAP string to update it
     */
    public String updateContact(final EWSContactDTO contact)
    {
        // Builds one UpdateItem for the contact's id and change key. Each field follows the same
        // rule: null leaves it untouched, a value equal to deleteMarker deletes it, and any other
        // value overwrites it.
        StringBuffer buf = new StringBuffer();
        buf.append(buildSoapHeader());
        buf.append("<soap:Body>");
        // AlwaysOverwrite makes the server apply these changes even if the item was changed after
        // the given change key was read.
        buf.append("<UpdateItem xmlns=\"http://schemas.microsoft.com/exchange/services/2006/messages\" xmlns:t=\"http://schemas.microsoft.com/exchange/services/2006/types\" ConflictResolution=\"AlwaysOverwrite\">");
        buf.append("<ItemChanges><t:ItemChange>");
        // The change key must come from the contact being updated; both values are written without
        // escaping.
        buf.append("<t:ItemId Id=\""+contact.getId()+"\" ChangeKey=\""+contact.getChangeKey()+"\" />");
        buf.append("<t:Updates>");
        // The deleteMarker test must come before the plain null test, or a field marked for
        // deletion would be set to the marker value instead.
        if (contact.getBody() != null && contact.getBody().equals(deleteMarker))
        {
            buf.append("<t:DeleteItemField><t:FieldURI FieldURI=\"item:Body\"/></t:DeleteItemField>");
        }
        else if (contact.getBody() != null)
        {
            // Only BODY_TYPE_TEXT gives a text body; any other type is sent as HTML.
            if (contact.getBodyType() == EWSContactDTO.BODY_TYPE_TEXT)
            {
                buf.append("<t:SetItemField><t:FieldURI FieldURI=\"item:Body\" />");
                buf.append("<t:Item><t:Body BodyType=\"Text\">"+AddressUtils.escapeXml(contact.getBody())+"</t:Body></t:Item></t:SetItemField>");
            }
            else  //is HTML body
            {
                buf.append("<t:SetItemField><t:FieldURI FieldURI=\"item:Body\" />");
                buf.append("<t:Item><t:Body BodyType=\"HTML\">"+AddressUtils.escapeXml(contact.getBody())+"</t:Body></t:Item></t:SetItemField>");
            }
        }
       //file as
        if (contact.getFileAs() != null && contact.getFileAs().equals(deleteMarker))
        {
            // Simple contact fields use a FieldURI path, while the keyed email, phone, address and
            // IM fields below use an IndexedFieldURI with a FieldIndex.
            buf.append("<t:DeleteItemField><t:FieldURI FieldURI=\"contacts:FileAs\"/></t:DeleteItemField>");
        }
        else if (contact.getFileAs() != null)
        {
            buf.append("<t:SetItemField><t:FieldURI FieldURI=\"contacts:FileAs\"/>");
            buf.append("<t:Contact><t:FileAs>"+AddressUtils.escapeXml(contact.getFileAs())+"</t:FileAs></t:Contact></t:SetItemField>");
        }
        // given name
        if (contact.getFirstName() != null && contact.getFirstName().equals(deleteMarker))
        {
            buf.append("<t:DeleteItemField><t:FieldURI FieldURI=\"contacts:GivenName\"/></t:DeleteItemField>");
        }
        else if (contact.getFirstName()!=null)
        {
            buf.append("<t:SetItemField><t:FieldURI FieldURI=\"contacts:GivenName\"/>");
            buf.append("<t:Contact><t:GivenName>"+AddressUtils.escapeXml(contact.getFirstName())+"</t:GivenName></t:Contact></t:SetItemField>");
        }
        //middle name
        if (contact.getMiddleName() != null && contact.getMiddleName().equals(deleteMarker))
        {
            buf.append("<t:DeleteItemField><t:FieldURI FieldURI=\"contacts:MiddleName\"/></t:DeleteItemField>");
        }
        else if (contact.getMiddleName() != null)
        {
            buf.append("<t:SetItemField><t:FieldURI FieldURI=\"contacts:MiddleName\"/>");
            buf.append("<t:Contact><t:MiddleName>"+AddressUtils.escapeXml(contact.getMiddleName())+"</t:MiddleName></t:Contact></t:SetItemField>");
        }
        //company name
        if (contact.getCompanyName() != null && contact.getCompanyName().equals(deleteMarker))
        {
            buf.append("<t:DeleteItemField><t:FieldURI FieldURI=\"contacts:CompanyName\"/></t:DeleteItemField>");
        }
        else if (contact.getCompanyName() != null)
        {
            buf.append("<t:SetItemField><t:FieldURI FieldURI=\"contacts:CompanyName\"/>");
            buf.append("<t:Contact><t:CompanyName>"+AddressUtils.escapeXml(contact.getCompanyName())+"</t:CompanyName></t:Contact></t:SetItemField>");
        }
        //email
        if (contact.getEmailAddress1() != null && contact.getEmailAddress1().equals(deleteMarker))
        {
            // Removes only the entry in slot EmailAddress1; the other slots are untouched.
            buf.append("<t:DeleteItemField><t:IndexedFieldURI FieldURI=\"contacts:EmailAddress\" FieldIndex=\"EmailAddress1\"/></t:DeleteItemField>");
        }
        else if (contact.getEmailAddress1()!=null)
        {
            // Setting one slot sends an EmailAddresses dictionary holding just that entry, so the
            // other slots keep their stored values.
            buf.append("<t:SetItemField><t:IndexedFieldURI FieldURI=\"contacts:EmailAddress\" FieldIndex=\"EmailAddress1\"/>");
            buf.append("<t:Contact><t:EmailAddresses>");
            buf.append("<t:Entry Key=\"EmailAddress1\">"+AddressUtils.escapeXml(contact.getEmailAddress1())+"</t:Entry>");
            buf.append("</t:EmailAddresses></t:Contact></t:SetItemField>");
            // email file as
            buf.append("<t:SetItemField><t:ExtendedFieldURI DistinguishedPropertySetId=\"Address\" PropertyId=\"32899\" PropertyType=\"String\"/>");
            // The extended field path is repeated inside ExtendedProperty because the server needs
            // the property named both as the target of the change and on the new value.
            buf.append("<t:Contact><t:ExtendedProperty><t:ExtendedFieldURI DistinguishedPropertySetId=\"Address\" PropertyId=\"32899\" PropertyType=\"String\"/>");
            buf.append("<t:Value>"+AddressUtils.escapeXml(contact.getEmailAddress1())+"</t:Value>");
            buf.append("</t:ExtendedProperty></t:Contact></t:SetItemField>");
        }
        if (contact.getEmailAddress2() != null && contact.getEmailAddress2().equals(deleteMarker))
        {
            // The second and third email slots follow the same pattern, each with its own extended
            // property id.
            buf.append("<t:DeleteItemField><t:IndexedFieldURI FieldURI=\"contacts:EmailAddress\" FieldIndex=\"EmailAddress2\"/></t:DeleteItemField>");
        }
        else if (contact.getEmailAddress2()!=null)
        {
            buf.append("<t:SetItemField><t:IndexedFieldURI FieldURI=\"contacts:EmailAddress\" FieldIndex=\"EmailAddress2\"/>");
            buf.append("<t:Contact><t:EmailAddresses>");
            buf.append("<t:Entry Key=\"EmailAddress2\">"+AddressUtils.escapeXml(contact.getEmailAddress2())+"</t:Entry>");
            buf.append("</t:EmailAddresses></t:Contact></t:SetItemField>");
            // email file as
            buf.append("<t:SetItemField><t:ExtendedFieldURI DistinguishedPropertySetId=\"Address\" PropertyId=\"32916\" PropertyType=\"String\"/>");
            buf.append("<t:Contact><t:ExtendedProperty><t:ExtendedFieldURI DistinguishedPropertySetId=\"Address\" PropertyId=\"32916\" PropertyType=\"String\"/>");
            buf.append("<t:Value>"+AddressUtils.escapeXml(contact.getEmailAddress2())+"</t:Value>");
            buf.append("</t:ExtendedProperty></t:Contact></t:SetItemField>");
        }
        if (contact.getEmailAddress3() != null && contact.getEmailAddress3().equals(deleteMarker))
        {
            buf.append("<t:DeleteItemField><t:IndexedFieldURI FieldURI=\"contacts:EmailAddress\" FieldIndex=\"EmailAddress3\"/></t:DeleteItemField>");
        }
        else if (contact.getEmailAddress3()!=null)
        {
            buf.append("<t:SetItemField><t:IndexedFieldURI FieldURI=\"contacts:EmailAddress\" FieldIndex=\"EmailAddress3\"/>");
            buf.append("<t:Contact><t:EmailAddresses>");
            buf.append("<t:Entry Key=\"EmailAddress3\">"+AddressUtils.escapeXml(contact.getEmailAddress3())+"</t:Entry>");
            buf.append("</t:EmailAddresses></t:Contact></t:SetItemField>");
            // email file as
            buf.append("<t:SetItemField><t:ExtendedFieldURI DistinguishedPropertySetId=\"Address\" PropertyId=\"32932\" PropertyType=\"String\"/>");
            buf.append("<t:Contact><t:ExtendedProperty><t:ExtendedFieldURI DistinguishedPropertySetId=\"Address\" PropertyId=\"32932\" PropertyType=\"String\"/>");
            buf.append("<t:Value>"+AddressUtils.escapeXml(contact.getEmailAddress3())+"</t:Value>");
            buf.append("</t:ExtendedProperty></t:Contact></t:SetItemField>");
        }
        // email display names - each one is written to two extended properties
        if (contact.getEmailAddress1DisplayName() != null && contact.getEmailAddress1DisplayName().equals(deleteMarker))
        {
            // Both extended properties that carry this display name are deleted together, so they
            // stay in step.
            buf.append("<t:DeleteItemField><t:ExtendedFieldURI DistinguishedPropertySetId=\"Address\" PropertyId=\"32900\" PropertyType=\"String\"/></t:DeleteItemField>");
            buf.append("<t:DeleteItemField><t:ExtendedFieldURI DistinguishedPropertySetId=\"Address\" PropertyId=\"32896\" PropertyType=\"String\"/></t:DeleteItemField>");
        }
        else if (contact.getEmailAddress1DisplayName() != null)
        {
            // The same display name is written to both properties in two separate SetItemField
            // changes.
            buf.append("<t:SetItemField><t:ExtendedFieldURI DistinguishedPropertySetId=\"Address\" PropertyId=\"32900\" PropertyType=\"String\"/>");
            buf.append("<t:Contact><t:ExtendedProperty><t:ExtendedFieldURI DistinguishedPropertySetId=\"Address\" PropertyId=\"32900\" PropertyType=\"String\"/>");
            buf.append("<t:Value>"+AddressUtils.escapeXml(contact.getEmailAddress1DisplayName())+"</t:Value>");
            buf.append("</t:ExtendedProperty></t:Contact></t:SetItemField>");
            buf.append("<t:SetItemField><t:ExtendedFieldURI DistinguishedPropertySetId=\"Address\" PropertyId=\"32896\" PropertyType=\"String\"/>");
            buf.append("<t:Contact><t:ExtendedProperty><t:ExtendedFieldURI DistinguishedPropertySetId=\"Address\" PropertyId=\"32896\" PropertyType=\"String\"/>");
            buf.append("<t:Value>"+AddressUtils.escapeXml(contact.getEmailAddress1DisplayName())+"</t:Value>");
            buf.append("</t:ExtendedProperty></t:Contact></t:SetItemField>");
        }
        // The second and third display names follow the same two-property pattern with their own
        // property ids.
        if (contact.getEmailAddress2DisplayName() != null && contact.getEmailAddress2DisplayName().equals(deleteMarker))
        {
            buf.append("<t:DeleteItemField><t:ExtendedFieldURI DistinguishedPropertySetId=\"Address\" PropertyId=\"32912\" PropertyType=\"String\"/></t:DeleteItemField>");
            buf.append("<t:DeleteItemField><t:ExtendedFieldURI DistinguishedPropertySetId=\"Address\" PropertyId=\"32915\" PropertyType=\"String\"/></t:DeleteItemField>");
        }
        else if (contact.getEmailAddress2DisplayName() != null)
        {
            buf.append("<t:SetItemField><t:ExtendedFieldURI DistinguishedPropertySetId=\"Address\" PropertyId=\"32912\" PropertyType=\"String\"/>");
            buf.append("<t:Contact><t:ExtendedProperty><t:ExtendedFieldURI DistinguishedPropertySetId=\"Address\" PropertyId=\"32912\" PropertyType=\"String\"/>");
            buf.append("<t:Value>"+AddressUtils.escapeXml(contact.getEmailAddress2DisplayName())+"</t:Value>");
            buf.append("</t:ExtendedProperty></t:Contact></t:SetItemField>");
            buf.append("<t:SetItemField><t:ExtendedFieldURI DistinguishedPropertySetId=\"Address\" PropertyId=\"32915\" PropertyType=\"String\"/>");
            buf.append("<t:Contact><t:ExtendedProperty><t:ExtendedFieldURI DistinguishedPropertySetId=\"Address\" PropertyId=\"32915\" PropertyType=\"String\"/>");
            buf.append("<t:Value>"+AddressUtils.escapeXml(contact.getEmailAddress2DisplayName())+"</t:Value>");
            buf.append("</t:ExtendedProperty></t:Contact></t:SetItemField>");
        }
        if (contact.getEmailAddress3DisplayName() != null && contact.getEmailAddress3DisplayName().equals(deleteMarker))
        {
            buf.append("<t:DeleteItemField><t:ExtendedFieldURI DistinguishedPropertySetId=\"Address\" PropertyId=\"32931\" PropertyType=\"String\"/></t:DeleteItemField>");
            buf.append("<t:DeleteItemField><t:ExtendedFieldURI DistinguishedPropertySetId=\"Address\" PropertyId=\"32928\" PropertyType=\"String\"/></t:DeleteItemField>");
        }
        else if (contact.getEmailAddress3DisplayName() != null)
        {
            buf.append("<t:SetItemField><t:ExtendedFieldURI DistinguishedPropertySetId=\"Address\" PropertyId=\"32931\" PropertyType=\"String\"/>");
            buf.append("<t:Contact><t:ExtendedProperty><t:ExtendedFieldURI DistinguishedPropertySetId=\"Address\" PropertyId=\"32931\" PropertyType=\"String\"/>");
            buf.append("<t:Value>"+AddressUtils.escapeXml(contact.getEmailAddress3DisplayName())+"</t:Value>");
            buf.append("</t:ExtendedProperty></t:Contact></t:SetItemField>");
            buf.append("<t:SetItemField><t:ExtendedFieldURI DistinguishedPropertySetId=\"Address\" PropertyId=\"32928\" PropertyType=\"String\"/>");
            buf.append("<t:Contact><t:ExtendedProperty><t:ExtendedFieldURI DistinguishedPropertySetId=\"Address\" PropertyId=\"32928\" PropertyType=\"String\"/>");
            buf.append("<t:Value>"+AddressUtils.escapeXml(contact.getEmailAddress3DisplayName())+"</t:Value>");
            buf.append("</t:ExtendedProperty></t:Contact></t:SetItemField>");
        }
        // phone numbers
        if (contact.getBusinessPhone() != null && contact.getBusinessPhone().equals(deleteMarker))
        {
            // Each phone number is its own change, keyed by FieldIndex, so setting one number
            // leaves the others as they were.
            buf.append("<t:DeleteItemField><t:IndexedFieldURI FieldURI=\"contacts:PhoneNumber\" FieldIndex=\"BusinessPhone\"/></t:DeleteItemField>");
        }
        else if (contact.getBusinessPhone()!=null)
        {
            buf.append("<t:SetItemField><t:IndexedFieldURI FieldURI=\"contacts:PhoneNumber\" FieldIndex=\"BusinessPhone\"/>");
            buf.append("<t:Contact><t:PhoneNumbers>");
            buf.append("<t:Entry Key=\"BusinessPhone\">"+AddressUtils.escapeXml(contact.getBusinessPhone())+"</t:Entry>");
            buf.append("</t:PhoneNumbers></t:Contact></t:SetItemField>");
        }
        if (contact.getBusinessPhone2() != null && contact.getBusinessPhone2().equals(deleteMarker))
        {
            buf.append("<t:DeleteItemField><t:IndexedFieldURI FieldURI=\"contacts:PhoneNumber\" FieldIndex=\"BusinessPhone2\"/></t:DeleteItemField>");
        }
        else if (contact.getBusinessPhone2()!=null)
        {
            buf.append("<t:SetItemField><t:IndexedFieldURI FieldURI=\"contacts:PhoneNumber\" FieldIndex=\"BusinessPhone2\"/>");
            buf.append("<t:Contact><t:PhoneNumbers>");
            buf.append("<t:Entry Key=\"BusinessPhone2\">"+AddressUtils.escapeXml(contact.getBusinessPhone2())+"</t:Entry>");
            buf.append("</t:PhoneNumbers></t:Contact></t:SetItemField>");
        }
        if (contact.getBusinessFax() != null && contact.getBusinessFax().equals(deleteMarker))
        {
            buf.append("<t:DeleteItemField><t:IndexedFieldURI FieldURI=\"contacts:PhoneNumber\" FieldIndex=\"BusinessFax\"/></t:DeleteItemField>");
        }
        else if (contact.getBusinessFax()!=null)
        {
            buf.append("<t:SetItemField><t:IndexedFieldURI FieldURI=\"contacts:PhoneNumber\" FieldIndex=\"BusinessFax\"/>");
            buf.append("<t:Contact><t:PhoneNumbers>");
            buf.append("<t:Entry Key=\"BusinessFax\">"+AddressUtils.escapeXml(contact.getBusinessFax())+"</t:Entry>");
            buf.append("</t:PhoneNumbers></t:Contact></t:SetItemField>");
        }
        if (contact.getHomePhone() != null && contact.getHomePhone().equals(deleteMarker))
        {
            buf.append("<t:DeleteItemField><t:IndexedFieldURI FieldURI=\"contacts:PhoneNumber\" FieldIndex=\"HomePhone\"/></t:DeleteItemField>");
        }
        else if (contact.getHomePhone()!=null)
        {
            buf.append("<t:SetItemField><t:IndexedFieldURI FieldURI=\"contacts:PhoneNumber\" FieldIndex=\"HomePhone\"/>");
            buf.append("<t:Contact><t:PhoneNumbers>");
            buf.append("<t:Entry Key=\"HomePhone\">"+AddressUtils.escapeXml(contact.getHomePhone())+"</t:Entry>");
            buf.append("</t:PhoneNumbers></t:Contact></t:SetItemField>");
        }
        if (contact.getHomePhone2() != null && contact.getHomePhone2().equals(deleteMarker))
        {
            buf.append("<t:DeleteItemField><t:IndexedFieldURI FieldURI=\"contacts:PhoneNumber\" FieldIndex=\"HomePhone2\"/></t:DeleteItemField>");
        }
        else if (contact.getHomePhone2()!=null)
        {
            buf.append("<t:SetItemField><t:IndexedFieldURI FieldURI=\"contacts:PhoneNumber\" FieldIndex=\"HomePhone2\"/>");
            buf.append("<t:Contact><t:PhoneNumbers>");
            buf.append("<t:Entry Key=\"HomePhone2\">"+AddressUtils.escapeXml(contact.getHomePhone2())+"</t:Entry>");
            buf.append("</t:PhoneNumbers></t:Contact></t:SetItemField>");
        }
        if (contact.getHomeFax() != null && contact.getHomeFax().equals(deleteMarker))
        {
            buf.append("<t:DeleteItemField><t:IndexedFieldURI FieldURI=\"contacts:PhoneNumber\" FieldIndex=\"HomeFax\"/></t:DeleteItemField>");
        }
        else if (contact.getHomeFax()!=null)
        {
            buf.append("<t:SetItemField><t:IndexedFieldURI FieldURI=\"contacts:PhoneNumber\" FieldIndex=\"HomeFax\"/>");
            buf.append("<t:Contact><t:PhoneNumbers>");
            buf.append("<t:Entry Key=\"HomeFax\">"+AddressUtils.escapeXml(contact.getHomeFax())+"</t:Entry>");
            buf.append("</t:PhoneNumbers></t:Contact></t:SetItemField>");
        }
        if (contact.getMobilePhone() != null && contact.getMobilePhone().equals(deleteMarker))
        {
            buf.append("<t:DeleteItemField><t:IndexedFieldURI FieldURI=\"contacts:PhoneNumber\" FieldIndex=\"MobilePhone\"/></t:DeleteItemField>");
        }
        else if (contact.getMobilePhone()!=null)
        {
            buf.append("<t:SetItemField><t:IndexedFieldURI FieldURI=\"contacts:PhoneNumber\" FieldIndex=\"MobilePhone\"/>");
            buf.append("<t:Contact><t:PhoneNumbers>");
            buf.append("<t:Entry Key=\"MobilePhone\">"+AddressUtils.escapeXml(contact.getMobilePhone())+"</t:Entry>");
            buf.append("</t:PhoneNumbers></t:Contact></t:SetItemField>");
        }

        // address
        if (contact.getBusinessAddress() != null)
        {
            // A null address object leaves every part of that address alone. Inside it, each part
            // is its own change; for example, an address with only the city set yields a single
            // SetItemField for City.
            ExchangeAddressDTO bAddr = contact.getBusinessAddress();
            // business street
            if (bAddr.getStreet() != null && bAddr.getStreet().equals(deleteMarker))
            {
                buf.append("<t:DeleteItemField><t:IndexedFieldURI FieldURI=\"contacts:PhysicalAddress:Street\" FieldIndex=\"Business\"/></t:DeleteItemField>");
            }
            else if (bAddr.getStreet()!=null)
            {
                // Each set change carries an Entry with only the one part being changed, so the
                // other parts of the stored address are not cleared.
                buf.append("<t:SetItemField><t:IndexedFieldURI FieldURI=\"contacts:PhysicalAddress:Street\" FieldIndex=\"Business\"/>");
                buf.append("<t:Contact><t:PhysicalAddresses>");
                buf.append("<t:Entry Key=\"Business\"><t:Street>"+AddressUtils.escapeXml(bAddr.getStreet())+"</t:Street></t:Entry>");
                buf.append("</t:PhysicalAddresses></t:Contact></t:SetItemField>");
            }
            // city
            if (bAddr.getCity() != null && bAddr.getCity().equals(deleteMarker))
            {
                buf.append("<t:DeleteItemField><t:IndexedFieldURI FieldURI=\"contacts:PhysicalAddress:City\" FieldIndex=\"Business\"/></t:DeleteItemField>");
            }
            else if (bAddr.getCity()!=null)
            {
                buf.append("<t:SetItemField><t:IndexedFieldURI FieldURI=\"contacts:PhysicalAddress:City\" FieldIndex=\"Business\"/>");
                buf.append("<t:Contact><t:PhysicalAddresses>");
                buf.append("<t:Entry Key=\"Business\"><t:City>"+AddressUtils.escapeXml(bAddr.getCity())+"</t:City></t:Entry>");
                buf.append("</t:PhysicalAddresses></t:Contact></t:SetItemField>");
            }
            // Province or State
            if (bAddr.getProvinceOrState() != null && bAddr.getProvinceOrState().equals(deleteMarker))
            {
                buf.append("<t:DeleteItemField><t:IndexedFieldURI FieldURI=\"contacts:PhysicalAddress:State\" FieldIndex=\"Business\"/></t:DeleteItemField>");
            }
            else if (bAddr.getProvinceOrState()!=null)
            {
                buf.append("<t:SetItemField><t:IndexedFieldURI FieldURI=\"contacts:PhysicalAddress:State\" FieldIndex=\"Business\"/>");
                buf.append("<t:Contact><t:PhysicalAddresses>");
                buf.append("<t:Entry Key=\"Business\"><t:State>"+AddressUtils.escapeXml(bAddr.getProvinceOrState())+"</t:State></t:Entry>");
                buf.append("</t:PhysicalAddresses></t:Contact></t:SetItemField>");
            }
            // Country or Region
            if (bAddr.getCountryOrRegion() != null && bAddr.getCountryOrRegion().equals(deleteMarker))
            {
                buf.append("<t:DeleteItemField><t:IndexedFieldURI FieldURI=\"contacts:PhysicalAddress:CountryOrRegion\" FieldIndex=\"Business\"/></t:DeleteItemField>");
            }
            else if (bAddr.getCountryOrRegion()!=null)
            {
                buf.append("<t:SetItemField><t:IndexedFieldURI FieldURI=\"contacts:PhysicalAddress:CountryOrRegion\" FieldIndex=\"Business\"/>");
                buf.append("<t:Contact><t:PhysicalAddresses>");
                buf.append("<t:Entry Key=\"Business\"><t:CountryOrRegion>"+AddressUtils.escapeXml(bAddr.getCountryOrRegion())+"</t:CountryOrRegion></t:Entry>");
                buf.append("</t:PhysicalAddresses></t:Contact></t:SetItemField>");
            }
            // Postcode
            if (bAddr.getPostcode() != null && bAddr.getPostcode().equals(deleteMarker))
            {
                buf.append("<t:DeleteItemField><t:IndexedFieldURI FieldURI=\"contacts:PhysicalAddress:PostalCode\" FieldIndex=\"Business\"/></t:DeleteItemField>");
            }
            else if (bAddr.getPostcode()!=null)
            {
                buf.append("<t:SetItemField><t:IndexedFieldURI FieldURI=\"contacts:PhysicalAddress:PostalCode\" FieldIndex=\"Business\"/>");
                buf.append("<t:Contact><t:PhysicalAddresses>");
                buf.append("<t:Entry Key=\"Business\"><t:PostalCode>"+AddressUtils.escapeXml(bAddr.getPostcode())+"</t:PostalCode></t:Entry>");
                buf.append("</t:PhysicalAddresses></t:Contact></t:SetItemField>");
            }
        }
        if (contact.getHomeAddress() != null)
        {
            // The home address follows the same per-part rules as the business address.
            ExchangeAddressDTO hAddr = contact.getHomeAddress();
            // Home street
            if (hAddr.getStreet() != null && hAddr.getStreet().equals(deleteMarker))
            {
                buf.append("<t:DeleteItemField><t:IndexedFieldURI FieldURI=\"contacts:PhysicalAddress:Street\" FieldIndex=\"Home\"/></t:DeleteItemField>");
            }
            else if (hAddr.getStreet()!=null)
            {
                buf.append("<t:SetItemField><t:IndexedFieldURI FieldURI=\"contacts:PhysicalAddress:Street\" FieldIndex=\"Home\"/>");
                buf.append("<t:Contact><t:PhysicalAddresses>");
                buf.append("<t:Entry Key=\"Home\"><t:Street>"+AddressUtils.escapeXml(hAddr.getStreet())+"</t:Street></t:Entry>");
                buf.append("</t:PhysicalAddresses></t:Contact></t:SetItemField>");
            }
            // City
            if (hAddr.getCity() != null && hAddr.getCity().equals(deleteMarker))
            {
                buf.append("<t:DeleteItemField><t:IndexedFieldURI FieldURI=\"contacts:PhysicalAddress:City\" FieldIndex=\"Home\"/></t:DeleteItemField>");
            }
            else if (hAddr.getCity()!=null)
            {
                buf.append("<t:SetItemField><t:IndexedFieldURI FieldURI=\"contacts:PhysicalAddress:City\" FieldIndex=\"Home\"/>");
                buf.append("<t:Contact><t:PhysicalAddresses>");
                buf.append("<t:Entry Key=\"Home\"><t:City>"+AddressUtils.escapeXml(hAddr.getCity())+"</t:City></t:Entry>");
                buf.append("</t:PhysicalAddresses></t:Contact></t:SetItemField>");
            }
            // State
            if (hAddr.getProvinceOrState() != null && hAddr.getProvinceOrState().equals(deleteMarker))
            {
                buf.append("<t:DeleteItemField><t:IndexedFieldURI FieldURI=\"contacts:PhysicalAddress:State\" FieldIndex=\"Home\"/></t:DeleteItemField>");
            }
            else if (hAddr.getProvinceOrState()!=null)
            {
                buf.append("<t:SetItemField><t:IndexedFieldURI FieldURI=\"contacts:PhysicalAddress:State\" FieldIndex=\"Home\"/>");
                buf.append("<t:Contact><t:PhysicalAddresses>");
                buf.append("<t:Entry Key=\"Home\"><t:State>"+AddressUtils.escapeXml(hAddr.getProvinceOrState())+"</t:State></t:Entry>");
                buf.append("</t:PhysicalAddresses></t:Contact></t:SetItemField>");
            }
            // Country or Region
            if (hAddr.getCountryOrRegion() != null && hAddr.getCountryOrRegion().equals(deleteMarker))
            {
                buf.append("<t:DeleteItemField><t:IndexedFieldURI FieldURI=\"contacts:PhysicalAddress:CountryOrRegion\" FieldIndex=\"Home\"/></t:DeleteItemField>");
            }
            else if (hAddr.getCountryOrRegion()!=null)
            {
                buf.append("<t:SetItemField><t:IndexedFieldURI FieldURI=\"contacts:PhysicalAddress:CountryOrRegion\" FieldIndex=\"Home\"/>");
                buf.append("<t:Contact><t:PhysicalAddresses>");
                buf.append("<t:Entry Key=\"Home\"><t:CountryOrRegion>"+AddressUtils.escapeXml(hAddr.getCountryOrRegion())+"</t:CountryOrRegion></t:Entry>");
                buf.append("</t:PhysicalAddresses></t:Contact></t:SetItemField>");
            }
            // Postcode
            if (hAddr.getPostcode() != null && hAddr.getPostcode().equals(deleteMarker))
            {
                buf.append("<t:DeleteItemField><t:IndexedFieldURI FieldURI=\"contacts:PhysicalAddress:PostalCode\" FieldIndex=\"Home\"/></t:DeleteItemField>");
            }
            else if (hAddr.getPostcode()!=null)
            {
                buf.append("<t:SetItemField><t:IndexedFieldURI FieldURI=\"contacts:PhysicalAddress:PostalCode\" FieldIndex=\"Home\"/>");
                buf.append("<t:Contact><t:PhysicalAddresses>");
                buf.append("<t:Entry Key=\"Home\"><t:PostalCode>"+AddressUtils.escapeXml(hAddr.getPostcode())+"</t:PostalCode></t:Entry>");
                buf.append("</t:PhysicalAddresses></t:Contact></t:SetItemField>");
            }
        }
        if (contact.getOtherAddress() != null)
        {
            // The other address follows the same per-part rules, keyed Other.
            ExchangeAddressDTO oAddr = contact.getOtherAddress();
            // Other street
            if (oAddr.getStreet() != null && oAddr.getStreet().equals(deleteMarker))
            {
                buf.append("<t:DeleteItemField><t:IndexedFieldURI FieldURI=\"contacts:PhysicalAddress:Street\" FieldIndex=\"Other\"/></t:DeleteItemField>");
            }
            else if (oAddr.getStreet()!=null)
            {
                buf.append("<t:SetItemField><t:IndexedFieldURI FieldURI=\"contacts:PhysicalAddress:Street\" FieldIndex=\"Other\"/>");
                buf.append("<t:Contact><t:PhysicalAddresses>");
                buf.append("<t:Entry Key=\"Other\"><t:Street>"+AddressUtils.escapeXml(oAddr.getStreet())+"</t:Street></t:Entry>");
                buf.append("</t:PhysicalAddresses></t:Contact></t:SetItemField>");
            }
            // City
            if (oAddr.getCity() != null && oAddr.getCity().equals(deleteMarker))
            {
                buf.append("<t:DeleteItemField><t:IndexedFieldURI FieldURI=\"contacts:PhysicalAddress:City\" FieldIndex=\"Other\"/></t:DeleteItemField>");
            }
            else if (oAddr.getCity()!=null)
            {
                buf.append("<t:SetItemField><t:IndexedFieldURI FieldURI=\"contacts:PhysicalAddress:City\" FieldIndex=\"Other\"/>");
                buf.append("<t:Contact><t:PhysicalAddresses>");
                buf.append("<t:Entry Key=\"Other\"><t:City>"+AddressUtils.escapeXml(oAddr.getCity())+"</t:City></t:Entry>");
                buf.append("</t:PhysicalAddresses></t:Contact></t:SetItemField>");
            }
            // State
            if (oAddr.getProvinceOrState() != null && oAddr.getProvinceOrState().equals(deleteMarker))
            {
                buf.append("<t:DeleteItemField><t:IndexedFieldURI FieldURI=\"contacts:PhysicalAddress:State\" FieldIndex=\"Other\"/></t:DeleteItemField>");
            }
            else if (oAddr.getProvinceOrState()!=null)
            {
                buf.append("<t:SetItemField><t:IndexedFieldURI FieldURI=\"contacts:PhysicalAddress:State\" FieldIndex=\"Other\"/>");
                buf.append("<t:Contact><t:PhysicalAddresses>");
                buf.append("<t:Entry Key=\"Other\"><t:State>"+AddressUtils.escapeXml(oAddr.getProvinceOrState())+"</t:State></t:Entry>");
                buf.append("</t:PhysicalAddresses></t:Contact></t:SetItemField>");
            }
            // Country or Region
            if (oAddr.getCountryOrRegion() != null && oAddr.getCountryOrRegion().equals(deleteMarker))
            {
                buf.append("<t:DeleteItemField><t:IndexedFieldURI FieldURI=\"contacts:PhysicalAddress:CountryOrRegion\" FieldIndex=\"Other\"/></t:DeleteItemField>");
            }
            else if (oAddr.getCountryOrRegion()!=null)
            {
                buf.append("<t:SetItemField><t:IndexedFieldURI FieldURI=\"contacts:PhysicalAddress:CountryOrRegion\" FieldIndex=\"Other\"/>");
                buf.append("<t:Contact><t:PhysicalAddresses>");
                buf.append("<t:Entry Key=\"Other\"><t:CountryOrRegion>"+AddressUtils.escapeXml(oAddr.getCountryOrRegion())+"</t:CountryOrRegion></t:Entry>");
                buf.append("</t:PhysicalAddresses></t:Contact></t:SetItemField>");
            }
            // Postcode
            if (oAddr.getPostcode() != null && oAddr.getPostcode().equals(deleteMarker))
            {
                buf.append("<t:DeleteItemField><t:IndexedFieldURI FieldURI=\"contacts:PhysicalAddress:PostalCode\" FieldIndex=\"Other\"/></t:DeleteItemField>");
            }
            else if (oAddr.getPostcode()!=null)
            {
                buf.append("<t:SetItemField><t:IndexedFieldURI FieldURI=\"contacts:PhysicalAddress:PostalCode\" FieldIndex=\"Other\"/>");
                buf.append("<t:Contact><t:PhysicalAddresses>");
                buf.append("<t:Entry Key=\"Other\"><t:PostalCode>"+AddressUtils.escapeXml(oAddr.getPostcode())+"</t:PostalCode></t:Entry>");
                buf.append("</t:PhysicalAddresses></t:Contact></t:SetItemField>");
            }
        }

        // im address
        if (contact.getImAddress1() != null && contact.getImAddress1().equals(deleteMarker))
        {
            // Each IM slot is deleted or set on its own, keyed by FieldIndex.
            buf.append("<t:DeleteItemField><t:IndexedFieldURI FieldURI=\"contacts:ImAddress\" FieldIndex=\"ImAddress1\"/></t:DeleteItemField>");
        }
        else if (contact.getImAddress1()!=null)
        {
            buf.append("<t:SetItemField><t:IndexedFieldURI FieldURI=\"contacts:ImAddress\" FieldIndex=\"ImAddress1\"/>");
            buf.append("<t:Contact><t:ImAddresses>");
            buf.append("<t:Entry Key=\"ImAddress1\">"+AddressUtils.escapeXml(contact.getImAddress1())+"</t:Entry>");
            buf.append("</t:ImAddresses></t:Contact></t:SetItemField>");
        }
        if (contact.getImAddress2() != null && contact.getImAddress2().equals(deleteMarker))
        {
            buf.append("<t:DeleteItemField><t:IndexedFieldURI FieldURI=\"contacts:ImAddress\" FieldIndex=\"ImAddress2\"/></t:DeleteItemField>");
        }
        else if (contact.getImAddress2()!=null)
        {
            buf.append("<t:SetItemField><t:IndexedFieldURI FieldURI=\"contacts:ImAddress\" FieldIndex=\"ImAddress2\"/>");
            buf.append("<t:Contact><t:ImAddresses>");
            buf.append("<t:Entry Key=\"ImAddress2\">"+AddressUtils.escapeXml(contact.getImAddress2())+"</t:Entry>");
            buf.append("</t:ImAddresses></t:Contact></t:SetItemField>");
        }
        if (contact.getImAddress3() != null && contact.getImAddress3().equals(deleteMarker))
        {
            buf.append("<t:DeleteItemField><t:IndexedFieldURI FieldURI=\"contacts:ImAddress\" FieldIndex=\"ImAddress3\"/></t:DeleteItemField>");
        }
        else if (contact.getImAddress3()!=null)
        {
            buf.append("<t:SetItemField><t:IndexedFieldURI FieldURI=\"contacts:ImAddress\" FieldIndex=\"ImAddress3\"/>");
            buf.append("<t:Contact><t:ImAddresses>");
            buf.append("<t:Entry Key=\"ImAddress3\">"+AddressUtils.escapeXml(contact.getImAddress3())+"</t:Entry>");
            buf.append("</t:ImAddresses></t:Contact></t:SetItemField>");
        }
//      job title
        if (contact.getJobTitle() != null && contact.getJobTitle().equals(deleteMarker))
        {
            // Job title uses the same delete-or-set rule as the other simple fields.
            buf.append("<t:DeleteItemField><t:FieldURI FieldURI=\"contacts:JobTitle\"/></t:DeleteItemField>");
        }
        else if (contact.getJobTitle() != null)
        {
            buf.append("<t:SetItemField><t:FieldURI FieldURI=\"contacts:JobTitle\"/>");
            buf.append("<t:Contact><t:JobTitle>"+AddressUtils.escapeXml(contact.getJobTitle())+"</t:JobTitle></t:Contact></t:SetItemField>");
        }
//      postal address index: 0 = none, 1 = home, 2 = business, 3 = other
        if (contact.getPostalAddressIndex() != -1)
        {
            // The postal address index can only be set here, never deleted; -1 leaves it alone,
            // and a value that matches no constant adds no change.
            if (contact.getPostalAddressIndex() == EWSContactDTO.POSTAL_ADDRESS_INDEX_NONE)
            {
                buf.append("<t:SetItemField><t:FieldURI FieldURI=\"contacts:PostalAddressIndex\"/>"+
                      "<t:Contact><t:PostalAddressIndex>None</t:PostalAddressIndex></t:Contact></t:SetItemField>");
            }
            if (contact.getPostalAddressIndex() == EWSContactDTO.POSTAL_ADDRESS_INDEX_HOME)
            {
                buf.append("<t:SetItemField><t:FieldURI FieldURI=\"contacts:PostalAddressIndex\"/>"+
                      "<t:Contact><t:PostalAddressIndex>Home</t:PostalAddressIndex></t:Contact></t:SetItemField>");
            }
            if (contact.getPostalAddressIndex() == EWSContactDTO.POSTAL_ADDRESS_INDEX_BUSINESS)
            {
                buf.append("<t:SetItemField><t:FieldURI FieldURI=\"contacts:PostalAddressIndex\"/>"+
                      "<t:Contact><t:PostalAddressIndex>Business</t:PostalAddressIndex></t:Contact></t:SetItemField>");
            }
            if (contact.getPostalAddressIndex() == EWSContactDTO.POSTAL_ADDRESS_INDEX_OTHER)
            {
                buf.append("<t:SetItemField><t:FieldURI FieldURI=\"contacts:PostalAddressIndex\"/>"+
                      "<t:Contact><t:PostalAddressIndex>Other</t:PostalAddressIndex></t:Contact></t:SetItemField>");
            }
        }
//      Surname
        if (contact.getSurname() != null && contact.getSurname().equals(deleteMarker))
        {
            // Surname uses the same delete-or-set rule as the other simple fields.
            buf.append("<t:DeleteItemField><t:FieldURI FieldURI=\"contacts:Surname\"/></t:DeleteItemField>");
        }
        else if (contact.getSurname() != null)
        {
            buf.append("<t:SetItemField><t:FieldURI FieldURI=\"contacts:Surname\"/>");
            buf.append("<t:Contact><t:Surname>"+AddressUtils.escapeXml(contact.getSurname())+"</t:Surname></t:Contact></t:SetItemField>");
        }
        // If every field was null, the Updates element is sent empty.
        buf.append("</t:Updates></t:ItemChange></ItemChanges></UpdateItem>");
        buf.append("</soap:Body>");
        buf.append("</soap:Envelope>");
        return buf.toString();
    }

    /**
     * Updates task
     * @param task EWSTaskDTO
     * @return String
     */
    public String updateTask(EWSTaskDTO task)
    {
        // Builds one UpdateItem for the task's id and change key. Any field that is null is left
        // unchanged; unlike updateContact there is no deletion path.
        StringBuffer buf = new StringBuffer();
        buf.append(buildSoapHeader());
        buf.append("<soap:Body>");
        // AlwaysOverwrite applies the changes even if the task changed after its change key was
        // read.
        buf.append("<UpdateItem xmlns=\"http://schemas.microsoft.com/exchange/services/2006/messages\" xmlns:t=\"http://schemas.microsoft.com/exchange/services/2006/types\" ConflictResolution=\"AlwaysOverwrite\">");
        buf.append("<ItemChanges><t:ItemChange>");
        buf.append("<t:ItemId Id=\""+task.getId()+"\" ChangeKey=\""+task.getChangeKey()+"\" />");
        buf.append("<t:Updates>");
        // Each non-null field becomes its own SetItemField, so the order of these blocks only
        // decides the order of the changes.
        if (task.getSubject() != null)
        {
            buf.append("<t:SetItemField><t:FieldURI FieldURI=\"item:Subject\" />");
            buf.append("<t:Item><t:Subject>"+AddressUtils.escapeXml(task.getSubject())+"</t:Subject></t:Item></t:SetItemField>");
        }
        if (task.getBody() != null)
        {
            buf.append("<t:SetItemField><t:FieldURI FieldURI=\"item:Body\" />");
            buf.append("<t:Item><t:Body BodyType=\"Text\">"+AddressUtils.escapeXml(task.getBody())+"</t:Body></t:Item></t:SetItemField>");
        }
        if (task.getImportance() != null)
        {
            buf.append("<t:SetItemField><t:FieldURI FieldURI=\"item:Importance\" />");
            buf.append("<t:Item><t:Importance>"+task.getImportance()+"</t:Importance></t:Item></t:SetItemField>");
        }
        if (task.getStartDate() != null)
        {
            // Dates go through the same conversion and formatting as in createTask.
            String startDateStr = ExchangeEWSUtils.getExchangeCalenderFormattedDate(DateConverter.convert(task.getStartDate(), null));
            buf.append("<t:SetItemField><t:FieldURI FieldURI=\"task:StartDate\" />");
            buf.append("<t:Task><t:StartDate>"+startDateStr+"</t:StartDate></t:Task></t:SetItemField>");
        }
        if (task.getDueDate() != null)
        {
            String dueDateStr = ExchangeEWSUtils.getExchangeCalenderFormattedDate(DateConverter.convert(task.getDueDate(), null));
            buf.append("<t:SetItemField><t:FieldURI FieldURI=\"task:DueDate\" />");
            buf.append("<t:Task><t:DueDate>"+dueDateStr+"</t:DueDate></t:Task></t:SetItemField>");
        }
        if (task.getReminderDueBy() != null)
        {
            String reminderDateStr = ExchangeEWSUtils.getExchangeCalenderFormattedDate(DateConverter.convert(task.getReminderDueBy(), null));
            // Only ReminderDueBy is changed here; ReminderIsSet is not touched, whereas createTask
            // sets it.
            buf.append("<t:SetItemField><t:FieldURI FieldURI=\"item:ReminderDueBy\" />");
            buf.append("<t:Item><t:ReminderDueBy>"+reminderDateStr+"</t:ReminderDueBy></t:Item></t:SetItemField>");
        }
        if (task.getPercentComplete() != null)
        {
            // Percent complete and status are written without escaping or range checks.
            buf.append("<t:SetItemField><t:FieldURI FieldURI=\"task:PercentComplete\" />");
            buf.append("<t:Task><t:PercentComplete>"+task.getPercentComplete()+"</t:PercentComplete></t:Task></t:SetItemField>");
        }
        if (task.getStatus() != null)
        {
            buf.append("<t:SetItemField><t:FieldURI FieldURI=\"task:Status\" />");
            buf.append("<t:Task><t:Status>"+task.getStatus()+"</t:Status></t:Task></t:SetItemField>");
        }
        buf.append("</t:Updates></t:ItemChange></ItemChanges></UpdateItem>");
        buf.append("</soap:Body>");
        buf.append("</soap:Envelope>");
        return buf.toString();
    }
    
    /**
     * Eg. Find items where the subject starts with 'xyz' and order them
     * in ascending date
     * @param folderId String id or name of
     * @param folderIdIsFolderId boolean
     * @param query EWSSearchExpression
     * @param sort EWSSorter
     * @return String
     */
    public String findItemsInFolderWithQuery(String folderId,
                                             boolean folderIdIsFolderId,
                                             EWSSearchExpression query,
                                             EWSSorter sort)
    {
        // Produces exactly the same request as findItemsInFolder for the same arguments.
        StringBuffer buf = new StringBuffer();
        buf.append(buildSoapHeader());
        buf.append("<soap:Body>");
        buf.append("<FindItem xmlns=\"http://schemas.microsoft.com/exchange/services/2006/messages\" ");
        buf.append("xmlns:t=\"http://schemas.microsoft.com/exchange/services/2006/types\" ");
        buf.append("Traversal=\"Shallow\">");
        buf.append("<ItemShape>");
        buf.append("<t:BaseShape>AllProperties</t:BaseShape>");
        buf.append("</ItemShape>");
        if (query != null)
        {
            buf.append(query.getSearchXmlStr());
        }
        if (sort != null)
            buf.append(sort.getXmlString());
        buf.append("<ParentFolderIds>");
        if (!folderIdIsFolderId)
        {
            buf.append("<t:DistinguishedFolderId Id=\""+folderId+"\">");
        }
        else
        {
            buf.append("<t:FolderId Id=\""+folderId+"\">");
        }
        
        if (impersonatedAddress != null && mailboxType == 2){
            buf.append("<t:Mailbox>");
            buf.append("<t:EmailAddress>" + AddressUtils.escapeXml(impersonatedAddress) + "</t:EmailAddress>");
            buf.append("</t:Mailbox>");
        }
        
        if (!folderIdIsFolderId)
        {
            buf.append("</t:DistinguishedFolderId>");
        }
        else
        {
            buf.append("</t:FolderId>");
        }
        
        buf.append("</ParentFolderIds>");
        buf.append(" </FindItem> ");
        buf.append("</soap:Body>");
        buf.append("</soap:Envelope>");

        return buf.toString();
    }

    /**
     * Get item by id and changekey
     * @param id String
     * @param changeKey String
     * @return String
     */
    public String getItemWithChangeKey(String id, String changeKey)
    {
        // Produces the same request as getItem; a null changeKey leaves out the ChangeKey
        // attribute.
        StringBuffer buf = new StringBuffer();
        buf.append(buildSoapHeader());
        buf.append("<soap:Body>");
        buf.append("<GetItem xmlns=\"http://schemas.microsoft.com/exchange/services/2006/messages\">");
        buf.append("<ItemShape><t:BaseShape>AllProperties</t:BaseShape></ItemShape>");
        if (changeKey == null)
            buf.append("<ItemIds><t:ItemId Id=\"" + id + "\"" + "/></ItemIds>");
        else
            buf.append("<ItemIds><t:ItemId Id=\"" + id + "\"" + " ChangeKey=\"" + changeKey + "\"" +
                    "/></ItemIds>");
        buf.append("</GetItem></soap:Body></soap:Envelope>");
        return buf.toString();
    }

    /**
     * Get an item's extended property
     * 
     * @param itemId String item id
     * @param extendedPropertyName String the name of the extended property to get
     * @param extendedPropertyType String Eg. for Boolean type use 'Boolean'
     * @return String
     */
    public String getItemExtendedProperty(String itemId, String extendedPropertyName, String extendedPropertyType)
    {
        // Fetches one named property of an item, with the item id and nothing else.
        StringBuffer buf = new StringBuffer();
        buf.append(buildSoapHeader());
        buf.append("<soap:Body>");
        buf.append("<GetItem xmlns=\"http://schemas.microsoft.com/exchange/services/2006/messages\">");
        buf.append("<ItemShape><t:BaseShape>IdOnly</t:BaseShape>");
        buf.append("<t:AdditionalProperties>");
        // The property is looked up by name in the PublicStrings set; the name is escaped, while
        // the type is written as given, for example Boolean.
        buf.append("<t:ExtendedFieldURI DistinguishedPropertySetId=\"PublicStrings\" PropertyName=\""+
                                          AddressUtils.escapeXml(extendedPropertyName)+"\" "+
                                          "PropertyType=\""+extendedPropertyType+"\"/>");
        buf.append("</t:AdditionalProperties>");
        buf.append("</ItemShape>");
        // The item is named by id alone; no change key is sent.
        buf.append("<ItemIds><t:ItemId Id=\"" + itemId + "\"" + "/></ItemIds>");
        buf.append("</GetItem></soap:Body></soap:Envelope>");
        return buf.toString();
    }

    /**
     * Response to a meeting  (part of the meeting object model)
     * 
     * @param calItemId String calendar item id
     * @param calItemChangeKey String calendar item change key
     * @param responseToMeeting String 'accept', 'tentative' or anything else to decline
     * @return String
     */
    public String respondToMeetingRequest(String calItemId, String calItemChangeKey, String responseToMeeting)
    {
        // Answers a meeting request by creating a response item that points to the calendar item.
        StringBuffer buf = new StringBuffer();
        buf.append(buildSoapHeader());
        buf.append("<soap:Body>");
        // The response is sent and a copy kept; no further invitations go out.
        buf.append("<CreateItem MessageDisposition=\"SendAndSaveCopy\" SendMeetingInvitations=\"SendToNone\" xmlns=\"http://schemas.microsoft.com/exchange/services/2006/messages\" xmlns:t=\"http://schemas.microsoft.com/exchange/services/2006/types\">");
        buf.append("<Items>");
        // The match is exact and case sensitive, so Accept or an unknown word declines, and a null
        // response raises a NullPointerException here.
        if (responseToMeeting.equals("accept")){
            buf.append("<t:AcceptItem>");
        }
        else if (responseToMeeting.equals("tentative")){
            buf.append("<t:TentativelyAcceptItem>");
        }
        else{ //decline
            buf.append("<t:DeclineItem>");
        }
        buf.append("<t:ReferenceItemId Id=\""+calItemId+"\""+" ChangeKey=\""+calItemChangeKey+"\"/>");
        // These tests must match the ones above, or the closing tag would not match the opening
        // one.
        if (responseToMeeting.equals("accept")){
            buf.append("</t:AcceptItem>");
        }
        else if (responseToMeeting.equals("tentative")){
            buf.append("</t:TentativelyAcceptItem>");
        }
        else{
            buf.append("</t:DeclineItem>");
        }
        buf.append("</Items>");
        buf.append("</CreateItem>");
        buf.append("</soap:Body></soap:Envelope>");
        return buf.toString();
    }

    
    /**
     * Subscribe for notifications
     * @param subscriptionTypeName String
     * @param folderId String
     * @param folderIdIsFolderId boolean
     * @param timeOutMinutes int timeout in minutes
     * @return String
     */
    public String subscribe(String subscriptionTypeName, String folderId, final boolean folderIdIsFolderId, int timeOutMinutes)
    {
        // Creates a pull subscription on one folder; the events it collects are later fetched with
        // getEvents using the returned subscription id and watermark.
        StringBuffer buf = new StringBuffer();
        buf.append(buildSoapHeader());
        buf.append("<soap:Body>");
        buf.append("<Subscribe xmlns=\"http://schemas.microsoft.com/exchange/services/2006/messages\">");
        buf.append("<PullSubscriptionRequest>");
        buf.append("<t:FolderIds>");
        if (!folderIdIsFolderId)
        {
            // No Mailbox element is added here, even for mailbox type 2.
            buf.append("<t:DistinguishedFolderId Id=\""+folderId+"\" />");
        }
        else
        {
            buf.append("<t:FolderId Id=\""+folderId+"\"/>");
        }
        buf.append("</t:FolderIds>");
        buf.append("<t:EventTypes>");
        // Only one event type is subscribed per request; the name is written as given, for example
        // NewMailEvent.
        buf.append("<t:EventType>"+subscriptionTypeName+"</t:EventType>");
        buf.append("</t:EventTypes>");
        // The value is sent as minutes; the subscription expires if it is not polled within that
        // time.
        buf.append("<t:Timeout>"+timeOutMinutes+"</t:Timeout>");
        buf.append("</PullSubscriptionRequest>");
        buf.append("</Subscribe>");
        buf.append("</soap:Body></soap:Envelope>");
        return buf.toString();
    }

    /**
     * Unsubscribe to existing subscription
     * @param subscriptionId String
     * @return String
     */
    public String unsubscribe(final String subscriptionId)
    {
        // Ends the subscription with the given id; the id is written as given.
        StringBuffer buf = new StringBuffer();
        buf.append(buildSoapHeader());
        buf.append("<soap:Body>");
        buf.append("<Unsubscribe xmlns=\"http://schemas.microsoft.com/exchange/services/2006/messages\">");
        buf.append("<SubscriptionId>"+subscriptionId+"</SubscriptionId>");
        buf.append("</Unsubscribe>");
        buf.append("</soap:Body></soap:Envelope>");
        return buf.toString();
    }
    
    /**
     * Generate the SOAP to get the events of a subscription since its watermark
     * @param subscrip EWSNotificationsSubscriptionDTO
     * @return String the request SOAP string
     */
    public String getEvents(EWSNotificationsSubscriptionDTO subscrip)
    {
        // Fetches the events that arrived since the given watermark; both values come from the
        // subscription DTO and are written without escaping.
        StringBuffer buf = new StringBuffer();
        buf.append(buildSoapHeader());
        buf.append("<soap:Body>");
        buf.append("<GetEvents xmlns=\"http://schemas.microsoft.com/exchange/services/2006/messages\">");
        buf.append("<SubscriptionId>"+subscrip.getSubscriptionId()+"</SubscriptionId>");
        buf.append("<Watermark>"+subscrip.getWatermark()+"</Watermark>");
        buf.append("</GetEvents></soap:Body></soap:Envelope>");
        return buf.toString();
    }

    /**
     * Set extended property
     * @param itemId String
     * @param changeKey String
     * @param elementIdName String the name of the xml element to update
     * eg. CalendarItem
     * @param propertyName String the name of the extended property
     * @param propertyType String the type of the extended property
     * Eg. for a string use String
     * @param newVal String
     * @return String
     */
    public String setExtendedProperty(String itemId, String changeKey, String elementIdName, String propertyName,
                                      String propertyType, String newVal)
    {
        // Sets one named property on an item without sending meeting updates.
        StringBuffer buf = new StringBuffer();
        buf.append(buildSoapHeader());
        buf.append("<soap:Body>");
        buf.append("<UpdateItem ConflictResolution=\"AutoResolve\" MessageDisposition=\"SaveOnly\" SendMeetingInvitationsOrCancellations=\"SendToNone\" xmlns=\"http://schemas.microsoft.com/exchange/services/2006/messages\" xmlns:t=\"http://schemas.microsoft.com/exchange/services/2006/types\">");
        buf.append("<ItemChanges><t:ItemChange>");
        buf.append("<t:ItemId Id=\""+itemId+"\""+" ChangeKey=\""+changeKey+"\" />");
        buf.append("<t:Updates><t:SetItemField>");
        // The property is addressed by name in the PublicStrings set; the name is escaped and the
        // type written as given.
        buf.append("<t:ExtendedFieldURI DistinguishedPropertySetId=\"PublicStrings\" "+
                                          "PropertyName=\""+AddressUtils.escapeXml(propertyName)+"\" PropertyType=\""+propertyType+"\"/>");
        // elementIdName becomes the element name that wraps the value; for example CalendarItem
        // gives a t:CalendarItem element, which must match the type of the item being changed.
        buf.append("<t:"+elementIdName+">");
        buf.append("<t:ExtendedProperty>");
        // The same extended field path is repeated inside ExtendedProperty, as the server needs it
        // on both the change and the new value.
        buf.append("<t:ExtendedFieldURI DistinguishedPropertySetId=\"PublicStrings\" "+
                                          "PropertyName=\""+AddressUtils.escapeXml(propertyName)+"\" PropertyType=\""+propertyType+"\"/>");
        // The new value is escaped before being written.
        buf.append("<t:Value>"+AddressUtils.escapeXml(newVal)+"</t:Value>");
        buf.append("</t:ExtendedProperty>");
        buf.append("</t:"+elementIdName+">");
        buf.append("</t:SetItemField></t:Updates></t:ItemChange></ItemChanges></UpdateItem>");
        buf.append("</soap:Body></soap:Envelope>");
        return buf.toString();
    }

    /**
     * Create a folder
     * @param parentId String (may be distinguished name)
     * @param parentIdIsFolderId boolean false if parentId is a distinguished name
     * @param folderType String
     * @param folderName String
     * @return String
     */
    public String createFolder(String parentId, boolean parentIdIsFolderId,
                               String folderType, String folderName)
    {
        // Creates one folder under a parent given by id or distinguished name.
        StringBuffer buf = new StringBuffer();
        buf.append(buildSoapHeader());
        buf.append("<soap:Body>");
        buf.append("<CreateFolder xmlns=\"http://schemas.microsoft.com/exchange/services/2006/messages\">");
        buf.append("<ParentFolderId>");
        if (!parentIdIsFolderId){
            buf.append("<t:DistinguishedFolderId Id=\""+parentId+"\"/>");
        }
        else {
            buf.append("<t:FolderId Id=\""+parentId+"\"/>");
        }
        buf.append("</ParentFolderId>");
        buf.append("<Folders>");
        // folderType becomes the element name, so for example CalendarFolder yields a
        // t:CalendarFolder element; only the display name is set, and it is escaped.
        buf.append("<t:"+folderType+">");
        buf.append("<t:DisplayName>"+AddressUtils.escapeXml(folderName)+"</t:DisplayName>");
        buf.append("</t:"+folderType+">");
        buf.append("</Folders>");
        buf.append("</CreateFolder>");
        buf.append("</soap:Body></soap:Envelope>");
        return buf.toString();
    }
    
    /**
     * Move an item
     * @param moveToFolderId String id or distinguished name of the folder to move to
     * @param toIsFolderId boolean = false if the moveToFolderId is a distinguished name and not an id
     * @param itemId String id of the item to move
     * @param changeKey String of the change key of the item to move
     * @return String
     */
    public String moveItem(String moveToFolderId, boolean toIsFolderId, String itemId, String changeKey)
    {
        // Moves one item to a folder given by id or distinguished name.
        StringBuffer buf = new StringBuffer();
        buf.append(buildSoapHeader());
        buf.append("<soap:Body>");
        buf.append("<MoveItem xmlns=\"http://schemas.microsoft.com/exchange/services/2006/messages\" "+
                             "xmlns:t=\"http://schemas.microsoft.com/exchange/services/2006/types\">");
        buf.append("<ToFolderId>");
        if (!toIsFolderId){
            buf.append("<t:DistinguishedFolderId Id=\""+moveToFolderId+"\" />");
        }
        else{
            buf.append("<t:FolderId Id=\""+moveToFolderId+"\"/>");
        }
        buf.append("</ToFolderId>");
        buf.append("<ItemIds>");
        // A null changeKey leaves the ChangeKey attribute out, so the item is moved by id alone.
        if (changeKey != null)
            buf.append("<t:ItemId Id=\""+itemId+"\""+" ChangeKey=\""+changeKey+"\""+"/>");
        else
            buf.append("<t:ItemId Id=\""+itemId+"\""+"/>");
        buf.append("</ItemIds>");
        buf.append("</MoveItem>");
        buf.append("</soap:Body></soap:Envelope>");
        return buf.toString();
    }

    /**
     * Resolve name (reduce list and/or resolve name against source of names (eg. Active Directory))
     * @param unresolvedEntry String name or a partial name to be resolved
     * @return String
     */
    public String resolveNames(String unresolvedEntry)
    {
        // Looks up a full or partial name and asks for full contact data on each match.
        StringBuffer buf = new StringBuffer();
        buf.append(buildSoapHeader());
        buf.append("<soap:Body>");
        buf.append("<ResolveNames xmlns=\"http://schemas.microsoft.com/exchange/services/2006/messages\" "+
                                 "xmlns:t=\"http://schemas.microsoft.com/exchange/services/2006/types\" ReturnFullContactData=\"true\">");
        // The entry is escaped before being written.
        buf.append("<UnresolvedEntry>"+AddressUtils.escapeXml(unresolvedEntry)+"</UnresolvedEntry>");
        buf.append("</ResolveNames>");
        buf.append("</soap:Body></soap:Envelope>");
        return buf.toString();
    }
    
    /**
     * EWS SOAP request to delete item fields
     * @param itemId String that needs the fields removed
     * @param changeKey String matching the item id to remove the fields from
     * @param fieldsToDeleteXml String element of XML containing the fields to delete
     * @return String containing the body of operations required to delete the fields
     */
    public String deleteItemFields(String itemId, String changeKey, String fieldsToDeleteXml)
    {
        // Deletes item fields with AlwaysOverwrite, so the change applies even if the item changed
        // after the change key was read.
        StringBuffer buf = new StringBuffer();
        buf.append(buildSoapHeader());
        buf.append("<soap:Body>");
        buf.append("<UpdateItem xmlns=\"http://schemas.microsoft.com/exchange/services/2006/messages\" xmlns:t=\"http://schemas.microsoft.com/exchange/services/2006/types\" ConflictResolution=\"AlwaysOverwrite\">");
        buf.append("<ItemChanges><t:ItemChange>");
        buf.append("<t:ItemId Id=\""+itemId+"\" ChangeKey=\""+changeKey+"\" />");
        buf.append("<t:Updates>");
        // the given XML names the fields to delete
        buf.append("<t:DeleteItemField>");
        // The fragment is copied unchanged and unescaped, so it must be well-formed XML that names
        // the field path to delete.
        buf.append(fieldsToDeleteXml);
        buf.append("</t:DeleteItemField>");
        buf.append("</t:Updates></t:ItemChange></ItemChanges></UpdateItem>");
        buf.append("</soap:Body>" + "</soap:Envelope>");
        return buf.toString();
    }

}
