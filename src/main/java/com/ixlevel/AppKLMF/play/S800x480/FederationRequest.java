/*
 * The request types Federation queues in its pool. A slot holding -1 is free, so every type is a
 * different value other than -1. Hestia and UserProfile wait in Acquire for the type of the request
 * they queued, which Federation hands back with the answer.
 */
package com.ixlevel.AppKLMF.play.S800x480;

public final class FederationRequest {
    // Janus: tokens and device info
    public static final int janusAuthorize = 1;
    public static final int janusRefreshAccessToken = 2;
    public static final int janusSetDeviceInfo = 3;
    // Seshat: the user's profile storage
    public static final int seshatGetProfile = 4;
    public static final int seshatSetProfile = 5;
    public static final int seshatDeleteProfile = 6;
    // Hestia: the client config
    public static final int hestiaGetClientConfig = 7;
}
