package jec.dto;

import java.io.Serializable;

import jec.utils.AppLogger;

/**
 * <p>Title: ExchangeDTO</p>
 * <p>Description: Base class for Exchange items, holding the item URL and
 * the unique id used in it.</p>
 *
 */
public class ExchangeDTO implements Serializable {
	
    private String uniqueIdForUrl = null;

    /**
     * The URL of the item.
     */
    private String url;
    
	public ExchangeDTO() {
	}

	/* If no id was set, one is generated from the current time. */
	public String getUniqueIdForUrl() {

		if (this.uniqueIdForUrl == null) {
			// The decimal text of the current millisecond count. It is kept once generated, and
			// two objects reading within the same millisecond get the same id.
			this.uniqueIdForUrl = "" + System.currentTimeMillis();
			AppLogger.getLogger().
				warn("UniqueIdForUrl is null, generated: " + this.uniqueIdForUrl);
		}
		return this.uniqueIdForUrl;
	}

	public void setUniqueIdForUrl(String uniqueIdForUrl) {

		// Null is ignored and the previous id is kept, so the id cannot be cleared.
		if (uniqueIdForUrl != null) {
			// "a/b" is stored as "axF8FFb". The getter returns the replaced form, not the value
			// passed in.
			String urlId = uniqueIdForUrl;

			/* Replaces all occurrences of '/' with 'xF8FF' so that the id
			 * is not split into URL path segments.
			 */
			if (urlId.indexOf("/") >= 0) 
				urlId = urlId.replaceAll("/", "xF8FF");

			this.uniqueIdForUrl = urlId;
		}
	}


	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
