/*
 * Collects up to five optional search terms and turns them into a query string of key=value pairs
 * joined by ampersands. The setters only store values, and nothing is built until toQueryString
 * runs, so it reflects the latest values each time it is called.
 */
package jec.dto;

public class ContactQueryBuilder {

   // builds the query string of a contact search: fn, ln, dn, of and an parameters
   private String firstNameQuery;
   private String lastNameQuery;
   private String displayNameQuery;
   private String organizationQuery;
   private String aliasQuery;
   
   public void setFirstName(String firstNameQuery) {
     this.firstNameQuery = firstNameQuery;
   }
   
   public void setLastName(String lastNameQuery) {
     this.lastNameQuery = lastNameQuery;
   }
   
   public void setDisplayName(String displayNameQuery) {
     this.displayNameQuery = displayNameQuery;
   }
   
   public void setOrganization(String organizationQuery) {
     this.organizationQuery = organizationQuery;
   }
   
   public void setAlias(String aliasQuery) {
     this.aliasQuery = aliasQuery;
   }

   /**
    * Keys come out in the fixed order fn, ln, dn, of, an, whatever order the setters ran in. A
    * term is skipped only when it is null, so an empty string still yields a bare key such as
    * "ln=". For example, lastName "Smith" and alias "js" with the rest null give "ln=Smith&an=js",
    * and all null gives "".
    */
   public String toQueryString() {
     StringBuffer buffer = new StringBuffer();
     if (this.firstNameQuery != null)
       buffer.append("fn=" + this.firstNameQuery);
     
     if (this.lastNameQuery != null)
       if (buffer.length() == 0)
         buffer.append("ln=" + this.lastNameQuery);
       else 
         buffer.append("&ln=" + this.lastNameQuery);

     if (this.displayNameQuery != null)
       if (buffer.length() == 0)
         buffer.append("dn=" + this.displayNameQuery);
       else 
         buffer.append("&dn=" + this.displayNameQuery);

     if (this.organizationQuery != null)
       if (buffer.length() == 0)
         buffer.append("of=" + this.organizationQuery);
       else 
         buffer.append("&of=" + this.organizationQuery);

     if (this.aliasQuery != null)
       if (buffer.length() == 0)
         buffer.append("an=" + this.aliasQuery);
       else 
         buffer.append("&an=" + this.aliasQuery);

     return buffer.toString();
   }
}
