<?xml version="1.0" encoding="UTF-8"?>
<!-- An order as XSL-FO: a heading with the parameter title and a table of the items. -->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:fo="http://www.w3.org/1999/XSL/Format">
	<xsl:param name="title"/>
	<xsl:template match="/order">
		<fo:root>
			<fo:layout-master-set>
				<fo:simple-page-master master-name="A4" page-height="29.7cm" page-width="21cm" margin="2cm"><fo:region-body/></fo:simple-page-master>
			</fo:layout-master-set>
			<fo:page-sequence master-reference="A4">
				<fo:flow flow-name="xsl-region-body">
					<fo:block font-weight="bold"><xsl:value-of select="$title, @id"/></fo:block>
					<fo:table>
						<fo:table-body>
							<xsl:for-each select="item">
								<fo:table-row><fo:table-cell><fo:block><xsl:value-of select="."/></fo:block></fo:table-cell></fo:table-row>
							</xsl:for-each>
						</fo:table-body>
					</fo:table>
				</fo:flow>
			</fo:page-sequence>
		</fo:root>
	</xsl:template>
</xsl:stylesheet>
