// Stands in for the repackaged JSON-java's org.json2.JSONObject: the object that XML.toJSONObject returns
// (Android's org.json.JSONObject, whose accumulate turns a repeated key into an array).
package org.json2;

public class JSONObject extends org.json.JSONObject {
}
