/*
 * Exception for a collection that already exists. Both constructors prefix the collection name
 * with "Collection already exists: ", and the second also keeps a cause.
 */
package de.lanritro.integration.repository;

public class CollectionAlreadyExistException extends RepositoryException {

	private static final long serialVersionUID = -2355539305330930477L;

	private static final String msg = "Collection already exists: ";

	public CollectionAlreadyExistException(String collection){
		super(msg+collection);
	}
	
	public CollectionAlreadyExistException(String collection, Throwable ex){
		super(msg+collection, ex);
	}
}
