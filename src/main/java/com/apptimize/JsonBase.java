/*
 * Gives subclasses one abstract method, getJson, which returns the object's JSON form.
 */
package com.apptimize;

import org.json.JSONObject;

/**
 * Something that has a JSON form.
 */
abstract class JsonBase {
    public abstract JSONObject getJson();
}
