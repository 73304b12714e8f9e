package de.lanritro.integration.adapter.db.metadata;

/**
 * Represents a single Column of a <code>MetaData</code> object.
 */
public class Column {

	private String name = null;
	private int typeCode;
	private String typeName;
	/**
	 * Zero until set through setDisplay_size, which MetaDataLoader does when loading.
	 */
	private int display_size;

	/**
	 * Constructor
	 */
	public Column(String locname) {
		super();

		// Name is never null, which equals, hashCode and toString rely on.
		if (locname == null)
			throw new NullPointerException();

		this.name = locname;
	}

	/**
	 * Constructor
	 * <p>
	 * Package scope.
	 * <p>
	 * 
	 * @param locname
	 * @param typeCode
	 * @param typeName
	 */
	Column(String locname, int typeCode, String typeName, int displaysize) {
		this(locname);

		this.typeCode = typeCode;
		this.typeName = typeName;
	}

	public String getName() {
		return name;
	}

	/**
	 * Names compare without case, so "id" equals "ID".
	 */
	public boolean equals(Object obj) {
		if (obj instanceof Column) {
			return ((Column) obj).name.equalsIgnoreCase(this.name);
		} else
			return false;
	}

	public int hashCode() {
		// Upper-cased to stay consistent with the case-insensitive equals.
		return name.toUpperCase().hashCode();
	}

	public int getTypeCode() {
		return typeCode;
	}

	public String getTypeName() {
		return typeName;
	}

	/**
	 * Package scope to set TypeCode.
	 * <p>
	 * 
	 * @param tc
	 */
	void setTypeCode(int tc) {
		typeCode = tc;
	}

	/**
	 * Package scope to set TypeName.
	 * <p>
	 * 
	 * @param typeName
	 */
	void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String toString() {
		return "ixlink.metadata.Column [" + this.name + "," + this.typeName + "," + this.typeCode + "," + display_size + "]";
	}

	public int getDisplay_size() {
		return display_size;
	}

	public void setDisplay_size(int display_size) {
		this.display_size = display_size;
	}

}
