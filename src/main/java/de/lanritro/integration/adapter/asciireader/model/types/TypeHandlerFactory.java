/*
 * Picks the handler for a column from its type: number types get numeric formatting, string types
 * get trimmed text, and any other type raises IllegalArgumentException naming the type.
 */
package de.lanritro.integration.adapter.asciireader.model.types;

import de.lanritro.integration.adapter.util.meta.api.Column;
import de.lanritro.integration.adapter.util.meta.api.Type;

public class TypeHandlerFactory {

	public static TypeHandler createTypeHandler (Column column) {
		Type type = column.getType();
		if (type.isNumber()) {
			return new NumberTypeHandler(column);
		} else if (type.isString()) {
			return new StringTypeHandler(column);
		} 
		throw new IllegalArgumentException (new StringBuilder("unable to create handler for type [").append(column.getType().getTypeName()).append("]").toString());
	}

}
