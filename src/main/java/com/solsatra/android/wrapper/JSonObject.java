/*
 * Parses JSON-like text into parallel key and value arrays and prints those pairs back out as
 * text. The constructor wraps a leading array in an object and checks that its curly braces
 * balance. ParseJsonString then repeatedly takes the next quoted key, finds where its value ends
 * with GetValueEndIndex, and converts that span with ParseValue, which recurses into nested
 * objects and arrays. Bare and quoted scalars are stored as strings, objects as JSonObject and
 * arrays as Object[]. The typed getters cast and convert on demand, and toString walks the same
 * arrays.
 */
package com.solsatra.android.wrapper;

public class JSonObject
{
    private static final boolean k_isDebug = false;
	/**
	 * Number of pairs in use, and so also the next free slot in keys and values, which stay
	 * aligned by index.
	 */
	int maxPairIndex;
	String[] keys;
	public Object[] values;
	static final int initialPairsSlotsAmount=10;
	static final int pairsSlotsAmountIncrement=5;
	private boolean isValid;
	String json;
	
	
	public JSonObject()
	{
		maxPairIndex=0;
		keys = new String[initialPairsSlotsAmount];
		values = new Object[initialPairsSlotsAmount];
		isValid=true;
	}
	
	public JSonObject(String json_)
	{
		// With null input every field keeps its default, so the arrays stay null and isValid stays
		// false.
		if(json_!=null)
		{
			maxPairIndex=0;
			keys = new String[initialPairsSlotsAmount];
			values = new Object[initialPairsSlotsAmount];		
						
			//in case we are parsing string representing an array, append outer object brackets
			if(json_.startsWith("["))
				json_="{\"json\":"+json_+"}";			
						
			// A top-level array such as [1,2] has become {"json":[1,2]} here, so callers read it
			// with GetValue("json").
			json=json_;

			isValid=IsValidJSonString(json_);
			if(isValid)
				ParseJsonString(json_, 0, json_.length());
		}
	}
		
	/**
	 * Only the final count of curly braces matters: "{a{b}}" gives 2 - 2 = 0 and passes. Square
	 * brackets and quotes are not counted.
	 */
	public static boolean IsValidJSonString(String jsonString)
	{
		int cnt=0;

		for(int i=0; i<jsonString.length(); i++)
		{
			char c=jsonString.charAt(i);
			if(c=='{')
				cnt++;
			else if(c=='}')
				cnt--;		
		}	
				
		return cnt==0;
	}	
	
	public boolean IsValid()
	{
		return isValid;		
	} 

	/**
	 * Any exception marks the object invalid, but the pairs stored before it stay in place.
	 */
	private void ParseJsonString(String jsonString, int startIndex, int endIndex)
	{
		try
		{
			while(true)
			{
				String key=NextKey(jsonString, startIndex, endIndex); 
				
				if(key==null)
					break;
				// Adding the key length plus one steps past the closing quote. For example, in
				// {"a":1} key a is found at 2 and startIndex becomes 4, the colon.
				startIndex=jsonString.indexOf(key, startIndex);
				startIndex+=key.length()+1;
				int valueEndIndex=GetValueEndIndex(jsonString, startIndex, endIndex);
				Object value=ParseValue(jsonString, startIndex, valueEndIndex);
				// The next key search resumes after this value, so quoted text inside the value is
				// not read as a key.
				startIndex=valueEndIndex;
				Put(key, value);					
			}	
		}
		catch (Exception e)
		{
			e.printStackTrace();
			isValid=false;
		}		
		
	}
	
