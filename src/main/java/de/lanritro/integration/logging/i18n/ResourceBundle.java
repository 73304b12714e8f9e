package de.lanritro.integration.logging.i18n;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;

/**
 * @see {@link java.util.ResourceBundle}
 */
public class ResourceBundle {

	/**
	 * Cache shared by both getInstance overloads, keyed by bundle id, or by bundle id and locale
	 * when a locale is given. The synchronized
	 * block makes the lookup and the load one step.
	 */
	private static Map bundles = new Hashtable();

	private java.util.ResourceBundle bundle;

	private ResourceBundle() {
		super();
	}

	private ResourceBundle(java.util.ResourceBundle bundle) {
		super();
		this.bundle = bundle;
	}

	public static ResourceBundle getInstance(String bundleid) {
		java.util.ResourceBundle bundle = null;
		synchronized (bundles) {
			bundle = (java.util.ResourceBundle) bundles.get(bundleid);
			if (bundle == null) {
				// A MissingResourceException from getBundle propagates, and nothing is cached.
				bundle = java.util.ResourceBundle.getBundle(bundleid);
				bundles.put(bundleid, bundle);				
			}
		}

		return new ResourceBundle(bundle);
	}

	public static ResourceBundle getInstance(String bundleid, Locale locale) {
		java.util.ResourceBundle bundle = null;
		synchronized (bundles) {
			Object key = java.util.Arrays.asList(new Object[] { bundleid, locale });
			bundle = (java.util.ResourceBundle) bundles.get(key);
			if (bundle == null) {
				bundle = java.util.ResourceBundle.getBundle(bundleid, locale);
				bundles.put(key, bundle);
			}
		}

		return new ResourceBundle(bundle);
	}

	public String getString(String key) {
		try {
			if (bundle == null) {
				// A missing bundle or key yields the key in exclamation marks instead of an
				// exception, e.g. "title" gives "!title!".
				return "!" + key + '!';
			}
			return bundle.getString(key);
		} catch (MissingResourceException ex) {
			return "!" + key + '!';
		}
	}

}
