/*
 * Describes one mail folder by URL, name, id and type, and derives the name from the URL when it
 * was never set.
 */
package jec.dto;

import java.io.Serializable;

public class FolderDTO implements Serializable{
    private String folderUrl;
    private String folderName;
    private String folderId;
    private String folderType;

    public String getId() {
		return folderId;
	}

	public void setId(String id) {
		this.folderId = id;
	}
	
	public String getType() {
		return folderType;
	}

	public void setType(String type) {
		this.folderType = type;
	}
	
	/**
	 * Constructor
	 */
	public FolderDTO () {
	}
	
	public void setUrl(String url) {
	  this.folderUrl = url;
	}

	public String getUrl() {
	  return this.folderUrl;
	}
	
	public void setName(String name) {
	  this.folderName = name;
	}

	/**
	 * Takes the last path segment and caches it. A URL ending in "/mail/Inbox/" gives "Inbox"
	 * because split drops trailing empty strings. The URL must be set before this runs.
	 */
	public String getName() {
	  //if the folderName is not set extract it from folderUrl
	  if (folderName == null) {
	    String[] tokens = folderUrl.split("/");
	    folderName = tokens[tokens.length - 1];
	  }
	  return this.folderName;
	}

}
