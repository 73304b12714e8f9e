package de.lanritro.integration.adapter.db.plugins.defaultadapter;

import de.lanritro.integration.adapter.db.metadata.Column;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.apache.commons.codec.binary.Base64;

/**
 * One Field represents one field (value from XML-file ) uploaded from xml-file.
 */
public class Field implements de.lanritro.integration.adapter.db.plugins.api.Field{
		
	private Column column = null;
	private String value = null;
	private String encoding = null;
	private boolean keyField = false;
	
	/**
	 * Constructs a new Field instance.
	 * 
	 * @param column column to that the field belongs
	 * @param value content of field as string
	 * @param encoding kind of encoding e.g. BASE64
	 * @param keyField key of xml-element
	 */
	public Field(Column column,String value, String encoding, boolean keyField){
		// A column is required because toString and getColumn depend on it.
		if(column == null){throw new NullPointerException("Field(Column=null).");}
		this.column =column;
		this.value= value;
		this.encoding = encoding; 
		this.keyField = keyField;
	}
	
	/**
	 * @return field content
	 */
	public String getValue(){
		// A null value reads as "", so isNull is the only way to tell SQL NULL from empty text.
		if (this.value != null){
			return this.value;
		}
		return "";
	}

	public String getEncoding(){
		if (this.encoding != null){
			return this.encoding;
		}
		return "";
	}
	
	@Override
	public byte[] getDecodedValue() {
		if(getValue() == null){
			return "".getBytes();
		}
		// Any non-blank encoding is decoded as Base64, whatever its name. Plain values use the
		// platform default charset.
		if(isEncoded()){
			return Base64.decodeBase64(getValue().getBytes());
		}
		return getValue().getBytes();
	}
	
	@Override
	public InputStream getDecodedValueasInputStream() {
		
		return new ByteArrayInputStream(getDecodedValue());
	}
	
	@Override
	public String toString(){
		return  "ixlink.sax.Field: columnID=" + column.getName() + ", encoding=" + encoding + ".\n";
	}

	public Column getColumn() {
		return column;
	}

	public boolean isNull() {
		if (value == null){
			return true;
		}
		return false;
	}

	public boolean isEncoded() {
		// An encoding made only of whitespace counts as not encoded.
		if(encoding != null && encoding.trim().length() > 0){
			return true;
		}
		return false;
	}
	
	public boolean isKeyField(){
		return this.keyField;
	}
}
