/*
 * Sends the input of a Data object to a conversion servlet as a multipart HTTP POST and stores the
 * servlet's reply, base64-encoded, in a new output envelope of that same Data object.
 * delegateConversion builds the request through getMethod and createRequestEntity, and
 * createRequestEntity writes the input stream to a temp file via storeFile. The finally block of
 * delegateConversion releases the connection and deletes that file.
 */
package de.lanritro.integration.adapter.fileconverter.common;

import de.lanritro.integration.adapter.fileconverter.client.model.Data;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;

public class ConversionBusinessDelegate
{
	private HttpClient client;
	private String url;
	private File tempDir;
	/**
	 * Holds the temp file of the current request; storeFile sets it and each conversion deletes it
	 * when it finishes, so one instance handles one conversion at a time.
	 */
	private File tempFile;

	public ConversionBusinessDelegate(String url, String tempDirAsString)
	{
		this.url = url;
		this.client = new HttpClient();
		this.tempDir = new File(tempDirAsString);
	}

	public Data delegateConversion(Data input) throws IOException
	{
			
		// Building the request also writes the temp file that the finally block below removes.
		HttpMethod method = getMethod(input);

		try
		{
		int returnCode = client.executeMethod(method);
		
		InputStream is = method.getResponseBodyAsStream();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		byte buffer[] = new byte[4096];
		
		int bytesRead = 0;
		// The whole body is read into memory before the status check, so that an error reply's
		// text can go into the exception.
		while((bytesRead = is.read(buffer)) != -1) 
		{
			baos.write(buffer, 0, bytesRead);
		}
		is.close();
		
		
		byte[] response = baos.toByteArray();

		// Codes from 200 to 300 inclusive count as success; for example 404 throws with the body
		// text, while 300 passes.
		if (returnCode > 300 || returnCode < 200)
		{
			// The body bytes are turned into text with the platform default charset.
			throw new IOException("Servlet returned <" + returnCode + "> \n " + new String(response));
		}
		else
		{
			// The reply goes into a newly created output envelope as base64 text, and the encoding
			// is set to the same name that DeEncoder.decode accepts.
			input.createOutputEnvelope().setContent(DeEncoder.encode(response, "base64"));
			input.getOutputEnvelope().setEncoding("base64");

			return input;
		}
		}
		finally
		{
			method.releaseConnection();
			tempFile.delete();
		}
	}

	private HttpMethod getMethod(Data data) throws IOException
	{
		PostMethod method = new PostMethod(url);
		
		// The request parts and the method's parameters together form the multipart body.
		MultipartRequestEntity requestEntity = new MultipartRequestEntity(createRequestEntity(data), method.getParams());

		method.setRequestEntity(requestEntity);
		
		return method;
	}

	private Part[] createRequestEntity(Data data) throws IOException, FileNotFoundException
	{
		ArrayList parts = new ArrayList();

		// Three fixed string parts come first, then the file part, then one part per hint named
		// with the prefix; for example hint "dpi" becomes part "hint_dpi".
		parts.add(new StringPart(Constants.PARAM_INPUT_MIMETYPE, data.getInputMIMEType()));
		parts.add(new StringPart(Constants.PARAM_OUTPUT_MIMETYPE, data.getOutputMIMEType()));
		parts.add(new StringPart(Constants.PARAM_SCHEME, data.getScheme()));

		// The input stream is copied to disk because FilePart takes a File; storeFile also closes
		// that stream.
		File file = storeFile(data.getInputEnvelope().getInputStream());
		parts.add(new FilePart(Constants.PARAM_FILE, file));

		Set keys = data.getHintNames();
		Iterator it = keys.iterator();
		String key = "";

		while (it.hasNext())
		{
			key = (String) it.next();
			parts.add(new StringPart(Constants.PARAM_HINT_PREFIX + key, data.getHint(key)));
		}

		return (Part[]) parts.toArray(new Part[0]);
	}

	private File storeFile(InputStream is) throws IOException
	{
		// Temp files go into the configured directory with prefix "lanritro-" and suffix
		// "temp".
		tempFile = File.createTempFile("lanritro-", "temp", tempDir);
		// The stream is copied to the temp file in 1024-byte chunks until read returns -1.
		byte buffer[] = new byte[1024];

		int bytesRead = 0;
		OutputStream os = null;
		try
		{
			os = new FileOutputStream(tempFile);
			
			while((bytesRead = is.read(buffer)) != -1) 
			{
				os.write(buffer, 0, bytesRead );
			}
		}
		finally
		{
			// Both streams are closed even when copying fails.
			os.flush();
			os.close();
			is.close();
		}
		return tempFile;
	}

}
