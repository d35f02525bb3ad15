// Stand-in for the in-app billing helper's result (com.android.play.iab.util.IabResult):
// the billing service's response code (0 = OK, as the billing service numbers them) and a message.
package com.android.play.iab.util;

public class IabResult
{
	private final int m_response;
	private final String m_message;

	public IabResult(int response, String message)
	{
		m_response = response;
		m_message = message;
	}

	public String getMessage()
	{
		return m_message;
	}

	public boolean isSuccess()
	{
		return m_response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure()
	{
		return !isSuccess();
	}

	@Override
	public String toString()
	{
		return "IabResult: " + m_message + " (response " + m_response + ")";
	}
}
