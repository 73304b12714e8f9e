/*
 * Static factory that picks one of three Deserializator kinds for a class.
 */
package de.lanritro.integration.util.sax.deserializationfw;

/**
 * Chooses the deserializator for a class name and the value of the "collection" attribute.
 */
public class DeserializatorFactory
{
	private DeserializatorFactory()
	{
	}

	/**
	 * collection "array" (any case) gives an ArrayDeserializator, an enum class an
	 * EnumDeserializator, anything else a BeanDeserializator. collection may be null.
	 */
	public static Deserializator create(String className, String collection) throws ClassNotFoundException, InstantiationException, IllegalAccessException
	{
		// Checked first, so an array of enums gets an ArrayDeserializator and the class is not
		// loaded here.
		if ("array".equalsIgnoreCase(collection))
			return new ArrayDeserializator(className);
		// Loads and initializes the class; an unknown name throws ClassNotFoundException.
		if (Class.forName(className).isEnum())
			return new EnumDeserializator(className);
		return new BeanDeserializator(className);
	}
}
