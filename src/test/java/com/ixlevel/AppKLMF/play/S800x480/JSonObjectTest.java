/*
 * Checks the game's JSON reader and writer. One fixed text is parsed once and read through the
 * typed getters, including an array of objects and two levels of nested objects. An object built
 * with Put is compared with its exact written text and then parsed back.
 */
package com.ixlevel.AppKLMF.play.S800x480;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The game's JSON parser: values come back as strings, arrays and nested objects. */
public class JSonObjectTest {
	/**
	 * The value "a, b" holds a comma inside quotes, and "last" comes after two levels of nesting,
	 * so a parse that split on every comma or stopped at the first closing brace would fail the
	 * checks below.
	 */
	static final String TEXT = "{\"name\": \"a, b\", \"n\": 12.5, \"ok\": true, \"ids\": [\"1\", 2],"
			+ " \"groups\": [{\"max\": 1}, {\"max\": 3}], \"inner\": {\"x\": {\"y\": \"z\"}}, \"last\": 7}";

	@Test
	public void parsesStringsNumbersArraysAndNestedObjects() throws Exception {
		JSonObject o = new JSonObject(TEXT);
		assertEquals("a, b", o.GetString("name"));
		// 12.5 read as an int gives 12: the fraction is dropped.
		assertEquals(12, o.GetInt("n"));
		assertTrue(o.GetBoolean("ok"));
		// The array mixes a quoted "1" and a bare 2, and both come back as longs.
		assertArrayEquals(new long[]{1, 2}, o.GetLongArray("ids"));
		assertEquals(3, o.GetJSonArray("groups")[1].GetInt("max"));
		assertEquals("z", ((JSonObject) ((JSonObject) o.GetValue("inner")).GetValue("x")).GetString("y"));
		assertEquals(7, o.GetInt("last"));
		// ids holds plain values, not objects, and IsJsonArrayValue reports false for it.
		assertFalse(o.IsJsonArrayValue("ids"));
		// A text whose top level is an array is reached under the key "json", here with its two
		// objects.
		assertEquals(2, new JSonObject("[{\"a\": 1}, {\"a\": 2}]").GetJSonArray("json").length);
	}

	@Test
	public void writesWhatItReadsBack() throws Exception {
		JSonObject o = new JSonObject();
		o.Put("s", "text");
		o.Put("n", 5);
		o.Put("a", new String[]{"x", "9"});
		JSonObject inner = new JSonObject();
		inner.Put("k", "v");
		o.Put("o", inner);
		// Keys come out in insertion order, separated by ", ". The String "9" is written bare as 9
		// while "x" stays quoted.
		assertEquals("{\"s\": \"text\", \"n\": 5, \"a\": [\"x\", 9], \"o\": {\"k\": \"v\"}}", o.toString());
		JSonObject back = new JSonObject(o.toString());
		// Read back, the bare 9 comes out as the String "9", so the string array survives the
		// round trip unchanged.
		assertArrayEquals(new String[]{"x", "9"}, back.GetStringArray("a"));
		assertEquals("v", ((JSonObject) back.GetValue("o")).GetString("k"));
	}
}
