/*
 * Holds no state: every constructor body is empty, the CrmAction one chaining to the two-argument
 * one; the static helper passes resource lookups to Utils.
 */
package com.ixlevel.AppKLMF.play.S800x480;

import com.solsatra.android.wrapper.Utils;

import java.io.InputStream;

public class SocialNetwork
{
  SocialNetwork(CrmAction action)
  {
    this(action, (byte) 0);
  }

  SocialNetwork(CrmAction action, byte unused)
  {
  }

  public SocialNetwork()
  {
  }

  public static final InputStream GetResourceAsStream(Class cls, String resource)
  {
  	return Utils.getResourceAsStream(resource);
  }
}
