package javax.microedition.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class SocketConnectionImpl implements SocketConnection
{

    public SocketConnectionImpl(String url, int mode)
        throws IOException
    {
        int firstMatch = url.indexOf("://") + 3;
        int lastMatch = url.lastIndexOf(":");
        String address = url.substring(firstMatch, lastMatch++);
        int port = Integer.parseInt(url.substring(lastMatch));
        con = new Socket(address, port);
    }

    public String getAddress()
        throws IOException
    {
        return con.getInetAddress().getHostAddress();
    }

    public String getLocalAddress()
        throws IOException
    {
        return con.getLocalAddress().getHostAddress();
    }

    public int getLocalPort()
        throws IOException
    {
        return con.getLocalPort();
    }

    public int getPort()
        throws IOException
    {
        return con.getPort();
    }

    public int getSocketOption(byte option)
        throws IllegalArgumentException, IOException
    {
        // Codes 0 to 4 select no-delay, linger, keep-alive, receive buffer and send buffer.
        // Boolean options come back as 1 or 0, linger is -1 when it is off, and an unknown code
        // leaves the switch and throws.
        switch(option)
        {
        default:
            break;

        case 0:
            return con.getTcpNoDelay() ? 1 : 0;

        case 1:
            return con.getSoLinger();

        case 2:
            return con.getKeepAlive() ? 1 : 0;

        case 3:
            return con.getReceiveBufferSize();

        case 4:
            return con.getSendBufferSize();
        }
        throw new IllegalArgumentException();
    }

    public void setSocketOption(byte option, int value)
        throws IllegalArgumentException, IOException
    {
        switch(option)
        {
        default:
            throw new IllegalArgumentException();

        case 0:
            con.setTcpNoDelay(value != 0);
            break;

        // Any non-zero value turns linger on with that many seconds, and zero turns it off.
        case 1:
            con.setSoLinger(value != 0, value);
            break;

        case 2:
            con.setKeepAlive(value != 0);
            break;

        case 3:
            con.setReceiveBufferSize(value);
            break;

        case 4:
            con.setSendBufferSize(value);
            break;
        }
    }

    public void close()
        throws IOException
    {
        con.close();
    }

    public DataInputStream openDataInputStream()
        throws IOException
    {
        return new DataInputStream(openInputStream());
    }

    public InputStream openInputStream()
        throws IOException
    {
        return con.getInputStream();
    }

    public DataOutputStream openDataOutputStream()
        throws IOException
    {
        return new DataOutputStream(openOutputStream());
    }

    public OutputStream openOutputStream()
        throws IOException
    {
        return con.getOutputStream();
    }

    /**
     * Created and connected in the constructor, so it is set whenever construction succeeds.
     */
    Socket con;
}
