/*
 * Wraps DescriptorFactory.createDescriptor with a lookup in a shared named cache, building and
 * storing a descriptor only on a miss.
 */
package de.lanritro.integration.adapter.util.descriptor;

import de.lanritro.integration.adapter.cache.CacheKey;
import de.lanritro.integration.cache.api.Cache;
import de.lanritro.integration.cache.api.CacheRepository;

import java.io.IOException;

import org.xml.sax.SAXException;

/**
 * DescriptorFactory that keeps the descriptors it built in the cache "descriptors"
 * (x4.cache.descriptors), by user and document. Callers clone what they change.
 */
public class CacheAwareDescriptorFactory extends DescriptorFactory {
	private static final String CACHE_NAME = "descriptors";

	private String userId;

	public CacheAwareDescriptorFactory(final String userId) {
		super(userId);
		this.userId = userId;
	}

	public Descriptor createDescriptor(String documentId) throws IOException, SAXException {
		Cache cache = CacheRepository.getCache(CACHE_NAME);
		// User and document together form the key, so the same document id is cached separately
		// per user.
		CacheKey key = new CacheKey(userId, documentId);
		Descriptor descr = (Descriptor) cache.getObject(key);
		if (descr == null) {
			// If building throws, nothing is stored and the next call tries again.
			descr = super.createDescriptor(documentId);
			cache.addObject(key, descr);
		}
		return descr;
	}
}
