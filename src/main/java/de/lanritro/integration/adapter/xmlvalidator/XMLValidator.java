package de.lanritro.integration.adapter.xmlvalidator;

import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.IOException;

import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.apache.log4j.Logger;
import org.dom4j.DocumentException;
import org.dom4j.io.DocumentSource;
import org.xml.sax.SAXException;

/**
* This class is responsible for validating the XML-Document.
*/
public class XMLValidator implements Adapter
{
   // Logger
   private final static Logger logger = Logger.getLogger(XMLValidator.class);
   
   //configuration
   private final Configuration config = new Configuration();

   //status
   private Status status = null;
 
   public void cleanup () throws AdapterException
   {}

   public Object getConfigurationBean()
   {
       return config;
   }
   
   public void init(Status status, long actionId) throws AdapterException
   {
       this.status = status;
   }
   
   /**
    * Validates against the Schema
    * @param input a document to validate
    * @return Returns the input when the validation was proved to be successful. 
    *         This means that the document input will be forwarded only in case 
    *         of a valid input. In this sense this action can be used in transitions 
    *         in order to determine the eligibility for further processing.
    */
   public X4Document doValidate(X4Document input)
   {
       // Without a configured schema URL the result is an error text document, not the input.
       if (config.getSchemaUrl() != null)
       {
           SchemaFactory schemaFactory = null;
           // Only the exact, case-sensitive ".rng" suffix selects RELAX NG. Every other URL is
           // treated as W3C XML Schema.
           if (config.getSchemaUrl().endsWith(".rng"))
           {
               try
               {
                   schemaFactory = SchemaFactory.newInstance("http://relaxng.org/ns/structure/1.0");
               }
               catch (IllegalArgumentException e)
               {
                   logger.debug(e);
               }
           }
           else
           {
               schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
           }
           if (schemaFactory != null)
           {
               logger.debug("Schema URL: " + config.schemaUrl);
               try
               {
                   // The schema is compiled again on every call, with schemaUrl used as the system
                   // id.
                   Schema schema = schemaFactory.newSchema(new StreamSource(config.schemaUrl));                  
                   Validator validator = schema.newValidator();
                   ErrorCollector errorHandler = new ErrorCollector();
                   // The collector records problems instead of throwing, so validate returns
                   // normally and the outcome is read from isValid.
                   validator.setErrorHandler(errorHandler);

                   Source inputSource = new DocumentSource(input.getAsDocument());
                   validator.validate(inputSource);
                   
                   if (errorHandler.isValid())
                   {
                       status.setOk();
                       return input;
                   }
                   
                   // Status 2 marks an invalid document. The error list replaces the input, so
                   // only valid input is forwarded.
                   status.setStatus(2);
                   return errorHandler.getX4Document();
                   
               }
               catch (SAXException e)
               {
                   //if this exception occurs,    we have an invalid Schema!
                  logger.error(e);
                  // A SAXException here can come from compiling the schema or from the validator
                  // itself.
                  status.setError();
                  return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
               }
               catch (DocumentException e)
               {
                   //if this exception occurs,    we have an invalid document !
                  logger.error(e);
                  status.setError();
                  return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
               }
               catch (IOException e)
               {
                   //if this exception occurs, it was not possible to load Schema!
                  logger.error(e);
                  status.setError();
                  return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
               }
           }
           else
           {
                   //no schema factory available for this schema type
                  String msg = "It was not possible to create a new instance of Schema factory for " + config.getSchemaUrl(); 
                  logger.error(msg);
                  status.setError();
                  return X4DocumentFactory.createX4Document(msg, "UTF-8", null);
           }
           
       }
       else
       {
           String msg = "Schema URL is not configured.";
           logger.error(msg);
           status.setError();
           return X4DocumentFactory.createX4Document(msg, "UTF-8", null);
       }
   }

   /**
    * Used for configuration of Adapter.
    */
   public class Configuration
   {
       /**
        * Set through the bean returned by getConfigurationBean.
        */
       private String schemaUrl;

       public String getSchemaUrl()
       {
           return schemaUrl;
       }

       public void setSchemaUrl(String schemaUrl)
       {
           this.schemaUrl = schemaUrl;
       }
   }
}
