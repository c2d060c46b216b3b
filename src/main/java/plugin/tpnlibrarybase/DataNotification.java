/*
 * Holds a notification's type, message id and game data text, and moves them in and out of Intent
 * extras and JSON objects under the same three keys. Because the keys match, populateIntent pairs
 * with fromIntent and toJson pairs with fromJson as round trips. Game data is kept as a string,
 * and the map constructor serializes a map to JSON text first.
 */
package plugin.tpnlibrarybase;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DataNotification {
    private static final String NOTIFICATION_TYPE_FIELD = "notification_type";
    private static final String MESSAGE_ID_FIELD        = "message_id";
    private static final String GAME_DATA_FIELD         = "game_data";

    private final int     notificationType;
    private final String  gameData;
    private final String  messageId;

    public DataNotification(int notificationType, String gameData, String messageId) {
        this.notificationType = notificationType;
        this.gameData         = gameData;
        this.messageId        = messageId;
    }

    public DataNotification(int notificationType, Map<String, Object> gameData, String messageId) {
        this(notificationType, new JSONObject(gameData).toString(), messageId);
    }

    public static DataNotification fromIntent(Intent intent) {
        // -1 marks a missing type, so a real type of -1 is rejected too; null is returned unless
        // all three extras are present.
        int notificationType = intent.getIntExtra(NOTIFICATION_TYPE_FIELD, -1);
        String messageId = intent.getStringExtra(MESSAGE_ID_FIELD);
        String gameData = intent.getStringExtra(GAME_DATA_FIELD);
        if ((notificationType != -1) && (messageId != null) && (gameData != null)) {
            return new DataNotification(notificationType, gameData, messageId);
        }

        return null;
    }

    /**
     * getInt and getString throw JSONException when a key is missing or its value cannot be
     * converted.
     */
    public static DataNotification fromJson(JSONObject data) throws JSONException {
        return new DataNotification(data.getInt(NOTIFICATION_TYPE_FIELD),
                data.getString(GAME_DATA_FIELD),
                data.getString(MESSAGE_ID_FIELD));
    }

    public String getGameData() { return gameData; }
    public String getMessageId() { return messageId; }
    public int    getNotificationType() { return notificationType; }

    public void populateIntent(Intent intent) {
        intent.putExtra(NOTIFICATION_TYPE_FIELD, notificationType);
        intent.putExtra(MESSAGE_ID_FIELD, messageId);
        intent.putExtra(GAME_DATA_FIELD, gameData);
    }

    /**
     * Game data goes out as a string value, not as a nested object.
     */
    public JSONObject toJson() {
        Map<String, Object> data = new HashMap <>();
        data.put(MESSAGE_ID_FIELD, getMessageId());
        data.put(GAME_DATA_FIELD, getGameData());
        data.put(NOTIFICATION_TYPE_FIELD, getNotificationType());
        return new JSONObject(data);
    }
}
