/*
 * Gives out one shared configuration object and creates pluggable input-stream wrappers by class
 * name. The configuration is built once when the class loads, so its file is read and checked at
 * that point. wrapStreamRequired loads the named class through reflection and instantiates it,
 * preferring a constructor that takes the given stream. It throws X4ConfigurationError when no
 * instance can be produced.
 */
package de.lanritro.integration.util.config;

import java.io.InputStream;
import java.lang.reflect.Constructor;

import org.apache.log4j.Logger;

public class X4ConfigFactory
{
    private static Logger logger = Logger.getLogger(X4ConfigFactory.class); 
	/**
	 * Built during static initialisation, so a missing or invalid config file fails the first use
	 * of this class rather than a later get call.
	 */
	private static final X4Configuration config = new X4ConfigDOMBasedImpl();
	
	/**
	 * Returns the same instance on every call, so a setValue made by one caller is seen by all
	 * others.
	 */
	public final static X4Configuration get()
	{
		return config;
	}
	
	public static InputStream wrapStreamRequired(InputStream stream, String className)
    {
        try
        {
            final Class clazz = Class.forName(className);
            
            // Rejecting classes that are not InputStream subtypes here keeps the casts on the
            // returned instances from failing.
            if(!InputStream.class.isAssignableFrom(clazz))
            {
                String message = "class >"+className+"< is not assignable to an InputStream.";
                logger.fatal(message);
                throw new X4ConfigurationError(message);
            }
            
            final Constructor[] constructors = clazz.getConstructors();
            
            // select a constructor with a Param of Type InputStream or 
            // a default constructor
            Constructor paramCon  = null;
            Constructor noparamCon  = null;
            
            for (int i = 0; i < constructors.length; i++)
            {
                final Constructor constructor = constructors[i];
                
                // getConstructors lists only public constructors, and when several match, the last
                // one in that array is kept.
                if(constructor.getParameterTypes().length == 0)
                    noparamCon = constructor;
                    
                if(constructor.getParameterTypes().length == 1)
                {
                    final Class paramClass = constructor.getParameterTypes()[0]; 
                    
                    if(InputStream.class.isAssignableFrom(paramClass))
                        paramCon = constructor;
                }
            }
            
            if(paramCon != null)
            {
                if(logger.isDebugEnabled())
                    logger.debug("wraping an InputStream using "+paramCon.toString());
                
                try
                {
                     // A failure here is only logged, and control falls through to the no-argument
                     // constructor, whose instance does not wrap the passed stream.
                     return (InputStream)paramCon.newInstance(new Object[]{stream});
                }
                catch(Exception e)
                {
                    logger.fatal("Problems while instanziating using constructor " +paramCon.toString(),e);
                }  
            }
            
            if(noparamCon != null)
            {
                if(logger.isDebugEnabled())
                    logger.debug("creating an InputStream using "+noparamCon.toString());
                
                try
                {
                    return (InputStream)noparamCon.newInstance(new Object[]{});
                }
                catch(Exception e)
                {
                    logger.fatal("Problems while instanziating using constructor " +noparamCon.toString(),e);
                }  
            }
            
            logger.fatal("No usable constructor for class >"+className+"< was found");
        }
        catch (ClassNotFoundException e)
        {
            logger.fatal("Class >"+className+"< for handling configuration stream not found",e);
        }
        
        // Reached when the class is missing, no public constructor fits, or every instantiation
        // attempt failed.
        throw new X4ConfigurationError("No usable stream handler for configuration was found");  
    }
}
