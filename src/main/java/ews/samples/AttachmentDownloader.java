/*
 * Connects to an Exchange mailbox, fetches emails through getEmailsSince with a null date, and
 * saves the first attachment of the first email that reports one into the current directory. main
 * drives the whole flow, and resolveInWorkingDirectory vets the attachment name before any file is
 * opened, so the written file can only land under the working directory.
 */
package ews.samples;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import jec.ExchangeGeneralException;
import jec.ExchangeService;
import jec.ExchangeServiceFactory;
import jec.dto.AttachmentDTO;
import jec.dto.ExchangeEmailDTO;

public class AttachmentDownloader {

	public static void main(String[] args) {
		String serverHost = System.getProperty("jec.server", "192.168.0.101"); 
		String serviceName = "exchange";
		String userName = "test1"; 
		String mailbox = "test1"; 
		String password = "<password>";
		boolean useNtlm = true;
		String domain = "domain1.example";

		ExchangeServiceFactory factory = new ExchangeServiceFactory();

		ExchangeService service = factory.getExchangeService(serverHost, userName, password, serviceName, useNtlm, mailbox);
		service.setFormBasedAuthentication(true);
		service.setDomain(domain);

		List emails;
		try {
			emails = service.getEmailsSince(null);
			boolean hasAttachments = false;
			Iterator iter = emails.iterator();

			// stops after the first email that has an attachment
			while (iter.hasNext() && !hasAttachments) {
				ExchangeEmailDTO email = (ExchangeEmailDTO) iter.next();
				if (email.hasAttachment()) {
					// Only element 0 is written. An empty array makes that index throw, which the
					// catch below prints, and the loop still stops because the flag is set
					// afterwards.
					AttachmentDTO[] attachments = service.getAttachments(email.getUrl()); 
					try {
						FileOutputStream fileOutputStream = new FileOutputStream(resolveInWorkingDirectory(attachments[0].getName()));
						fileOutputStream.write(attachments[0].getByteData());
						fileOutputStream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					hasAttachments = true;
				}
			}

		} catch (ExchangeGeneralException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Canonicalizes both the working directory and the joined path, which resolves . and ..
	 * segments, then walks up the target's ancestors and returns only when the working directory
	 * is one of them. Example: "a/b.txt" has ancestors ./a and ., so it passes, while "../x"
	 * climbs above . and ends in IOException.
	 */
	private static File resolveInWorkingDirectory(String name) throws IOException {
		File base = new File(".").getCanonicalFile();
		File target = new File(base, name).getCanonicalFile();
		for (File parent = target.getParentFile(); parent != null; parent = parent.getParentFile()) {
			if (parent.equals(base)) {
				return target;
			}
		}
		throw new IOException("Attachment name points outside the working directory: " + name);
	}

}
