/* Stand-in for the SAP IDoc class library for JCo 3 (com.sap.conn.idoc, sapidoc3.jar), which no registry serves: the members the JCo 3 SAP adapter calls, on the JCo 2 IDoc stand-in com.sap.mw.idoc and the in-memory system com.sap.standin.SAPSystem. */
package com.sap.conn.idoc;

import com.sap.mw.idoc.IDoc;

public class IDocSegment {

	private final IDoc.Segment segment;

	IDocSegment(IDoc.Segment segment) {
		this.segment = segment;
	}

	public IDocSegment addChild(String type) throws IDocIllegalTypeException, IDocSyntaxException, IDocMetaDataUnavailableException {
		try {
			return new IDocSegment(segment.addChild(type));
		} catch (IDoc.Exception e) {
			throw new IDocIllegalTypeException(e.getMessage());
		}
	}

	public void setValue(String field, String value) throws IDocFieldNotFoundException, IDocConversionException {
		try {
			// Every setField failure comes out as IDocFieldNotFoundException here, where the real
			// library raises IDocConversionException for a value the field's type can't take.
			segment.setField(field, value);
		} catch (IDoc.Exception e) {
			throw new IDocFieldNotFoundException(e.getMessage());
		}
	}

	public String getString(String field) {
		return segment.getString(field);
	}
}
