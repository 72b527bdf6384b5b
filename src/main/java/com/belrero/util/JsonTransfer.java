/*
 * Converts between JSON text and Java objects with Gson, decoding the payload found under a named
 * key of an org.json object, "data" by default. String inputs are parsed into a JSONObject first;
 * the Type overloads decode the key's value as a string, while the Class overloads decode only the
 * first element of an array stored under the key.
 */
package com.belrero.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class JsonTransfer {
	public static <T> T fromJson(String res, Type type) {
		return fromJson(res, type, "data");
	}

	public static <T> T fromJson(String res, Type type, String keyName) {
		try {
			JSONObject json = new JSONObject(res);
			return fromJson(json, type, keyName);
		} catch (Exception e) {
			e.printStackTrace();
			// Unparseable input or a failure in the inner decode yields null.
			return null;
		}
	}

	public static <T> T fromJson(JSONObject json, Type type) {
		return fromJson(json, type, "data");
	}

	public static <T> T fromJson(JSONObject json, Type type, String keyName) {
		String data = "";
		Gson gson = new Gson();
		try {
			// If the key is missing, data stays empty and Gson returns null.
			data = json.getString(keyName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return gson.fromJson(data, type);
	}

	/**
	 * 返回单个对象的Data
	 */
	public static <T> T fromJson(JSONObject json, Class<T> c) {
		// Passing a Class selects this overload rather than the Type one, so array-wrapped
		// payloads are expected.
		return fromJson(json, c, "data");
	}

	/**
	 * 返回单个对象的Data
	 */
	public static <T> T fromJson(JSONObject json, Class<T> c, String keyName) {
		String data = "";
		Gson gson = new Gson();
		try {
			data = json.getJSONArray(keyName).getString(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return gson.fromJson(data, c);
	}

	public static String toJson(Object object) {
		String json = "";
		Gson gson = new Gson();
		try {
			// A serialization failure is printed and an empty string is returned.
			json = gson.toJson(object);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	public static <T> T simpleFromJson(String json, Class<T> cls) {
		Gson gson = new Gson();
		return gson.fromJson(json, cls);
	}
	public static <T> T simpleFromJson(String json, Type type) {
		Gson gson = new Gson();
		return gson.fromJson(json, type);
	}

}
