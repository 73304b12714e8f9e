package de.lanritro.integration.adapter.core;

public class AdapterFactory {

	/**
	 * creates an instance of the class specified
	 * 
	 * @param adapterName
	 * @return instance of the class
	 * @throws InstantiationException
	 */
	protected static Adapter createAdapter(String adapterName) throws InstantiationException {
		Adapter rval;

		try {
			// A missing class, a class without an accessible no-argument constructor, or one not
			// implementing Adapter all become the same exception.
			rval = (Adapter) Class.forName(adapterName).newInstance();
		} catch (Exception ex) {
			throw new InstantiationException("Unable to instamtiate adapter [" + adapterName + "].", ex);
		}

		return rval;
	}
}
