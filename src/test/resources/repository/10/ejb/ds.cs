<?xml version="1.0" encoding="UTF-8"?>
<!-- the same database as the EJB container's DataSource X4DB, whose connections join the bean's transaction -->
<ConnectionData>
	<Provider>
		<Parameter name="DataSource ID" value="java:openejb/Resource/X4DB"/>
		<Parameter name="ResultSetReader" value="default"/>
	</Provider>
</ConnectionData>
