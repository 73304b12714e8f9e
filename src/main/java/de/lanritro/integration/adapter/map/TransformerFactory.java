package de.lanritro.integration.adapter.map;

import de.lanritro.integration.cache.api.Cache;
import de.lanritro.integration.cache.api.CacheRepository;
import de.lanritro.integration.util.XstoreURLHelper;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;

/**
 * Factory for creating (and caching) XSLT-Transformers. Templates are cached under the key "user/XSLName", and
 * each thread uses its own underlying TransformerFactory.
 * 
 *
 */
public class TransformerFactory {
	/** Log4j-Logger */
	private static final Logger logger = Logger.getLogger(TransformerFactory.class);

	/** ThreadLocal TransformerFactory */
	private static ThreadLocal transformer = new ThreadLocal() {

		// One factory per thread, because a JAXP TransformerFactory is not guaranteed to be
		// thread-safe; each new one reports through an XmapErrorListener.
		@Override
		protected Object initialValue() {

			javax.xml.transform.TransformerFactory r_transformer = javax.xml.transform.TransformerFactory.newInstance();
			r_transformer.setErrorListener(new XmapErrorListener());

			return r_transformer;
		}
	};

	/** Cache with Template */
	private static Cache templatesCache = null;
	private static String cacheName = "xslt";

	static {
		templatesCache = CacheRepository.getCache(cacheName);
	}

	/**
	 * Get a Transformer from the factory. The method first checks, if the Transformer already has been created and can
	 * be found in the cache. If not, the Transformer config gets created new and put in the cache.
	 * 
	 * @param user
	 *            First part of the key for saving/loading to the cache
	 * @param XSLName
	 *            Name of the XSL-File
	 * @return Found or new Transformer
	 * @throws TransformerFactoryException
	 *             if errors while creating new Transformer occur
	 */
	public static Transformer getTransformer(String user, String XSLName) throws TransformerFactoryException {

		// For user "u1" and XSL name "maps/a.xsl" the key is "u1/maps/a.xsl", so the same
		// stylesheet is cached separately per user.
		String fullName = user + "/" + XSLName;
		
		logger.debug("Got request for mapping: " + fullName);
		
		Templates template = null;

	
			// Lookup and insert are not one atomic step, so concurrent misses for the same key may
			// each compile the stylesheet before one of the templates is stored.
			template = (Templates)templatesCache.getObject(fullName);

			if (template == null) {
				template = createTemplate(XSLName);
				templatesCache.addObject(fullName, template);
			}
		

		try {
			// The cached Templates object is shared, while a Transformer is not thread-safe, so
			// every call gets a new one.
			return template.newTransformer();
		} catch (TransformerConfigurationException e) {
			throw new TransformerFactoryException("It was not possible to get a Transformer from Template!!", e);

		}

	}

	/**
	 * Create a Template from XSl (no caching at this point)
	 * 
	 * @param XSLName
	 *            Name of the XSL-file
	 * @return created Template
	 * @throws TransformerFactoryException
	 *             Exception, if errors while creating the Template occur
	 */
	public static Templates createTemplate(String XSLName) throws TransformerFactoryException {
		logger.debug("Creating template.");
		try {
			javax.xml.transform.TransformerFactory factory = (javax.xml.transform.TransformerFactory) transformer.get();

			String xslURL = "" ;
			
			try{
				// An absolute URL is used as given; a name that is not a valid URL is turned into
				// an xstore URL instead.
				URL url = new URL(XSLName);
				xslURL = url.toString();
			}catch(MalformedURLException e){
				xslURL = XstoreURLHelper.encodeXstoreUrl(XSLName); //not a URL, build an xstore URL from the name
			}
			
			logger.debug("xstore URL to mapping: " + xslURL);
			Templates template = null;

			synchronized (factory) {
				template = factory.newTemplates(new StreamSource(xslURL));

			}

			return template;

		} catch (TransformerConfigurationException e) {
			// getMessageAndLocation adds the stylesheet position to the message when the parser
			// knows it.
			throw new TransformerFactoryException("It was not possible to create a Template from XSL file: "
					+ e.getMessageAndLocation(), e);

		}

	}
}
