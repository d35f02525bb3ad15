/*
 * Parses a JSON-like text into a flat table of keys and values, and reads typed values back out of
 * it. FromString resets the table and passes the text to ParseJsonString. That method repeatedly
 * finds the next quoted key, uses GetValueEndIndex to find where its value ends, and uses
 * ParseValue to turn that slice into a String, an Object[] array or a nested JSonObject, storing
 * each pair through Put. Scalars, numbers included, are kept as trimmed strings, so the typed
 * getters convert them on every read. toString writes the table back out as JSON text.
 */
package com.ixlevel.AppKLMF.play.S800x480;

import com.solsatra.android.wrapper.Utils;

import java.io.InputStream;

public final class JSonObject {
  /**
   * Count of stored pairs; slots 0 to maxPairIndex-1 of keys and values are parallel, each key
   * beside its value.
   */
  int maxPairIndex;
  String[] keys;
  private Object[] values;

  public JSonObject() {
    maxPairIndex = 0;
    keys = new String[10];
    values = new Object[10];
  }
  
  /**
   * A null sData skips parsing, so keys and values stay null with zero pairs and every lookup
   * finds nothing.
   */
  public JSonObject(String sData) {
    FromString(sData);
  }
  
  public final void FromString(String sData) {
	  if(sData != null) {
	      maxPairIndex = 0;
	      keys = new String[10];
	      values = new Object[10];
	      if ( sData.startsWith("[") ) { // wrap a top-level array so it parses as an object
	    	  // For example [1,2] becomes {"json":[1,2]}, so the array is read back with
	    	  // GetStringArray("json").
	    	  sData = new StringBuffer().append("{\"json\":").append(sData).append("}").toString();
	      }
	      ParseJsonString(sData, 0, sData.length());
	  }
  }
    
  /**
   * Each pass reads one key-value pair from offset and moves offset past that value. The loop ends
   * when no further quoted key is found, and any exception also ends it, keeping the pairs already
   * stored.
   */
  private void ParseJsonString(String jsonStr, int offset, int end)  {
    try {
      while (true) {
        StringBuffer strKey = new StringBuffer();
        boolean isEsc = false;
        boolean isStr = false;
        String key = null;

        // Get Key
        for (int i = offset; i < end; ++i) {
          char c = jsonStr.charAt(i);
          if(isEsc) {
            switch(c) {
          	case 'n':
          		strKey.append('\n');
          		break;
          	case 't':
          		strKey.append('\t');
          		break;
          	case 'r':
          		strKey.append('\r');
          		break;
          	case 'b':
          		strKey.append('\b');
          		break;
          	case 'f':
          		strKey.append('\f');
          		break;
          	default:
          		strKey.append(c);
          		break;
            }
          } else if (c == '\\') {
            isEsc = true;
          } else if (c == '\'' || c == '"') {
            // A single or double quote opens the key and the next quote of either kind closes it;
            // text outside quotes, such as colons and braces, is ignored.
            isStr = !isStr;
            if (!isStr) {
              key = strKey.toString();
              break;
            }
          } else if (isStr) {
            strKey.append(c);
          }
        }

        if (key == null)
          return; // End

        // Get the value
        int fromIndex = jsonStr.indexOf(key, offset) + key.length() + 1;
       
        // fromIndex, taken from the first occurrence of the key text after offset, points one past
        // the key's closing quote: in {"a":1} the key sits at 2, so fromIndex is 4, the colon,
        // which ParseValue skips, and the value ends at 7.
        int toIndex = GetValueEndIndex(jsonStr, fromIndex, end);
        Object keyValue = ParseValue(jsonStr, fromIndex, toIndex);
        // The next key search starts after this value, so a nested object's keys are not taken as
        // keys of this object.
        offset = toIndex;
        this.Put(key, keyValue);
      }
    } catch (Exception e) {
    }
  }

