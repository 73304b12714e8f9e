/*
 * Exception for a document name that is already taken. The message is "Document already exists: "
 * plus the name, optionally with a cause.
 */
package de.lanritro.integration.repository;

public class DocumentAlreadyExistException extends
		RepositoryException {

	private static final long serialVersionUID = 3724234660279798478L;

	private static final String msg = "Document already exists: ";
	
	public DocumentAlreadyExistException(String docName){
		super(msg+docName);
	}

	public DocumentAlreadyExistException(String docName, Throwable ex){
		super(msg+docName, ex);
	}
	
}
