package javax.microedition.io;

/**
 * What a secure connection knows of its security; HttpsConnection.getSecurityInfo returns it.
 */
public interface SecurityInfo {
}
