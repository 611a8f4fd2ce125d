// Stands in for JSON-java's org.json2.XML.toJSONObject: an element becomes a key; its attributes and child elements
// become members, repeated ones an array; text becomes the value (or "content" beside attributes or children);
// whole numbers and true/false become numbers and booleans; an empty element becomes "".
package org.json2;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;

public class XML {

    public static JSONObject toJSONObject(String string) throws JSONException {
        JSONObject root = new JSONObject();
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(string));
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    root.accumulate(parser.getName(), element(parser));
                }
            }
        } catch (JSONException e) {
            throw e;
        } catch (Exception e) {
            throw new JSONException(e.toString());
        }
        return root;
    }

    /** Reads the element the parser stands on, up to its end tag. */
    private static Object element(XmlPullParser parser) throws Exception {
        JSONObject object = new JSONObject();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            object.accumulate(parser.getAttributeName(i), value(parser.getAttributeValue(i)));
        }
        StringBuilder text = new StringBuilder();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                object.accumulate(parser.getName(), element(parser));
            } else if (parser.getEventType() == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        String content = text.toString().trim();
        if (object.length() == 0) {
            return content.length() == 0 ? "" : value(content);
        }
        if (content.length() > 0) {
            object.accumulate("content", value(content));
        }
        return object;
    }

    private static Object value(String string) {
        if (string.equals("true") || string.equals("false")) {
            return Boolean.valueOf(string);
        }
        try {
            long number = Long.parseLong(string);
            if (String.valueOf(number).equals(string)) {
                return number;
            }
        } catch (NumberFormatException e) {
            // not a whole number: kept as text
        }
        return string;
    }
}
