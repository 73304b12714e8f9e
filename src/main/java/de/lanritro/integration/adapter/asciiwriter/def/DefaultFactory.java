/*
 * Picks a handler by the runtime kind of a descriptor entity, testing Descriptor, then Record,
 * then Column, and returns null for anything else, which ASCIIWriter logs and skips as an element.
 */
package de.lanritro.integration.adapter.asciiwriter.def;

import de.lanritro.integration.adapter.asciiwriter.api.Handler;
import de.lanritro.integration.adapter.asciiwriter.api.HandlerFactory;
import de.lanritro.integration.adapter.util.meta.api.Column;
import de.lanritro.integration.adapter.util.meta.api.Descriptor;
import de.lanritro.integration.adapter.util.meta.api.Record;

public class DefaultFactory implements HandlerFactory {
    public Handler createHandler(Object descr)  {
        if (descr instanceof Descriptor) {
            return new DescriptorHandlerImpl();
        }
        if (descr instanceof Record) {
            return new RecordHandlerImpl();
        }
        if (descr instanceof Column) {
            return new ColumnHandlerImpl();
        }
        return null;
    }
}
