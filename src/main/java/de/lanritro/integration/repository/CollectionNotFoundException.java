/*
 * Exception for a missing collection. The name is appended to "Collection not found: ", and the
 * second constructor also keeps the underlying cause.
 */
package de.lanritro.integration.repository;

public class CollectionNotFoundException extends RepositoryException {
	
	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = 8517739793270907000L;

	private static final String msg = "Collection not found: ";
	
	public CollectionNotFoundException(String collection){
		super(msg+collection);
	}
	
	public CollectionNotFoundException(String collection, Throwable ex){
		super(msg+collection, ex);
	}

}
