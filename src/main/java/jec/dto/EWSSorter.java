/*
 * Builds a SortOrder XML fragment from a sort direction and a field URI at construction and keeps
 * it as a string. The constants supply the two direction values and the field URIs for item,
 * message, calendar and contact fields. The fragment is fixed when the object is built. After
 * that, order and fieldUri are never read again, and only setXmlString can change the result of
 * getXmlString.
 */
package jec.dto;

public class EWSSorter {
	/*
	<t:FieldOrder Order="Descending">
        <t:FieldURI FieldURI="item:Subject" />
    </t:FieldOrder>
	 */
	public static final String ORDER_DESCENDING = "Descending";
	public static final String ORDER_ASCENDING = "Ascending";
	
	public static final String FIELD_ORDER_ITEM_Subject = "item:Subject";
	public static final String FIELD_ORDER_ITEM_DateTimeReceived = "item:DateTimeReceived";
	public static final String FIELD_ORDER_ITEM_DateTimeSent = "item:DateTimeSent";
	public static final String FIELD_ORDER_ITEM_DisplayTo = "item:DisplayTo";
	public static final String FIELD_ORDER_ITEM_DisplayCC = "item:DisplayCc";
	public static final String FIELD_ORDER_ITEM_HasAttachments = "item:HasAttachments";
	public static final String FIELD_ORDER_ITEM_Importance = "item:Importance";
	public static final String FIELD_ORDER_ITEM_Sensitivity = "item:Sensitivity";
	public static final String FIELD_ORDER_MESSAGE_From = "message:From";
	public static final String FIELD_ORDER_MESSAGE_IsRead = "message:IsRead";
	
	public static final String FIELD_ORDER_CALENDAR_Location = "calendar:Location";
	public static final String FIELD_ORDER_CALENDAR_Start = "calendar:Start";
	public static final String FIELD_ORDER_CALENDAR_End = "calendar:End";
	
	public static final String FIELD_ORDER_CONTACTS_JobTitle = "contacts:JobTitle";
	public static final String FIELD_ORDER_CONTACTS_FileAs = "contacts:FileAs";
	public static final String FIELD_ORDER_CONTACTS_GivenName = "contacts:GivenName";
	public static final String FIELD_ORDER_CONTACTS_MiddleName = "contacts:MiddleName";
	public static final String FIELD_ORDER_CONTACTS_CompanyName = "contacts:CompanyName";
	public static final String FIELD_ORDER_CONTACTS_Surname = "contacts:Surname";
	
	
	
	
	
	/**
	 * The constructor, the only one, always overwrites order and fieldUri, so these defaults never
	 * survive construction.
	 */
	private String order = ORDER_DESCENDING;
	private String fieldUri = FIELD_ORDER_ITEM_Subject;
	private String xmlString = null;
	
	public void setXmlString(String xmlString) {
		this.xmlString = xmlString;
	}
	/**
	 * Inserts the arguments as they are, so they must already be valid attribute text, and a null
	 * argument becomes the text null. For example, (ORDER_ASCENDING, FIELD_ORDER_CALENDAR_Start)
	 * yields <SortOrder><t:FieldOrder Order="Ascending"><t:FieldURI FieldURI="calendar:Start"
	 * /></t:FieldOrder></SortOrder>.
	 */
	public EWSSorter(String order, String fieldUri) {
		super();
		this.order = order;
		this.fieldUri = fieldUri;
		StringBuffer sb = new StringBuffer();
		
		sb.append("<SortOrder>");
		sb.append("<t:FieldOrder Order=\"" + order + "\">");
		sb.append("<t:FieldURI FieldURI=\"" + fieldUri + "\" />");
		sb.append("</t:FieldOrder>");
		sb.append("</SortOrder>");
		
		this.xmlString = sb.toString();
	}
	public String getXmlString() {
		return xmlString;
	}
	
	
}
