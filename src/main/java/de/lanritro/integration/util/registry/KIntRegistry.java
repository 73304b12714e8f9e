package de.lanritro.integration.util.registry;

/**
 * reference to Java object storage
 */
public interface KIntRegistry {

  /**
   * @param obj object
   * @return key
   */
  int add (Object obj);

  /**
   * @param key key
   * @return Object
   */
  Object get (int key);
}
