<?xml version="1.0" encoding="UTF-8"?>
<!-- The BAPIs found by BapiTree.xml, grouped by function group: <BapiTree><Group name><Bapi name text/></Group></BapiTree> -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:key name="group" match="FUNCTIONS/item" use="GROUPNAME"/>
	<xsl:template match="/">
		<BapiTree>
			<xsl:for-each select="/X4SAP/bapicall/table/TABLES/FUNCTIONS/item[generate-id() = generate-id(key('group', GROUPNAME)[1])]">
				<Group name="{GROUPNAME}">
					<xsl:for-each select="key('group', GROUPNAME)"><Bapi name="{FUNCNAME}" text="{STEXT}"/></xsl:for-each>
				</Group>
			</xsl:for-each>
		</BapiTree>
	</xsl:template>
</xsl:stylesheet>
