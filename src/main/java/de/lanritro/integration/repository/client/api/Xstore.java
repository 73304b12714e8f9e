/*
 * Repository contract for documents and binary data stored by name inside nested collections:
 * existence checks, reads, writes, renames, copies, deletes and listings. Methods declare the
 * repository exceptions for missing or already present items. The shared PROCESS_EXTENSIONS set
 * marks which document names count as processes.
 */
package de.lanritro.integration.repository.client.api;

import de.lanritro.integration.repository.CollectionAlreadyExistException;
import de.lanritro.integration.repository.CollectionNotFoundException;
import de.lanritro.integration.repository.DocumentAlreadyExistException;
import de.lanritro.integration.repository.DocumentNotFoundException;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public interface Xstore {

	/**
	 * Interface fields are implicitly public, static and final. The unmodifiable wrapper makes add
	 * or remove throw UnsupportedOperationException. Entries keep the leading dot that
	 * XstoreClient.isProcess compares against.
	 */
	static final Set<String> PROCESS_EXTENSIONS = Collections
			.unmodifiableSet(new HashSet<String>(Arrays.asList(new String[] {
					".wrf", ".bpm" })));

	
	public boolean appendData(String collection, String docName, byte[] data) throws DocumentNotFoundException; 
	
	public boolean createCollection(String collection) throws CollectionAlreadyExistException;	
	
	public boolean existDocument(String collection, String docName);
	
	public boolean existCollection(String collection);
	
	public boolean alterDocument(String collection, String oldDocName, String newDocName) throws DocumentNotFoundException;
	
	public boolean alterCollection(String collection, String oldCollection, String newCollection) throws CollectionNotFoundException;
	
	public boolean duplicateDocument(String collection, String docName, String cloneDocName) throws DocumentNotFoundException;
	
	public boolean deleteDocument(String collection, String docName) throws DocumentNotFoundException;
	
	public boolean dropCollection (String collection) throws CollectionNotFoundException;
	
	public boolean insertDocument(String collection, String docName, String content) throws DocumentAlreadyExistException, CollectionNotFoundException;
	
	public InputStream selectBinary (String collection, String dataName) throws DocumentNotFoundException;
	
	public String selectDocument(String collection, String docName) throws DocumentNotFoundException;
			
	public boolean updateDocument(String collection, String docName, String document) throws CollectionNotFoundException;
	
	public boolean updateData(String collection, String docName, Object data) throws CollectionNotFoundException;
	
	public boolean updateBinary(String collection, String docName, Object data) throws CollectionNotFoundException;
	
	public List<String> listDocuments(String collection) throws CollectionNotFoundException;
	
	/**
	 * The argument names the parent collection. ClassLoaderPlugin returns only the names of its
	 * direct subcollections and treats an empty name as the root.
	 */
	public List<String>  listCollections(String collection) throws CollectionNotFoundException;
	
	/**
	 * ClassLoaderPlugin returns full paths through all subcollections, e.g. collection "a" holding
	 * "b/x.bpm" gives "a/b/x.bpm".
	 */
	public List<String> deepListProcesses(String collection) throws CollectionNotFoundException;
	
}
