package de.lanritro.integration.adapter.httpadapter;

import de.lanritro.integration.adapter.httpadapter.headers.parameterparser.Header;
import de.lanritro.integration.adapter.httpadapter.headers.parameterparser.ParserFacade;
import de.lanritro.integration.adapter.httpadapter.impl.HttpConnectionParameters;
import de.lanritro.integration.adapter.httpadapter.multipart.parameterparser.PartDescriptor;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Bean storing configuration data.
 *
 */
public class ConfigurationBean {
    
    private String host;
    /**
     * Defaults apply when setPort or setPxPort get a blank value: 80 for the host, 8080 for the
     * proxy. timeout stays 0 unless set.
     */
    private int port = 80;
    private String pxHost;
    private int pxPort = 8080;
    private String login;
    private String pwd;
    private String pxLogin;
    private String pxPwd;
    private String pxNTLMDomain;
    private String pxNTLMhost;
    private String pxUseNTLM;
    private String headers;
    private String parts;
    /**
     * Empty by default, so getDocumentPath returns only the document name until a path is set.
     */
    private String remoteFilePath = "";
    private String documentname;
    private boolean toXML;
    private int timeout;
    private String keystorePath;
    private String keystorePassword;

    /**
     * Returns keystorePassword.
     * @return keystorePassword
     */
    public String getKeystorePassword() {
        return keystorePassword;
    }

    /**
     * Sets keystorePassword.
     * @param keystorePassword The keystorePassword to set
     */
    public void setKeystorePassword(String keystorePassword) {
        this.keystorePassword = keystorePassword;
    }

    /**
     * Returns keystorePath.
     * @return keystorePath
     */
    public String getKeystorePath() {
        return keystorePath;
    }

    /**
     * Sets keystorePath.
     * @param keystorePath The keystorePath to set
     */
    public void setKeystorePath(String keystorePath) {
        this.keystorePath = keystorePath;
    }

    /**
     * Joins path and name with exactly one '/'. "in" or "in/" with "a.xml" both give "in/a.xml",
     * and a null or empty path gives "a.xml".
     */
    public String getDocumentPath() {
        if(remoteFilePath == null || remoteFilePath.length() == 0) return documentname;
        if(remoteFilePath.endsWith("/")) return remoteFilePath + documentname;
        return remoteFilePath + "/" + documentname;
    }

    /**
     * Returns host.
     * @return host
     */
    public String getHost() {
        while(host.endsWith("/")) host = host.substring(0, host.length()-1);
        return host;
    }

    /**
     * Returns headers.
     * @return headers
     */
    public Header[] getHeaders() {
        // The header string is parsed anew on each call. A null or blank string gives an empty
        // array, never null. IOException from the parser is rethrown unchecked.
        if(this.headers!=null && this.headers.trim().length()>0) {
            try {
                return ParserFacade.getInstance().parse(new StringReader(this.headers));
            }catch(IOException ioex) {
                throw new RuntimeException(ioex);
            }
        }else{ 
            return new Header[0]; 
        }
        
    }
    
    /**
     * Headers are parsed at this point, so a malformed header string fails when the connection
     * parameters are built.
     */
    public HttpConnectionParameters toHttpConnectionParameters() {
        HttpConnectionParameters conn = new HttpConnectionParameters(this);
        conn.setHeaders(this.getHeaders());
        conn.setTimeout(this.timeout);
        conn.setLogin(this.login);
        conn.setPassword(this.pwd);
        conn.setPxHost(this.pxHost);
        conn.setPxPort(this.pxPort);
        conn.setProxyLogin(this.pxLogin);
        conn.setProxyPwd(this.pxPwd);
        return conn;
    }

    /**
     * Sets documentname.
     * @param documentname The documentname to set
     */
    public void setDocumentName(String documentname) {
        this.documentname = documentname;
    }

    /**
     * Sets headers.
     * @param headers The headers to set
     */
    public void setHeaders(String headers) {
        this.headers = headers;
    }

    /**
     * Sets host.
     * @param host The host to set
     */
    public void setHost(String host) {
        this.host = host;
    }

