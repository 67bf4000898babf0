/*
 * Uploads job instances and documents as JSON and logs in again when the server answers 403.
 * sendInstance and sendDocument build an HttpDataSender and retry up to TOKEN_RETRIES times while
 * the status is 403, calling getToken between attempts. They then turn the final reply into an
 * APIResponse, and ReportResponse parses error bodies. getToken posts the credentials to the login
 * endpoint and writes the new token into the user table. The send methods create sqLiteHelper, so
 * one of them must run before getToken is called directly.
 */
package com.lansaria.clearthreadjob.instanceuploader;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lansaria.clearthreadjob.dbhelper.SQLiteHelper;
import com.lansaria.clearthreadjob.helpers.MyApplication;
import com.lansaria.clearthreadjob.helpers.UserCredentialManagement;
import com.lansaria.clearthreadjob.models.APIResponse.APIResponse;
import com.lansaria.clearthreadjob.models.APIResponse.Error;
import com.lansaria.clearthreadjob.models.Document.Document;
import com.lansaria.clearthreadjob.models.JobInstance.JobInstance;
import com.lansaria.clearthreadjob.models.Login.Login;
import com.lansaria.clearthreadjob.models.Token.Token;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class JobInstanceSendHelper {
	ObjectMapper mapper = new ObjectMapper();
	/**
	 * sendDocument starts from this token; sendInstance sets it from the database, and tokens
	 * returned by getToken are not stored back here.
	 */
	String authToken = null;
	public String protocolHttpORHttps = "https://";
	int TIMEOUT_VALUE = 5 * 60 * 1000; //5 minutes.
	/**
	 * Total send attempts per call, so the default 2 allows a single token refresh; a positive
	 * retries argument overwrites it for this call and every later call on the instance.
	 */
	int TOKEN_RETRIES = 2;
    SQLiteHelper sqLiteHelper = null;

	private static final String TAG = "JobInstanceHelper";

	/**
	 * A non-empty serverId means the instance already exists on the server: the request becomes a
	 * PUT to the id-suffixed URL, otherwise a POST to the bare endpoint. The token is reread from
	 * the database on every call.
	 */
	public APIResponse sendInstance(JobInstance jobInstance, MyApplication myApplication, int retries) throws IOException {
		if (retries > 0) {
			TOKEN_RETRIES = retries;
		}
        sqLiteHelper = new SQLiteHelper(myApplication);
		authToken = sqLiteHelper.getTokenFromDB(myApplication.userId);

		String locToken = null;
		if(myApplication.IsProduction) {
			locToken = authToken;
		}
		else
		{
			locToken = authToken;
		}

		HttpDataSender httpObj = new HttpDataSender(myApplication.deviceId, myApplication.appVersion, this.TIMEOUT_VALUE);
		// Determine if we have a Server ID
		boolean isUpdate = (jobInstance.serverId != null && !jobInstance.serverId.isEmpty());
		URL url = new URL(protocolHttpORHttps + myApplication.GetServerName("") + "/api/simpleinstance/" + (isUpdate ? jobInstance.serverId :  "") );
		String jsonUnicode = mapper.writeValueAsString(jobInstance);
        Log.i("TAG","froyo:::::"+jsonUnicode);
		HttpDataSender.Response restResponse = null;
		// Example with two attempts: the first reply is 403, getToken logs in again and the second
		// send uses the new token; if that also returns 403 the loop ends and the 403 is reported
		// below.
		for (int retryAttempt = 0; retryAttempt < this.TOKEN_RETRIES; retryAttempt++) {
			// isProduction is passed as true, so each attempt reinstalls the default SSL socket
			// factory.
			restResponse = httpObj.sendRequest(jsonUnicode, url, locToken, true, isUpdate, "");
			if (restResponse.returnCode == 403) {
				locToken = this.getToken(myApplication.userCredentialManagement, myApplication);
			} else {
				break;
			}
		}
	
		APIResponse apiResponse = null;
		if (restResponse.returnCode == 200) {
			apiResponse = mapper.readValue(restResponse.response, APIResponse.class);
		} else {
			apiResponse = new APIResponse();
			apiResponse.Error = new Error();
            apiResponse.Error = new Error();
            apiResponse.Error.ErrorCode = restResponse.returnCode;
            apiResponse.Error.Message = restResponse.errorMessage;
            try {
                 // ReportResponse expects a JSON Error body. When parsing fails, as with the
                 // timeout text whose keys are unquoted, the catch keeps the object built above
                 // and fills ErrorCode and Message rather than httpReturnedCode.
                 apiResponse = ReportResponse(restResponse.returnCode, restResponse.errorMessage);
            } catch (Exception fe) {
                apiResponse.Error = new Error();
                apiResponse.Error.ErrorCode = restResponse.returnCode;
                apiResponse.Error.Message = restResponse.errorMessage;
            }
		}

		return apiResponse;
	}

    /**
     * Unlike sendInstance, this reuses authToken when it is set and lets a parse failure in
     * ReportResponse propagate as an IOException; the document Id travels in the DocId header.
     */
    public APIResponse sendDocument(Document documentJson, MyApplication myApplication, int retries) throws IOException {
        HttpDataSender.Response restResponse = null;
        APIResponse apiResponse = null;
        String locToken = this.authToken;
        if (retries > 0) {
            TOKEN_RETRIES = retries;
        }
        sqLiteHelper = new SQLiteHelper(myApplication);

        if (locToken == null || locToken.isEmpty()) {
             locToken = sqLiteHelper.getTokenFromDB(myApplication.userId);
        }

        boolean IsProduction = myApplication.IsProduction;
        URL url = new URL(protocolHttpORHttps + myApplication.GetServerName("") + "/api/Document/");

        HttpDataSender httpObj = new HttpDataSender(myApplication.deviceId, myApplication.appVersion, TIMEOUT_VALUE);
        String jsonUnicode = mapper.writeValueAsString(documentJson);

        for (int retryAttempt = 0; retryAttempt < this.TOKEN_RETRIES; retryAttempt++) {
            restResponse = httpObj.sendRequest(jsonUnicode, url, locToken, true, String.valueOf(documentJson.Id));
            if (restResponse.returnCode == 403) {
                locToken = this.getToken(myApplication.userCredentialManagement, myApplication);
            } else {
                break;
            }
        }
        if (restResponse != null && restResponse.returnCode == 200) {
            apiResponse = mapper.readValue(restResponse.response, APIResponse.class);
        } else if (restResponse != null) {
            apiResponse = ReportResponse(restResponse.returnCode, restResponse.errorMessage);
        }
        return apiResponse;
    }
    /**
     * A non-null body must be JSON that maps onto Error; the HTTP status goes into
     * httpReturnedCode, not ErrorCode.
     */
    private APIResponse ReportResponse(int httpResponse, String restResponse) throws IOException {
		APIResponse apiResponse = new APIResponse();
		if (restResponse != null) {
			apiResponse.Error = mapper.readValue(restResponse, Error.class);
            apiResponse.Error.httpReturnedCode = httpResponse;
		} else {
			apiResponse.Error = new Error();
            apiResponse.Error.httpReturnedCode = httpResponse;
		}

		return apiResponse;
	}

    public String getToken(UserCredentialManagement userCredentialManagement, MyApplication myApplication) {
        return getToken(new Login(userCredentialManagement.userName, userCredentialManagement.password),myApplication);
    }

    /**
     * sqLiteHelper is used before the try, so it must already be set. Returns the new token, or
     * null for any reply other than 200 and for any exception.
     */
    public String getToken(Login login, MyApplication myApplication)
    {
        Token token = null;
        ContentValues contentValues = new ContentValues();
        SQLiteDatabase db = sqLiteHelper.getWritableDatabase();
        try {
            URL url = null;
            if(myApplication != null && myApplication.userId != null ) {
                // The username query parameter is added only when userId is known.
                url = new URL("https://" + myApplication.GetServerName("") + "/api/Login?username=" + myApplication.userId);
            }else
                url = new URL("https://" + myApplication.GetServerName("") + "/api/Login");

            HttpsURLConnection conn = (HttpsURLConnection)url.openConnection();
            conn.setConnectTimeout(TIMEOUT_VALUE);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Device", myApplication.deviceId);
            conn.setRequestProperty("Version", myApplication.appVersion);
            conn.setRequestProperty("AndroidSDKVersion", String.valueOf(myApplication.AndroidSDKVersion));
            conn.setRequestProperty("OS", "Android");
            conn.setRequestProperty("AndroidVersion", myApplication.AndroidVersion);
            conn.setRequestProperty("Manufacturer", myApplication.deviceManufacturer);
            conn.setRequestProperty("Product", myApplication.deviceProduct);
            conn.setRequestProperty("Model", myApplication.deviceModel);
            conn.setRequestProperty("Accept", "application/json");
            conn.setAllowUserInteraction(true);
            conn.setDoOutput(true);

            conn.connect();

            String jsonLoginRequest = mapper.writeValueAsString(login);
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(jsonLoginRequest);
            wr.flush();

            // get response
            if (conn.getResponseCode() == 200) {
                InputStream responseStream = conn.getInputStream();
                token = mapper.readValue(responseStream, Token.class);
                String securityToken = token.Token;
                // Updates the row whose username matches userId when one exists; otherwise inserts
                // a row holding only the token column.
                boolean existsToken = sqLiteHelper.getTokenData(myApplication.userId);
                contentValues.clear();
                contentValues.put("token", token.Token);
                if (existsToken) {
                    db.update("user", contentValues, "username=?", new String[]{myApplication.userId});
                    } else {
                        db.insert("user", null, contentValues);
                    }
            }

            conn.disconnect();

        }catch(Exception e){
            e.printStackTrace();
        }
        return token != null ? token.Token : null;
    }
}
