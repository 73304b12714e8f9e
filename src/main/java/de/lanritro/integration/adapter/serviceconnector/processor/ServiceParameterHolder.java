/*
 * Interface for objects that collect service parameters one at a time through addParameter.
 */
package de.lanritro.integration.adapter.serviceconnector.processor;

public interface ServiceParameterHolder {
    
    public void addParameter(Object parameter);

}
