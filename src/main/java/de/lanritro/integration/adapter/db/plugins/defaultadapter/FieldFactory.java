/*
 * Singleton whose createField wraps a column, value, encoding and key flag into a new Field of
 * this package and returns it as the API Field type.
 */
package de.lanritro.integration.adapter.db.plugins.defaultadapter;

import de.lanritro.integration.adapter.db.metadata.Column;

/**
 * Simple SingletonFactory for creating Field instances.
 */
public class FieldFactory implements
		de.lanritro.integration.adapter.db.plugins.api.FieldFactory {
	private static FieldFactory instance = new FieldFactory();
	
	public static FieldFactory getInstance(){
		return instance;
	}

	public de.lanritro.integration.adapter.db.plugins.api.Field createField(Column col,
			String value, String encoding, boolean keyField) {
		return new Field(col,value,encoding,keyField);
	}
}
