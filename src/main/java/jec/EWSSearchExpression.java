/*
 * Builds EWS restriction XML for searches. Each subclass constructor stores its operands and at
 * once renders a Restriction fragment into searchXmlStr, and the connector's search methods
 * receive the finished object. Constant values pass through escapeXml, while field URIs go in as
 * given. The XML is built only once, so fields changed later do not alter searchXmlStr unless
 * setSearchXmlStr is called.
 */
package jec;

public class EWSSearchExpression {
   public String searchXmlStr;
   public String fieldURI;
   public String fieldURIOrConstant;


   public EWSSearchExpression() {}

   /**
    * Wraps restriction XML supplied by the caller and stores it unchanged.
    */
   public EWSSearchExpression(String searchXmlStr) {
      this.searchXmlStr = searchXmlStr;
   }

   /**
    * Prints the XML for a GivenName equality as a quick manual demo.
    */
   public static void main(String[] args) {
      EWSSearchExpression.IsEqualTo searchExpression = new EWSSearchExpression.IsEqualTo("contacts:GivenName", "alex");
      System.out.println("searchXmlStr: " + searchExpression.searchXmlStr);
   }

   public String getSearchXmlStr() {
      return this.searchXmlStr;
   }

   public void setSearchXmlStr(String searchXmlStr) {
      this.searchXmlStr = searchXmlStr;
   }

   // Escapes a value for use inside an XML attribute; null stays null.
   private static String escapeXml(String value) {
      if (value == null) {
         return null;
      }
      // & is replaced first so that the ampersands of the entities added afterwards are not
      // escaped again; for example a<b&c becomes a&lt;b&amp;c.
      return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
            .replace("\"", "&quot;").replace("'", "&apos;");
   }

   /**
    * String field URIs to pass as the fieldURI argument; for example General.Subject is the
    * item:Subject that TasksTest2010 searches on.
    */
   public static class Constants {
      public static class Calendar {
         public static final String Location = "calendar:Location";
      }

      public static class Contacts {
         public static final String GivenName = "contacts:GivenName";
         public static final String Surname = "contacts:Surname";
         public static final String MiddleName = "contacts:MiddleName";
         public static final String Nickname = "contacts:Nickname";
         public static final String CompanyName = "contacts:CompanyName";
      }

      public static class General {
         public static final String Subject = "item:Subject";
         public static final String Body = "item:Body";
         public static final String Sensitivity = "item:Sensitivity";
         public static final String ItemClass = "item:ItemClass";
      }
   }

   /**
    * Reads the mode and the comparison as int indexes into the string tables below, where each int
    * constant equals the position of its word in the table.
    */
   public static class Contains extends EWSSearchExpression {
      public int containmentMode;
      public int containmentComparison;
      public String constant;

      public Contains(int containmentMode, int containmentComparison, String fieldURI, String constant) {
         this.containmentComparison = containmentComparison;
         this.containmentMode = containmentMode;
         this.fieldURI = fieldURI;
         this.constant = constant;
         this.buildXml();
      }

      private void buildXml() {
         StringBuffer sb = new StringBuffer();
         sb.append("<Restriction>");
         sb.append("<t:Contains ");
         // An index outside 0..4 throws ArrayIndexOutOfBoundsException during construction; for
         // example Substring (2) and IgnoreCase (1) render ContainmentMode="Substring"
         // ContainmentComparison="IgnoreCase".
         sb.append("ContainmentMode=\"" + EWSSearchExpression.Contains.ContainmentMode.ContainmentModeStrs[this.containmentMode] + "\" ");
         sb.append("ContainmentComparison=\"" + EWSSearchExpression.Contains.ContainmentComparison.ContainmentComparisonStrs[this.containmentComparison] + "\">");
         sb.append("<t:FieldURI FieldURI=\"" + this.fieldURI + "\"/>");
         // A null constant makes escapeXml return null, which the concatenation writes out as the
         // text null.
         sb.append("<t:Constant Value=\"" + escapeXml(this.constant) + "\"/>");
         sb.append("</t:Contains>");
         sb.append("</Restriction>");
         this.searchXmlStr = sb.toString();
      }

      public static class ContainmentComparison {
         public static final String[] ContainmentComparisonStrs = new String[]{"Exact", "IgnoreCase", "IgnoreNonSpacingCharacters", "Loose", "IgnoreCaseAndNonSpacingCharacters"};
         public static final int Exact = 0;
         public static final int IgnoreCase = 1;
         public static final int IgnoreNonSpacingCharacters = 2;
         public static final int Loose = 3;
         public static final int IgnoreCaseAndNonSpacingCharacters = 4;
      }

      public static class ContainmentMode {
         public static final String[] ContainmentModeStrs = new String[]{"FullString", "Prefixed", "Substring", "PrefixOnWords", "ExactPhrase"};
         public static final int FullString = 0;
         public static final int Prefixed = 1;
         public static final int Substring = 2;
         public static final int PrefixOnWords = 3;
         public static final int ExactPhrase = 4;
      }
   }

   public static class IsEqualTo extends EWSSearchExpression {
      /**
       * This field hides the inherited fieldURI, so reading fieldURI on an IsEqualTo through an
       * EWSSearchExpression reference gives null.
       */
      public String fieldURI;
      public String constant;

      public IsEqualTo(String fieldURI, String constant) {
         this.fieldURI = fieldURI;
         this.constant = constant;
         this.buildXml();
      }

      private void buildXml() {
         StringBuffer sb = new StringBuffer();
         // For IsEqualTo("item:Subject", "test unit subject") this yields
         // <Restriction><t:IsEqualTo><t:FieldURI
         // FieldURI="item:Subject"/><t:FieldURIOrConstant><t:Constant Value="test unit
         // subject"/></t:FieldURIOrConstant></t:IsEqualTo></Restriction>.
         sb.append("<Restriction>");
         sb.append("<t:IsEqualTo>");
         sb.append("<t:FieldURI FieldURI=\"" + this.fieldURI + "\"/>");
         sb.append("<t:FieldURIOrConstant>");
         sb.append("<t:Constant Value=\"" + escapeXml(this.constant) + "\"/>");
         sb.append("</t:FieldURIOrConstant>");
         sb.append("</t:IsEqualTo>");
         sb.append("</Restriction>");
         this.searchXmlStr = sb.toString();
      }
   }
}
