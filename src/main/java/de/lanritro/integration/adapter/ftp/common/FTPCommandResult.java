/*
 * Builds the XML result of an FTP command as an X4Document. createResultXML creates an ftpResult
 * root and adds one file element for each FTPFile in the response's files list, pairing the i-th
 * file with the i-th transferred document when there is one. createFileEl embeds a DOM-based body
 * as a child element and base64-encodes any other body. Both getResult overloads label the result
 * UTF-8 text/xml and rethrow a DocumentException as an InstantiationError.
 */
package de.lanritro.integration.adapter.ftp.common;

import de.lanritro.integration.util.x4documents.DomBasedImpl;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import org.apache.commons.codec.binary.Base64;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;

public class FTPCommandResult {
	private static final DocumentFactory factory = DocumentFactory.getInstance();
	private static final X4Document EMPTY_ARRAY[] = new X4Document[0];
	
	public static X4Document getResult(FTPResponse response) {
		try {
			Document doc = createResultXML(response, EMPTY_ARRAY);
			return X4DocumentFactory.createX4Document(doc, "UTF-8", "text/xml");
		} catch (DocumentException e) {
			throw new InstantiationError(e.getMessage());
		}
	}
	
	public static X4Document getResult(FTPResponse response, X4Document[] transferedFiles) {
		try {
			Document doc = createResultXML(response, transferedFiles);
			return X4DocumentFactory.createX4Document(doc, "UTF-8", "text/xml");
		} catch (DocumentException e) {
			throw new InstantiationError(e.getMessage());
		}
	}
	
	private static Document createResultXML(FTPResponse response, X4Document[] files) throws DocumentException {
		Document doc = factory.createDocument();
		
		Element ftpResult = factory.createElement("ftpResult");
		doc.setRootElement(ftpResult);
		
		for (int i = 0; i < response.files.size(); i++) {
			FTPFile f = (FTPFile)response.files.get(i);
			X4Document x4Doc = null;
			// Files without a matching document get no body, and documents past the file count are
			// dropped; with 3 files and 1 document, only the first file element carries content.
			if (i < files.length) x4Doc = files[i];
			Element fileEl = createFileEl(f, x4Doc);
			ftpResult.add(fileEl);
		}
		
		return doc;
	}

	private static Element createFileEl(FTPFile file, X4Document fileBody) throws DocumentException {
		Element fileEl = factory.createElement("file");
		fileEl.addAttribute("name", file.name);
		fileEl.addAttribute("size", Long.toString(file.size));
		fileEl.addAttribute("date", file.date);
		
		if (fileBody!=null) {
			if (fileBody instanceof DomBasedImpl) {
				Element root = fileBody.getAsDocument().getRootElement();
				// detach unlinks the root from its owning document, since dom4j will not add an
				// element that still has a parent.
				fileEl.add(root.detach());
			} else {
				// Non-DOM content is kept byte-exact as base64 text, and these attributes record
				// how to decode it back to the original bytes.
				fileEl.addAttribute("encoding", "BASE64");
				fileEl.addAttribute("originalEncoding", fileBody.getEncoding());
				fileEl.addAttribute("mimeType", fileBody.getMimeType());
				fileEl.setText(new String(Base64.encodeBase64(fileBody.getAsByteArray())));
			}
		}
		
		return fileEl;
	}
}
