/*
 * Asks the server for the id it holds for a locally created job instance by sending an
 * authenticated HTTPS GET with the client id as a query parameter. getServerId reads the auth
 * token from the database the first time and keeps it in securityToken for later calls. It maps
 * the JSON reply onto JobInstance and returns its serverId. Any status other than 200, and any
 * exception, yields null.
 */
package com.lansaria.clearthreadjob.instanceuploader;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lansaria.clearthreadjob.dbhelper.SQLiteHelper;
import com.lansaria.clearthreadjob.helpers.MyApplication;
import com.lansaria.clearthreadjob.models.JobInstance.JobInstance;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class HttpDataReceiver {
    /**
     * Sent as the Authorization header; loaded from the database only while null or empty, so a
     * value a caller assigns is sent unchanged.
     */
    public String securityToken = null;
    SQLiteHelper sqLiteHelper = null;

    int DEFAULT_TIME_OUT = 5 * 60 * 1000; //5 minutes.
    int timeOut = 0;
    String deviceId = "";
    String appVersion = "";
    private static final String TAG = "HttpDataSender";
    SQLiteDatabase db;
    MyApplication myApplication;

    public HttpDataReceiver(SQLiteHelper sqLiteHelper) {
        this.sqLiteHelper = sqLiteHelper;
        myApplication = (MyApplication) MyApplication.getMyApp();
    }

    public String getServerId(String clientId) {
        ObjectMapper mapper = new ObjectMapper();
        // Lets the reply carry fields that JobInstance does not declare without failing the parse.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        URL url = null;
        JobInstance ret = null;
        String serverId = null;
        int returnCode = 0;
        db = sqLiteHelper.getWritableDatabase();
        try {


            if (myApplication.IsProduction) {
                trustAllHosts();
            }

            if (securityToken == null || securityToken.isEmpty()) {
                securityToken = sqLiteHelper.getTokenFromDB(myApplication.userId);
            }


            // clientId is concatenated without URL encoding, so it must already be valid inside a
            // query string.
            url = new URL("https://" + myApplication.GetServerName("") + "/api/Instance?clientid=" + clientId);


            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            // Only a connect timeout is set here, so no read timeout is set on this connection.
            conn.setConnectTimeout(getTimeOut());
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Authorization", securityToken);
            conn.setRequestProperty("Device", myApplication.deviceId);
            conn.setRequestProperty("Version", myApplication.appVersion);
            conn.setRequestProperty("Accept", "application/json");

            conn.connect();
            returnCode = conn.getResponseCode();
            if (returnCode == 200) {
                InputStream responseStream = conn.getInputStream();
                ret = mapper.readValue(responseStream, JobInstance.class);
                serverId = ret.serverId;
            }

            conn.disconnect();


        } catch (Exception e) {
            e.printStackTrace();

        }
        return serverId;
    }

    /**
     * timeOut is only ever initialised to 0 in this class, so this gives the five-minute default
     * unless code in the package assigns the field.
     */
    private int getTimeOut() {
        return (this.timeOut <= 0) ? DEFAULT_TIME_OUT : this.timeOut;
    }

    /**
     * Builds a TLS context from the platform's default trust managers (the null KeyStore selects
     * the system store) and makes it the default for every HttpsURLConnection created afterwards;
     * a failure is logged and keeps the previous default.
     */
    public static void trustAllHosts() {
        // Install an SSL context backed by the platform's default trust managers
        try {

            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);

            SSLContext sc = SSLContext.getInstance("TLS");

            sc.init(null, tmf.getTrustManagers(), new SecureRandom());

            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));

        }
    }


    public interface ICustomSender {
        public boolean send(OutputStream outputStream);

    }

    public class Response {
        int returnCode = 0;
        String errorMessage = "";
        String response = "";
    }
}
