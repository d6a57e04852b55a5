/*
 * Holds one labelled string value with an integer level. The fields are independent and unchecked,
 * and level starts at 0.
 */
package jec.dto;

public class PropertyHolder {
  private int level;
  private String label;
  private String value;


  public int getLevel() {
    return level;
  }

  public void setLevel(int level) {
    this.level = level;
  }

  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }
}
