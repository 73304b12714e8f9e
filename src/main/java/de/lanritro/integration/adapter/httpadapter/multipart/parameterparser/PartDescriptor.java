package de.lanritro.integration.adapter.httpadapter.multipart.parameterparser;

/**
 * This class is for holding the informations, that following a file-upload
 * in the parameter field of the name-tag in a multipart request.
 *
 */
public class PartDescriptor {
	/**
	 * Every field starts as an empty string, so a getter returns "" rather than null unless a
	 * setter was given null.
	 */
	private String ctxId = "";
	private String filePartId = "";
	private String fileName = "";
	private String mimeType = "";
	private String charset = "";
	
		

	/**
	 * Create new part descriptor using parameter of name-multipart-part.
	 * @param ctxId parameter of "name", contains the name of the field that the file is for
	 * @param filePartId value of "name"-field, physical id of the file in the multipart-message
	 * @param fileName parameter of "name", contains the original filename where the file came from
	 * @param mimeType parameter of "name", contains the Content-Type that browser is aware of.
	 * @param charset parameter of "name", example ISO 8859-1
	 * @return new PartDescriptor
	 */
	public static PartDescriptor create(String ctxId, String filePartId, String fileName, String mimeType, String charset){
		// Each value is stored as given, null included. A null argument replaces the empty-string
		// default instead of keeping it.
		PartDescriptor desc = new PartDescriptor();
		
		desc.setCharset(charset);
		desc.setCtxId(ctxId);
		desc.setFileName(fileName);
		desc.setFilePartId(filePartId);
		desc.setMimeType(mimeType);
		return desc;
	}
	
	/**
	 * Get character set at client, example ISO 8859-1.
	 * @return charset used at client.
	 */
	public String getCharset() {
		return charset;
	}
	/**
	 * Set character set at client, example ISO 8859-1.
	 * @param charset character set at client.
	 */
	public void setCharset(String charset) {
		this.charset = charset;
	}
	/**
	 * Get the context id, which the uploaded file was named in the html-form element.
	 * @return context id, which the uploaded file was named in the html-form element.
	 */
	public String getCtxId() {
		return ctxId;
	}
	/**
	 * Set the context id, which the uploaded file was named in the html-form element.
	 * For example: {@code <input name="ctxId"/>}.
	 * @param ctxId context id, which the uploaded file was named in the html-form element.
	 */
	public void setCtxId(String ctxId) {
		this.ctxId = ctxId;
	}
	/**
	 * Get file name on the client system.
	 * @return file name on the client system.
	 */
	public String getFileName() {
		return fileName;
	}
	/**
	 * Set file name on the client system.
	 * @param fileName file name on the client system.
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	/**
	 * Get the id under which the uploaded file is stored in the multipart-message-part parameter "name".
	 * @return id under which the uploaded file is stored in the multipart-message-part parameter "name".
	 */
	public String getFilePartId() {
		return filePartId;
	}
	/**
	 * Set the id, under which the uploaded file is stored in the multipart-message-part parameter "name".
	 * @param filePartId id, under which the uploaded file is stored in the multipart-message-part parameter "name".
	 */
	public void setFilePartId(String filePartId) {
		this.filePartId = filePartId;
	}
	/**
	 * Get the mime type as the client is aware of.
	 * @return mime type as the client is aware of.
	 */
	public String getMimeType() {
		return mimeType;
	}
	/**
	 * Set the mime type, as the client is aware of.
	 * @param mimeType mime type, as the client is aware of.
	 */
	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}
	
	@Override
	public String toString(){
		// The format is the fully qualified class name, then the five fields in brackets, in the
		// order ctxId, filePartId, fileName, mimeType, charset. For example, values a to e give
		// "...PartDescriptor[a,b,c,d,e]". Commas inside values are written as they are, so field
		// boundaries can become ambiguous.
		StringBuilder sb = new StringBuilder();
		
		sb.append(getClass().getName()) ;
		sb.append("[");
		sb.append(ctxId) ;
		sb.append(",");
		sb.append(filePartId);
		sb.append(",");
		sb.append(fileName);
		sb.append(",");
		sb.append(mimeType);
		sb.append(",");
		sb.append(charset);
		sb.append("]");
		
		return sb.toString();
	}
}
