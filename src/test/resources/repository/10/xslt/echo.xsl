<?xml version="1.0" encoding="UTF-8"?>
<!-- The input under <echo>, with the parameter count (e.g. from the action before). -->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:param name="count"/>
	<xsl:template match="/">
		<echo count="{$count}"><xsl:copy-of select="*"/></echo>
	</xsl:template>
</xsl:stylesheet>
