<?xml version="1.0" encoding="UTF-8"?>
<!-- Compiles, but stops the transformation. -->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:template match="/"><xsl:message terminate="yes">no order</xsl:message></xsl:template>
</xsl:stylesheet>
