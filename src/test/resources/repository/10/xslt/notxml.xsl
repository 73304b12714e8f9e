<?xml version="1.0" encoding="UTF-8"?>
<!-- XML output method, but the output is no XML document. -->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:template match="/">just text</xsl:template>
</xsl:stylesheet>
