<?xml version="1.0" encoding="UTF-8"?>
<!-- The answer of the process to Z_X4_INBOUND: ANSWER and one line per word of TEXT -->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:template match="/">
		<X4SAP><bapicall name="{/X4SAP/bapicall/@name}"><output><OUTPUT><ANSWER><xsl:value-of select="concat('X4 got ', /X4SAP/bapicall/input/INPUT/TEXT)"/></ANSWER></OUTPUT></output>
			<table><TABLES><LINES><xsl:for-each select="tokenize(/X4SAP/bapicall/input/INPUT/TEXT, ' ')"><item><LINE><xsl:value-of select="."/></LINE></item></xsl:for-each></LINES></TABLES></table></bapicall></X4SAP>
	</xsl:template>
</xsl:stylesheet>