	/**
	 * Returns the index just past the value that starts at or after startIndex, or -1. The first
	 * quote or bracket fixes startChar, and a string ends at its matching quote. Brackets are
	 * counted only when they match the kind that opened. A comma, or a closing bracket at depth 0,
	 * ends a bare value once a value character has been seen. A backslash skips the next
	 * character.
	 */
	private int GetValueEndIndex(String jsonString, int startIndex, int endIndex)
	{
		char startChar=0;
		int cnt=0;
		boolean valueSymbolFound=false;
		
		for(int i=startIndex; i<endIndex; i++)
		{
			char c=jsonString.charAt(i);
			
			switch(c)
			{
				case 0x22:	//"
				case 0x27:	//'
					if(startChar==0)
					{
						startChar=c;
					}
					else 
					{
						if(c==startChar)
							return i+1;
					}
					break;				
				case ' ':		
				case ':':
					break;
				case ',':
					if(startChar==0 && valueSymbolFound)
						return i+1;
					break;
				case '{':
				case '[':					
					if(startChar==0 || startChar==c)
					{
						startChar=c;
						cnt++;
					}
					break;
				case '}':
					if(startChar=='{')
						cnt--;					
					// A closing brace also ends a bare last member. For ":5}" the result lands
					// just past the brace, which NextString later drops.
					if(cnt==0 && valueSymbolFound && startChar!='"')
					{
						return i+1;
					}
					break;					
				case ']':
					if(startChar=='[')
						cnt--;					
					if(cnt==0 && valueSymbolFound && startChar!='"')
					{
						return i+1;
					}
					break;					
				case '\\':
					i++;
					break;					
			}
	
			// This is set after the switch, so a value's first character can never end that value
			// in the same step.
			if(!Character.isWhitespace(c) && c!=':' && c!=',' && c!='}' && c!=']')
			{
				valueSymbolFound=true;
			}
		}
		return -1;	
	}
			
	/**
	 * Skips leading whitespace, colons and commas, then picks the kind of value by its first
	 * remaining character. A nested object is parsed again by a new JSonObject built on its
	 * substring.
	 */
	private Object ParseValue(String jsonString, int startIndex, int endIndex) throws Exception
	{
		char c=0;
		Object o=null;				
		int i;
		for(i=startIndex; i<endIndex; i++)
		{
			c=jsonString.charAt(i);							
			if(!Character.isWhitespace(c) && c!=':' && c!=',')
				break;
		}
		
		switch(c)
		{		
			case 0x22:	//"
			case 0x27:	//'
				// i+1 skips the opening quote. NextString drops the character before endIndex,
				// which is the closing quote.
				o=NextString(jsonString, i+1, endIndex);
				break;
			case '{':			
				o=new JSonObject(jsonString.substring(i, endIndex));
				break;				
			case '[':			
				o=ParseArray(jsonString, i+1, endIndex);
				break;				
			default:
				// For a bare value, endIndex lies one past the comma or bracket that ended it, so
				// dropping the last character removes that delimiter.
				o=NextString(jsonString, i, endIndex);				
				break;				
		}			
		return o;
	}	
	
	/**
	 * Makes two passes over the items, the first to count them and the second to parse them. For
	 * "1,2]" the ends are 2, then 4, then -1, giving a size of 2 and the items "1" and "2".
	 */
	private Object ParseArray(String jsonString, int startIndex, int endIndex) throws Exception
	{
		int item_start = startIndex;
		int item_end = startIndex;	
		int arraySize = -1;	
		
		// first, determine Object array size
		do
		{
			item_end=GetValueEndIndex(jsonString, item_end, endIndex);			
			arraySize++;
		}
		while(item_end != -1);
		
		Object[] arr = null;
		if ( arraySize >= 0 )
		{
			arr = new Object[arraySize];
			
			int arrIndex = 0;
			Object o;						
			
			item_end=GetValueEndIndex(jsonString, startIndex, endIndex);
			while(item_end >= 0)
			{
				o = ParseValue(jsonString, item_start, item_end);
				arr[arrIndex++] = o;
			    item_start = item_end;
			    item_end = GetValueEndIndex(jsonString, item_end, endIndex);
			}
		}
		
		return arr;
	}
	
	private String NextKey(String jsonString, int startIndex, int endIndex)
	{
		return GetStringBetweenQuotes(jsonString, startIndex, endIndex);
	}
	