  /**
   * Returns the index just past the character that ends the value starting at or after fromIndex,
   * or -1 if none does before end. A quoted value ends after its matching quote, a bracketed one
   * when its nesting level returns to zero, and a bare value at the first comma, closing bracket
   * or brace. Example: from the colon at 4 in {"a":1}, the 1 starts the value and the } at 6 gives
   * 7.
   */
  private static int GetValueEndIndex(String jsonStr, int fromIndex, int end)
      {
    // Records the first quote or opening bracket seen; once it is set, commas no longer end the
    // value and quotes or brackets of another kind count as content.
    char cDelimitator = 0;
    boolean isValueStarted = false;
    int level = 0;

    for (int i = fromIndex; i < end; ++i) {
      char c = jsonStr.charAt(i);

      // Separators and closing brackets do not start a value, so a leading colon or comma is
      // passed over and an empty [] yields -1 instead of a value.
      if (c != ' ' && c != ':' && c != ',' && c != '}' && c != ']')
        isValueStarted = true;

      switch (c) {
      case '"':
      case '\'':
        if (cDelimitator == 0)
          cDelimitator = c;
        else if (c == cDelimitator)
          return i + 1;
        break;
      case '{':
      case '[':
        if (cDelimitator == 0 || cDelimitator == c) {
          level += 1;
          cDelimitator = c;
        }
        break;
      case ']':
        if (cDelimitator == '[')
          level -= 1;
        if (level == 0 && isValueStarted && cDelimitator != '"')
          return i + 1;
        break;
      case '}':
        if (cDelimitator == '{')
          level -= 1;
        if (level == 0 && isValueStarted && cDelimitator != '"')
          return i + 1;
        break;
      case '\\':
        // The character after a backslash is skipped, so an escaped quote does not end a string.
        ++i;
        break;

      case ',':
        if (cDelimitator == 0 && isValueStarted)
          return i + 1;
      default:
        break;
      }
    }

    return -1;
  }

  /**
   * Turns the slice from GetValueEndIndex into a value; end points one past the value's
   * terminator, which NextString drops.
   */
  private Object ParseValue(String jsonStr, int fromIndex, int end)
      throws Exception {
    Object value = null;
    char cDelimitator = 0;

    // skip separators; the last character read decides the value type
    for (; fromIndex < end; ++fromIndex) {
      cDelimitator = jsonStr.charAt(fromIndex);
      if (cDelimitator != ' ' && cDelimitator != ':' && cDelimitator != ',' ) {
        break;
      }
    }

    switch (cDelimitator) {
    case '[': // array
      // First pass counts elements: arraySize starts at -1 and rises once per call, the final -1
      // included, so [1,2] gives 2 and [] gives 0.
      int arraySize = -1;
      int index = fromIndex + 1;
      do {
        index = GetValueEndIndex(jsonStr, index, end);
        ++arraySize;
      } while (index != -1);

      if (arraySize >= 0) {
        value = new Object[arraySize];
        // Second pass parses the slices between successive end indexes; in [1,2] these are "1,"
        // and "2]", and NextString strips the comma and bracket to give "1" and "2".
        fromIndex = fromIndex + 1;
        index = GetValueEndIndex(jsonStr, fromIndex, end);
        int i = 0;
        while (index >= 0) {
          ((Object[]) value)[i++] = ParseValue(jsonStr, fromIndex, index);
          fromIndex = index;
          index = GetValueEndIndex(jsonStr, fromIndex, end);
        }
      }
      break;
    case '{': // Expand Json
      // The substring keeps the braces, and the nested object parses it from scratch.
      value = new JSonObject(jsonStr.substring(fromIndex, end));
      break;
    case '"':
    case '\'':
      // The slice starts after the opening quote and ends one past the closing one, so NextString
      // yields the text between them: "x" gives x.
      value = NextString(jsonStr, fromIndex + 1, end);
      break;
    default:
      value = NextString(jsonStr, fromIndex, end);
      break;
    }
    return value;
  }

