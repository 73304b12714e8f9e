/*
 * Static helpers that climb an Entity's parent chain to its root descriptor to read the
 * identifier's position and length, and that give the trimmed prefix and suffix lengths of a
 * single entity.
 */
package de.lanritro.integration.adapter.asciireader.utils;

import de.lanritro.integration.adapter.util.meta.api.Descriptor;
import de.lanritro.integration.adapter.util.meta.api.Entity;

/**
 * Descriptor helper services
 *
 */
public class DescriptorHelper {

   /**
    * Follows getParent until it is null and casts that top entity to Descriptor, so the chain must
    * end in a Descriptor.
    */
   public static Descriptor getDescriptorRoot(Entity en){
      while (en.getParent()!=null)
         en=en.getParent();

      return (Descriptor)en;
   }

   public static int suffixLength(Entity en){
      // Counts after trimming, so a suffix of " ; " counts 1, and a null suffix counts 0.
      if (en.getSuffix()!=null)
         return en.getSuffix().trim().length();
      return 0;
   }

   public static int prefixLength(Entity en){
      if (en.getPrefix()!=null)
         return en.getPrefix().trim().length();
      return 0;
   }

   public static int identifierPos(Entity en){
      Descriptor descr=getDescriptorRoot(en);
      if (descr.getIdentifier()!=null){
         return descr.getIdentifier().getPosition();
      }
      return -1;
   }

   public static int identifierLength(Entity en){
      Descriptor descr=getDescriptorRoot(en);
      if (descr.getIdentifier()!=null){
         return descr.getIdentifier().getLength();
      }
      return -1;
   }
   
   /**
    * A missing identifier and one of length zero or less both give false.
    */
   public static boolean hasIdentifier(Entity en){
      Descriptor descr=getDescriptorRoot(en);
      if (descr.getIdentifier()!=null){
         if (descr.getIdentifier().getLength()>0)
            return true;
         else
            return false;
      }
      return false;
      
   }
}