	/**
	 * Returns the text between the first quote and the next quote of either kind, or null if no
	 * such pair follows startIndex.
	 */
	private String GetStringBetweenQuotes(String jsonString, int startIndex, int endIndex)
	{
		boolean addChar=false;
		boolean addSpecialChar=false;

		StringBuffer tmpSB=new StringBuffer();
		for(int i=startIndex; i<endIndex; i++)
		{
			char c=jsonString.charAt(i);
			if(addSpecialChar)
			{
				AddSpecialChar(tmpSB, c);		
				continue;
			}		
			switch(c)
			{				
				case 0x22:	//"
				case 0x27:	//'
					if(!addChar)
						addChar=true;
					else
						addChar=false;
					if(!addChar)	
					{
						return tmpSB.toString();
					}
					break;
				case '\\':
					addSpecialChar=true;
					break;					
				default:
					if(addChar)
						tmpSB.append(c);
					break;
			}
		}
		
		return null;
	}
	 
	/**
	 * Drops the character at endIndex-1, trims, then turns each backslash pair into one character.
	 * An empty or reversed span gives "".
	 */
	private String NextString(String jsonString, int startIndex, int endIndex) throws Exception
	{
		if ( endIndex <= startIndex )
			return "";
		
		String s=jsonString.substring(startIndex, endIndex-1).trim();
		StringBuffer tmpSB=new StringBuffer();
		for(int i=0; i<s.length(); i++)
		{
			if(s.charAt(i)=='\\' && i+1<s.length())
				AddSpecialChar(tmpSB, s.charAt(++i));
			else
				tmpSB.append(s.charAt(i));
		}
		return tmpSB.toString();
	}
	
	/**
	 * b, f, n, r and t become control characters. Any other character, such as a quote or a
	 * backslash, is added as it is.
	 */
	private void AddSpecialChar(StringBuffer tmpSB, char c)
	{
		switch(c)
		{
			case 'b':
				tmpSB.append('\b');
				break;				
			case 'f':
				tmpSB.append('\f');
				break;				
			case 'n':
				tmpSB.append('\n');
				break;	
			case 'r':
				tmpSB.append('\r');
				break;	
			case 't':
				tmpSB.append('\t');
				break;								
			default:
				tmpSB.append(c);
				break;			
		
		}
	}	
	
	/**
	 * Overwrites the value of an existing key, else appends. Growth happens once the last slot is
	 * filled, so the next append always has room: the tenth put grows the arrays from 10 to 15.
	 */
	public void Put(String key, Object value)
	{		
		int index=GetIndex(key);
		if(index!=-1)
			values[index]=value;
		else
		{
			keys[maxPairIndex]=key;
			values[maxPairIndex]=value;
			maxPairIndex++;				
			
		    if (maxPairIndex == keys.length)
		    	IncreaseSlotsAmount(pairsSlotsAmountIncrement);
		}			
	}
	
	private void IncreaseSlotsAmount(int size)
	{
		String[] newKeys = new String[maxPairIndex + size];
		Object[] newValues = new Object[maxPairIndex + size];
		System.arraycopy(keys, 0, newKeys, 0, maxPairIndex);
		System.arraycopy(values, 0, newValues, 0, maxPairIndex);
		keys = newKeys;
		values = newValues;
	}

	/**
	 * Ints are stored as strings, like parsed scalars, so GetInt reads both the same way.
	 */
	public void Put(String key, int value)
	{
		Put(key, String.valueOf(value));
	}

	public void Put(String key, int[] values)
	{
		String[] s=new String[values.length];
		for(int i=0; i<s.length; i++)
		{
			s[i]=String.valueOf(values[i]);
		}
		Put(key, s);
	}
	
	/**
	 * Linear search over the slots in use. A null key gives -1.
	 */
	private int GetIndex(String key)
	{
		if(key!=null)
		{
			for(int i=0; i<maxPairIndex; i++)
			{
				if(keys[i].equals(key))
					return i;
			}
		}
		
		return -1;				
	}
	
	public Object GetValue(String key)
	{
		int index=GetIndex(key);
		if(index!=-1)
			return values[index];
		
		return null;				
	}
	 
	/**
	 * Cuts at the first dot before parsing, so "3.9" gives 3 and "-2.5" gives -2.
	 */
	public int GetInt(String key) throws Exception
	{
		Object o=GetValue(key);
		if(o==null)
			throw new Exception("Key not found: "+key);
			
		String valueStr=(String)o;
		if(valueStr.indexOf('.')!=-1)
			valueStr=valueStr.substring(0, valueStr.indexOf('.'));

		return Integer.parseInt(valueStr);
	}

