<?xml version="1.0" encoding="UTF-8"?>
<!-- the local PostgreSQL through the JDBC driver; stringtype=unspecified lets the server type the values the adapter binds as text -->
<ConnectionData>
	<Provider>
		<Parameter name="JDBC URL" value="jdbc:postgresql://127.0.0.1:5432/x4test?stringtype=unspecified"/>
		<Parameter name="Login" value="x4test"/>
		<Parameter name="Password" value="x4test"/>
	</Provider>
</ConnectionData>
