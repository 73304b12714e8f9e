/*
 * Immutable value that SimpleParser creates for each entry of the parts definition.
 */
package de.lanritro.integration.adapter.wssecurity.parts;

/**
 * One part of the envelope to sign or encrypt: element name, namespace and the encryption
 * method ("Content" or "Element"), as WSEncryptionPart takes them.
 */
public class Part {

	private String elementName;

	private String namespace;

	private String encryptionmethod;

	/**
	 * Mind the argument order name, namespace, method; the namespace is null when its braces were
	 * empty.
	 */
	public Part(String elementName, String namespace, String encryptionmethod) {
		this.elementName = elementName;
		this.namespace = namespace;
		this.encryptionmethod = encryptionmethod;
	}

	public String getElementName() {
		return elementName;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getEncryptionmethod() {
		return encryptionmethod;
	}
}
