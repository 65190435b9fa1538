/*
 * Keeps a string-to-string settings map saved as UTF-8 JSON in one internal file through GFile.
 * load parses the file if it exists; otherwise it starts an empty map and writes it straight away.
 * get and set touch only the in-memory map, so changes persist only through save. Both assume load
 * has run, since the map is null until then.
 */
package si.valrinia.next.mobile.common.storage;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import si.valrinia.next.mobile.common.io.GFile;

public class CSettings {

    private String fileName = "";
    private Map<String, String> settings = null;

    public CSettings(String fileName) {

        this.fileName = fileName;
    }

    public boolean load(Context context) {

        GFile f = new GFile(fileName, context);

        // On first run the empty file is written, so later loads take the parsing path.
        if (f.existsInternal()) {
            return this.load(f);
        } else {
            this.settings = new HashMap<>();
            return this.save(f);
        }
    }

    public boolean save(Context context) {

        GFile f = new GFile(fileName, context);
        return this.save(f);
    }

    public String get(String key, String defaultValue) {

        // With a map holding lang=sl, get("lang","en") returns sl and get("theme","dark") returns
        // dark.
        if (settings.containsKey(key)) {
            return settings.get(key);
        } else {
            return defaultValue;
        }
    }

    public void set(String key, String value) {

        settings.put(key, value);
    }

    private boolean load(GFile f) {

        boolean result = false;

        byte[] data = f.loadInternal();

        // If loadInternal returns null, settings is left as it was and load reports false.
        if (data != null) {

            try {
                String json = new String(data, "UTF-8");
                Gson gson = new Gson();
                Type type = new TypeToken<Map<String, String>>() {}.getType();
                settings = gson.fromJson(json, type);
                result = true;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private boolean save(GFile f) {

        boolean result = false;

        Gson gson = new Gson();
        // Gson turns a null map into the text null, which is what gets written if save runs before
        // load.
        String json = gson.toJson(settings);

        try {

            byte[] data = json.getBytes("UTF-8");
            result = f.saveInternal(data);

        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
        }
        return result;
    }
}
