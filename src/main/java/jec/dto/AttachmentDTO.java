package jec.dto;

import java.io.InputStream;
import java.io.Serializable;

/**
 * Adds content to AttachmentInfoDTO. The content may be held as a stream, a byte array or both,
 * each kept exactly as given; the stream is not serialized.
 */
public class AttachmentDTO extends AttachmentInfoDTO implements Serializable{
	
	
	private transient InputStream inputStreamContent;
	private byte[] byteData;
	private String cid;

	
	
	
	
	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
	
	public void setInputStreamContent(InputStream inputStreamContent){
		this.inputStreamContent=inputStreamContent;
	}
	public InputStream getInputStreamContent(){
		return this.inputStreamContent ;
	}
	
	public byte[] getByteData() {
		return byteData;
	}

	public void setByteData(byte[] byteData) {
		this.byteData = byteData;
	}	
}
