/*
 * Holds an IMAP message id together with the folder it lives in, written as "[folder/]id". It is
 * built from both parts or parsed from one string, and equals compares both parts while toString
 * joins them again.
 */
package de.lanritro.integration.adapter.imap.util;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

/**
 * Utility class for message id's of internal folders (sub1,sub2)
 * [folder/]id
 *
 * */
public class MessageIdUtil {

	private String imapMessageId;
	private String folder;
	
	
	public MessageIdUtil(String folder,String imapMessageId) {
		// Only the id is required; a missing folder is allowed and handled below.
		if(imapMessageId==null) throw new NullPointerException("imapMesageId can't be null");
		this.imapMessageId=imapMessageId;
		// A null folder is stored as "" so equals and toString never meet null.
		this.folder=folder==null?"":folder;
	}
	
	public MessageIdUtil(String strMessageId) {
		if(strMessageId==null) throw new NullPointerException("strMesageId can't be null");
		parse(strMessageId);
	}
	
	
	/**
	 * Everything before the first '<' is the folder and everything from that '<' on is the id,
	 * e.g. "INBOX/sub1/<a@b>" gives folder "INBOX/sub1" and id "<a@b>"; with no '<' the whole
	 * string is the folder and the id is "".
	 */
	private void parse(String strMessageId) {
		StringReader reader = new StringReader(strMessageId);
		StringWriter folderWriter = new StringWriter();
		StringWriter msgIdWriter = new StringWriter();

		boolean msgFlag = false;
		int c;
		try {
			while ((c = reader.read()) != -1) {
				if (msgFlag) {
					msgIdWriter.write(c);
				} else {
					if ('<' == c) {
						msgFlag = true;
						msgIdWriter.write(c);
					} else {
						folderWriter.write(c);
					}
				}
			}
		} catch (IOException ioex) {
			throw new RuntimeException(ioex);
		}

		folder = folderWriter.toString();
		// Only one trailing slash is removed, so "sub1//" keeps "sub1/".
		if (folder.endsWith("/"))
			folder = folder.substring(0, folder.length() - 1);

		imapMessageId = msgIdWriter.toString();
	}
	
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof MessageIdUtil)
		{
			if(((MessageIdUtil)obj).folder.equals(folder)
			&& ((MessageIdUtil)obj).imapMessageId.equals(imapMessageId))
				return true;
			return false;
		}
		
		return false;
	}
	
	@Override
	public int hashCode() {
		// Uses the id alone; objects that are equal share the id, so the hash contract with equals
		// holds.
		return imapMessageId.hashCode();
	}
	
	@Override
	public String toString() {
		// The slash test uses the trimmed folder, while getFolder returns it untrimmed; an empty
		// folder gives "/" followed by the id.
		return folder.trim().endsWith("/")?folder.trim()+imapMessageId:folder.trim()+"/"+imapMessageId;
	}
	
	public String getFolder() {
		return folder;
	}
	
	public String getImapMessageId() {
		return imapMessageId;
	}

}
