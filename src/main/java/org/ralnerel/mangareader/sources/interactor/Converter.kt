/*
 * Gson helpers that turn JSON text, or any object after a JSON round trip, into typed collections.
 * Each one builds an anonymous TypeToken subclass so the generic type survives erasure, and
 * creates fresh Gson instances per call.
 */
package org.ralnerel.mangareader.sources.interactor

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

fun anyToArray(value: Any): Array<String> {
    val type = object : TypeToken<Array<String>>() {}.type
    // Serializes the value and parses it back, so listOf("a", "b") becomes arrayOf("a", "b"); a
    // value whose JSON is an object fails to parse.
    return Gson().fromJson(Gson().toJson(value), type)
}

fun stringToMap(json: String): Map<String, String> {
    val type = object : TypeToken<Map<String, String>>() {}.type
    return Gson().fromJson(json, type)
}

fun stringToMapArray(json: String): Map<String, Array<String>> {
    val type = object : TypeToken<Map<String, Array<String>>>() {}.type
    return Gson().fromJson(json, type)
}

fun stringToMapMap(json: String): Map<String, Map<String, String>> {
    val type = object : TypeToken<Map<String, Map<String, String>>>() {}.type
    return Gson().fromJson(json, type)
}

fun stringToMapPair(json: String): Map<String, Pair<String, String>> {
    val type = object : TypeToken<Map<String, Pair<String, String>>>() {}.type
    return Gson().fromJson(json, type)
}

fun stringToPair(json: String): Pair<Any, Array<Any>> {
    val type = object : TypeToken<Pair<Any, Array<Any>>>() {}.type
    return Gson().fromJson(json, type)
}
