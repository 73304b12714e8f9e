<?xml version="1.0" encoding="UTF-8"?>
<!-- The interface of the function: <Bapi><Parameter class="I|E|T" name><Field name/></Parameter></Bapi> -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:template match="/">
		<Bapi>
			<xsl:for-each select="/X4SAP/bapicall/table/TABLES/PARAMS/item">
				<Parameter class="{PARAMCLASS}" name="{PARAMETER}"><xsl:call-template name="fields"><xsl:with-param name="list" select="normalize-space(FIELDS)"/></xsl:call-template></Parameter>
			</xsl:for-each>
		</Bapi>
	</xsl:template>
	<xsl:template name="fields">
		<xsl:param name="list"/>
		<xsl:if test="$list != ''">
			<Field name="{substring-before(concat($list, ' '), ' ')}"/>
			<xsl:call-template name="fields"><xsl:with-param name="list" select="substring-after($list, ' ')"/></xsl:call-template>
		</xsl:if>
	</xsl:template>
</xsl:stylesheet>
