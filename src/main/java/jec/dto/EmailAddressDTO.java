/*
 * Holds one email address as a mutable, serializable bean with three separate strings: the
 * address, a display name and a full address string, each stored and returned exactly as given.
 */
package jec.dto;

import java.io.Serializable;

/**
 * <p>Title: EmailAddressDTO</p>
 * <p>Description: A class that represents the properties of an
 * email message address in Exchange.</p>
 *
 */

public class EmailAddressDTO implements Serializable {
    
    private String emailAddress = null;
    private String name = null;
    private String fullAddressStr;
    
    public EmailAddressDTO() {
    }
    
    /**
     * Kept apart from emailAddress and name; setting any one of the three never parses or updates
     * the others.
     */
    public String getFullAddressStr() {
        return fullAddressStr;
    }
    
    public void setFullAddressStr(String s) {
        fullAddressStr = s;
    }
    
    public String getEmailAddress() {
        return emailAddress;
    }
    
    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
}
