<?xml version="1.0" encoding="UTF-8"?>
<!-- <Idocname>IDoc type</Idocname> to the SAP request of doReadIdoc -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:template match="/">
		<X4SAP><bapicall name="IDOCTYPE_READ_COMPLETE"><input><INPUT><PI_IDOCTYP><xsl:value-of select="/Idocname"/></PI_IDOCTYP></INPUT></input></bapicall></X4SAP>
	</xsl:template>
</xsl:stylesheet>
