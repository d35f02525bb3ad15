/*
 * Adapts a JDK URLConnection to the HttpsConnection interface in the same way as the plain HTTP
 * adapter: the URL is opened in the constructor and each method forwards to the connection.
 * HTTP-only calls use the HttpsURLConnection when the connection is one. Otherwise they fall back
 * to fixed values (GET, 200, OK, port 0), and setRequestMethod and close do nothing. Unlike the
 * HTTP adapter, the constructor sets no request method, so the connection's default stays in
 * place.
 */
package javax.microedition.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

public class HttpsConnectionImpl implements HttpsConnection {

    URLConnection con;
    /**
     * Non-null only when the opened connection is HTTPS, in which case it refers to the same
     * object as con.
     */
    HttpsURLConnection httpsCon;

    public HttpsConnectionImpl(String url, int mode) throws IOException {

        URL surl = new URL(url);
        con = surl.openConnection();

        if (con instanceof HttpsURLConnection) {
            httpsCon = (HttpsURLConnection) con;
        }
        // Bit 1 of mode enables input and bit 2 enables output.
        con.setDoInput((mode & 1) != 0);
        con.setDoOutput((mode & 2) != 0);
    }

    /**
     * Always throws the unchecked UnsupportedOperationException instead of an IOException, so a
     * caller that catches only IOException will not catch it.
     */
    public SecurityInfo getSecurityInfo() throws IOException {
        throw new UnsupportedOperationException("getSecurityInfo ::: Not supported yet.");
    }

    public String getURL() {
        return con.getURL().toString();
    }

    public String getProtocol() {
        return con.getURL().getProtocol();
    }

    public String getHost() {
        return con.getURL().getHost();
    }

    public String getFile() {
        return con.getURL().getFile();
    }

    public String getRef() {
        return con.getURL().getRef();
    }

    public String getQuery() {
        return con.getURL().getQuery();
    }

    /**
     * A URL without a port reports -1, so the protocol default is returned instead, such as 443
     * for https.
     */
    public int getPort() {
        if (httpsCon != null && httpsCon.getURL().getPort() == -1) {
            return httpsCon.getURL().getDefaultPort();
        }
        return httpsCon != null ? httpsCon.getURL().getPort() : 0;
    }

    public String getRequestMethod() {
        return httpsCon != null ? httpsCon.getRequestMethod() : "GET";
    }

    public void setRequestMethod(String method) throws IOException {
        if (httpsCon != null) {
            httpsCon.setRequestMethod(method);
        }
    }

    public String getRequestProperty(String key) {
        return con.getRequestProperty(key);
    }

    public void setRequestProperty(String key, String value) throws IOException {
        con.setRequestProperty(key, value);
    }

    /**
     * Sends the request if it has not been sent yet, so the method and properties must be set
     * before this call.
     */
    public int getResponseCode() throws IOException {
        return httpsCon != null ? httpsCon.getResponseCode() : 200;
    }

    public String getResponseMessage() throws IOException {
        return httpsCon != null ? httpsCon.getResponseMessage() : "OK";
    }

    public long getExpiration() throws IOException {
        return con.getExpiration();
    }

    public long getDate() throws IOException {
        return con.getDate();
    }

    public long getLastModified() throws IOException {
        return con.getLastModified();
    }

    public String getHeaderField(String name) throws IOException {
        return con.getHeaderField(name);
    }

    public int getHeaderFieldInt(String name, int Default) throws IOException {
        return con.getHeaderFieldInt(name, Default);
    }

    public long getHeaderFieldDate(String name, long Default) throws IOException {
        return con.getHeaderFieldDate(name, Default);
    }

    public String getHeaderField(int n) throws IOException {
        return con.getHeaderField(n);
    }

    public String getHeaderFieldKey(int n) throws IOException {
        return con.getHeaderFieldKey(n);
    }

    /**
     * Only disconnects the HTTPS connection; streams opened earlier are not closed here.
     */
    public void close() throws IOException {
        if (httpsCon != null) {
            httpsCon.disconnect();
        }
    }

    public String getType() {
        return con.getContentType();
    }

    public String getEncoding() {
        return con.getContentEncoding();
    }

    /**
     * The content length is -1 when it is unknown.
     */
    public long getLength() {
        return con.getContentLength();
    }

    public DataInputStream openDataInputStream() throws IOException {
        return new DataInputStream(openInputStream());
    }

    public InputStream openInputStream() throws IOException {
        return con.getInputStream();
    }

    public DataOutputStream openDataOutputStream() throws IOException {
        return new DataOutputStream(openOutputStream());
    }

    public OutputStream openOutputStream() throws IOException {
        return con.getOutputStream();
    }
}
