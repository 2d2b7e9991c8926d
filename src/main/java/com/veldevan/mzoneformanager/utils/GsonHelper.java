/*
 * Builds a Gson that reads DateTime values by passing the JSON string to Joda's DateTime
 * constructor, while every other type keeps Gson's default field-by-name mapping.
 */
package com.veldevan.mzoneformanager.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

import org.joda.time.DateTime;

/**
 * Gson for the API's JSON: entity fields map by name, ISO-8601 date-times become Joda DateTimes.
 */
public class GsonHelper {

	public static Gson create() {
		return new GsonBuilder().registerTypeAdapter(DateTime.class, new JsonDeserializer<DateTime>() {
			@Override
			public DateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
				// Joda parses the string as ISO-8601, and a string it can't parse throws, failing
				// the whole read.
				return new DateTime(json.getAsString());
			}
		}).create();
	}
}
