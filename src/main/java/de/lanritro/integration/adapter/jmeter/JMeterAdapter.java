/*
 * Runs a JMeter test plan given as an input document and returns the result log as the output
 * document. A static block prepares a jmeter subdirectory of x4.temporaryDir; getConfigurationBean
 * creates the settings bean and init stores the Status, and doExecute reads both, so both must be
 * called before it. doExecute writes the input to a .jmx file, sets up a Runner with home, plan,
 * result log, proxy and save-service properties, runs it, wraps the log as text/xml or text/plain
 * and deletes both files. On any exception it marks the status as an error and returns a document
 * holding the exception text.
 */
package de.lanritro.integration.adapter.jmeter;

import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.util.config.X4ConfigFactory;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.log4j.Logger;

public class JMeterAdapter implements Adapter {
	private Status status;
	private ConfigurationBean confBean;
	private static final Logger logger = Logger.getLogger(JMeterAdapter.class);
	private static final ResourceBundle bundle = ResourceBundle.getInstance("de/lanritro/integration/general_bundle");
	/**
	 * Shared by all instances; ends with a separator so file names are appended directly, and
	 * stays null when x4.temporaryDir is not set.
	 */
	private static String jMeterTempDir;
	
	
	static{
		//check temporary dir
		String x4TempDir = X4ConfigFactory.get().getValue("x4.temporaryDir");
		if(x4TempDir!=null){
			// E.g. "/tmp/x4" on Unix becomes "/tmp/x4/jmeter/".
			jMeterTempDir = x4TempDir.concat(File.separator+"jmeter"+File.separator);
			File dir = new File(jMeterTempDir);
			if(!dir.exists()){
				// Creates any missing parent directories as well, once per class load.
				dir.mkdirs();
			}
		}
	}

	/**
	 * Nothing to release here, as doExecute removes its own temporary files.
	 */
	@Override
	public void cleanup() throws AdapterException {
		
	}

	@Override
	public Object getConfigurationBean() {
		// Each call replaces the stored bean, so only the bean from the latest call is read by
		// doExecute.
		confBean = new ConfigurationBean();
		return confBean;
	}

