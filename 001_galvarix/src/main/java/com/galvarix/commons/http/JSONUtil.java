/*
 * Static helpers over Gson trees. The typed getters resolve a dotted path through findIntoJson,
 * which walks objects by key and arrays by numeric index and returns the first primitive it
 * reaches as a string. Each getter converts that string and returns null on a miss or a bad
 * format, and the overloads with a default substitute it. The set methods create missing
 * intermediate objects through findPropertyParent before adding the last path segment. parseJson
 * parses bytes and accepts only a top-level object.
 */
package com.galvarix.commons.http;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

/**
 * JSONUtil
 * 
 * Responsavel por manipular os objetos JSON da biblioteca GSON
 * 
 *
 */
public final class JSONUtil {

	private JSONUtil() {
		
	}
	
	public static Object getObject(JsonElement json, String propertyPath, Object defaultValue) {
		Object val = getObject(json, propertyPath);
		return (val==null ? defaultValue : val);
	}
	public static Object getObject(JsonElement json, String propertyPath) {
		return findIntoJson(json, propertyPath);
	}
	
	public static String getString(JsonElement json, String propertyPath, String defaultValue) {
		String val = getString(json, propertyPath);
		return (val==null ? defaultValue : val);
	}
	public static String getString(JsonElement json, String propertyPath) {
		return findIntoJson(json, propertyPath);
	}
	
	public static Boolean getBoolean(JsonElement json, String propertyPath, Boolean defaultValue) {
		Boolean val = getBoolean(json, propertyPath);
		return (val==null ? defaultValue : val);
	}
	
	/**
	 * Boolean.valueOf never throws; any text other than "true" in any case gives false.
	 */
	public static Boolean getBoolean(JsonElement json, String propertyPath)
	{
		try {
			String prop = findIntoJson(json, propertyPath);
			return (prop==null ? null : Boolean.valueOf(prop));
		} catch (NumberFormatException ex) {
			return null;
		}
	}

	public static Integer getInt(JsonElement json, String propertyPath, Integer defaultValue) {
		Integer val = getInt(json, propertyPath);
		return (val==null ? defaultValue : val);
	}
	
	/**
	 * A missing path passes null to Integer.valueOf, which throws NumberFormatException, so it
	 * also returns null; "1.5" gives null as well.
	 */
	public static Integer getInt(JsonElement json, String propertyPath)
	{
		try {
			return Integer.valueOf(findIntoJson(json, propertyPath));
		} catch (NumberFormatException ex) {
			return null;
		}
	}
	
	public static Long getLong(JsonElement json, String propertyPath, Long defaultValue) {
		Long val = getLong(json, propertyPath);
		return (val==null ? defaultValue : val);
	}
	public static Long getLong(JsonElement json, String propertyPath)
	{
		try {
			return Long.valueOf(findIntoJson(json, propertyPath));
		} catch (NumberFormatException ex) {
			return null;
		}
	}
	
	public static Double getDouble(JsonElement json, String propertyPath, Double defaultValue) {
		Double val = getDouble(json, propertyPath);
		return (val==null ? defaultValue : val);
	}
	
	/**
	 * Checks for null first, because Double.valueOf(null) throws NullPointerException, which the
	 * catch would not handle.
	 */
	public static Double getDouble(JsonElement json, String propertyPath)
	{
		String prop = findIntoJson(json, propertyPath);
		if (prop == null) {
			return null;
		}
		try {
			return Double.valueOf(prop);
		} catch (NumberFormatException ex) {
			return null;
		}
	}
	
	public static Date getDate(JsonElement json, String propertyPath, String mask, Date defaultValue) {
		Date val = getDate(json, propertyPath, mask);
		return (val==null ? defaultValue : val);
	}
	
	/**
	 * Builds a new SimpleDateFormat from mask on each call; text the mask cannot parse gives null.
	 */
	public static Date getDate(JsonElement json, String propertyPath, String mask)
	{
		String prop = findIntoJson(json, propertyPath);
		if (prop == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(mask).parse(prop);
		} catch (ParseException ex) {
			return null;
		}
	}
	
	public static JsonObject createObject() {
		return new JsonObject();
	}

	public static JsonElement parseJson(String json) throws Exception
	{
		// Encodes with the platform default charset, matching the reader in the byte overload.
		return parseJson(json.getBytes());
	}
	
	public static JsonElement parseJson(byte[] json) throws Exception {
		JsonParser parser = new JsonParser();
		try(InputStreamReader stream = new InputStreamReader(new ByteArrayInputStream(json));
				BufferedReader reader = new BufferedReader(stream)){
			JsonElement root = parser.parse(reader);
			// Arrays and primitives at the root are rejected with a checked Exception.
			if(!root.isJsonObject()){
				throw new Exception("Invalid JSON format: " + root.getAsString());
			}
			return root;
		} 
	}
	
	public static void set(JsonObject json, String property, String value) {
		JsonObject el = findPropertyParent(json, property);
		// The key is the text after the last dot: "a.b.c" sets "c" inside a.b, and a path with no
		// dot uses the whole string.
		el.addProperty(property.substring(property.lastIndexOf('.') + 1), value);
	}
	public static void set(JsonObject json, String property, Number value) {
		JsonObject el = findPropertyParent(json, property);
		el.addProperty(property.substring(property.lastIndexOf('.') + 1), value);
	}
	public static void set(JsonObject json, String property, Boolean value) {
		JsonObject el = findPropertyParent(json, property);
		el.addProperty(property.substring(property.lastIndexOf('.') + 1), value);
	}
	public static void set(JsonObject json, String property, JsonElement value) {
		JsonObject el = findPropertyParent(json, property);
		el.add(property.substring(property.lastIndexOf('.') + 1), value);
	}

	/**
	 * Returns the object holding the last segment, adding empty objects for missing keys; an
	 * existing non-object value at an intermediate key makes the cast throw ClassCastException.
	 */
	private static JsonObject findPropertyParent(JsonObject json, String property) {
		String[] tokens = StringUtils.split(property, ".");
		JsonObject el = json;
		for (int i=0; i<tokens.length-1; i++) {
			String token = tokens[i];
			if (!el.has(token)) {
				el.add(token, new JsonObject());
			}
			el = (JsonObject) el.get(token);
		}
		return el;
	}

	/**
	 * Example: {"items":[{"id":7}]} with path "items.0.id" goes through key items, index 0 and key
	 * id, and returns "7". It stops at the first primitive even when tokens remain, so "a.b" with
	 * a = 5 returns "5". A path ending on an object or array, or an empty path, returns null.
	 */
	private static String findIntoJson(JsonElement json, String property)
	{
		String[] tokens = StringUtils.split( property, "." );
		// percorrer a arvore de elementos a procura do propertyPath
		JsonElement el = json;
		for (String token : tokens) {
			if (el.isJsonArray()) {
				JsonArray arr = el.getAsJsonArray();
				try {
					// A non-numeric or out-of-range index returns null instead of throwing.
					el = arr.get(Integer.parseInt(token));
				} catch (NumberFormatException | IndexOutOfBoundsException e) {
					return null;
				}
			} else if (el.isJsonObject()) {
				JsonObject obj = el.getAsJsonObject();
				el = obj.get(token);
			}
			if(el == null || el.isJsonNull()){
				return null;
			} else if (el.isJsonPrimitive()) {
				return el.getAsString();
			}
		}
		return null;
	}
}