  /**
   * Returns the text from fromIndex up to, but not including, end-1, trimmed, or an empty string
   * when end is not after fromIndex.
   */
  private static String NextString(String jsonStr, int fromIndex, int end)
      throws Exception {
    String value = "";
    if (end > fromIndex) {
      value = jsonStr.substring(fromIndex, end - 1);
      value = value.trim();
    }
    return value;
  }

  /**
   * An existing key has its value replaced. A new key is appended, and when the count reaches
   * capacity both arrays are copied into ones 5 slots larger, so the 10th new key grows them from
   * 10 to 15.
   */
  public final void Put(String key, Object value) {
    int index = GetIndex(key);
    if (index == -1) {
      keys[maxPairIndex] = key;
      values[maxPairIndex] = value;
      maxPairIndex += 1;
      if (maxPairIndex == keys.length) {
        String[] tempKeys = new String[maxPairIndex + 5];
        Object[] tempValues = new Object[maxPairIndex + 5];
        System.arraycopy(keys, 0, tempKeys, 0, maxPairIndex);
        System.arraycopy(values, 0, tempValues, 0, maxPairIndex);
        keys = tempKeys;
        values = tempValues;
      }
    } else
      values[index] = value;
  }

  public final void Put(String key, int value) {
    // Stored as its decimal string, so it reads back the same way as parsed numbers.
    Put(key, String.valueOf(value));
  }

  public final boolean IsKeyExist(String key) {
    return GetIndex(key) != -1;
  }

  /**
   * Linear search using equals; a null name or a missing key gives -1.
   */
  private int GetIndex(String name) {
    if (name != null) {
      for (int i = 0; i < maxPairIndex; ++i) {
        if (keys[i].equals(name))
          return i;
      }
    }
    return -1;
  }

  public final Object GetValue(String name) {
    int index = GetIndex(name);
    if (index != -1)
      return values[index];
    return null;
  }

  public final int GetInt(String key) throws Exception {
    Object value = GetValue(key);
    if (value == null)
      throw new Exception(new StringBuffer().append("Key not found: ").append(
          key).toString());
    // Parsed scalars are strings; a stored array or object makes this cast throw
    // ClassCastException.
    String strValue = (String) value;
    // The fraction is cut off before parsing, so "3.7" gives 3 and "-2.5" gives -2.
    int floatPointIndex = strValue.indexOf('.');
    if (floatPointIndex != -1)
      strValue = strValue.substring(0, strValue.indexOf('.'));
    return Integer.parseInt(strValue);
  }
  
  /**
   * Each element must be a string holding a whole number for Long.parseLong; "1.5" throws
   * NumberFormatException.
   */
  public final long[] GetLongArray(String key) throws Exception {
	    Object value = GetValue(key);
	    if (value == null)
	      throw new Exception(new StringBuffer().append("Key not found: ").append(
	          key).toString());
	    Object[] strValues = (Object[]) value;
	    long[] longValues = new long[strValues.length];
	    for(int i=0; i < strValues.length; i++) {
	    	longValues[i] = Long.parseLong((String)strValues[i]);
	    }
	    return longValues;
  }
  
  /**
   * Any stored value is accepted: nested objects give their JSON text and arrays give Java's
   * default array text.
   */
  public final String GetString(String key) throws Exception {
    Object o = GetValue(key);
    if (o == null) {
      throw new Exception(new StringBuffer().append("Key not found: ").append(
          key).toString());
    } else
      return o.toString();
  }

  public final String[] GetStringArray(String key) throws Exception {
    Object values = GetValue(key);
    if (values == null)
      throw new Exception(new StringBuffer().append("Key not found: ").append(key).toString());
    // Each element is cast to String, so an array of objects throws ClassCastException.
    Object[] json = (Object[]) values;
    String[] strArray = new String[json.length];
    for(int i=0; i<json.length; i++) strArray[i] = (String)json[i];
    return strArray;
  }

