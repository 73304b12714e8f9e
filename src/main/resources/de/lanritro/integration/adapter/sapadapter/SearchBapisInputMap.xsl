<?xml version="1.0" encoding="UTF-8"?>
<!-- <Bapiname>pattern, * as wildcard</Bapiname> to the SAP request of doSearchForBapis -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:template match="/">
		<X4SAP><bapicall name="RFC_FUNCTION_SEARCH"><input><INPUT><FUNCNAME><xsl:value-of select="/Bapiname"/></FUNCNAME></INPUT></input></bapicall></X4SAP>
	</xsl:template>
</xsl:stylesheet>
