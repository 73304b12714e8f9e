/*
 * Exception for a missing document. The message is "Document not found: " followed by the document
 * name, optionally with a cause.
 */
package de.lanritro.integration.repository;

public class DocumentNotFoundException extends RepositoryException {

	private static final long serialVersionUID = 379954826917824962L;

	private static final String msg = "Document not found: ";
	
	public DocumentNotFoundException(String docName){
		super(msg+docName);
	}
	
	public DocumentNotFoundException(String docName, Throwable ex){
		super(msg+docName, ex);
	}
	
	
}
