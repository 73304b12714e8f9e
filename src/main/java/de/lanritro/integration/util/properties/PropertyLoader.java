/*
 * Reads a properties resource from the classpath and copies every entry into the JVM system
 * properties, so callers read the values with System.getProperty afterwards rather than through
 * the loader object.
 */
package de.lanritro.integration.util.properties;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

public class PropertyLoader extends Properties
{
    private static final long serialVersionUID = -6262751579793174868L;

    public static void loadProperties(String propfile) throws PropertyLoadException
    {
    	PropertyLoader loader = new PropertyLoader();
        loader.load(propfile);
    }
    
    private void load(String propfile) throws PropertyLoadException
    {
        try
        {
            ClassLoader cl = getClass().getClassLoader();
            // The name is resolved by this class's class loader, so it is a classpath resource
            // path, not a file path; null means it was not found.
            InputStream in = cl.getResourceAsStream(propfile);
            if (in == null)
                throw new PropertyLoadException("Unable to load property from "+propfile+"(must be in classpath)."); 
                
            super.load(in);
            Enumeration<?> en = this.propertyNames();
            while (en.hasMoreElements()){
                String id = (String) en.nextElement();
                String val = this.getProperty(id);
                // Overwrites any system property of the same name that is already set.
                System.setProperty(id,val);
            }
        }
        catch (IOException ioex)
        {
            throw new PropertyLoadException(ioex.getClass().toString()+" : "+ioex.getMessage());
        }        
    }
}
