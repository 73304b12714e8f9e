/*
 * Read-only view of one value bound to a column: raw text, encoding, decoded bytes or stream, null
 * flag and key membership.
 */
package de.lanritro.integration.adapter.db.plugins.api;

import de.lanritro.integration.adapter.db.metadata.Column;

import java.io.InputStream;

public interface Field {

  public Column getColumn();

  public String getValue();

  public String getEncoding();

  public byte[] getDecodedValue();

  public InputStream getDecodedValueasInputStream();

  public boolean isNull();

  public boolean isEncoded();

  public boolean isKeyField();


}
