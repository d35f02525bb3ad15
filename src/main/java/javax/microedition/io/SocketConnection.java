package javax.microedition.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A TCP connection. The socket options of get/setSocketOption are 0 delay (TCP no-delay),
 * 1 linger, 2 keep-alive, 3 receive buffer size, 4 send buffer size.
 */
public interface SocketConnection {

    public String getAddress() throws IOException;

    public String getLocalAddress() throws IOException;

    public int getLocalPort() throws IOException;

    public int getPort() throws IOException;

    public int getSocketOption(byte option) throws IllegalArgumentException, IOException;

    public void setSocketOption(byte option, int value) throws IllegalArgumentException, IOException;

    public void close() throws IOException;

    public DataInputStream openDataInputStream() throws IOException;

    public InputStream openInputStream() throws IOException;

    public DataOutputStream openDataOutputStream() throws IOException;

    public OutputStream openOutputStream() throws IOException;
}
