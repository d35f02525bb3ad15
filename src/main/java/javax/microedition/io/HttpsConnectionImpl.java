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
    HttpsURLConnection httpsCon;

    public HttpsConnectionImpl(String url, int mode) throws IOException {

        URL surl = new URL(url);
        con = surl.openConnection();

        if (con instanceof HttpsURLConnection) {
            httpsCon = (HttpsURLConnection) con;
        }
        con.setDoInput((mode & 1) != 0);
        con.setDoOutput((mode & 2) != 0);
    }
    boolean isDebug = false;

    public SecurityInfo getSecurityInfo() throws IOException {
        if (isDebug) {
        }
        throw new UnsupportedOperationException("getSecurityInfo ::: Not supported yet.");
    }

    public String getURL() {
        if (isDebug) {
            String s = "HttpsConnectionIml.getURL::" + con.getURL().toString();
        }

        return con.getURL().toString();
    }

    public String getProtocol() {
        if (isDebug) {
            String s = "HttpsConnectionIml.getProtocol::::" + con.getURL().getProtocol();
        }
        return con.getURL().getProtocol();
    }

    public String getHost() {
        if (isDebug) {
            String s = "HttpsConnectionIml.getHost::::" + con.getURL().getHost();
        }

        return con.getURL().getHost();
    }

    public String getFile() {
        if (isDebug) {
            String s = "HttpsConnectionIml.getFile:::" + con.getURL().getFile();
        }
        return con.getURL().getFile();
    }

    public String getRef() {
        if (isDebug) {
            String s = "HttpsConnectionIml.getRef::" + con.getURL().getRef();
        }

        return con.getURL().getRef();
    }

    public String getQuery() {
        if (isDebug) {
            String s = "HttpsConnectionIml.getQuery:::" + con.getURL().getQuery();
        }

        return con.getURL().getQuery();
    }

    public int getPort() {
        if (isDebug) {
            String s = "HttpsConnectionIml.getPort::::" + (httpsCon != null ? httpsCon.getURL().getPort() : 0);
        }

        if (httpsCon != null && httpsCon.getURL().getPort() == -1) {
            return httpsCon.getURL().getDefaultPort();
        }
        return httpsCon != null ? httpsCon.getURL().getPort() : 0;
    }

    public String getRequestMethod() {
        if (isDebug) {
            String s = "HttpsConnectionIml.getRequestMethod:::" + (httpsCon != null ? httpsCon.getRequestMethod() : "GET");
        }

        return httpsCon != null ? httpsCon.getRequestMethod() : "GET";
    }

    public void setRequestMethod(String method) throws IOException {
        if (httpsCon != null) {
            if (isDebug) {
                String s = "HttpsConnectionIml.setRequestMethod:::" + method;
            }
            httpsCon.setRequestMethod(method);
        }
    }

    public String getRequestProperty(String key) {
        if (isDebug) {
            String s = "HttpsConnectionIml.getRequestProperty:::" + con.getRequestProperty(key);
        }

        return con.getRequestProperty(key);
    }

    public void setRequestProperty(String key, String value) throws IOException {
        if (isDebug) {
            String s = "HttpsConnectionIml.setRequestProperty::::" + key + ":::" + value;
        }

        con.setRequestProperty(key, value);
    }

    public int getResponseCode() throws IOException {
        if (isDebug) {
            String s = "HttpsConnectionIml.getResponseCode::::" + (httpsCon != null ? httpsCon.getResponseCode() : 200);
        }

        return httpsCon != null ? httpsCon.getResponseCode() : 200;
    }

    public String getResponseMessage() throws IOException {
        if (isDebug) {
            String s = "HttpsConnectionIml.getResponseMessage:::" + (httpsCon != null ? httpsCon.getResponseMessage() : "OK");
        }


        return httpsCon != null ? httpsCon.getResponseMessage() : "OK";
    }

    public long getExpiration() throws IOException {
        if (isDebug) {
            String s = "HttpsConnectionIml.getExpiration::" + con.getExpiration();
        }

        return con.getExpiration();
    }

    public long getDate() throws IOException {
        if (isDebug) {
            String s = "HttpsConnectionIml.getDate()::" + con.getDate();
        }

        return con.getDate();
    }

    public long getLastModified() throws IOException {
        if (isDebug) {
            String s = "HttpsConnectionIml.getLastModified::" + con.getLastModified();
        }

        return con.getLastModified();
    }

    public String getHeaderField(String name) throws IOException {
        if (isDebug) {
            String s = "HttpsConnectionIml.getHeaderField:::" + con.getHeaderField(name);
        }

        return con.getHeaderField(name);
    }

    public int getHeaderFieldInt(String name, int Default) throws IOException {
        if (isDebug) {
            String s = "HttpsConnectionIml.getHeaderFieldInt:::" + con.getHeaderFieldInt(name, Default);
        }

        return con.getHeaderFieldInt(name, Default);
    }

    public long getHeaderFieldDate(String name, long Default) throws IOException {
        if (isDebug) {
            String s = "HttpsConnectionIml.getHeaderFieldDate::" + con.getHeaderFieldDate(name, Default);
        }

        return con.getHeaderFieldDate(name, Default);
    }

    public String getHeaderField(int n) throws IOException {
        if (isDebug) {
            String s = "HttpsConnectionIml.getHeaderField" + con.getHeaderField(n);
        }

        return con.getHeaderField(n);
    }

    public String getHeaderFieldKey(int n) throws IOException {
        if (isDebug) {
            String s = "HttpsConnectionIml.getHeaderFieldKey:::" + con.getHeaderFieldKey(n);
        }

        return con.getHeaderFieldKey(n);
    }

    public void close() throws IOException {
        if (httpsCon != null) {
            if (isDebug) {
            }
            httpsCon.disconnect();
        }
    }

    public String getType() {
        if (isDebug) {
            String s = "HttpsConnectionIml.getType" + con.getContentType();
        }

        return con.getContentType();
    }

    public String getEncoding() {
        if (isDebug) {
            String s = "HttpsConnectionIml.getEncoding:::" + con.getContentEncoding();
        }

        return con.getContentEncoding();
    }

    public long getLength() {
        if (isDebug) {
            String s = "HttpsConnectionIml.getLength::::" + con.getContentLength();
        }

        return con.getContentLength();
    }

    public DataInputStream openDataInputStream() throws IOException {
        if (isDebug) {
        }

        return new DataInputStream(openInputStream());
    }

    public InputStream openInputStream() throws IOException {
        if (isDebug) {
        }

        return con.getInputStream();
    }

    public DataOutputStream openDataOutputStream() throws IOException {
        if (isDebug) {
        }

        return new DataOutputStream(openOutputStream());
    }

    public OutputStream openOutputStream() throws IOException {
        if (isDebug) {
        }

        return con.getOutputStream();
    }
}
