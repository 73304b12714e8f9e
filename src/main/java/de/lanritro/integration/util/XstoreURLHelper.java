package de.lanritro.integration.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class XstoreURLHelper {
	public static String encodeXstoreUrl(String url){
		String newUrl = new String("xstore:/");

		if (url.startsWith ("xstore:/")){
			url = url.substring (url.indexOf ("xstore:/")+("xstore:/".length()));
		}

		String[] urlParts = url.split("/");
		for (int i=0; i<urlParts.length;i++){
			try {
				newUrl = newUrl.concat("/").concat(URLEncoder.encode (urlParts[i],"UTF-8"));
			} catch (UnsupportedEncodingException e) {
				// ignore
			}
		}
		if (url.endsWith("/")){
			newUrl = newUrl.concat("/");
		}
		return newUrl;
	}
}
