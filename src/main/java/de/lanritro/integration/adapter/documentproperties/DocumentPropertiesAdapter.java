package de.lanritro.integration.adapter.documentproperties;

import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.util.x4documents.ByteArrayBasedImpl;
import de.lanritro.integration.util.x4documents.DomBasedImpl;
import de.lanritro.integration.util.x4documents.ObjectBasedImpl;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import org.apache.log4j.Logger;

/**
 * <p>
 * De:Zert primitiver Adapter, um Dokumenteigenschaften wie Mime Type oder Encoding eines Dokumentes 
 * nachtraeglich aendern zu koennen
 * </p>
 * <p>
 * Das Aendern eines Eigenschaftswerts geschieht, indem der jeweilige Text im Configuration Dialog eingegeben wird.
 * </p>
 */
public class DocumentPropertiesAdapter implements Adapter
{
    private Status status;
    private ConfigurationBean confBean;
    private static final Logger logger = Logger.getLogger(DocumentPropertiesAdapter.class);
    
    @Override
    public void cleanup() throws AdapterException { }

    @Override
    public Object getConfigurationBean()
    {
        // Every call replaces the bean, so doChange reads the values of the bean most recently
        // handed out. This must have been called before doChange.
        confBean = new ConfigurationBean();
        return confBean;
    }

    @Override
    public void init(Status status, long actionId) throws AdapterException
    {
        this.status = status;
    }
    
    /**
     * doChange uebernimmt das Eingangsdokument, kopiert es und setzt (sofern entsprechend parametisiert)
     *  Encoding und MIME Type neu. Diese Eigenschaftwerte sind im Anschluss im Double Endpoint Model sowie 
     *  ueber X4Folder# abrufbar.
     */
    public X4Document doChange(X4Document input)
    {
        String newEncoding = confBean.getEncoding();
        String newMimeType = confBean.getMimeType();
        X4Document inputCopy = null;
 
        // The input is copied rather than changed in place, so the caller's document keeps its
        // original encoding and MIME type.
        try {
            if (input instanceof ByteArrayBasedImpl) {
                // Byte-array and object-based inputs are copied through their byte form, and
                // DOM-based input through its Document. Each copy starts with the input's encoding
                // and MIME type.
                inputCopy = X4DocumentFactory.createX4Document(input.getAsByteArray(), input.getEncoding(), input.getMimeType());
            } else if (input instanceof DomBasedImpl) {
                inputCopy = X4DocumentFactory.createX4Document(input.getAsDocument(), input.getEncoding(), input.getMimeType());
            } else if (input instanceof ObjectBasedImpl) {
                 inputCopy = X4DocumentFactory.createX4Document(input.getAsByteArray(),input.getEncoding(), input.getMimeType());
            }
            
            // A null, empty or whitespace-only setting keeps the copied value.
            if (newEncoding != null && newEncoding.trim().length()>0) {
                inputCopy.setEncoding(newEncoding);
                logger.debug("Encoding was succesfuly set");
            }
            
            if (newMimeType != null && newMimeType.trim().length()>0) {
                inputCopy.setMimeType(newMimeType);
                logger.debug("MIME Type was succesfuly set");
            }
            
        } catch (Exception e) {
             // On any failure the result is not the input but a new document holding the exception
             // text, and the status is set to error.
             LogHelper.generalError(e);
             status.setError();
             return X4DocumentFactory.createX4Document(e.toString(), "UTF-8",null);
        }
        status.setOk();
        return inputCopy;
    }
}