	public int[] GetIntArray(String key) throws Exception
	{
		Object o=GetValue(key);
		if(o==null)
			throw new Exception("Key not found: "+key);
		Object[] s=(Object[])o;
		int[] arr=new int[s.length];
		for(int i=0; i<s.length; i++)
		{
			arr[i]=Integer.parseInt((String)s[i]);
		}
		return arr;
	}
	
	public String GetString(String key) throws Exception
	{
		Object o=GetValue(key);
		if(o==null)
			throw new Exception("Key not found: "+key);

		return o.toString();
	}

	public String[] GetStringArray(String key) throws Exception
	{
		Object o=GetValue(key);
		if(o==null)
			throw new Exception("Key not found: "+key);
		Object[] s=(Object[])o;
		String[] arr=new String[s.length];
		for(int i=0; i<s.length; i++)
		{
			arr[i]=(String)s[i];
		}
		return arr;
	}	
	
	public JSonObject[] GetJSonArray(String key) throws Exception
	{
		Object o=GetValue(key);
		if(o==null)
			throw new Exception("Key not found: "+key);
		Object[] s=(Object[])o;
		JSonObject[] arr=new JSonObject[s.length];
		for(int i=0; i<s.length; i++)
		{
			arr[i]=(JSonObject)s[i];
		}
		return arr;
	}		
	
	public boolean GetBoolean(String key) throws Exception
	{
		Object o=GetValue(key);
		if(o==null)
			throw new Exception("Key not found: "+key);
			
		return ParseBoolean((String)o);
	}
	
	/**
	 * The match ignores case, and any other text gives false.
	 */
	private boolean ParseBoolean(String s)
	{
		return "true".equals(s.toLowerCase());
	}
	
	public boolean[] GetBooleanArray(String key) throws Exception
	{
		Object o=GetValue(key);
		if(o==null)
			throw new Exception("Key not found: "+key);
		Object[] s=(Object[])o;
		boolean[] arr=new boolean[s.length];
		for(int i=0; i<s.length; i++)
		{
			arr[i]=ParseBoolean((String)s[i]);
		}
		return arr;
	}	
	
	/**
	 * Gives true for an empty string, so SBAppendObject checks for that case on its own.
	 */
	private static boolean IsDigit(Object o)
	{
		boolean res=true;	
		String str=o.toString();
		for(int i=0; i<str.length(); i++)
		{
			if(!Character.isDigit(str.charAt(i)))
			{
				res=false;
				break;
			}
		}	
		return res;
	}
	
	private void SBAppendObject(StringBuffer sb, Object o)
	{
		// A value is quoted when its text equals the value itself, as for a String, unless it is
		// non-empty and all digits. So "42" is written bare, while "-1" and "4.2" are quoted.
		boolean quoted=o.toString().equals(o) && (o.toString().length()==0 || !IsDigit(o));
		
		if(quoted)
			sb.append("\"");
		 
		// Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
		// are not doubled again.
		sb.append(quoted ? o.toString().replace("\\", "\\\\").replace("\"", "\\\"") : o);
		
		if(quoted)
			sb.append("\""); 	
	}
	
	
	@Override
	public String toString()
	{
		StringBuffer sb=new StringBuffer();
		sb.append("{");

		for(int i=0; i<maxPairIndex; i++)
		{
			SBAppendObject(sb,keys[i]);
			sb.append(": ");
			Object o=values[i];				
			// Arrays are printed one item at a time. A nested JSonObject is appended through its
			// own toString, unquoted.
			if(o.getClass().isArray())
			{
				Object[] arr=(Object[])o;
				sb.append("[");
				for(int j=0; j<arr.length; j++)
				{
					SBAppendObject(sb, arr[j]);
					if(j<arr.length-1)
						sb.append(", ");
				}
				sb.append("]");
			}
			else
			{
				SBAppendObject(sb, o);
			}
			if(i<maxPairIndex-1)
				sb.append(", ");
		}
		sb.append("}");	
		
		return sb.toString();
	}

}
