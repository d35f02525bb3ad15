/*
 * Adds to HttpConnection one call that returns the connection's SecurityInfo.
 */
package javax.microedition.io;

import java.io.IOException;

public interface HttpsConnection extends HttpConnection {

    public SecurityInfo getSecurityInfo() throws IOException;
}
