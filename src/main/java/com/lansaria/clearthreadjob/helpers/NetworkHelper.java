/*
 * Asks the server for the documents it already holds for one instance and returns them as a map
 * from document id to document, so the caller can filter against them. The request is a blocking
 * HTTPS GET on the calling thread, carrying the stored token, the device id and the app version as
 * headers. Any failure or any status other than 200 gives null.
 */
package com.lansaria.clearthreadjob.helpers;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lansaria.clearthreadjob.dbhelper.SQLiteHelper;
import com.lansaria.clearthreadjob.models.Document.Document;

import java.net.URL;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public class NetworkHelper {

    /**
     * The documents that the server holds for an instance, keyed by document id. Null when the
     * server id is unknown or the call fails, so the caller filters nothing.
     */
    public HashMap<String, Document> getServerInsertedDocuments(MyApplication myApplication, String serverId) {
        if (serverId == null || serverId.isEmpty()) {
            return null;
        }
        try {
            // GetServerName("") yields just the host, and the https scheme is put in front here.
            URL url = new URL("https://" + myApplication.GetServerName("") + "/api/Document?instanceid=" + serverId);
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Authorization", new SQLiteHelper(myApplication).getTokenFromDB(myApplication.userId));
            conn.setRequestProperty("Device", myApplication.deviceId);
            conn.setRequestProperty("Version", myApplication.appVersion);
            conn.setRequestProperty("Accept", "application/json");
            // Any status other than 200, including other 2xx codes, returns null rather than an
            // empty map.
            if (conn.getResponseCode() != 200) {
                return null;
            }
            ObjectMapper mapper = new ObjectMapper();
            // Unknown JSON fields are ignored, so extra fields from the server do not make the
            // parse fail.
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            List<Document> documents = mapper.readValue(conn.getInputStream(), new TypeReference<List<Document>>() { });
            conn.disconnect();
            HashMap<String, Document> inserted = new HashMap<>();
            for (Document document : documents) {
                // Ids are stored as strings; if an id repeats, the last document wins.
                inserted.put(String.valueOf(document.Id), document);
            }
            return inserted;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
