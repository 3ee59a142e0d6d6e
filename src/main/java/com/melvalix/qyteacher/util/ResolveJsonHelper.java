/*
 * Converts JSON text into model objects and back with Gson, behind a lazily created shared
 * instance that holds no other state, since each call builds its own Gson. Blank input gives null,
 * and parse failures are logged rather than thrown. After a failure getModel returns null,
 * getModelArray returns whatever elements were read before it, and getModelArrayList returns null.
 */
package com.melvalix.qyteacher.util;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class ResolveJsonHelper {
	private static ResolveJsonHelper instance;

	private ResolveJsonHelper() {
	}

	/**
	 * Creates the instance on the first call and hands back the same one afterwards.
	 */
	public static ResolveJsonHelper getInstance() {
		if (instance == null) {
			instance = new ResolveJsonHelper();
		}
		return instance;
	}

	public <T> T getModel(String json, Class<T> className) {

		T cse;
		// TextUtils.isEmpty covers both null and "", so neither reaches Gson and both give null.
		if (TextUtils.isEmpty(json)) {
			cse = null;
		} else {
			Gson gson = new Gson();
			try {
				cse = gson.fromJson(json, className);
			} catch (Exception e) {
				System.out.println(e.toString());
				cse = null;
			}
		}

		return cse;
	}

	public <T> List<T> getModelArray(String arrayJson, Class<T> className) {
		List<T> li;
		if (TextUtils.isEmpty(arrayJson)) {
			li = null;
		} else {
			li = new ArrayList<>();
			try {
				Gson gson = new Gson();
				JsonParser parser = new JsonParser();

				// A top-level value that is not an array, such as "{}", makes getAsJsonArray
				// throw, and the catch below then leaves an empty list.
				JsonArray Jarray = parser.parse(arrayJson).getAsJsonArray();

				T cse;
				for (JsonElement obj : Jarray) {
					cse = (gson.fromJson(obj, className));
					li.add(cse);
				}
			} catch (Exception e) {
				Log.i("gson解析问题", e.toString());
			}
		}

		return li;
	}

	public <T> ArrayList<T> getModelArrayList(String arrayJson, Class<T> className) {
		ArrayList<T> li;
		if (TextUtils.isEmpty(arrayJson)) {
			li = null;
		} else {
			li = new ArrayList<>();
			try {
				Gson gson = new Gson();
				JsonParser parser = new JsonParser();

				JsonArray Jarray = parser.parse(arrayJson).getAsJsonArray();

				T cse;
				for (JsonElement obj : Jarray) {
					cse = (gson.fromJson(obj, className));
					li.add(cse);
				}
			} catch (Exception e) {
				// Unlike getModelArray, a failure here discards the partly filled list and returns
				// null.
				li = null;
				Log.i("json解析错误", e.toString());
			}
		}

		return li;
	}

	public <T> String ObjectToJson(T object) {

		String json;
		// A null object yields null rather than the text "null".
		if (object == null) {
			json = null;
		} else {
			Gson gson = new Gson();
			try {
				json = gson.toJson(object);
			} catch (Exception e) {
				System.out.println(e.toString());
				json = null;
			}
		}

		return json;
	}
}
