<?xml version="1.0" encoding="UTF-8"?>
<!-- An empty IDoc of the type as the SAP adapter takes it: <X4SAP><X4IDoc type><X4Structure><TYPE><IDOC>
     segments with empty fields</IDOC></TYPE></X4Structure><X4Mandatory/></X4IDoc></X4SAP> -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:template match="/">
		<xsl:variable name="type" select="/X4SAP/bapicall/output/OUTPUT/PE_HEADER/IDOCTYP"/>
		<X4SAP>
			<X4IDoc type="{$type}" description="{/X4SAP/bapicall/output/OUTPUT/PE_HEADER/DESCRP}">
				<X4Structure>
					<xsl:element name="{$type}"><IDOC><xsl:call-template name="segments"><xsl:with-param name="parent" select="''"/></xsl:call-template></IDOC></xsl:element>
				</X4Structure>
				<X4Mandatory>
					<X4MsgType><MSGTYPE><xsl:value-of select="/X4SAP/bapicall/output/OUTPUT/PE_HEADER/MESTYP"/></MSGTYPE></X4MsgType>
					<X4RecipientPartnerType/><X4RecipientPartnerNumber/><X4SenderPort/><X4SenderPartnerType/><X4SenderPartnerNumber/>
					<X4IDocSyntaxStrict>true</X4IDocSyntaxStrict>
				</X4Mandatory>
			</X4IDoc>
		</X4SAP>
	</xsl:template>
	<xsl:template name="segments">
		<xsl:param name="parent"/>
		<xsl:for-each select="/X4SAP/bapicall/table/TABLES/PT_SEGMENTS/item[PARSEG = $parent]">
			<xsl:variable name="segment" select="SEGMENTTYP"/>
			<xsl:element name="{$segment}">
				<xsl:for-each select="/X4SAP/bapicall/table/TABLES/PT_FIELDS/item[SEGMENTTYP = $segment]"><xsl:element name="{FIELDNAME}"/></xsl:for-each>
				<xsl:call-template name="segments"><xsl:with-param name="parent" select="$segment"/></xsl:call-template>
			</xsl:element>
		</xsl:for-each>
	</xsl:template>
</xsl:stylesheet>
