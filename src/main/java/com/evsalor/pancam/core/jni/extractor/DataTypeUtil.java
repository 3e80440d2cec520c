package com.evsalor.pancam.core.jni.extractor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the JSON text the native frame calls return, e.g. {"frameSize":4096,"presentationTime":1.5}.
 */
public class DataTypeUtil {
    /**
     * No text, or text that does not parse, means no frame and gives null.
     */
    public static PartialFrameInfo toPartialFrameInfo(String string) {
        if (string == null) {
            return null;
        }
        try {
            JSONObject jOb = new JSONObject(string);
            return new PartialFrameInfo(jOb.getInt("frameSize"), jOb.getDouble("presentationTime"));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
