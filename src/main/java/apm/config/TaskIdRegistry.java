package apm.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Config ids of the APM tasks, by the names TaskManager registers them under.
 */
public class TaskIdRegistry {
    private static final Map<String, Integer> TASK_IDS = new HashMap<>();

    static {
        TASK_IDS.put("activity", 1);
        TASK_IDS.put("net", 2);
        TASK_IDS.put("appstart", 3);
        TASK_IDS.put("webview", 4);
        TASK_IDS.put("picture", 5);
        TASK_IDS.put("offCache", 6);
        TASK_IDS.put("nativeapi", 7);
        TASK_IDS.put("webBlank", 8);
    }

    public static Map<String, Integer> getTaskIds() {
        return TASK_IDS;
    }
}
