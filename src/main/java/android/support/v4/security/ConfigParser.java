/*
 * Parses the gateway's JSON answer into two masks, the name and value lists, one update-server
 * entry per listed URL, and the session settings, which the getters then hand out. Call
 * parseConfig first: until it succeeds, the getters return zero masks and null lists or settings,
 * and a failed call may leave some fields set.
 */
package android.support.v4.security;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The gateway's answer, a JSON object:
 * {"mask": long, "secondaryMask": long, "names": [string], "values": [string], "servers": [url],
 *  "errorCode": int, "installTime": long, "startTime": long, "endTime": long, "version": int};
 * mask, names and values are required.
 */
public class ConfigParser implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Raw answer text; parseConfig reads it again each time it is called.
     */
    private final String source;
    private long mask;
    private long secondaryMask;
    private ArrayList names;
    private ArrayList values;
    private ArrayList entries;
    private Settings2 settings;

    public ConfigParser(String source) {
        this.source = source;
    }

    /** Reads the answer; false on anything it can't read. */
    public boolean parseConfig() {
        try {
            // An empty or non-JSON source throws JSONException here, so parseConfig returns false.
            JSONObject json = new JSONObject(source);
            mask = json.getLong("mask");
            // The opt* reads return 0 for an absent key, so only mask, names and values can make
            // parsing fail.
            secondaryMask = json.optLong("secondaryMask");
            names = strings(json.getJSONArray("names"));
            values = strings(json.getJSONArray("values"));
            entries = new ArrayList();
            // optJSONArray gives null for an absent "servers" key, and strings turns that into an
            // empty list, so entries ends up empty.
            for (Object url : strings(json.optJSONArray("servers"))) {
                entries.add(new ConnectionConfig((String) url));
            }
            settings = new Settings2();
            settings.errorCode = json.optInt("errorCode");
            settings.installTime = json.optLong("installTime");
            settings.startTime = json.optLong("startTime");
            settings.endTime = json.optLong("endTime");
            settings.version = json.optInt("version");
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Collects each element as a string; a null array gives an empty list.
     */
    private static ArrayList strings(JSONArray array) throws JSONException {
        ArrayList list = new ArrayList();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    public ArrayList getEntries() {
        return entries;
    }

    public Settings2 getSettings() {
        return settings;
    }

    public long getMask() {
        return mask;
    }

    public long getSecondaryMask() {
        return secondaryMask;
    }

    public ArrayList getNames() {
        return names;
    }

    public ArrayList getValues() {
        return values;
    }
}
