<?xml version="1.0" encoding="UTF-8"?>
<!-- the same database as a DataSource found through JNDI (bound by src/test/resources/db/jndi.xml), with the default result-set reader -->
<ConnectionData>
	<Provider>
		<Parameter name="DataSource ID" value="java:/X4DB_DS"/>
		<Parameter name="JNDI properties" value="java.naming.factory.url.pkgs=org.eclipse.jetty.jndi"/>
		<Parameter name="ResultSetReader" value="default"/>
	</Provider>
</ConnectionData>
