<?xml version="1.0" encoding="UTF-8"?>
<!-- An order becomes a receipt; the iXmap root gives the state, a parameter and a log line. -->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="xml" encoding="UTF-8"/>
	<xsl:param name="greeting"/>
	<xsl:param name="user_id"/>
	<xsl:template match="/order">
		<iXmap>
			<Return>
				<ConditionState><xsl:value-of select="if (item) then 1 else 0"/></ConditionState>
				<Parameter><Name>count</Name><Value><xsl:value-of select="count(item)"/></Value></Parameter>
				<Loginfo><Number>2</Number><Text>order <xsl:value-of select="@id"/> mapped</Text></Loginfo>
			</Return>
			<Data><xsl:if test="item"><receipt user="{$user_id}" greeting="{$greeting}"><xsl:for-each select="item"><line><xsl:value-of select="."/></line></xsl:for-each></receipt></xsl:if></Data>
		</iXmap>
	</xsl:template>
</xsl:stylesheet>
