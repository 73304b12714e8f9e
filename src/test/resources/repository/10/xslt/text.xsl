<?xml version="1.0" encoding="UTF-8"?>
<!-- Text output is not parsed for processing instructions. -->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="text" encoding="ISO-8859-1" media-type="text/plain"/>
	<xsl:template match="/order"><xsl:value-of select="item" separator=";"/> für <xsl:value-of select="@id"/></xsl:template>
</xsl:stylesheet>
