/*
 * Sends a JSON body over HTTPS with POST or PUT and returns a Response holding the status code, an
 * error text and the body text. sendRequest sets device, version, auth and optional DocId headers
 * and writes the body after connecting. It then reads the success stream. A status that makes
 * getInputStream throw is handled in the catch block, which rereads the status and the error
 * stream. The five-argument overload is the POST form.
 */
package com.lansaria.clearthreadjob.instanceuploader;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Used to send data over http/s
 */
public class HttpDataSender {
    
    int DEFAULT_TIME_OUT = 5 * 60 * 1000; //5 minutes.
    int timeOut = 0;
    String deviceId = "";
    String appVersion = "";
    /**
     * Wrapped into a JSON-like error text when the status itself cannot be read, for example after
     * a timeout.
     */
    String errorMsg = "Error: Request timeout. This can be caused by either poor connectivity or an error with our servers. Please make sure you have a good connection.";
    private static final String TAG = "HttpDataSender";

	public HttpDataSender(String deviceId, String appVersion, int timeOut) {
		this.deviceId = deviceId;
		this.appVersion = appVersion;
		this.timeOut = timeOut;
    }
	
	/**
	 * Returns null only when no connection object exists, for example when openConnection throws
	 * or the cast fails for a non-HTTPS URL; otherwise a Response comes back even on failure.
	 */
	public Response sendRequest(String jsonRequestString, URL url,  String securityToken, boolean isProduction, boolean isPut, String custHeader) {
       	if(isProduction) {
    		HttpDataSender.trustAllHosts();
        }
       	HttpsURLConnection conn = null;
        HttpDataSender.Response response = null;
        try
        {
        	conn = (HttpsURLConnection)url.openConnection();      
            conn.setConnectTimeout(getTimeOut());
            conn.setReadTimeout(getTimeOut());
            conn.setDoOutput(true);
            if (isPut) {
            	conn.setRequestMethod("PUT");
            }
            else {
                conn.setRequestMethod("POST");
            }
            conn.setRequestProperty("Device", this.deviceId);
            conn.setRequestProperty("Version", this.appVersion);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Authorization", securityToken);
            conn.setRequestProperty("OS", "Android");
            if (custHeader != null && !custHeader.isEmpty()) {
                // A non-empty custHeader travels in the DocId header; null or empty omits it.
                conn.setRequestProperty("DocId", custHeader);
            }

            conn.setAllowUserInteraction(true);

            conn.connect();            
                       
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(jsonRequestString);
            wr.flush();
  
            // HttpURLConnection throws here for a status of 400 or above, so error statuses reach
            // the catch block rather than the lines below.
            String successReturn = readStreamToEnd(conn.getInputStream());
            
            response = new Response();
            response.returnCode = conn.getResponseCode();
            // On success the error stream is normally null and reads as empty, so errorMessage
            // falls back to the status message, for example "OK" for 200.
            response.errorMessage = readStreamToEnd(conn.getErrorStream());
            if (response.errorMessage.isEmpty()) {
            	response.errorMessage = conn.getResponseMessage();
            }
            response.response = successReturn;
            
            conn.disconnect();
        }
        catch(Exception e) {
        	e.printStackTrace();
            Response errorResponse = new Response();;
            if (conn != null) {
                try {
                    // If no status was ever received this throws as well, returnCode stays 0 and
                    // the fixed message is used.
                    errorResponse.returnCode =  conn.getResponseCode();
                    errorResponse.errorMessage = readStreamToEnd(conn.getErrorStream());
                } catch (IOException e1) {
                    e1.printStackTrace();
                    errorResponse.errorMessage = "{ErrorCode: -1, Message: " + errorMsg + "}";
                }
                return errorResponse;
            } else {
                return null;
            }
        }
        return response;
    }
	
	/**
	 * Same as the full form with isPut false, so the request is always a POST.
	 */
	public Response sendRequest(String jsonRequestString, URL url,  String securityToken, boolean isProduction, String custHeader) {
		return sendRequest(jsonRequestString, url, securityToken, isProduction, false, custHeader);
	
    }
     
    /**
     * Joins lines without their terminators, so a body "a\nb" returns "ab"; a null stream gives an
     * empty string. Decodes with the platform default charset.
     */
    private String readStreamToEnd(InputStream responseStream) throws IOException {
        if (responseStream == null) {
            return "";
        };
        BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream));
        StringBuilder total = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            total.append(line);
        }
        return total.toString();
    }
    private int getTimeOut() {
        return (this.timeOut <= 0) ? DEFAULT_TIME_OUT : this.timeOut;
    }
    
    public interface ICustomSender {
        public boolean send(OutputStream s);

    }
    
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
    
    public class Response {
        int returnCode = 0;
        String errorMessage = "";
        String response = "";
    }
}
