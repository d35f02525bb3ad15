/*
 * Wraps one untyped Vector, m_array, and adds no methods.
 */
package com.ixlevel.AppKLMF.play.S800x480;

import java.util.Vector;

public final class BillingMethodArray
{
	Vector m_array = new Vector();
}
