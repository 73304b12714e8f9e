/*
 * A read-only description of one stored-procedure parameter: its name, SQL type code and type
 * name, and its JDBC parameter kind, which the is-methods test against the DatabaseMetaData
 * procedureColumn constants.
 */
package de.lanritro.integration.adapter.db.metadata;

import java.sql.DatabaseMetaData;

public class ParameterMetaData {

	private String name;
	private String typeName;
	private int typeCode;
	private int paramType;

	public ParameterMetaData(String name, String typeName, int paramType, int typeCode) {
		super();
		this.name = name;

		// A null or blank name is replaced with "return" for the return value and "parameter"
		// otherwise, so getName never yields null and toColumn never passes a null name to the
		// Column constructor.
		if (this.name == null || this.name.trim().length() == 0) {
			if (paramType == DatabaseMetaData.procedureColumnReturn)
				this.name = "return";
			else
				this.name = "parameter";
		}
		this.typeName = typeName;
		this.typeCode = typeCode;
		this.paramType = paramType;
	}

	public String getName() {
		return name;
	}

	public int getTypeCode() {
		return typeCode;
	}

	public String getTypeName() {
		return typeName;
	}

	public int getParamType() {
		return paramType;
	}

	public boolean isIn() {
		if (paramType == DatabaseMetaData.procedureColumnIn)
			return true;

		return false;
	}

	public boolean isOut() {
		if (paramType == DatabaseMetaData.procedureColumnOut)
			return true;

		return false;
	}

	public boolean isInOut() {
		if (paramType == DatabaseMetaData.procedureColumnInOut)
			return true;

		return false;
	}

	public boolean isResult() {
		if (paramType == DatabaseMetaData.procedureColumnResult)
			return true;

		return false;
	}

	public boolean isReturn() {
		if (paramType == DatabaseMetaData.procedureColumnReturn)
			return true;

		return false;
	}

	public String toString() {
		return name + " " + typeName;
	}

	public Column toColumn() {
		Column col = new Column(name, typeCode, typeName, -1);
		return col;
	}

}
