/*
 * A buildlet that can also run a conversion on its model, using a parameter map.
 */
package de.lanritro.integration.adapter.fileconverter.client.builder;

import java.io.IOException;
import java.util.Map;

public interface SAXConvertlet extends SAXBuildlet {

    public void           convert(Map parameterMap) throws IOException;
    
}
