/*
 * Carries a document's bytes together with a MIME type, an encoding and a generated file name, so
 * engine documents can be handed to a debugger. When built from raw bytes, the type is detected by
 * MimeTypeRecognizer. When built from an X4Document, the type and encoding are copied from it.
 * Both constructors then name the file from the current time plus an extension looked up from the
 * type.
 */
package de.lanritro.integration.engine.debug.api;

import de.lanritro.integration.util.x4documents.X4Document;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;

/**
 * Document processed with the engine.
 */
public class Document implements Serializable {
    /**
     * Maps MIME types to file-name extensions. Types not listed get no extension.
     */
    private static final Map mimeType2FileExtension = new Hashtable();
    private static final long serialVersionUID = -545061246112865159L;
    private byte[] content;
    private String mimeType;
    private String fileName;
    private String encoding;

    static {
        mimeType2FileExtension.put("application/pdf", ".pdf");
        mimeType2FileExtension.put("image/jpeg", ".jpg");
        mimeType2FileExtension.put("image/gif", ".gif");
        mimeType2FileExtension.put("image/bmp", ".bmp");
        mimeType2FileExtension.put("video/mpeg", ".mpeg");
        mimeType2FileExtension.put("application/vnd.ms-excel", "");
        mimeType2FileExtension.put("text/xml", ".xml");
        mimeType2FileExtension.put("application/xml", ".xml");
        mimeType2FileExtension.put("application/zip", ".zip");
        mimeType2FileExtension.put("application/postscript", "");
        mimeType2FileExtension.put("image/svg+xml", ".svg");
    }

    public Document() {
    }

    public Document( byte[] buff) {
        this.content = buff;
        // Only buffers longer than five bytes are examined. Shorter or null buffers keep a null
        // type.
        if ((buff != null) && (buff.length > 5)) {
            this.mimeType = MimeTypeRecognizer.getMIMEtype(buff);
        }
        setFileName();
    }

    public Document(X4Document doc) {
        // A null document gives empty content and no type or encoding.
        this.content = (doc != null ? doc.getAsByteArray() : new byte[0]);
        if (doc != null) {
            setEncoding(doc.getEncoding());
            setMimeType(doc.getMimeType());
        }
        setFileName();
    }

    private void setFileName() {
        if (this.mimeType == null) {
            this.fileName = (System.currentTimeMillis() + "");
        } else {
            // With currentTimeMillis at 12345 and type image/gif, the name is 12345.gif. An
            // unlisted type gives just 12345.
            String fileExt = mimeType2FileExtension.get(this.mimeType) != null ? (String) mimeType2FileExtension.get(this.mimeType) : "";
            this.fileName = (System.currentTimeMillis() + fileExt);
        }
    }

    public byte[] getContent() {
        return this.content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    /**
     * Setting the type later does not rename the file.
     */
    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setEncoding(String enc) {
        this.encoding = enc;
    }

    public String getEncoding() {
        return this.encoding;
    }
}
