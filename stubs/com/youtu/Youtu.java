// Stand-in for the Tencent Youtu SDK client. The cloud ID-card OCR cannot be rebuilt, so IdCardOcr
// reads the card's fields from a text file beside the image (image path + ".txt", one key=value
// per line, e.g. name=张三, id=..., sex=男) and answers in the SDK's JSON shape: errorcode 0 plus
// the fields, or a nonzero errorcode with errormsg when the image or the text file is missing.
package com.youtu;

import android.graphics.BitmapFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class Youtu {

    public Youtu(String appId, String secretId, String secretKey, String endpoint) {
        // No server is contacted, so the credentials and endpoint are not needed.
    }

    /** cardType 0 is the front side, 1 the back; the fields come from the text file either way. */
    public JSONObject IdCardOcr(String imagePath, int cardType) throws IOException, JSONException {
        JSONObject result = new JSONObject();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        File fields = new File(imagePath + ".txt");
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return result.put("errorcode", -1).put("errormsg", "image decode failed");
        }
        if (!fields.isFile()) {
            return result.put("errorcode", -2).put("errormsg", "no id card found");
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(fields), "UTF-8"));
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            int eq = line.indexOf('=');
            if (eq > 0) result.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
        }
        reader.close();
        return result.put("errorcode", 0).put("errormsg", "OK");
    }
}
