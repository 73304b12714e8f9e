<?xml version="1.0" encoding="UTF-8"?>
<!-- Calls the Java helpers as extension functions: dates, stored properties, process documentation, images. -->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
	xmlns:time="java:de.lanritro.xsl.TimeHelper"
	xmlns:props="java:de.lanritro.integration.adapter.propertycontainer.PropertyContainer"
	xmlns:doc="java:de.lanritro.integration.util.processdocumentation.ProcessDocumentationUtils"
	xmlns:reach="java:de.lanritro.integration.util.processdocumentation.ProcessActionReachability"
	xmlns:image="java:de.lanritro.integration.adapter.report.util.ImageManipulation"
	exclude-result-prefixes="time props doc reach image">
	<xsl:param name="repository"/>
	<xsl:param name="date"/>
	<xsl:param name="image"/>
	<xsl:template match="/">
		<helpers>
			<due><xsl:value-of select="time:format('yyyy-MM-dd', time:addDay(time:parse('yyyy-MM-dd', $date), 2))"/></due>
			<utc><xsl:value-of select="time:format('HH:mm', 'UTC', time:parse('yyyy-MM-dd HH:mm z', concat($date, ' 10:00 CET')))"/></utc>
			<property><xsl:value-of select="props:getProperty('xsltprops.E1')"/></property>
			<element><xsl:copy-of select="props:getPropertyAsElement('xsltprops.E1')"/></element>
			<type><xsl:value-of select="props:getPropertyAsNodeInfo('xsltprops.E1')//Type"/></type>
			<xsl:variable name="docs" select="doc:new()"/>
			<calls><xsl:value-of select="doc:ProcessCallStack($docs, $repository, 'xslt/doc-outer.wrf')"/></calls>
			<xsl:variable name="reachability" select="reach:new($repository, 'xslt', 'doc-outer.wrf')"/>
			<reachable><xsl:value-of select="reach:isActionReachable($reachability, '3'), reach:isActionReachable($reachability, '5')"/></reachable>
			<url><xsl:value-of select="doc:GetFileURL($docs, $repository, 'xslt/doc-outer.wrf')"/></url>
			<svg><xsl:value-of select="doc:ConvertTextToBlock($docs, 'a&#10;b', 10, 20, 10, 'Arial', 'black', 'lr')"/></svg>
			<xsl:variable name="picture" select="image:new()"/>
			<xsl:value-of select="image:setImage($picture, $image)"/>
			<picture width="{image:getWidth($picture)}" height="{image:getHeight($picture)}"><xsl:value-of select="substring(image:getImage($picture), 1, 4)"/></picture>
		</helpers>
	</xsl:template>
</xsl:stylesheet>
