<?xml version="1.0" encoding="UTF-8"?>
<!-- Turns a service document of 0/WebServices into a WSDL 1.1 (document/literal over SOAP 1.1):
     <Service urlpart="/x" name="N"><Operation name="op">...</Operation>...</Service>
     Every operation takes and answers any content; its SOAPAction is its name. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
	xmlns:wsdl="http://schemas.xmlsoap.org/wsdl/" xmlns:soap="http://schemas.xmlsoap.org/wsdl/soap/"
	xmlns:xsd="http://www.w3.org/2001/XMLSchema" xmlns:tns="urn:x4:ws">
	<xsl:output method="xml" indent="yes"/>
	<xsl:template match="/Service">
		<wsdl:definitions name="{@name}" targetNamespace="urn:x4:ws">
			<wsdl:types>
				<xsd:schema targetNamespace="urn:x4:ws">
					<xsl:for-each select="Operation">
						<xsd:element name="{@name}" type="xsd:anyType"/>
						<xsd:element name="{@name}Response" type="xsd:anyType"/>
					</xsl:for-each>
				</xsd:schema>
			</wsdl:types>
			<xsl:for-each select="Operation">
				<wsdl:message name="{@name}Request"><wsdl:part name="body" element="tns:{@name}"/></wsdl:message>
				<wsdl:message name="{@name}Response"><wsdl:part name="body" element="tns:{@name}Response"/></wsdl:message>
			</xsl:for-each>
			<wsdl:portType name="{@name}PortType">
				<xsl:for-each select="Operation">
					<wsdl:operation name="{@name}">
						<wsdl:input message="tns:{@name}Request"/>
						<wsdl:output message="tns:{@name}Response"/>
					</wsdl:operation>
				</xsl:for-each>
			</wsdl:portType>
			<wsdl:binding name="{@name}Binding" type="tns:{@name}PortType">
				<soap:binding style="document" transport="http://schemas.xmlsoap.org/soap/http"/>
				<xsl:for-each select="Operation">
					<wsdl:operation name="{@name}">
						<soap:operation soapAction="{@name}"/>
						<wsdl:input><soap:body use="literal"/></wsdl:input>
						<wsdl:output><soap:body use="literal"/></wsdl:output>
					</wsdl:operation>
				</xsl:for-each>
			</wsdl:binding>
			<wsdl:service name="{@name}">
				<wsdl:port name="{@name}Port" binding="tns:{@name}Binding">
					<soap:address location="ws{@urlpart}"/>
				</wsdl:port>
			</wsdl:service>
		</wsdl:definitions>
	</xsl:template>
</xsl:stylesheet>
