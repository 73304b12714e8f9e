/*
 * Exposes a shared key-to-document store, GlobalContext, as adapter operations that read, write,
 * remove and list its entries. The key and filter come from the Configuration bean returned by
 * getConfigurationBean, so they must be set before any do* call. The incoming document is stored
 * only by doPut and doPutGet; the other operations ignore it. Listing operations build a dom4j
 * document with a GlobalContext root and one Key element per key, and the two filter-based
 * removals finish by returning that listing.
 */
package de.lanritro.integration.adapter.globalcontext;

import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.urlhandlers.globalcontext.GlobalContext;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class GlobalContextAdapter implements Adapter {

	/**
   * Configurationbeam of the specific bean.
   * 
   */
  public static class Configuration {
    private String key;
    private String filter;

    public void setKey(String key) {
      this.key = key;
    }

    public String getKey() {
      return key;
    }

    public void setFilter(String filter) {
      this.filter = filter;
    }

    public String getFilter() {
      return filter;
    }

  }

  /**
   * Same instance handed out by getConfigurationBean, so values set on it apply to every later
   * call on this adapter.
   */
  private final Configuration conf = new Configuration();

	/* (non-Javadoc)
	 * @see de.lanritro.integration.adapter.core.Adapter#cleanup()
	 */
	public void cleanup() throws AdapterException {
	}

	/* (non-Javadoc)
	 * @see de.lanritro.integration.adapter.core.Adapter#getConfigurationBean()
	 */
	public Object getConfigurationBean() {
		return conf;
	}

	/* (non-Javadoc)
	 * @see de.lanritro.integration.adapter.core.Adapter#init(de.lanritro.integration.adapter.core.Status, long)
	 */
	public void init(Status status, long adapterId) throws AdapterException {
	}
	
  public X4Document doGet(X4Document x4doc) {
    // The input document is ignored; the result is whatever GlobalContext holds under the
    // configured key.
    return GlobalContext.get(conf.getKey()) ;
  }

  public X4Document doPut(X4Document x4doc) {
    GlobalContext.put(conf.getKey(), x4doc);
    // Returns the input document itself, whereas doPutGet returns the result of put.
    return x4doc;
  }

  public X4Document doPutGet(X4Document x4doc) {
    return GlobalContext.put(conf.getKey(), x4doc);
  }

  public X4Document doRemove(X4Document x4doc) {
    return GlobalContext.remove(conf.getKey());
  }
  
  public X4Document doRemoveAllMatching(X4Document x4doc) {
    // After removing entries by the configured filter, the remaining keys are reported through
    // doList.
    GlobalContext.removeAllMatching(conf.getFilter());
    return doList(x4doc);
  }
  
  public X4Document doKeepAllMatching(X4Document x4doc) {
    GlobalContext.keepAllMatching(conf.getFilter());
    return doList(x4doc);
  }
  
  public X4Document doList(X4Document x4doc) {
    Document contextDoc = DocumentHelper.createDocument();
    Element root = contextDoc.addElement("GlobalContext");
    for (String key : GlobalContext.listKeys()) {
      // Null keys are skipped, so each Key element holds a non-null key.
      if (key != null) {
        root.addElement("Key").addText(key);
      }
    }
    return X4DocumentFactory.createX4Document(contextDoc);
  }

  public X4Document doListAllMatchingKeys(X4Document x4doc) {
    Document contextDoc = DocumentHelper.createDocument();
    Element root = contextDoc.addElement("GlobalContext");
    // Same document shape as doList, but holds only the keys GlobalContext reports as matching the
    // configured filter.
    for (String key : GlobalContext.listAllMatchingKeys(conf.getFilter())) {
      if (key != null) {
        root.addElement("Key").addText(key);
      }
    }
    return X4DocumentFactory.createX4Document(contextDoc);
  }

  public X4Document doListAllNotMatchingKeys(X4Document x4doc) {
    Document contextDoc = DocumentHelper.createDocument();
    Element root = contextDoc.addElement("GlobalContext");
    for (String key : GlobalContext.listAllNotMatchingKeys(conf.getFilter())) {
      if (key != null) {
        root.addElement("Key").addText(key);
      }
    }
    return X4DocumentFactory.createX4Document(contextDoc);
  }

}
