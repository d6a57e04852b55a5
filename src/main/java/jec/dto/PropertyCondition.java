package jec.dto;

public class PropertyCondition extends DavPropertyNames {

  private String propertyValue;
  /**
   * The property name must carry its namespace prefix, for example "urn:schemas:contacts:sn".
   */
  private String propertyName; //the property must be supplied with the abb i.e "DAV" or "urn"

  public String getPropertyValue() {
    return propertyValue;
  }

  public void setPropertyValue(String propertyValue) {
    this.propertyValue = propertyValue;
  }

  public String getPropertyName() {
    return propertyName;
  }

  public void setPropertyName(String propertyName) {
    this.propertyName = propertyName;
  }

  public PropertyCondition(String propertyName, String value) {
    this.propertyName = propertyName;
    this.propertyValue = value;
  }


  /**
   *
   * @return " WHERE \"urn:schemas:contacts:sn\"='value'" depends on the params passed
   */
  public String toWhereClause() {
    StringBuffer result = new StringBuffer();
    // single quotes inside the literal are doubled
    String value = this.propertyValue == null ? null : this.propertyValue.replace("'", "''");
    result.append(" WHERE");
    result.append(" \"").append(this.propertyName).append("\"");
    // A null value becomes the literal text null inside the quotes.
    result.append("=").append("'").append(value).append("'");
    return result.toString();
  }
}
