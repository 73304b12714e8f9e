package de.lanritro.integration.util.id.impl;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * The IDGenerator simple generates unique IDs by incrementing the current id.
 */
public class IDGenerator implements de.lanritro.integration.util.id.IDGenerator, Serializable
{
	private static final long serialVersionUID = -7164967391919092903L;
	public final static String DEFAULT_GEN = "default";

	private long count = 0; 
	/**
	 * One generator per name, kept for the life of the class. Each starts counting at 0, so
	 * different names can hand out equal IDs.
	 */
	private static Hashtable generators = new Hashtable();
	
	private IDGenerator()
	{
		
	}
	
	/**
	 * get the correct IDGenerator
	 * 
	 * @param gen
	 * @return idGenerator
	 */
	private static synchronized IDGenerator getIDGenerator(String gen)
    {
        if(generators.get(gen) == null)
		{
			IDGenerator idGen = new IDGenerator();
			generators .put(gen, idGen);
		}
		
		return (IDGenerator)generators.get(gen);
    }
	
	/**
	 * get default Instance
	 * 
	 * @return idGenerator
	 */
	public static IDGenerator getInstance()
	{
		return getIDGenerator(DEFAULT_GEN);
	}
	
	/**
	 * get Instance referenced by gen id.
	 * 
	 * @return idGenerator
	 */
	public static IDGenerator getInstance(String gen)
	{
		return getIDGenerator(gen);
	}
	
	/**
	 * Returns a unique ID-Object.
	 * 
	 * @return a new unique id
	 */
	public synchronized de.lanritro.integration.util.id.ID nextID()
	{
		// Post-increment: the first ID is 0, then 1, 2 and so on. Synchronized so one generator
		// never repeats a value.
		return new de.lanritro.integration.util.id.impl.ID(this.count++);
	}	
}