  public final JSonObject[] GetJSonArray(String key) throws Exception {
    Object values = GetValue(key);
    if (values == null)
      throw new Exception(new StringBuffer().append("Key not found: ").append(key).toString());
    Object[] json = (Object[]) values;
    JSonObject[] array = new JSonObject[json.length];
    for(int i=0; i<json.length; i++) array[i] =(JSonObject) json[i];
    return array;
  }
  
  public final boolean GetBoolean(String key) throws Exception {
    Object o = GetValue(key);
    if (o == null) {
      throw new Exception(new StringBuffer().append("Key not found: ").append(
          key).toString());
    } else {
      String strValue = (String) o;
      // Case is ignored, so TRUE and False parse; anything else, 1 and 0 included, throws.
      if ("true".equals(strValue.toLowerCase())) {
        return true;
      } else if ("false".equals(strValue.toLowerCase())) {
        return false;
      } else
        throw new Exception(new StringBuffer().append(
            "Can not parse boolean  from: ").append(strValue).toString());
    }
  }

  /**
   * Writes o in quotes unless it is a non-String object, a non-empty all-digit string, or text
   * starting with { or [, so "12" is written bare but "-3", "1.5" and "true" are quoted.
   */
  private static void SBAppendObject(StringBuffer sb, Object o) {
    // Only a String equals its own toString here, so a nested JSonObject is written bare as its
    // JSON text.
    boolean isString = o.toString().equals(o);
    if (isString) {
      boolean isNumber = o.toString().length() == 0 ? false : true;
      for (int i = 0; i < o.toString().length(); i++) {
        if (!Character.isDigit(o.toString().charAt(i))) {
          isNumber = false;
          break;
        }
      }
      if (isNumber || o.toString().startsWith("{")
          || o.toString().startsWith("["))
        isString = false;
    }

    if (isString)
      sb.append("\"");
    sb.append(o);
    if (isString)
      sb.append("\"");
  }

  /**
   * Keys are written in quotes exactly as stored, pairs appear in insertion order, and array
   * values are written element by element through SBAppendObject.
   */
  public final String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("{");
    for (int i = 0; i < maxPairIndex; i++) {
      sb.append("\"");
      sb.append(keys[i]);
      sb.append("\": ");
      Object o = values[i];
      if (o.getClass().isArray()) {
        Object[] array = (Object[]) o;
        sb.append("[");
        for (int j = 0; j < array.length; j++) {
          SBAppendObject(sb, array[j]);
          if (j < (array.length - 1))
            sb.append(", ");
        }
        sb.append("]");
      } else {
        SBAppendObject(sb, o);
      }
      if ((i) < (maxPairIndex - 1)) {
        sb.append(", ");
      }
    }
    sb.append("}");
    return sb.toString();
  }

  /**
   * True only for a non-empty value made of the characters 0 to 9, so "-3", "1.5" and "" give
   * false.
   */
  public final boolean IsIntegerValue(String name) {
    if (GetValue(name) == null)
      return false;
    String strValue = GetValue(name).toString();
    if (strValue.length() > 0) {
      for (int i = 0; i < strValue.length(); i++) {
        if (strValue.charAt(i) < '0' || strValue.charAt(i) > '9') {
          return false;
        }
      }
      return true;
    } else
      return false;
  }

  /**
   * Reports whether GetJSonArray succeeds; an empty array passes this check and the two below.
   */
  public final boolean IsJsonArrayValue(String key) {
    try {
      GetJSonArray(key);
      return true;
    } catch (Exception e) {
      return false;
    }
  }
  
  public final boolean IsLongArrayValue(String key) {
	    try {
	      GetLongArray(key);
	      return true;
	    } catch (Exception e) {
	      return false;
	    }
  }
  
  public final boolean IsStringArrayValue(String key)  {
    try {
      GetStringArray(key);
      return true;
    } catch (Exception e) {
      return false;
    }
  }
  
  /**
   * Passes the lookup of the named resource to the wrapper Utils.
   */
  public static final InputStream GetResourceAsStream(Class cls, String resource)
  {
  	return Utils.getResourceAsStream(resource);
  }



}
