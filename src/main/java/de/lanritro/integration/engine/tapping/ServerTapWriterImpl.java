/*
 * Appends documents to a tap file at tapTempDir/UID/wrfName/tapFile, with tapTempDir read from
 * x4.engine.tapTempDir. For example, "/tmp/taps/" with UID 3, "a.wrf" and "t.tap" gives
 * /tmp/taps/3/a.wrf/t.tap on a '/' system. Each writeTap call creates missing directories first,
 * then writes to a new file or appends to an existing one.
 */
package de.lanritro.integration.engine.tapping;

import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.util.config.X4ConfigFactory;
import de.lanritro.integration.util.x4documents.X4Document;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.dom4j.Document;

public class ServerTapWriterImpl implements ModuleTap{
	private String tapTo="";
	private String wrfName = "";
	private String tapTempDir = "";
	private String fs;
	private int UID;
	
	public ServerTapWriterImpl(String tapFile, int UID, String wrfName){
		this.wrfName = wrfName;
		this.UID = UID;
		this.tapTempDir = X4ConfigFactory.get().getValue( "x4.engine.tapTempDir" );
		this.fs = System.getProperty( "file.separator" );
		// One trailing slash or backslash is stripped so the separator is not doubled when the
		// path is joined.
		if(tapTempDir.endsWith("\\") ||tapTempDir.endsWith("/") ){
			this.tapTempDir = tapTempDir.substring(0, tapTempDir.length()-1);
		}
		this.tapTo = tapTempDir+fs+UID+fs+wrfName+fs+tapFile;
	}
	
	public  boolean writeTap( Object doc ) {
	    File dir = new File(tapTempDir+fs+UID+fs+wrfName);
	    if(!dir.exists()){
	        dir.mkdirs();
	    }
		File tapfile = new File(tapTo);
		FileOutputStream fos;
		// A new file is written from the start, while an existing one is appended to.
		if(!tapfile.exists()){
			try {
				tapfile.createNewFile();
				fos = new FileOutputStream( tapfile );
			} catch (FileNotFoundException e) {
				LogHelper.generalError(e);
				return false;
			} catch (IOException e) {
				LogHelper.generalError(e);
				return false;
			}
		}else{
			try {
				fos = new FileOutputStream( tapfile, true );
			} catch ( FileNotFoundException ex ) {
				return false;
			}
		}
		try{
			InputStream is;
			byte[] buffer = new byte[ 4096 ];
			// X4Document, dom4j Document, String and InputStream are accepted, with text encoded
			// using the platform default charset. Any other type returns false without writing,
			// and a passed stream is consumed and closed.
			if( doc instanceof X4Document ){
				is = ((X4Document)doc).getAsInputStream();
			}else if( doc instanceof Document ){
				is = new ByteArrayInputStream(((Document)doc).asXML().getBytes());
			}else if( doc instanceof String ){
				is = new ByteArrayInputStream(((String)doc).getBytes());
			}else if( doc instanceof InputStream ){
				is = (InputStream)doc;
			}else{
				fos.close();
				return false;
			}

			int c;
			while ((c = is.read(buffer, 0, buffer.length)) != -1)
				fos.write(buffer, 0, c);
            is.close();
			fos.close();
		
		return true;
		}catch(Exception re){
			LogHelper.generalError(re);
			return false;
		}
	}
}
