package de.lanritro.integration.util.sax.serializationfw.rules.util;

import java.util.List;
import java.util.Vector;

/**
 * Diese Klasse enthält Hilfsfunktionen, 
 * die bei der Klassenextraktion helfen.
 */
public class ClassUtilities {

    /**
     * Ist potSubClass eine Kindklasse von superClass?
     */
    public static boolean isSubClass(Class potSubClass, Class superClass) {
        // isSubClass(X, X) is false for any class: the list holds only supertypes and interfaces
        // reached from potSubClass, never potSubClass itself.
        List l = new Vector();
        getSuperClasses(potSubClass, l);
        return l.contains(superClass);
    }
    
    /**
     * Ermittelt rekursiv alle Superklassen, einschließlich der Interfaces, von
     * cl und trägt diese in die Liste l ein.
     */
    public static void getSuperClasses(Class cl, List l) {
        Class[] interfaces = cl.getInterfaces();
        Class superClass = cl.getSuperclass();

        // Object, primitives and interfaces without superinterfaces end the recursion here.
        if ((interfaces.length == 0) && (superClass == null))
            return;

        if (superClass != null) {
            if (!l.contains(superClass))
                l.add(superClass);
            getSuperClasses(superClass, l);
        }

        for (int i = 0; i < interfaces.length; i++) {
            // The contains check adds each interface once and recurses only on first sight, so an
            // interface reached by several paths is walked once.
            if (!l.contains(interfaces[i])) {
                l.add(interfaces[i]);
                getSuperClasses(interfaces[i], l);
            }
        }
    }
}
