/*
 * A string-keyed Hashtable of arbitrary objects that adds only a serialization id, so Hashtable's
 * rejection of null keys and values applies unchanged.
 */
package de.lanritro.integration.adapter.db.cursor_utils;

import java.util.Hashtable;

/**
 * Repository for OpenResultSetHandles
 */
public class OpenResultSetRepository extends Hashtable<String, Object> {

	private static final long serialVersionUID = -7169434511228458403L;
}
