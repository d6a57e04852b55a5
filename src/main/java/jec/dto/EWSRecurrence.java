/*
 * Wraps a recurrence rule held as a raw XML string, given at construction and replaceable through
 * setXmlStr.
 */
package jec.dto;

public class EWSRecurrence {

	private String xmlStr;

	public String getXmlStr() {
		return xmlStr;
	}

	public void setXmlStr(String xmlStr) {
		this.xmlStr = xmlStr;
	}

	public EWSRecurrence(String xmlString) {
		super();
		this.xmlStr = xmlString;
	}
	
	public static void main(String[] args) {
	}
	
}
