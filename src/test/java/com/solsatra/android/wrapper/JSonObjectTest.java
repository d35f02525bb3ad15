/*
 * Checks the wrapper's own JSON reader and writer on four cases: typed getters on one parsed text,
 * pretty-printed input full of line breaks and tabs, a text whose braces do not balance, and the
 * writer's quoting of empty strings and quotes.
 */
package com.solsatra.android.wrapper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The wrapper's JSON parser. */
public class JSonObjectTest {
	@Test
	public void parsesStringsNumbersArraysAndNestedObjects() throws Exception {
		JSonObject o = new JSonObject("{\"name\": \"a, b\", \"n\": 3.9, \"on\": \"TRUE\", \"ids\": [4, 5], \"flags\": [true, false],"
				+ " \"list\": [{\"k\": \"v\"}], \"inner\": {\"x\": 1}}");
		assertTrue(o.IsValid());
		assertEquals("a, b", o.GetString("name"));
		// 3.9 read as an int gives 3, so the fraction is cut, not rounded; "TRUE" in capitals then
		// reads as true.
		assertEquals(3, o.GetInt("n"));
		assertTrue(o.GetBoolean("on"));
		// The same numeric array reads as strings or as ints.
		assertArrayEquals(new String[]{"4", "5"}, o.GetStringArray("ids"));
		assertArrayEquals(new int[]{4, 5}, o.GetIntArray("ids"));
		assertArrayEquals(new boolean[]{true, false}, o.GetBooleanArray("flags"));
		assertEquals("v", o.GetJSonArray("list")[0].GetString("k"));
		assertEquals(1, ((JSonObject) o.GetValue("inner")).GetInt("x"));
		// A top-level array sits under the key "json", and each element writes back as its own
		// object text.
		assertEquals("{\"a\": 1}", new JSonObject("[{\"a\": 1}]").GetJSonArray("json")[0].toString());
	}

	@Test
	public void prettyPrintedJsonReadsAsOnOneLine() throws Exception {
		JSonObject o = new JSonObject("{\n\t\"name\":\n\t\t\"x\",\n\t\"inner\":\n\t{\"k\": 1},\n\t\"ids\": [\n\t\t4,\n\t\t5\n\t],\n\t\"none\": [\n\t]\n}");
		assertEquals("x", o.GetString("name"));
		assertEquals(1, ((JSonObject) o.GetValue("inner")).GetInt("k"));
		assertArrayEquals(new String[]{"4", "5"}, o.GetStringArray("ids"));
		// An array holding only a line break and a tab reads as empty, not as one blank element.
		assertEquals(0, o.GetStringArray("none").length);
	}

	@Test
	public void unbalancedBracesAreRefused() {
		// One opening brace is left unclosed, so IsValid is false and lookups give null.
		JSonObject o = new JSonObject("{\"a\": {\"b\": 1}");
		assertFalse(o.IsValid());
		assertEquals(null, o.GetValue("a"));
	}

	@Test
	public void writesWhatItReadsBack() throws Exception {
		JSonObject o = new JSonObject();
		o.Put("ids", new int[]{1, 2});
		o.Put("s", "x y");
		o.Put("e", "");
		o.Put("q", "say \"hi\"");
		// A quote inside a value is written with a backslash before it, and the empty string is
		// written as two quotes.
		assertEquals("{\"ids\": [1, 2], \"s\": \"x y\", \"e\": \"\", \"q\": \"say \\\"hi\\\"\"}", o.toString());
		// Ints written bare come back as strings from GetStringArray.
		assertArrayEquals(new String[]{"1", "2"}, new JSonObject(o.toString()).GetStringArray("ids"));
	}
}
