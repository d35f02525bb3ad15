/*
 * Parses one offline store entry from a JSonObject, returning 0 on success or the negative error
 * value when a required field is missing. The keys "item", "quantity" and "replaced_quantity" must
 * all be present before any state changes. After that, the optional category array is appended to
 * m_category, and each entry of billing_methods becomes a BillingMethod with its price lists.
 */
package com.ixlevel.AppKLMF.play.S800x480;

import com.solsatra.android.wrapper.Utils;

import java.io.InputStream;
import java.util.Vector;

public final class StoreOfflineItem 
{
	private Vector m_category = new Vector();
	private int m_categoryCount;
	private BillingMethodArray m_billingMethodArray = new BillingMethodArray();
	
	public final int read(JSonObject json)
	{
		if(json.GetValue("item") == null)
		{
			return -2147483646;
		}

		if(json.GetValue("quantity") == null)
		{
			return -2147483646;
		}
		else
		{
			try
			{
				json.GetInt("quantity");
			}
			catch(Exception e)
			{
			}
		}
		
		if(json.GetValue("replaced_quantity") == null)
		{
			return -2147483646;
		}
		else
		{
			try
			{
				json.GetInt("replaced_quantity");
			}
			catch(Exception e)
			{
			}
		}
		
		Object categoryList = json.GetValue("category");
		if(categoryList != null)
		{
			// Categories are taken only from an array, and each element must be a String or the
			// cast throws ClassCastException; m_category is never cleared, so a second read
			// appends to it while m_categoryCount holds only the latest length.
			if(categoryList.getClass().isArray())
			{
				Object[] o = (Object[]) categoryList;
				m_categoryCount = o.length;
				for(int i = 0; i < m_categoryCount; ++i)
				{
					m_category.addElement((String) o[i]);
				}
			}
		}
		
    	 Object billingMethodList = json.GetValue("billing_methods");
		if(billingMethodList != null)
		{
    		if(billingMethodList.getClass().isArray())
    		{
    			Object[] o = (Object[]) billingMethodList;
    			final JSonObject[] value = new JSonObject[o.length];
    			for(int i = 0; i < o.length; i++)
    			{
    				// Every element is cast to JSonObject before the old methods are cleared, so a
    				// non-object element throws and leaves the previous list in place.
    				value[i] = (JSonObject) o[i];
    			}
    			
    			m_billingMethodArray.m_array.removeAllElements();
    			for(int i = 0; i < value.length; i++)
    			{
    				BillingMethod method = new BillingMethod();
    				JSonObject jMethod = value[i];
    				// A missing type or name clears the method, yet it still goes through the
    				// price step and is appended, so each array entry yields one method.
    				if(jMethod.GetValue("type") == null)
    				{
    					method.Clear();
    				}
    				if(jMethod.GetValue("name") == null)
    				{
    					method.Clear();
    				}
    				
    				Object priceList = jMethod.GetValue("price");
    				if(priceList != null)
    				{
    					if(priceList.getClass().isArray())
    					{
    						Object[] p = (Object[]) priceList;
    						JSonObject[] prices = new JSonObject[p.length];
    						for(int j = 0; j < p.length; j++)
    						{
    							prices[j] = (JSonObject) p[j];
    						}
    						method.m_itemPrices.read(prices);
    					}
    				}
    				else
    				{
    					method.Clear();
    				}
    				
    				//	the regular price is only read when a price was found
    				if(method.m_itemPrices.m_items.size() >= 1)
    				{
    					Object replacedPriceList = jMethod.GetValue("replaced_price");
    					if(replacedPriceList != null && replacedPriceList.getClass().isArray())
    					{
    						Object[] p = (Object[]) replacedPriceList;
    						JSonObject[] prices = new JSonObject[p.length];
    						for(int j = 0; j < p.length; j++)
    						{
    							prices[j] = (JSonObject) p[j];
    						}
    						method.m_regular_itemPrices.read(prices);
    					}
    				}
    				
    				m_billingMethodArray.m_array.addElement(method);
    			}
    		}
    		
			// Reached only when billing_methods is present: for a fresh item, an empty array or a
			// non-array value leaves no methods and fails, while an absent key still returns 0.
			if(m_billingMethodArray.m_array.size() < 1)
			{
				return -2147483646;
			}
		}
		return 0;
	}
	
	public static final InputStream GetResourceAsStream(Class c, String fileName) 
	{
		return Utils.getResourceAsStream(fileName);
	}
}
