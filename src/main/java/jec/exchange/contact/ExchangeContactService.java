/*
 * Sends EWS SOAP requests over HTTP to an Exchange server to list, fetch, create and update
 * contacts and to resolve names, and turns the XML replies into contact DTOs. The public methods
 * build the endpoint URL from baseUrl, get an HttpClient from ExchangeEWSUtils.getEWSFolder, post
 * a body produced by requestBuilder, require HTTP 200, and pass the reply to a parse method. The
 * parsers flatten each contact element into a HashMap with toFieldMap, and fillContactDto then
 * copies the known keys into a DTO. The folderName given at construction is passed to every
 * getEWSFolder call and decides which folder findContacts and createContact target.
 */
package jec.exchange.contact;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import jec.EWSSearchExpression;
import jec.dto.AttachmentInfoDTO;
import jec.dto.EWSContactDTO;
import jec.dto.EWSContactShallowDTO;
import jec.dto.EWSSorter;
import jec.dto.ExchangeAddressDTO;
import jec.exchange2.EwsClientBase;
import jec.framework.util.ExchangeEWSUtils;
import jec.framework.util.XmlUtils;
import jec.httpclient3.HttpClient;
import jec.httpclient3.HttpStatus;
import jec.httpclient3.methods.PostMethod;
import jec.utils.AppLogger;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ExchangeContactService extends EwsClientBase {

    /**
     * Folder used by findContacts and createContact. ExchangeEWSUtils.isExchange2007Id decides
     * whether it is sent as a folder Id or as a folder name.
     */
    private String folderName;

    /**
     * Connection settings go to the base class and are read back later as baseUrl, exchangeHost
     * and so on. useProxy, useNtlm, proxyHost and mailDomain, which the requests also use, are not
     * set here and come from the base class.
     */
    public ExchangeContactService(String baseUrl, String exchangeHost, String userName, String password, String domain, boolean useSSL, String mailboxName, String folderName) {
        super(baseUrl, exchangeHost, userName, password, domain, useSSL, mailboxName);
        this.folderName = folderName;
    }

    /**
     * Flattens the child elements of one contact element into a map. Plain fields are keyed by
     * element name (e.g. "t:GivenName" to its text). Repeated entries get prefixed keys such as
     * "phone:BusinessPhone", "im:ImAddress1" or "PhysicalAddresses:Home:t:City". The attachments
     * node is stored as a Node rather than text. A later child with the same key overwrites an
     * earlier one.
     */
    private HashMap toFieldMap(Node entry) {
        NodeList fields = entry.getChildNodes();

        HashMap map = new HashMap();

        // Every child node is visited, including any text nodes between elements; the final else
        // branch stores such a node under its DOM name "#text".
        for (int i = 0; i < fields.getLength(); i++) {

            Node field = fields.item(i);

            // Addresses are numbered by position, not by their Key attribute: the first child
            // becomes "EmailAddress1", the second "EmailAddress2". fillContactDto reads only 1 to
            // 3, so a fourth entry stays in the map but is never copied.
            if (field.getNodeName().equals("t:EmailAddresses")) {
                NodeList emailNode = field.getChildNodes();
                for (int j = 0; j < emailNode.getLength(); j++) {
                    Node emailAddress = emailNode.item(j);
                    map.put("EmailAddress" + (j + 1), emailAddress.getTextContent());
                }
            } else if (field.getNodeName().equals("t:ItemId")) {

                // Relies on ChangeKey sitting at attribute index 0 and Id at index 1. The
                // attribute's string form includes its name and quotes, which the lines below
                // strip.
                String itemId = field.getAttributes().item(1).toString();
                String changeKey = field.getAttributes().item(0).toString();

                AppLogger.getLogger().debug(itemId);
                AppLogger.getLogger().debug(changeKey);

                // attributes render as Id="..." and ChangeKey="..."; strip the name and the quotes
                itemId = itemId.substring(4, itemId.length() - 1);
                // 11 is the length of ChangeKey=" and 4 the length of Id=", so ChangeKey="XYZ"
                // becomes XYZ. The trailing quote is dropped by length - 1.
                changeKey = changeKey.substring(11, changeKey.length() - 1);
                map.put("Id", itemId);
                map.put("ChangeKey", changeKey);

            } else if (field.getNodeName().equals("t:Categories")) { // Categories:

                // The whole categories element is kept as serialized XML under "t:CategoriesStr",
                // so the generic "t:Categories" key is never set. Only the full DTO receives it.
                String xmlString = XmlUtils.nodeToString(field);
                map.put("t:CategoriesStr", xmlString);

            } else if (field.getNodeName().equals("t:PhoneNumbers")) { // PhoneNumberKeys:

                NodeList phoneNumbers = field.getChildNodes();

                for (int j = 0; j < phoneNumbers.getLength(); j++) {

                    Node phoneNumber = phoneNumbers.item(j);
                    // The first attribute renders as Key="BusinessPhone". Removing "Key=" and
                    // every double quote leaves BusinessPhone, giving the map key
                    // "phone:BusinessPhone". \Q and \E make the quote a literal in the regex.
                    String key = phoneNumber.getAttributes().item(0).toString().replaceAll("Key=",
                            "").replaceAll("\\Q\"\\E", "");

                    map.put("phone:" + key, phoneNumber.getTextContent());

                }

            } else if (field.getNodeName().equals("t:ImAddresses")) {

                NodeList imAddresses = field.getChildNodes();

                for (int j = 0; j < imAddresses.getLength(); j++) {

                    Node imAddr = imAddresses.item(j);
                    // Same key extraction as for phones, e.g. Key="ImAddress1" gives
                    // "im:ImAddress1".
                    String key = imAddr.getAttributes().item(0).toString().replaceAll("Key=", "").replaceAll("\\Q\"\\E", "");

                    map.put("im:" + key, imAddr.getTextContent());
                }

            } else if (field.getNodeName().equals("t:PhysicalAddresses")) {

                // Marker that fillContactDto checks before looking for any address parts. The
                // per-entry marker "PhysicalAddresses:<Key>" below lets it build only the
                // addresses that were present.
                map.put("PhysicalAddresses", "true");

                NodeList physicalAddresses = field.getChildNodes();

                for (int j = 0; j < physicalAddresses.getLength(); j++) {

                    Node physicalAddress = physicalAddresses.item(j);
                    String key = physicalAddress.getAttributes().item(0).toString().replaceAll("Key=", "").replaceAll("\\Q\"\\E", "");
                    map.put("PhysicalAddresses:" + key, "true");

                    NodeList physicalAddressParts = physicalAddress.getChildNodes();

                    for (int k = 0; k < physicalAddressParts.getLength(); k++) {

                        Node physicalAddressPart = physicalAddressParts.item(k);
                        // The part name keeps its prefix, so a City element under Key="Business"
                        // is stored as "PhysicalAddresses:Business:t:City", the exact key
                        // fillContactDto reads.
                        map.put("PhysicalAddresses:" + key + ":" + physicalAddressPart.getNodeName(), physicalAddressPart.getTextContent());
                    }

                }
            } else if (field.getNodeName().equals("t:Attachments")) {
                // put attachments node into map
                map.put(field.getNodeName(), field);
            } else {
                // Any other node is stored by name with getTextContent, which concatenates the
                // text of all its descendants.
                map.put(field.getNodeName(), field.getTextContent());
            }

        }

        return map;

    }

    /**
     * Looks for the first t:Contact, then the first t:DistributionList, and returns a one-element
     * list for whichever is found first. It returns an empty list when the response code is
     * ErrorItemNotFound and null for any other code. getContactById turns these outcomes into a
     * DTO, ItemNotFoundException or InternalException.
     */
    private ArrayList parseContactResponse(String xml) {

        ArrayList list = new ArrayList();

        Element doc = XmlUtils.parseXml(xml);

        // contact
        Node node = XmlUtils.findNode(doc, "t:Contact");
        if (node != null) {

            HashMap map = toFieldMap(node);
            EWSContactDTO contactDTO = toContactDTO(map);
            list.add(contactDTO);
            return list;
        }

        // distribution list
        node = XmlUtils.findNode(doc, "t:DistributionList");
        if (node != null) {

            HashMap map = toFieldMap(node);
            // A distribution list goes through the same contact mapping, so only the fields whose
            // element names match contact fields are filled.
            EWSContactDTO distDTO = toContactDTO(map);
            list.add(distDTO);
            return list;
        }

        Node responseNode = XmlUtils.findNode(doc, "m:ResponseCode");
        if (responseNode.getTextContent().equals("ErrorItemNotFound")) {
            return list;
        } else {
            return null;
        }
    }

    /**
     * Each child of the first t:Items element becomes a full EWSContactDTO, in document order. An
     * empty t:Items gives an empty list. No t:Items at all gives null, which both callers turn
     * into an InternalException.
     */
    private ArrayList parseContactList(String xml) {
        ArrayList list = new ArrayList();

        Element doc = XmlUtils.parseXml(xml);
        Node node = XmlUtils.findNode(doc, "t:Items");
        if (node != null) {

            NodeList entries = node.getChildNodes();
            AppLogger.getLogger().debug("number of contacts: " + entries.getLength());

            for (int i = 0; i < entries.getLength(); i++) {

                Node entry = entries.item(i);

                HashMap map = toFieldMap(entry);
                EWSContactDTO contactDTO = toContactDTO(map);
                list.add(contactDTO);
            }

        } else {
            return null;
        }

        return list;
    }

    /**
     * Here all heavy-weight properties must be eliminated !
     */
    private void fillContactDto(HashMap map, EWSContactShallowDTO contactDTO, boolean bShallow) {

        // Copies values from a toFieldMap result onto the DTO. Each setter runs only when its key
        // is present, so absent fields keep the DTO's defaults. With bShallow false, contactDTO
        // must really be an EWSContactDTO or the casts below throw ClassCastException.
        // toContactDTO pairs false with an EWSContactDTO, and toShallowContactDTO pairs true with
        // a shallow DTO.
        if (map.get("Id") != null) {
            // Id and ChangeKey come from the attribute stripping in toFieldMap, not from element
            // text.
            contactDTO.setId(map.get("Id").toString());
        }

        if (map.get("ChangeKey") != null) {
            contactDTO.setChangeKey(map.get("ChangeKey").toString());
        }

        if (map.get("t:GivenName") != null) { // first
            // name
            contactDTO.setFirstName(map.get("t:GivenName").toString());
        }

        if (map.get("t:MiddleName") != null) { // middle
            // name
            contactDTO.setMiddleName(map.get("t:MiddleName").toString());
        }

        if (map.get("t:ItemClass") != null) { // itemClass:
            contactDTO.setItemClass(map.get("t:ItemClass").toString());
        }

        if (map.get("t:Surname") != null) { // last
            // name
            contactDTO.setSurname(map.get("t:Surname").toString());
        }

        if (map.get("t:CompanyName") != null) { // company
            // name
            contactDTO.setCompanyName(map.get("t:CompanyName").toString());
        }

        if (map.get("t:BusinessHomePage") != null) { // business
            // home
            // page
            contactDTO.setBusinessHomePage(map.get("t:BusinessHomePage").toString());
        }

        if (map.get("t:JobTitle") != null) { // job
            // title
            contactDTO.setJobTitle(map.get("t:JobTitle").toString());
        }

        // These positional keys come from the order of the email entries, so EmailAddress1 is
        // whichever entry came first in the XML.
        if (map.get("EmailAddress1") != null) { // emailAddress1:
            contactDTO.setEmailAddress1(map.get("EmailAddress1").toString());
        }

        if (map.get("EmailAddress2") != null) { // emailAddress2:
            contactDTO.setEmailAddress2(map.get("EmailAddress2").toString());
        }

        if (map.get("EmailAddress3") != null) { // emailAddress3:
            contactDTO.setEmailAddress3(map.get("EmailAddress3").toString());
        }

        // Phone keys are the Key attribute values. Only these four are copied in shallow mode;
        // HomePhone2 and the fax numbers are copied only in the full branch.
        if (map.get("phone:BusinessPhone") != null) {
            contactDTO.setBusinessPhone(map.get("phone:BusinessPhone").toString());
        }

        if (map.get("phone:BusinessPhone2") != null) {
            contactDTO.setBusinessPhone2(map.get("phone:BusinessPhone2").toString());
        }

        if (map.get("phone:HomePhone") != null) {
            contactDTO.setHomePhone(map.get("phone:HomePhone").toString());
        }

        if (map.get("phone:MobilePhone") != null) {
            contactDTO.setMobilePhone(map.get("phone:MobilePhone").toString());
        }

        // skip all heavy-weight data:
        if (!bShallow) {

            // Everything from here on is set only for a full EWSContactDTO.
            if (map.get("t:Body") != null) { // body:
                ((EWSContactDTO) contactDTO).setBody(map.get("t:Body").toString());
            }

            if (map.get("t:Attachments") != null) { // attachments:
                // The map holds the attachments Node itself; its children are handed to
                // ExchangeEWSUtils to build the attachment array.
                AttachmentInfoDTO[] attachs = ExchangeEWSUtils.getAttachmentDTOArrayFromXML(((Node) map.get("t:Attachments")).getChildNodes());
                ((EWSContactDTO) contactDTO).setAttachments(attachs);
            }

            if (map.get("t:CategoriesStr") != null) {
                ((EWSContactDTO) contactDTO).setCategoriesStr(map.get("t:CategoriesStr").toString());
            }

            if (map.get("im:ImAddress1") != null) {
                ((EWSContactDTO) contactDTO).setImAddress1(map.get("im:ImAddress1").toString());
            }

            if (map.get("im:ImAddress2") != null) {
                ((EWSContactDTO) contactDTO).setImAddress2(map.get("im:ImAddress2").toString());
            }

            if (map.get("im:ImAddress3") != null) {
                ((EWSContactDTO) contactDTO).setImAddress3(map.get("im:ImAddress3").toString());
            }

            // Each of Business, Home and Other builds a new ExchangeAddressDTO only if toFieldMap
            // saw an entry with that Key. Parts missing from an entry stay unset on the address.
            if (map.get("PhysicalAddresses") != null) {
                // business address:
                if (map.get("PhysicalAddresses:Business") != null) {
                    ExchangeAddressDTO businessAddress = new ExchangeAddressDTO();

                    if (map.get("PhysicalAddresses:Business:t:Street") != null) {
                        businessAddress.setStreet(map.get("PhysicalAddresses:Business:t:Street").toString());
                    }

                    if (map.get("PhysicalAddresses:Business:t:City") != null) {
                        businessAddress.setCity(map.get("PhysicalAddresses:Business:t:City").toString());
                    }

                    if (map.get("PhysicalAddresses:Business:t:State") != null) {
                        // The XML State part maps to the DTO's province-or-state field; the Home
                        // and Other blocks below follow the same mapping.
                        businessAddress.setProvinceOrState(map.get("PhysicalAddresses:Business:t:State").toString());
                    }

                    if (map.get("PhysicalAddresses:Business:t:CountryOrRegion") != null) {
                        businessAddress.setCountryOrRegion(map.get("PhysicalAddresses:Business:t:CountryOrRegion").toString());
                    }

                    if (map.get("PhysicalAddresses:Business:t:PostalCode") != null) {
                        businessAddress.setPostcode(map.get("PhysicalAddresses:Business:t:PostalCode").toString());
                    }

                    ((EWSContactDTO) contactDTO).setBusinessAddress(businessAddress);
                }

                // home address:
                if (map.get("PhysicalAddresses:Home") != null) {
                    ExchangeAddressDTO homeAddress = new ExchangeAddressDTO();

                    if (map.get("PhysicalAddresses:Home:t:Street") != null) {
                        homeAddress.setStreet(map.get("PhysicalAddresses:Home:t:Street").toString());
                    }

                    if (map.get("PhysicalAddresses:Home:t:City") != null) {
                        homeAddress.setCity(map.get("PhysicalAddresses:Home:t:City").toString());
                    }

                    if (map.get("PhysicalAddresses:Home:t:State") != null) {
                        homeAddress.setProvinceOrState(map.get("PhysicalAddresses:Home:t:State").toString());
                    }

                    if (map.get("PhysicalAddresses:Home:t:CountryOrRegion") != null) {
                        homeAddress.setCountryOrRegion(map.get("PhysicalAddresses:Home:t:CountryOrRegion").toString());
                    }

                    if (map.get("PhysicalAddresses:Home:t:PostalCode") != null) {
                        homeAddress.setPostcode(map.get("PhysicalAddresses:Home:t:PostalCode").toString());
                    }

                    ((EWSContactDTO) contactDTO).setHomeAddress(homeAddress);
                }

                // other address:
                if (map.get("PhysicalAddresses:Other") != null) {
                    ExchangeAddressDTO otherAddress = new ExchangeAddressDTO();

                    if (map.get("PhysicalAddresses:Other:t:Street") != null) {
                        otherAddress.setStreet(map.get("PhysicalAddresses:Other:t:Street").toString());
                    }

                    if (map.get("PhysicalAddresses:Other:t:City") != null) {
                        otherAddress.setCity(map.get("PhysicalAddresses:Other:t:City").toString());
                    }

                    if (map.get("PhysicalAddresses:Other:t:State") != null) {
                        otherAddress.setProvinceOrState(map.get("PhysicalAddresses:Other:t:State").toString());
                    }

                    if (map.get("PhysicalAddresses:Other:t:CountryOrRegion") != null) {
                        otherAddress.setCountryOrRegion(map.get("PhysicalAddresses:Other:t:CountryOrRegion").toString());
                    }

                    if (map.get("PhysicalAddresses:Other:t:PostalCode") != null) {
                        otherAddress.setPostcode(map.get("PhysicalAddresses:Other:t:PostalCode").toString());
                    }

                    ((EWSContactDTO) contactDTO).setOtherAddress(otherAddress);
                }
            }

            if (map.get("t:FileAs") != null) {
                ((EWSContactDTO) contactDTO).setFileAs(map.get("t:FileAs").toString());
            }

            if (map.get("t:PostalAddressIndex") != null) {

                // The stored value is the element text, so String.equals applies. "Business",
                // "Home" and "Other" map to their constants; any other text, such as an empty
                // element, maps to POSTAL_ADDRESS_INDEX_NONE.
                if (map.get("t:PostalAddressIndex").equals("Business")) {
                    ((EWSContactDTO) contactDTO).setPostalAddressIndex(EWSContactDTO.POSTAL_ADDRESS_INDEX_BUSINESS);
                } else if (map.get("t:PostalAddressIndex").equals("Home")) {
                    ((EWSContactDTO) contactDTO).setPostalAddressIndex(EWSContactDTO.POSTAL_ADDRESS_INDEX_HOME);
                } else if (map.get("t:PostalAddressIndex").equals("Other")) {
                    ((EWSContactDTO) contactDTO).setPostalAddressIndex(EWSContactDTO.POSTAL_ADDRESS_INDEX_OTHER);
                } else {
                    ((EWSContactDTO) contactDTO).setPostalAddressIndex(EWSContactDTO.POSTAL_ADDRESS_INDEX_NONE);
                }
            }

            if (map.get("phone:HomePhone2") != null) {
                ((EWSContactDTO) contactDTO).setHomePhone2(map.get("phone:HomePhone2").toString());
            }

            if (map.get("phone:HomeFax") != null) {
                ((EWSContactDTO) contactDTO).setHomeFax(map.get("phone:HomeFax").toString());
            }

            if (map.get("phone:BusinessFax") != null) {
                ((EWSContactDTO) contactDTO).setBusinessFax(map.get("phone:BusinessFax").toString());
            }
        }

    }

    /**
     * Full conversion used by every parser in this class.
     */
    EWSContactDTO toContactDTO(HashMap map) {

        EWSContactDTO contactDTO = new EWSContactDTO();

        fillContactDto(map, contactDTO, false);

        return contactDTO;
    }

    /**
     * Builds a DTO carrying only the light-weight fields, skipping body, attachments, addresses
     * and the other full-only values.
     */
    EWSContactShallowDTO toShallowContactDTO(HashMap map) {

        EWSContactShallowDTO contactDTO = new EWSContactShallowDTO();

        fillContactDto(map, contactDTO, true);

        return contactDTO;
    }

    public ArrayList findContacts(EWSSearchExpression filterExpression, EWSSorter filterSorter) throws jec.ExchangeGeneralException {
        String xml;
        HttpClient httpClient = null;
        PostMethod method = null;
        String requestText = null;

        try {

            // The path is appended directly, so baseUrl must end with '/'. For example, a base
            // ending in "/" gives ".../ews/Exchange.asmx".
            String url = baseUrl + "ews/Exchange.asmx";

            // ExchangeEWSUtils.getEWSFolder supplies the HttpClient that executes the POST, given
            // all connection settings plus folderName.
            httpClient = ExchangeEWSUtils.getEWSFolder(url, exchangeHost, domain, mailboxName, folderName, userName, password, useSSL, useProxy, useNtlm, proxyHost, mailDomain);

            method = new PostMethod(url);
            method.addRequestHeader("Content-Type",
                    "text/xml; charset=utf-8");

            // isExchange2007Id chooses whether folderName is passed to the request builder as a
            // folder Id (true) or as a folder name (false).
            if (!ExchangeEWSUtils.isExchange2007Id(folderName)) {
                requestText = requestBuilder.findItemsInFolder(folderName, false, filterExpression, filterSorter);
            } else {
                AppLogger.getLogger().debug("The folder name: " + folderName + " is Id");
                requestText = requestBuilder.findItemsInFolder(folderName, true, filterExpression, filterSorter);
            }

            method.setRequestBody(requestText);
            httpClient.executeMethod(method);

            // A non-200 reply is logged and becomes an ExchangeGeneralException whose message is
            // the full response body.
            int status = method.getStatusCode();
            if (status != HttpStatus.SC_OK) {
                AppLogger.getLogger().error("status: " + status);
                final String response = method.getResponseBodyAsString();
                AppLogger.getLogger().error(response);
                throw new jec.ExchangeGeneralException(response);
            }
            xml = method.getResponseBodyAsString();

            AppLogger.getLogger().debug(xml);

            // A reply without t:Items yields null here and is reported as InternalException with
            // the whole XML as its message.
            ArrayList contactsList = parseContactList(xml);
            if (contactsList == null) {
                throw new jec.InternalException(xml);
            }

            return contactsList;

        } catch (IOException e) {
            // An IOException from sending or reading becomes ExchangeConnectionException naming
            // only the host.
            throw new jec.ExchangeConnectionException("can't connect to: " + exchangeHost);
        } catch (Exception e) {
            // Any other Exception from the try, such as the InternalException above, is logged and
            // rethrown as ExchangeGeneralException carrying only its message.
            AppLogger.getLogger().error(e.getMessage(), e);
            throw new jec.ExchangeGeneralException(e.getMessage());
        }
    }

    public ArrayList getPublicContacts() throws jec.ExchangeGeneralException {

        // Needs two round trips. findPublicFolders returns XML that is searched for the contacts
        // folder Id, and a second request then lists that folder's items.
        String pubContactsFolderId = parseContactsFolderId(findPublicFolders());
        if (pubContactsFolderId == null) {
            throw new jec.ExchangeGeneralException("public contacts folder not found");
        }

        String xml;
        HttpClient httpClient = null;
        PostMethod method = null;

        try {

            String url = baseUrl + "ews/Exchange.asmx";

            // folderName is still passed to getEWSFolder even though the request body targets the
            // public folder Id.
            httpClient = ExchangeEWSUtils.getEWSFolder(url, exchangeHost, domain, mailboxName, folderName, userName, password, useSSL, useProxy, useNtlm, proxyHost, mailDomain);

            method = new PostMethod(url);
            method.addRequestHeader("Content-Type",
                    "text/xml; charset=utf-8");

            method.setRequestBody(requestBuilder.findItemsByFolderId(pubContactsFolderId));
            httpClient.executeMethod(method);

            int status = method.getStatusCode();
            if (status != HttpStatus.SC_OK) {
                AppLogger.getLogger().error("status: " + status);
                final String response = method.getResponseBodyAsString();
                AppLogger.getLogger().error(response);
                // Unlike findContacts, the exception here carries only "status: " plus the code;
                // the body is only logged.
                throw new jec.ExchangeGeneralException("status: " + status);
            }
            xml = method.getResponseBodyAsString();

            AppLogger.getLogger().debug(xml);

            ArrayList contactsList = parseContactList(xml);
            if (contactsList == null) {
                throw new jec.InternalException("parseContactsFromXMLString failed");
            }

            return contactsList;

        } catch (IOException e) {
            throw new jec.ExchangeConnectionException("can't connect to: " + exchangeHost);
        } catch (Exception e) {
            AppLogger.getLogger().error(e.getMessage(), e);
            throw new jec.ExchangeGeneralException(e.getMessage());
        }
    }

    /**
     * Takes the first child of the first t:ContactsFolder as the folder Id element. It strips its
     * attributes with the same index and length rules as toFieldMap and returns only the Id; the
     * ChangeKey is only logged. With no t:ContactsFolder it returns null, which getPublicContacts
     * reports as "public contacts folder not found".
     */
    private String parseContactsFolderId(String xml) {
        Element doc = XmlUtils.parseXml(xml);
        Node node = XmlUtils.findNode(doc, "t:ContactsFolder");

        String folderId = null;

        if (node != null) {

            Node folder = node.getFirstChild();

            String itemId = folder.getAttributes().item(1).toString();
            String changeKey = folder.getAttributes().item(0).toString();

            AppLogger.getLogger().debug(itemId);
            AppLogger.getLogger().debug(changeKey);

            // get id
            String id;
            // For Id="F1" the substring from 4 to length - 1 yields F1.
            id = itemId.substring(4, itemId.length() - 1);

            changeKey = changeKey.substring(11, changeKey.length() - 1);

            AppLogger.getLogger().debug("id: " + id);
            AppLogger.getLogger().debug("changeKey: " + changeKey);

            folderId = id;
        }

        return folderId;
    }

    /**
     * Creates the contact in folderName and returns the String array from parseItemId for the
     * reply. Errors follow the same mapping as findContacts.
     */
    public String[] createContact(EWSContactDTO contact) throws jec.ExchangeGeneralException {
        String xml;
        HttpClient httpClient = null;
        PostMethod method = null;
        String requestText = null;

        try {

            String url = baseUrl + "ews/Exchange.asmx";

            httpClient = ExchangeEWSUtils.getEWSFolder(url, exchangeHost, domain, mailboxName, folderName, userName, password, useSSL, useProxy, useNtlm, proxyHost, mailDomain);

            method = new PostMethod(url);
            method.addRequestHeader("Content-Type",
                    "text/xml; charset=utf-8");

            // As in findContacts, isExchange2007Id decides whether folderName goes to the builder
            // as an Id or as a name.
            if (!ExchangeEWSUtils.isExchange2007Id(folderName)) {
                requestText = requestBuilder.createContact(contact, folderName, false);
            } else {
                AppLogger.getLogger().debug("The folder name: " + folderName + " is Id");
                requestText = requestBuilder.createContact(contact, folderName, true);
            }

            method.setRequestBody(requestText);
            httpClient.executeMethod(method);

            int status = method.getStatusCode();
            if (status != HttpStatus.SC_OK) {
                AppLogger.getLogger().error("status: " + status);
                final String response = method.getResponseBodyAsString();

                AppLogger.getLogger().error(response);

                throw new jec.ExchangeGeneralException(response);
            }
            xml = method.getResponseBodyAsString();

            AppLogger.getLogger().debug(xml);

            // parseItemId returning null is treated as a failed create.
            String[] contactCreateResult = parseItemId(xml);
            if (contactCreateResult == null) {
                throw new jec.InternalException("contact creation failed");
            }

            return contactCreateResult;

        } catch (IOException e) {
            throw new jec.ExchangeConnectionException("can't connect to: " + exchangeHost);
        } catch (Exception e) {
            AppLogger.getLogger().error(e.getMessage(), e);
            throw new jec.ExchangeGeneralException(e.getMessage());
        }
    }

    /**
     * Fetches one item by Id with a GetItem request built by getItemBasic. Only IOException is
     * caught here, so the InternalException and ItemNotFoundException thrown below reach the
     * caller with their own types.
     */
    public EWSContactDTO getContactById(String contactID) throws jec.ExchangeGeneralException {
        String xml;
        HttpClient httpClient = null;
        PostMethod method = null;
        String requestText = null;

        try {

            String url = baseUrl + "ews/Exchange.asmx";

            httpClient = ExchangeEWSUtils.getEWSFolder(url, exchangeHost, domain, mailboxName, folderName, userName, password, useSSL, useProxy, useNtlm, proxyHost, mailDomain);

            method = new PostMethod(url);
            method.addRequestHeader("Content-Type",
                    "text/xml; charset=utf-8");

            requestText = requestBuilder.getItemBasic(contactID);

            method.setRequestBody(requestText);
            httpClient.executeMethod(method);

            int status = method.getStatusCode();
            if (status != HttpStatus.SC_OK) {
                AppLogger.getLogger().error("status: " + status);
                final String response = method.getResponseBodyAsString();
                AppLogger.getLogger().error(response);
                throw new jec.ExchangeGeneralException("status: " + status);
            }
            xml = method.getResponseBodyAsString();

            AppLogger.getLogger().debug(xml);

            // null means an unexpected response code. An empty list means the server answered
            // ErrorItemNotFound.
            ArrayList contactsList = parseContactResponse(xml);
            if (contactsList == null) {
                throw new jec.InternalException(xml);
            }

            // An empty list, from ErrorItemNotFound, becomes ItemNotFoundException with the reply
            // XML as its message.
            if (contactsList.size() == 0) {
                throw new jec.ItemNotFoundException(xml);
            }

            if (contactsList.size() > 1) {
                AppLogger.getLogger().warn("more then one contact");
            }

            return (EWSContactDTO) contactsList.get(0);

        } catch (IOException e) {
            throw new jec.ExchangeConnectionException("can't connect to: " + exchangeHost);
        }
    }

    /**
     * Sends the contact to requestBuilder.updateContact and returns the String array from
     * parseItemId. A null result is reported as "contact update failed", then rewrapped by the
     * catch-all.
     */
    public String[] updateContact(EWSContactDTO contact) throws jec.ExchangeGeneralException {
        String xml;
        HttpClient httpClient = null;
        PostMethod method = null;
        String requestText = null;

        try {

            String url = baseUrl + "ews/Exchange.asmx";

            httpClient = ExchangeEWSUtils.getEWSFolder(url, exchangeHost, domain, mailboxName, folderName, userName, password, useSSL, useProxy, useNtlm, proxyHost, mailDomain);

            method = new PostMethod(url);
            method.addRequestHeader("Content-Type",
                    "text/xml; charset=utf-8");

            requestText = requestBuilder.updateContact(contact);

            method.setRequestBody(requestText);
            httpClient.executeMethod(method);

            int status = method.getStatusCode();
            if (status != HttpStatus.SC_OK) {
                AppLogger.getLogger().error("status: " + status);
                final String response = method.getResponseBodyAsString();

                AppLogger.getLogger().error(response);

                throw new jec.ExchangeGeneralException(response);
            }
            xml = method.getResponseBodyAsString();

            AppLogger.getLogger().debug(xml);

            String[] contactUpdateResult = parseItemId(xml);
            if (contactUpdateResult == null) {
                throw new jec.InternalException("contact update failed");
            }

            return contactUpdateResult;

        } catch (IOException e) {
            throw new jec.ExchangeConnectionException("can't connect to: " + exchangeHost);
        } catch (Exception e) {
            AppLogger.getLogger().error(e.getMessage(), e);
            throw new jec.ExchangeGeneralException(e.getMessage());
        }
    }

    /**
     * Runs a ResolveNames request for the given text and returns one full EWSContactDTO per
     * resolution. As in getContactById, only IOException is caught, so InternalException and
     * ItemNotFoundException reach the caller with their own types.
     */
    public ArrayList resolveNames(String name) throws jec.ExchangeGeneralException {
        String xml;
        HttpClient httpClient = null;
        PostMethod method = null;
        String requestText = null;

        try {

            String url = baseUrl + "ews/Exchange.asmx";

            httpClient = ExchangeEWSUtils.getEWSFolder(url, exchangeHost, domain, mailboxName, folderName, userName, password, useSSL, useProxy, useNtlm, proxyHost, mailDomain);

            method = new PostMethod(url);
            method.addRequestHeader("Content-Type",
                    "text/xml; charset=utf-8");

            requestText = requestBuilder.resolveNames(name);

            method.setRequestBody(requestText);
            httpClient.executeMethod(method);

            int status = method.getStatusCode();
            if (status != HttpStatus.SC_OK) {
                AppLogger.getLogger().error("status: " + status);
                final String response = method.getResponseBodyAsString();

                AppLogger.getLogger().error(response);

                throw new jec.ExchangeGeneralException(response);
            }
            xml = method.getResponseBodyAsString();

            AppLogger.getLogger().debug(xml);

            // null means the reply had no resolution set and an unexpected response code. An empty
            // list comes from ErrorNameResolutionNoResults, or from a set whose entries all had
            // fewer than two children.
            ArrayList resolutionSetList = parseResolutionSet(xml);

            if (resolutionSetList == null) {
                throw new jec.InternalException(xml);
            }

            if (resolutionSetList.size() == 0) {
                throw new jec.ItemNotFoundException(xml);
            }

            return resolutionSetList;

        } catch (IOException e) {
            throw new jec.ExchangeConnectionException("can't connect to: " + exchangeHost);
        }

    }

    /**
     * Walks the children of the first m:ResolutionSet and maps each entry's second child through
     * toFieldMap and toContactDTO. Without a resolution set, it returns an empty list for
     * ErrorNameResolutionNoResults and null for any other response code.
     */
    private ArrayList parseResolutionSet(String xml) {
        ArrayList list = new ArrayList();

        Element doc = XmlUtils.parseXml(xml);

        Node node = XmlUtils.findNode(doc, "m:ResolutionSet");

        if (node != null) {

            NodeList entries = node.getChildNodes();
            AppLogger.getLogger().debug("number of ResolutionSets: " + entries.getLength());

            for (int i = 0; i < entries.getLength(); i++) {
                Node resolution = entries.item(i);

                // the second child of a resolution holds the contact data
                Node contactResNode = (resolution.getChildNodes()).item(1);

                // NodeList.item returns null when a resolution has fewer than two children; such
                // entries are skipped rather than added empty.
                if (contactResNode != null) {

                    HashMap map = toFieldMap(contactResNode);
                    EWSContactDTO contactDTO = toContactDTO(map);

                    list.add(contactDTO);
                }

            }

            return list;
        }

        Node respCode = XmlUtils.findNode(doc, "m:ResponseCode");
        // No matches is a normal answer here: it yields an empty list, which resolveNames then
        // reports as ItemNotFoundException.
        if (respCode.getTextContent().equals("ErrorNameResolutionNoResults")) {
            return list;
        }

        return null;
    }

}