	public X4Document doExecute(X4Document input) {
		X4Document output = null;
		File resultLog = null;
		File testPlan = null;
		try{
			// A null input still returns a document, holding the error text, with the status set
			// to error.
			if (input == null) {
				logger.error(bundle.getString("general_no_input"));
				status.setError();
				String err = "Input is null.";
				return X4DocumentFactory
				.createX4Document(err, "UTF-8", null);
			}
			InputStream inputStream = input.getAsInputStream();
			
			// The name comes from the clock in milliseconds, e.g. a reading of 1234 gives
			// "<dir>1234.jmx".
			String uniqueNamePlan = jMeterTempDir + System.currentTimeMillis() + ".jmx";
			FileOutputStream fos = new FileOutputStream(uniqueNamePlan);
			
			int len;
			byte[] buf = new byte[1024];
			// Copies in 1 KB chunks until read returns -1 at end of stream.
			while((len=inputStream.read(buf))>0) {
				fos.write(buf,0,len);
			}
			fos.flush();
			// The plan must be flushed and closed before the Runner reads it, or it could find the
			// file incomplete.
			fos.close();
			
			Runner runner = new Runner();
			File jmeterHome = new File(confBean.getJmeterHome());
			runner.setJmeterHome(jmeterHome);
			
			testPlan = new File(uniqueNamePlan);
			runner.setTestPlan(testPlan);
			
			// Taken from a fresh clock reading; even when it equals the plan's number, the ".jtl"
			// suffix keeps the two files apart.
			String uniqueNameResult = jMeterTempDir + System.currentTimeMillis() + ".jtl";
			resultLog = new File(uniqueNameResult);
			runner.setResultLog(resultLog);
			
			runner.setProxyHost(confBean.getProxyHost());
			runner.setProxyPort(confBean.getProxyPort());
			runner.setProxyUser(confBean.getProxyUser());
			runner.setProxyPass(confBean.getProxyPass());
			
			//OUTPUT_FORMAT
			Property outputFormatProperty = new Property();
			// Every save-service property except the delimiter and an assertion_results without a
			// value is always sent, so these values override JMeter's defaults.
			outputFormatProperty.setName("jmeter.save.saveservice.output_format");
			// The same test picks the document type further on, so the log format and the content
			// type match.
			if("xml".equals(confBean.getOutputFormat()))
				outputFormatProperty.setValue("xml");
			else
				outputFormatProperty.setValue("csv");
			runner.addProperty(outputFormatProperty);
			
			Property dataTypeProperty = new Property();
			dataTypeProperty.setName("jmeter.save.saveservice.data_type");
			// Each boolean setting maps directly to "true" or "false", and the same pattern
			// repeats for every flag down to thread_counts.
			if(confBean.isDataType())
				dataTypeProperty.setValue("true");
			else
				dataTypeProperty.setValue("false");
			runner.addProperty(dataTypeProperty);
			
			Property labelProperty = new Property();
			labelProperty.setName("jmeter.save.saveservice.label");
			if(confBean.isLabel())
				labelProperty.setValue("true");
			else
				labelProperty.setValue("false");
			runner.addProperty(labelProperty);
			
			Property responseCodeProperty = new Property();
			responseCodeProperty.setName("jmeter.save.saveservice.response_code");
			if(confBean.isResponseCode())
				responseCodeProperty.setValue("true");
			else
				responseCodeProperty.setValue("false");
			runner.addProperty(responseCodeProperty);
			
			Property responseDataProperty = new Property();
			responseDataProperty.setName("jmeter.save.saveservice.response_data");
			if(confBean.isResponseData())
				responseDataProperty.setValue("true");
			else
				responseDataProperty.setValue("false");
			runner.addProperty(responseDataProperty);
			
			Property responseMessageProperty = new Property();
			responseMessageProperty.setName("jmeter.save.saveservice.response_message");
			if(confBean.isResponseMessage())
				responseMessageProperty.setValue("true");
			else
				responseMessageProperty.setValue("false");
			runner.addProperty(responseMessageProperty);
			
			Property successfulProperty = new Property();
			successfulProperty.setName("jmeter.save.saveservice.successful");
			if(confBean.isSuccessful())
				successfulProperty.setValue("true");
			else
				successfulProperty.setValue("false");
			runner.addProperty(successfulProperty);
			
			Property threadNameProperty = new Property();
			threadNameProperty.setName("jmeter.save.saveservice.thread_name");
			if(confBean.isThreadName())
				threadNameProperty.setValue("true");
			else
				threadNameProperty.setValue("false");
			runner.addProperty(threadNameProperty);
			
			Property timeProperty = new Property();
			timeProperty.setName("jmeter.save.saveservice.time");
			if(confBean.isTime())
				timeProperty.setValue("true");
			else
				timeProperty.setValue("false");
			runner.addProperty(timeProperty);
			
			Property subresultsProperty = new Property();
			subresultsProperty.setName("jmeter.save.saveservice.subresults");
			if(confBean.isSubresults())
				subresultsProperty.setValue("true");
			else
				subresultsProperty.setValue("false");
			runner.addProperty(subresultsProperty);
			
			Property assertionsProperty = new Property();
			assertionsProperty.setName("jmeter.save.saveservice.assertions");
			if(confBean.isAssertions())
				assertionsProperty.setValue("true");
			else
				assertionsProperty.setValue("false");
			runner.addProperty(assertionsProperty);
			
			Property latencyProperty = new Property();
			latencyProperty.setName("jmeter.save.saveservice.latency");
			if(confBean.isLatency())
				latencyProperty.setValue("true");
			else
				latencyProperty.setValue("false");
			runner.addProperty(latencyProperty);
			
			Property samplerDataProperty = new Property();
			samplerDataProperty.setName("jmeter.save.saveservice.samplerData");
			if(confBean.isSamplerData())
				samplerDataProperty.setValue("true");
			else
				samplerDataProperty.setValue("false");
			runner.addProperty(samplerDataProperty);
			
			Property responseHeadersProperty = new Property();
			responseHeadersProperty.setName("jmeter.save.saveservice.responseHeaders");
			if(confBean.isResponseHeaders())
				responseHeadersProperty.setValue("true");
			else
				responseHeadersProperty.setValue("false");
			runner.addProperty(responseHeadersProperty);
			
			Property requestHeadersProperty = new Property();
			requestHeadersProperty.setName("jmeter.save.saveservice.requestHeaders");
			if(confBean.isRequestHeaders())
				requestHeadersProperty.setValue("true");
			else
				requestHeadersProperty.setValue("false");
			runner.addProperty(requestHeadersProperty);
			
			Property encodingProperty = new Property();
			encodingProperty.setName("jmeter.save.saveservice.encoding");
			if(confBean.isEncoding())
				encodingProperty.setValue("true");
			else
				encodingProperty.setValue("false");
			runner.addProperty(encodingProperty);
			
			Property bytesProperty = new Property();
			bytesProperty.setName("jmeter.save.saveservice.bytes");
			if(confBean.isBytes())
				bytesProperty.setValue("true");
			else
				bytesProperty.setValue("false");
			runner.addProperty(bytesProperty);
			
			Property urlProperty = new Property();
			urlProperty.setName("jmeter.save.saveservice.url");
			if(confBean.isUrl())
				urlProperty.setValue("true");
			else
				urlProperty.setValue("false");
			runner.addProperty(urlProperty);
			
			Property filenameProperty = new Property();
			filenameProperty.setName("jmeter.save.saveservice.filename");
			if(confBean.isFilename())
				filenameProperty.setValue("true");
			else
				filenameProperty.setValue("false");
			runner.addProperty(filenameProperty);
			
			Property threadCountsProperty = new Property();
			threadCountsProperty.setName("jmeter.save.saveservice.thread_counts");
			if(confBean.isThreadCounts())
				threadCountsProperty.setValue("true");
			else
				threadCountsProperty.setValue("false");
			runner.addProperty(threadCountsProperty);
			
			Property assertionResultsProperty = new Property();
			assertionResultsProperty.setName("jmeter.save.saveservice.assertion_results");
			// Only these three exact values are set; any other leaves the property without a
			// value.
			if("none".equals(confBean.getAssertionResults()))
				assertionResultsProperty.setValue("none");
			else if("first".equals(confBean.getAssertionResults()))
				assertionResultsProperty.setValue("first");
			else if("all".equals(confBean.getAssertionResults()))
				assertionResultsProperty.setValue("all");
			runner.addProperty(assertionResultsProperty);
			
			Property defaultDelimiterProperty = new Property();
			defaultDelimiterProperty.setName("jmeter.save.saveservice.default_delimiter");
			// The delimiter is left out when blank, so JMeter's own default applies then.
			if(confBean.getDefaultDelimiter()!=null && confBean.getDefaultDelimiter().trim().length()>0){
			// Passed untrimmed, so surrounding spaces reach JMeter as given.
			defaultDelimiterProperty.setValue(confBean.getDefaultDelimiter());
			runner.addProperty(defaultDelimiterProperty);
			}
			
			Property printFieldNamesProperty = new Property();
			printFieldNamesProperty.setName("jmeter.save.saveservice.print_field_names");
			if(confBean.isPrintFieldNames())
				printFieldNamesProperty.setValue("true");
			else
				printFieldNamesProperty.setValue("false");
			runner.addProperty(printFieldNamesProperty);
			
			Property timestampFormatProperty = new Property();
			timestampFormatProperty.setName("jmeter.save.saveservice.timestamp_format");
			if("ms".equals(confBean.getTimestamp()))
				timestampFormatProperty.setValue("ms");
			else
				timestampFormatProperty.setValue("none");
			runner.addProperty(timestampFormatProperty);
			
			// The result log is opened right after this call returns.
			runner.execute();
			
			// If no log file was written, opening it throws and the catch block handles the run.
			FileInputStream fis = new FileInputStream(uniqueNameResult);
			
			if("xml".equals(confBean.getOutputFormat()))
				output = X4DocumentFactory.createX4Document(fis, "UTF-8", "text/xml");
			else
				output = X4DocumentFactory.createX4Document(fis, "UTF-8", "text/plain");
			
			fis.close();
			// The plan and the result log are both deleted at once, as the log has been read and
			// its stream closed.
			testPlan.delete();
			resultLog.delete();
			
			return output;
		}catch(Exception e){
			// On failure the plan is deleted at once, while the result log is only marked for
			// deletion when the JVM exits.
			if(testPlan!=null)
				testPlan.delete();
			if(resultLog!=null)
				resultLog.deleteOnExit();
			status.setError();
			LogHelper.generalError(e);
			// The error document holds the exception's toString, e.g. its class name and message,
			// with no content type.
			return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
		}
	}
	
	@Override
	public void init(Status status, long actionId) throws AdapterException {
		// Only the status is kept; actionId is not stored.
		this.status = status;		
	}
	
}
