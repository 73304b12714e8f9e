<?xml version="1.0" encoding="UTF-8"?>
<!-- State, parameter and log line as processing instructions before the copied input. -->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:template match="/">
		<xsl:processing-instruction name="ConditionState">0</xsl:processing-instruction>
		<xsl:processing-instruction name="DynamicParameter">count="<xsl:value-of select="name(*)"/>"</xsl:processing-instruction>
		<xsl:processing-instruction name="Loginfo">number="3" text="from a PI"</xsl:processing-instruction>
		<xsl:copy-of select="*"/>
	</xsl:template>
</xsl:stylesheet>
