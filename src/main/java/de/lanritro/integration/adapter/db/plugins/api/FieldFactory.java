/*
 * Builds a Field from a column, a text value, an encoding and a key flag.
 */
package de.lanritro.integration.adapter.db.plugins.api;

import de.lanritro.integration.adapter.db.metadata.Column;

public interface FieldFactory {

  public Field createField(Column col, String value, String encoding, boolean keyField);

}
