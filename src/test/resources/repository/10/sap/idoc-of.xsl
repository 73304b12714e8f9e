<?xml version="1.0" encoding="UTF-8"?>
<!-- An IDoc ZX4ORD01 for SAP: ORDERNO is the text of the call or the TID, CUSTOMER the parameter kind -->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:param name="kind"/>
	<xsl:template match="/">
		<X4SAP><X4IDoc type="ZX4ORD01"><X4Structure><ZX4ORD01><IDOC><E1HEAD><ORDERNO><xsl:value-of select="(/X4SAP/bapicall/input/INPUT/TEXT, /TID)[1]"/></ORDERNO>
			<CUSTOMER><xsl:value-of select="$kind"/></CUSTOMER></E1HEAD></IDOC></ZX4ORD01></X4Structure></X4IDoc></X4SAP>
	</xsl:template>
</xsl:stylesheet>
