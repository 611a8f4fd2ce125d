// Stands in for the Baidu speech SDK's EventManagerFactory and its "asr" recogniser; nothing is recorded. System
// property: stub.speech.text (what the user "said"). asr.start answers on the main thread with asr.ready, asr.begin,
// asr.end, partial and final results of the text (plus an nlu_result whose parsed_text is the text, when the start
// asks for nlu or uses pid 15361), then asr.finish with error 0 and asr.exit. Without the text: asr.ready, then
// asr.finish with error 7 (no match) and asr.exit. asr.cancel drops the events not yet sent.
package com.baidu.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class EventManagerFactory {

    public static EventManager create(Context context, String name) {
        return new Asr();
    }

    private static class Asr implements EventManager {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final List<EventListener> listeners = new ArrayList<>();

        public void registerListener(EventListener listener) {
            listeners.add(listener);
        }

        public void unregisterListener(EventListener listener) {
            listeners.remove(listener);
        }

        public void send(String name, String params, byte[] data, int offset, int length) {
            if (name.equals("asr.cancel")) {
                handler.removeCallbacksAndMessages(null);
            } else if (name.equals("asr.start")) {
                try {
                    start(params == null ? new JSONObject() : new JSONObject(params));
                } catch (JSONException e) {
                    post("asr.finish", "{\"error\":2,\"sub_error\":2000,\"desc\":\"bad params\"}", null);
                }
            }
        }

        private void start(JSONObject start) throws JSONException {
            String text = System.getProperty("stub.speech.text");
            post("asr.ready", "{}", null);
            if (text == null || text.length() == 0) {
                post("asr.finish", "{\"error\":7,\"sub_error\":7001,\"desc\":\"No recognition result match\"}", null);
            } else {
                post("asr.begin", "{}", null);
                post("asr.end", "{}", null);
                JSONArray results = new JSONArray().put(text);
                JSONObject result = new JSONObject().put("results_recognition", results).put("best_result", text).put("error", 0);
                post("asr.partial", result.put("result_type", "partial_result").toString(), null);
                post("asr.partial", result.put("result_type", "final_result").toString(), null);
                if ("enable".equals(start.optString("nlu")) || start.optInt("pid") == 15361) {
                    JSONObject nlu = new JSONObject().put("raw_text", text).put("merged_res",
                            new JSONObject().put("semantic_form", new JSONObject().put("raw_text", text).put("parsed_text", text).put("results", new JSONArray())));
                    post("asr.partial", result.put("result_type", "nlu_result").toString(), nlu.toString().getBytes(StandardCharsets.UTF_8));
                }
                post("asr.finish", "{\"error\":0,\"sub_error\":0,\"desc\":\"Speech Recognize success.\"}", null);
            }
            post("asr.exit", "{}", null);
        }

        private void post(final String name, final String params, final byte[] data) {
            handler.post(new Runnable() {
                public void run() {
                    for (EventListener listener : new ArrayList<>(listeners)) {
                        listener.onEvent(name, params, data, 0, data == null ? 0 : data.length);
                    }
                }
            });
        }
    }
}