    /**
     * Sets login.
     * @param login The login to set
     */
    public void setLogin(String login) {
        this.login = login;
    }

    /**
     * Sets parts.
     * @param parts The parts to set
     */
    public void setParts(String parts) {
        this.parts = parts;
    }

    /**
     * Sets port.
     * @param port The port to set
     */
    public void setPort(String port) {
        // Blank input keeps the current port. A non-numeric value throws NumberFormatException.
        if(port==null || port.trim().length()==0) return;
        this.port = Integer.parseInt(port);
    }

    /**
     * Sets pwd.
     * @param pwd The pwd to set
     */
    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    /**
     * Sets pxHost.
     * @param pxHost The pxHost to set
     */
    public void setPxHost(String pxHost) {
        this.pxHost = pxHost;
    }

    /**
     * Sets pxLogin.
     * @param pxLogin The pxLogin to set
     */
    public void setPxLogin(String pxLogin) {
        this.pxLogin = pxLogin;
    }

    /**
     * Sets pxPort.
     * @param pxPort The pxPort to set
     */
    public void setPxPort(String pxPort) {
        // Blank input keeps the current proxy port. A non-numeric value throws
        // NumberFormatException.
        if(pxPort==null || pxPort.trim().length()==0) return;
        this.pxPort = Integer.parseInt(pxPort);
    }

    /**
     * Sets pxPwd.
     * @param pxPwd The pxPwd to set
     */
    public void setPxPwd(String pxPwd) {
        this.pxPwd = pxPwd;
    }

    /**
     * Sets remoteFilePath.
     * @param remoteFilePath The remoteFilePath to set
     */
    public void setRemoteFilePath(String remoteFilePath) {
        this.remoteFilePath = remoteFilePath;
    }

    /**
     * Sets timeout.
     * @param timeout The timeout to set
     */
    public void setTimeout(String timeout) {
        // Blank input keeps the current timeout. A non-numeric value throws NumberFormatException.
        if(timeout==null || timeout.trim().length()==0) return;
        this.timeout = Integer.parseInt(timeout);
    }

    /**
     * Returns parts.
     * @return PartDescriptor[]
     */
    public PartDescriptor[] getParts() {
        // Entries are ';'-separated, each of the form
        // ctxId:filePartId:"fileName"[:mimeType:charset]. Example:
        // in:upload:"a.xml":text/xml:UTF-8 gives ctxId "in", filePartId "upload", fileName
        // "a.xml", mimeType "text/xml" and charset "UTF-8". in:upload:"a.xml" leaves mimeType and
        // charset null. A null or blank string gives an empty array.
        if(this.parts==null || this.parts.trim().length()==0) return new PartDescriptor[0];
        else {
            List partsList = new ArrayList();
            StringTokenizer partsTokens = new StringTokenizer(this.parts, ";", false);
            
            while(partsTokens.hasMoreTokens()) {
                String part = partsTokens.nextToken().trim();
                PartDescriptor descr = new PartDescriptor();

                int start = 0;
                int end = part.indexOf(':');
                // Each entry needs both colons and the quoted file name; without them, substring
                // throws StringIndexOutOfBoundsException.
                descr.setCtxId(removeQuotation(part.substring(start,end))); start=end+1;
                end = part.indexOf(':',start);
                // The +2 skips the colon and the opening quote of the file name.
                descr.setFilePartId(removeQuotation(part.substring(start,end))); start=end+2;
                end = part.indexOf('"',start);
                descr.setFileName(removeQuotation(part.substring(start,end)));
                descr.setMimeType(null);
                descr.setCharset(null);
                // The +2 skips the closing quote and the colon after it.
                start=end+2;
                if(start < part.length()) {
                    // Once a MIME type is present, it must be followed by ':' and the charset. No
                    // value can contain ';', because ';' splits the entries.
                    end = part.indexOf(':',start);                
                    descr.setMimeType(removeQuotation(part.substring(start,end)));
                }
                start=end+1;
                if(start < part.length()) descr.setCharset(removeQuotation(part.substring(start)));
                partsList.add(descr);
            }
            return (PartDescriptor[]) partsList.toArray(new PartDescriptor[partsList.size()]);
        }
    }

