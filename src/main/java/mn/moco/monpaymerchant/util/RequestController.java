/*
 * Sends blocking HTTP requests to the app's API with Apache HttpClient and returns the response
 * bodies as strings. Each request method opens its own Realm instance from
 * MyApplication.realmConfig and closes it before returning, and the authenticated ones read the
 * first stored User for credentials. On HTTP 200 those methods parse the body as a JSON object,
 * store it as a MyData row keyed by the request URL and return it. A thrown exception makes them
 * return the row cached for that URL, or null if there is none. Any non-200 status returns the raw
 * error body, so a non-null result does not mean success.
 */
package mn.moco.monpaymerchant.util;

import android.util.Base64;
import android.util.Log;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.ByteArrayOutputStream;

import mn.moco.monpaymerchant.Constants;
import mn.moco.monpaymerchant.MyApplication;
import mn.moco.monpaymerchant.model.MyData;
import mn.moco.monpaymerchant.model.User;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class RequestController {

    public static final String LANGUAGE_MN = "mn";
    public static final String LANGUAGE_EN = "en";

    /**
     * Posts the username and password as a JSON body to the login endpoint and returns the body
     * for any status, so callers must parse it to tell success from failure. Null comes back only
     * when building or sending the request throws. Nothing is cached, and the finally block closes
     * the Realm on every path.
     */
    public String loginHttpRequest(String language, String username, String password) {

        Realm realm = Realm.getInstance(MyApplication.realmConfig);
        // Refresh so that queries see rows committed from other threads since this instance last
        // advanced.
        realm.refresh();

        try {

            HttpClient httpclient = new DefaultHttpClient();
            User user = realm.where(User.class).findFirst();

            HttpPost httpPost = new HttpPost(Constants.API_USER_LOGIN);
            httpPost.addHeader("Content-Type", "application/json");
            httpPost.addHeader("Accept-Language", language);

            JSONObject jsonRootObject = new JSONObject();
            jsonRootObject.put("username", username);
            jsonRootObject.put("password", password);

            StringEntity stringEntity = new StringEntity(jsonRootObject.toString(), "UTF-8");
            httpPost.setEntity(stringEntity);
            // execute blocks until the whole response arrives, so these methods belong on a
            // background thread.
            HttpResponse httpResponse = httpclient.execute(httpPost);

            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                ByteArrayOutputStream os = new ByteArrayOutputStream();
                httpResponse.getEntity().writeTo(os);

                // os.toString() decodes with the platform default charset, which is UTF-8 on
                // Android.
                return os.toString();

            } else {

                ByteArrayOutputStream os = new ByteArrayOutputStream();
                httpResponse.getEntity().writeTo(os);
                String error = os.toString();
                os.close();
                return error;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realm.close();
        }

        return null;
    }

    /**
     * GETs the URL with the stored access token as a Bearer credential. If no User is stored,
     * getAccessToken throws and the method falls through to the cached copy, just as it does on
     * any network failure.
     */
    public String getHttpAccessTokenRequest(String language, String url) {
        
        Realm realm = Realm.getInstance(MyApplication.realmConfig);
        realm.refresh();

        try {

            HttpClient httpclient = new DefaultHttpClient();
            realm.refresh();
            User user = realm.where(User.class).findFirst();
            String token = user.getAccessToken();

            HttpGet httpGet = new HttpGet(url);
            httpGet.addHeader("Accept-Language", language);
            httpGet.addHeader("Authorization", "Bearer " + token);

            Util.loge("url", url);

            HttpResponse httpResponse = httpclient.execute(httpGet);
            Log.e("executed", "executed");
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                ByteArrayOutputStream os = new ByteArrayOutputStream();
                httpResponse.getEntity().writeTo(os);

                String response = os.toString();
                try {
                    // Parsing rejects bodies that are not a JSON object, such as a top-level
                    // array. That exception is printed, and the method returns the cached copy
                    // instead of the fresh body.
                    JSONObject jsonRootObject = new JSONObject(response);
                    String responseJson = jsonRootObject.toString();

                    // Cache the response under its URL for offline use
                    realm.beginTransaction();
                    // Deleting every row with this id before creating one keeps at most one cached
                    // entry per URL, so the newest response replaces the old one.
                    RealmResults<MyData> rows = realm.where(MyData.class).equalTo("id", url).findAll();
                    rows.deleteAllFromRealm();
                    MyData row = realm.createObject(MyData.class);
                    row.setJson(responseJson);
                    row.setId(url);
                    realm.commitTransaction();
                    os.close();
                    realm.close();
                    return responseJson;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Error bodies are returned but never cached, so a later failure still falls back
                // to the last successful response.
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                httpResponse.getEntity().writeTo(os);
                String error = os.toString();
                os.close();
                realm.close();
                return error;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fall back to the cached response
        MyData row = realm.where(MyData.class).equalTo("id", url).findFirst();
        if (row != null) {
            try {
                realm.commitTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Copy the string out first, because a managed MyData object cannot be read once its
            // Realm is closed.
            String cached = row.getJson();
            realm.close();
            return cached;
        }

        realm.close();
        return null;
    }

    /**
     * POSTs the given JSON with Basic authentication built from the stored user's name and account
     * number, then caches the result like the GET variant does. The cache key is the URL alone, so
     * two different bodies posted to the same URL overwrite each other's entry.
     */
    public String postTokenJsonRequest(String language, String url, String json) {

        Realm realm = Realm.getInstance(MyApplication.realmConfig);
        realm.refresh();

        try {

            HttpClient httpclient = new DefaultHttpClient();
            realm.refresh();
            User user = realm.where(User.class).findFirst();

            HttpPost httpPost = new HttpPost(url);
            httpPost.addHeader("Accept-Language", language);
            httpPost.addHeader("Content-Type", "application/json");
            httpPost.addHeader("Accept", "application/json");

            // The account number is sent as the password half of the Basic credential.
            String usr = user.getUserName();
            String pass = user.getAccountNo();
            httpPost.setHeader("Authorization", "Basic " + getCredentials(usr, pass));

            Util.loge("param", json);

            StringEntity stringEntity = new StringEntity(json, "UTF-8");
            httpPost.setEntity(stringEntity);
            HttpResponse httpResponse = httpclient.execute(httpPost);
            Log.e("executed", "executed");
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                ByteArrayOutputStream os = new ByteArrayOutputStream();
                httpResponse.getEntity().writeTo(os);

                String response = os.toString();
                try {
                    JSONObject jsonRootObject = new JSONObject(response);
                    String responseJson = jsonRootObject.toString();

                    realm.beginTransaction();
                    RealmResults<MyData> rows = realm.where(MyData.class).equalTo("id", url).findAll();
                    rows.deleteAllFromRealm();
                    MyData row = realm.createObject(MyData.class);
                    row.setJson(responseJson);
                    row.setId(url);
                    realm.commitTransaction();
                    os.close();
                    realm.close();
                    return responseJson;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                httpResponse.getEntity().writeTo(os);
                String error = os.toString();
                os.close();
                realm.close();
                return error;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        MyData row = realm.where(MyData.class).equalTo("id", url).findFirst();
        if (row != null) {
            try {
                realm.commitTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
            String cached = row.getJson();
            realm.close();
            return cached;
        }

        realm.close();
        return null;
    }

    /**
     * Follows the same POST flow as postTokenJsonRequest, but authenticates with the stored access
     * token as a Bearer credential instead of Basic credentials.
     */
    public String postPhoneReward(String language, String url, String json) {
        Realm realm = Realm.getInstance(MyApplication.realmConfig);
        realm.refresh();

        try {

            HttpClient httpclient = new DefaultHttpClient();
            realm.refresh();
            User user = realm.where(User.class).findFirst();
            String token = user.getAccessToken();

            HttpPost httpPost = new HttpPost(url);
            httpPost.addHeader("Accept-Language", language);
            httpPost.addHeader("Content-Type", "application/json");
            httpPost.addHeader("Accept", "application/json");
            httpPost.setHeader("Authorization", "Bearer " + token);

            StringEntity stringEntity = new StringEntity(json, "UTF-8");
            httpPost.setEntity(stringEntity);
            HttpResponse httpResponse = httpclient.execute(httpPost);
            Log.e("executed", "executed");
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                ByteArrayOutputStream os = new ByteArrayOutputStream();
                httpResponse.getEntity().writeTo(os);

                String response = os.toString();
                try {
                    JSONObject jsonRootObject = new JSONObject(response);
                    String responseJson = jsonRootObject.toString();

                    realm.beginTransaction();
                    RealmResults<MyData> rows = realm.where(MyData.class).equalTo("id", url).findAll();
                    rows.deleteAllFromRealm();
                    MyData row = realm.createObject(MyData.class);
                    row.setJson(responseJson);
                    row.setId(url);
                    realm.commitTransaction();
                    os.close();
                    realm.close();
                    return responseJson;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                httpResponse.getEntity().writeTo(os);
                String error = os.toString();
                os.close();
                realm.close();
                return error;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        MyData row = realm.where(MyData.class).equalTo("id", url).findFirst();
        if (row != null) {
            try {
                realm.commitTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
            String cached = row.getJson();
            realm.close();
            return cached;
        }

        realm.close();
        return null;
    }

    /**
     * Builds the Basic credential value as the Base64 of "username:password". The newlines that
     * Base64.DEFAULT inserts are removed so the header stays on one line. Example: "a" and "b"
     * give "a:b", which encodes to "YTpi".
     */
    String getCredentials(String username, String password) {
            return Base64.encodeToString((username + ":" + password).getBytes(), Base64.DEFAULT).replace("\n", "");
    }
}
