<?xml version="1.0" encoding="UTF-8"?>
<!-- iXvision type html: XSL-FO to HTML. Blocks become div, inlines span, tables and lists their
     HTML forms, links a, graphics img; page layout and static content are left out. -->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
	xmlns:fo="http://www.w3.org/1999/XSL/Format" exclude-result-prefixes="fo">
	<xsl:output method="html" encoding="UTF-8"/>

	<xsl:template match="fo:root">
		<html><body><xsl:apply-templates select="fo:page-sequence/fo:flow"/></body></html>
	</xsl:template>

	<xsl:template match="fo:block | fo:block-container">
		<div><xsl:call-template name="style"/><xsl:apply-templates/></div>
	</xsl:template>

	<xsl:template match="fo:inline | fo:wrapper">
		<span><xsl:call-template name="style"/><xsl:apply-templates/></span>
	</xsl:template>

	<xsl:template match="fo:table">
		<table border="1"><xsl:apply-templates select="fo:table-header | fo:table-body | fo:table-footer"/></table>
	</xsl:template>

	<xsl:template match="fo:table-header | fo:table-body | fo:table-footer">
		<xsl:apply-templates/>
	</xsl:template>

	<xsl:template match="fo:table-row">
		<tr><xsl:apply-templates/></tr>
	</xsl:template>

	<xsl:template match="fo:table-cell">
		<td><xsl:apply-templates/></td>
	</xsl:template>

	<xsl:template match="fo:list-block">
		<ul><xsl:apply-templates/></ul>
	</xsl:template>

	<xsl:template match="fo:list-item">
		<li><xsl:apply-templates select="fo:list-item-body"/></li>
	</xsl:template>

	<xsl:template match="fo:basic-link">
		<a href="{@external-destination | @internal-destination}"><xsl:apply-templates/></a>
	</xsl:template>

	<xsl:template match="fo:external-graphic">
		<img src="{@src}"/>
	</xsl:template>

	<xsl:template match="fo:page-number | fo:page-number-citation | fo:leader | fo:footnote"/>

	<!-- the FO properties that CSS knows by the same name -->
	<xsl:template name="style">
		<xsl:variable name="css">
			<xsl:for-each select="@font-family | @font-size | @font-weight | @font-style | @color | @background-color | @text-align | @margin-top | @margin-bottom">
				<xsl:value-of select="concat(local-name(), ':', ., ';')"/>
			</xsl:for-each>
		</xsl:variable>
		<xsl:if test="string($css)"><xsl:attribute name="style"><xsl:value-of select="$css"/></xsl:attribute></xsl:if>
	</xsl:template>
</xsl:stylesheet>
