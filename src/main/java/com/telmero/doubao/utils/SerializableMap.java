package com.telmero.doubao.utils;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Carries an article row through an Intent's Bundle.
 */
public class SerializableMap implements Serializable {
    private HashMap<String, Object> map;

    public SerializableMap(HashMap<String, Object> map) {
        this.map = map;
    }

    public HashMap<String, Object> getMap() {
        return map;
    }
}
