<?xml version="1.0" encoding="UTF-8"?>
<!-- The IDoc type: <Idoc type message text><Segment name parent min max><Field name/></Segment></Idoc> -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:template match="/">
		<xsl:variable name="call" select="/X4SAP/bapicall"/>
		<Idoc type="{$call/output/OUTPUT/PE_HEADER/IDOCTYP}" message="{$call/output/OUTPUT/PE_HEADER/MESTYP}" text="{$call/output/OUTPUT/PE_HEADER/DESCRP}">
			<xsl:for-each select="$call/table/TABLES/PT_SEGMENTS/item">
				<xsl:variable name="segment" select="SEGMENTTYP"/>
				<Segment name="{SEGMENTTYP}" parent="{PARSEG}" min="{OCCMIN}" max="{OCCMAX}">
					<xsl:for-each select="$call/table/TABLES/PT_FIELDS/item[SEGMENTTYP = $segment]"><Field name="{FIELDNAME}"/></xsl:for-each>
				</Segment>
			</xsl:for-each>
		</Idoc>
	</xsl:template>
</xsl:stylesheet>
