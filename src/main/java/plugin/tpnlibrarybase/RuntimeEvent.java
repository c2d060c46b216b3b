/*
 * Builds an event map with its "name" key set up front; put adds more keys and asMap returns that
 * same map, not a copy.
 */
package plugin.tpnlibrarybase;

import java.util.HashMap;

public class RuntimeEvent {
    private HashMap<String, Object> map;

    public RuntimeEvent(String name) {
        map = new HashMap<>();
        map.put("name", name);
    }

    public HashMap<String, Object> asMap() {
        return map;
    }

    public void put(String key, Object value) {
        map.put(key, value);
    }
}
