package jec.dto;

/**
 * Builds an ORDER BY clause, sorting by date received ascending by default.
 */
public class SortOrder extends DavPropertyNames{

  public static int sortAscendingDate = 1;
  public static int sortDescendingDate = 2;
  public static int sortAscendingCustom = 3;
  public static int sortDescendingCustom = 4;

  private int sortType = 1; //ascending by default
  /**
   * Only types 3 and 4 use this property; types 1 and 2 always sort on date received.
   */
  private String propertyName = "urn:schemas:httpmail:datereceived"; //sort by date received by default

  public SortOrder() {
  }


  /**
   * Sort data by date using the "urn:schemas:httpmail:datereceived" property
   * @param sortType<br>
   * 1 - ascending<br>
   * 2 - descending
   */
  public SortOrder(int sortType) {
    this.sortType = sortType;
  }


  /**
   * Sort the data by any property
   * @param sortType<br>
   *  3 - ascending<br>
   *  4 - descending
   * @param propertyName Make sure to add the prefix to the propertyName<br>
   * for custom properties use: "urn:schemas:contacts:sn"<br>
   * for DAV use: "DAV:getlastmodified"
   */
  public SortOrder(int sortType, String propertyName) {
    this.sortType = sortType;
    this.propertyName = propertyName;
  }

  /**
   *
   * @param sortType<br>
   * 1 - ascending by date<br>
   * 2 - descending by date<br>
   * 3 - ascending by property<br>
   * 4 - descending by property
   */
  public void setSortType(int sortType) {
    this.sortType = sortType;
  }

  public int getSortType() {
    return this.sortType;
  }



  /**
   * 
   * @return "ORDER BY \"urn:schemas:contacts:sn\" ASC " etc, or null for an unknown sort type
   */
  public String toOrderByClause() {
    String result = null;

    if (this.getSortType() == SortOrder.sortAscendingDate) {
      result = "ORDER BY \"urn:schemas:httpmail:datereceived\" ";
      result += "ASC ";
    }

    else if (this.getSortType() == SortOrder.sortDescendingDate) {
      result = "ORDER BY \"urn:schemas:httpmail:datereceived\" ";
      result += "DESC ";
    }

    else if (this.getSortType() == SortOrder.sortDescendingCustom) {
      // The property name is inserted unescaped inside double quotes.
      result = "ORDER BY \"" + this.propertyName + "\" ";
      result += "DESC ";
    }

    else if (this.getSortType() == SortOrder.sortAscendingCustom) {
      result = "ORDER BY \"" + this.propertyName + "\" ";
      result += "ASC ";
    }

    // Returns null for any sort type other than 1 to 4, so callers must handle a missing clause.
    return result;
  }
}