    /**
     * Returns null for null or blank values. Strips one pair of surrounding quotes when s starts
     * with '"', so "\"a.xml\"" gives a.xml.
     */
    private String removeQuotation(String s) {
        if(s==null) return null;
        String x = s;
        if(s.trim().length()<2) x = s.trim();
        if(s.startsWith("\"")) x = s.trim().substring(1,s.length()-1);
        if(x.trim().length()==0) return null;
        return x;
    }

    /**
     * Returns toXML.
     * @return boolean
     */
    public boolean isToXML() {
        return toXML;
    }

    /**
     * Sets toXML.
     * @param toXML The toXML to set
     */
    public void setToXML(boolean toXML) {
        this.toXML = toXML;
    }

    /**
     * Returns pxNTLMDomain.
     * 
     * @return pxNTLMDomain
     */
    public String getPxNTLMDomain() {
        return pxNTLMDomain;
    }

    /**
     * Sets pxNTLMDomain.
     *
     * @param pxNTLMDomain
     *            The pxNTLMDomain to set
     */
    public void setPxNTLMDomain(String pxNTLMDomain) {
        this.pxNTLMDomain = pxNTLMDomain;
    }

    /**
     * Returns pxNTLMhost.
     * 
     * @return pxNTLMhost
     */
    public String getPxNTLMhost() {
        return pxNTLMhost;
    }

    /**
     * Sets pxNTLMhost.
     *
     * @param pxNTLMhost
     *            The pxNTLMhost to set
     */
    public void setPxNTLMhost(String pxNTLMhost) {
        this.pxNTLMhost = pxNTLMhost;
    }

    /**
     * Returns pxUseNTLM.
     * 
     * @return pxUseNTLM
     */
    public String getPxUseNTLM() {
        return pxUseNTLM;
    }

    /**
     * Returns whether pxUseNTLM is "true" (case-insensitive).
     * @return true if NTLM is to be used for the proxy
     */
    public boolean isPxUseNTLM() {
        // Only "true", in any letter case, enables NTLM; null or any other text means false.
        if (pxUseNTLM != null && pxUseNTLM.equalsIgnoreCase("true")) {
            return true;
        }
        return false;
    }

    /**
     * Sets pxUseNTLM.
     *
     * @param pxUseNTLM
     *            The pxUseNTLM to set
     */
    public void setPxUseNTLM(String pxUseNTLM) {
        this.pxUseNTLM = pxUseNTLM;
    }

    /**
     * Returns documentname.
     * @return documentname
     */
    public String getDocumentname() {
        return documentname;
    }

    /**
     * Sets documentname.
     * @param documentname The documentname to set
     */
    public void setDocumentname(String documentname) {
        // setDocumentName and setDocumentname write the same field, so the later call wins.
        this.documentname = documentname;
    }

    /**
     * Returns port.
     * @return port
     */
    public int getPort() {
        return port;
    }

    /**
     * Returns pxPort.
     * @return pxPort
     */
    public int getPxPort() {
        return pxPort;
    }

    /**
     * Returns timeout.
     * @return timeout
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * Returns login.
     * @return login
     */
    public String getLogin() {
        return login;
    }

    /**
     * Returns  pwd.
     * @return pwd
     */
    public String getPwd() {
        return pwd;
    }

    /**
     * Returns pxHost.
     * @return pxHost
     */
    public String getPxHost() {
        return pxHost;
    }

    /**
     * Returns pxLogin.
     * @return pxLogin
     */
    public String getPxLogin() {
        return pxLogin;
    }

    /**
     * Returns pxPwd.
     * @return pxPwd
     */
    public String getPxPwd() {
        return pxPwd;
    }

    /**
     * Returns remoteFilePath.
     * @return remoteFilePath
     */
    public String getRemoteFilePath() {
        return remoteFilePath;
    }

}
