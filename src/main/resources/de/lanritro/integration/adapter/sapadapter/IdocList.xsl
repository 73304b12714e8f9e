<?xml version="1.0" encoding="UTF-8"?>
<!-- The IDoc types of IdocList.xml: <IdocList><Idoc type message text/></IdocList> -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:template match="/">
		<IdocList>
			<xsl:for-each select="/X4SAP/bapicall/table/TABLES/PT_IDOCTYPES/item"><Idoc type="{IDOCTYP}" message="{MESTYP}" text="{DESCRP}"/></xsl:for-each>
		</IdocList>
	</xsl:template>
</xsl:stylesheet>
