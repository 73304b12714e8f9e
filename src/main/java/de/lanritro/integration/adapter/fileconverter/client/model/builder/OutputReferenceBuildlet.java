/*
 * Reads the "url" attribute of an element in the builder's namespace, wraps it in a Reference and
 * attaches it to the output envelope of the Data object held by the DataBuildlet given to the
 * constructor. bindSAXObjectBuilder must run before build, because build takes the namespace URI
 * from the bound builder. The only child element it accepts is "inputenvelope", which goes to a
 * new InputEnvelopeBuildlet that shares the same DataBuildlet. done and parse do nothing.
 */
package de.lanritro.integration.adapter.fileconverter.client.model.builder;

import de.lanritro.integration.adapter.fileconverter.client.builder.ElementPointer;
import de.lanritro.integration.adapter.fileconverter.client.builder.SAXBuildlet;
import de.lanritro.integration.adapter.fileconverter.client.builder.SAXObjectBuilder;
import de.lanritro.integration.adapter.fileconverter.client.model.Data;
import de.lanritro.integration.adapter.fileconverter.client.model.Reference;
import de.lanritro.integration.logging.LogHelper;

import java.net.MalformedURLException;
import java.net.URL;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public class OutputReferenceBuildlet implements SAXBuildlet
{
	private SAXObjectBuilder mySAXObjectBuilder;
	/**
	 * The same instance is handed to the InputEnvelopeBuildlet created in delegateBuildProcess, so
	 * both buildlets read and write one Data object.
	 */
	private DataBuildlet myDataBuildlet;

	public OutputReferenceBuildlet(DataBuildlet mainBuildlet)
	{
		myDataBuildlet = mainBuildlet;
	}
	

	/**
	 * @see de.lanritro.integration.adapter.fileconverter.client.builder.SAXBuildlet#bindSAXObjectBuilder(de.lanritro.integration.adapter.fileconverter.client.builder.SAXObjectBuilder)
	 */
	public void bindSAXObjectBuilder(SAXObjectBuilder builder)
	{
		mySAXObjectBuilder = builder;

	}

	/**
	 * @see de.lanritro.integration.adapter.fileconverter.client.builder.SAXBuildlet#build(java.lang.String,
	 *      org.xml.sax.Attributes,
	 *      de.lanritro.integration.adapter.fileconverter.client.builder.ElementPointer)
	 */
	public void build(String localName, Attributes attributes, ElementPointer pointer)
	{
		// The attribute is looked up by the builder's namespace URI plus the local name "url", so
		// an unqualified url attribute is not matched.
		String url = attributes.getValue(mySAXObjectBuilder.getUri(), "url");
		Reference ref = new Reference();
		try
		{
			ref.setUrl(new URL(url));

		}
		catch (MalformedURLException e)
		{
			LogHelper.generalError( e);
			// build declares no checked exceptions, so the logged MalformedURLException is
			// rethrown unchecked, keeping only its message, and the build stops there.
			throw new RuntimeException(e.getMessage());
		}

		// The shared Data is fetched, given the reference on its output envelope and stored back
		// into the DataBuildlet.
		Data data = myDataBuildlet.getDataInstance();
		data.getOutputEnvelope().setReference(ref);

		myDataBuildlet.setDataInstance(data);
	}

	public SAXBuildlet delegateBuildProcess(String localName)
	{
		if (localName.equals("inputenvelope"))
		{
			return new InputEnvelopeBuildlet(myDataBuildlet);

		}
		// Any other child is rejected; for example <foo> gives "Did not expect: <foo>".
		throw new IllegalStateException("Did not expect: <" + localName + ">");
	}

	/**
	 * @see de.lanritro.integration.adapter.fileconverter.client.builder.SAXBuildlet#done()
	 */
	public void done()
	{

	}

	/**
	 * @see de.lanritro.integration.adapter.fileconverter.client.builder.SAXBuildlet#parse(org.xml.sax.ContentHandler)
	 */
	public void parse(ContentHandler handler) throws SAXException
	{
	}

}
