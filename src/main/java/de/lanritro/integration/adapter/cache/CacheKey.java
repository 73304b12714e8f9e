/*
 * Keys cache entries by a pair of collection id and file name. Two keys are equal only when both
 * strings match, and hashCode combines both with XOR. toString joins them as "collection:file",
 * e.g. "0:iXlink.xml".
 */
package de.lanritro.integration.adapter.cache;

import java.io.Serializable;

/**
 * A key for the Cache. Contains collection id and file name.
 */
public class CacheKey implements Serializable
{
    private static final long serialVersionUID = -5294168066539550659L;

	private String collectionId;
    private String fileName;

    public CacheKey(String coll, String docid) {
        // A null argument throws NullPointerException, because intern is called on it.
        collectionId = coll.intern();
        fileName = docid.intern();
    }
    
    public String toString() {
        return collectionId + ":" + fileName;
    }

    public boolean equals(Object obj) {
        if(obj instanceof CacheKey) {
            CacheKey ck = (CacheKey)obj;
            if(ck.collectionId.equals(collectionId) && ck.fileName.equals(fileName)) {
                return true;
            }
        }

        return false;
    }
    
    public int hashCode() {
        // Swapped values, such as ("a","b") and ("b","a"), get the same hash but are not equal.
        return collectionId.hashCode() ^ fileName.hashCode(); 
    }
    public String getCollectionId() {
        return collectionId;
    }

    /**
     * Changing either field alters hashCode, so a key modified while stored in a hash table is no
     * longer found.
     */
    public void setCollectionId(String collectionId) {
        this.collectionId = collectionId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
