/*
 * Parses a multipart/form-data request once, in its constructor, into two maps keyed by field
 * name: text fields as strings and file uploads as byte arrays. The whole body goes into memory
 * through MimeMultipart. The getters return null for unknown names.
 */
package de.lanritro.integration.repository.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Map;

import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.internet.ContentDisposition;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;
import javax.servlet.http.HttpServletRequest;

/**
 * Reads a multipart/form-data request: its fields and its file parts.
 */
public class MultipartRequest {

	private final Map parameters = new Hashtable();

	private final Map files = new Hashtable();

	/** A file part of the request. */
	public static class FileInfo {
		private final byte[] content;

		FileInfo(byte[] content) {
			this.content = content;
		}

		public byte[] getContent() {
			return content;
		}
	}

	public MultipartRequest(HttpServletRequest request) throws MessagingException, IOException {
		MimeMultipart multipart = new MimeMultipart(new ByteArrayDataSource(request.getInputStream(),
				request.getContentType()));
		for (int i = 0; i < multipart.getCount(); i++) {
			BodyPart part = multipart.getBodyPart(i);
			String[] disposition = part.getHeader("Content-Disposition");
			// Parts without a Content-Disposition header carry no field name and are skipped.
			if (disposition == null)
				continue;
			String name = new ContentDisposition(disposition[0]).getParameter("name");
			byte[] content = read(part.getInputStream());
			// A filename marks a file upload. Other parts become text decoded with the request's
			// encoding, or UTF-8 when the request sets none. A later part with the same name
			// replaces an earlier one.
			if (part.getFileName() != null)
				files.put(name, new FileInfo(content));
			else
				parameters.put(name, new String(content, request.getCharacterEncoding() == null ? "UTF-8"
						: request.getCharacterEncoding()));
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buff = new byte[4096];
		for (int n = in.read(buff); n >= 0; n = in.read(buff))
			out.write(buff, 0, n);
		return out.toByteArray();
	}

	public String getParameter(String name) {
		return (String) parameters.get(name);
	}

	public FileInfo getFileInfo(String name) {
		return (FileInfo) files.get(name);
	}
}
