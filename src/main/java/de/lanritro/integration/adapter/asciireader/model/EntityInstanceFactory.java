package de.lanritro.integration.adapter.asciireader.model;

import de.lanritro.integration.adapter.util.meta.api.Column;
import de.lanritro.integration.adapter.util.meta.api.Descriptor;
import de.lanritro.integration.adapter.util.meta.api.Entity;
import de.lanritro.integration.adapter.util.meta.api.Record;

/**
 * Creates entity instances according to the type of the entity.
 */
public class EntityInstanceFactory {

	/**
	 * Creates an instance matching the type of the given entity
	 * 
	 * @param entity
	 *            an instance of Entity
	 * @param escChar
	 *            escape character
	 * @return instance of a subtype of {@link EntityInstance}
	 * @throws IllegalArgumentException
	 */
	public static EntityInstance createEntityInstance(Entity entity,
			char escChar) {
		// Types are checked in the order Column, Record, Descriptor, so an entity matching several
		// of them gets the first.
		if (entity instanceof Column) {
			return new ColumnInstance(entity, escChar);
		} else if (entity instanceof Record) {
			return new RecordInstance(entity, escChar);
		} else if (entity instanceof Descriptor) {
			return new DocumentInstance(entity, escChar);
		} else {
			// A null entity matches none of the checks and then fails with NullPointerException on
			// getClass.
			throw new IllegalArgumentException(new StringBuilder(
					"Unable to create instance for type ").append(
					entity.getClass()).toString());
		}
	}
}
