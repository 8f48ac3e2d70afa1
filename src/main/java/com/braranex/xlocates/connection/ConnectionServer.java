/*
 * Runs HTTP requests against a configured URL and delivers the reply text or an error message
 * through a ConnectionEvent. Callers set the URL, method, parameters and listener, then start a
 * request. The async calls run on a worker thread and store the result in the shared respon or
 * error field. They then post a message to a Handler, which calls the listener and dismisses the
 * optional progress dialog. The back key on that dialog aborts the current client and requests.
 * Synchronous and static variants return the reply directly instead.
 */
package com.braranex.xlocates.connection;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class ConnectionServer {


    /**
     * Five seconds in milliseconds; getHttpClient applies it to connecting, socket reads and
     * waiting for a pooled connection.
     */
    private static final int HTTP_TIMEOUT = 5 * 1000;
    public static final String GET = "GET";
    public static final String POST = "POST";
    /**
     * Handler message codes: workers send one of these after filling error or respon, and
     * handleMessage picks the listener callback by it.
     */
    private final int ERROR = 1;
    private final int SUCCES = 2;
    private String url;
    private ConnectionEvent event;
    /**
     * respon and error are written by whichever thread ran the request and read by the handler
     * once the matching message arrives, so each must be set before sending.
     */
    private String respon;
    private String error;
    /**
     * Only conncetion and connectionNonThread read these pairs; the JSON requests and uploads
     * ignore them.
     */
    private HashMap<String, String> param = new HashMap<String, String>();
    private String method = GET;
    private HttpPost post;
    private HttpGet get;
    /**
     * Most recently created client, kept so the dialog's back key can shut it down while a worker
     * is still using it.
     */
    private DefaultHttpClient client;
    private Context context;
    private ProgressDialog progressDialog;
    /**
     * Whether async calls show the dialog; conncetion(boolean) overwrites it and the value then
     * holds for every later call.
     */
    private boolean progres = true;
    /**
     * Set by the back key and cleared at the start of conncetion and the JSON requests, so that a
     * request cut off by the cancel reports no second error.
     */
    private boolean isCancel = false;


    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, so
     * listener callbacks and dialog dismissal run there, and construction must happen on a looper
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCES:
                    Log.d("RESPON", respon);
                    if (event != null)
                        event.messageServer(respon);
                    break;

                case ERROR:
                    if (event != null) {
                        event.error(error);
                    }
                    break;
            }
            // progressDialog is only created by the Context constructor.
            if (progressDialog != null)
                progressDialog.dismiss();
        }
    };

    /**
     * Builds an instance without a dialog; the null checks then skip showing and dismissing it,
     * but setProgressDialog cannot be used.
     */
    public ConnectionServer() {
    }

    public ConnectionServer(Context context) {
        this.context = context;
        // The dialog's key override is the only cancel path for async requests.
        progressDialog = new ProgressDialog(this.context) {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                // Back only cancels while the dialog is showing. It reports "Cancel Connection" as
                // an error before aborting, so the listener hears of it once.
                if (keyCode == KeyEvent.KEYCODE_BACK && isShowing()) {
                    dismiss();
                    if (client != null) {
                        isCancel = true;
                        error = "Cancel Connection";
                        handler.sendEmptyMessage(ERROR);
                        // get and post hold the most recent request of each kind, whatever method
                        // is set (requestJSONObject picks by its json), so both are aborted; either
                        // may still be null before the worker has created one.
                        if (get != null) {
                            get.abort();
                        }
                        if (post != null) {
                            post.abort();
                        }
                        client.getConnectionManager().shutdown();
                    }
                }
                return super.onKeyDown(keyCode, event);
            }
        };
        // Not cancelable by default, so back does not just close the dialog; the override above
        // handles it and also stops the request.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");
    }


    /**
     * Builds a client backed by a thread-safe connection manager with the five-second timeouts on
     * connecting, reading and waiting for a connection.
     */
    private static DefaultHttpClient getHttpClient() {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        ClientConnectionManager mgr = httpClient.getConnectionManager();
        HttpParams params = httpClient.getParams();
        // The first client only supplies its default params and scheme registry; the returned
        // client shares that same params object.
        httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params,
                mgr.getSchemeRegistry()), params);
        // Setting timeouts after construction still takes effect because the new client holds this
        // same params instance.
        HttpConnectionParams.setConnectionTimeout(params, HTTP_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, HTTP_TIMEOUT);
        ConnManagerParams.setTimeout(params, HTTP_TIMEOUT);
        return httpClient;
    }


    /**
     * Only toggles whether the dialog may be cancelled; it needs the Context constructor, since
     * otherwise progressDialog is null.
     */
    public void setProgressDialog(boolean b) {
        progressDialog.setCancelable(b);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Holds a single listener; a later call replaces the earlier one.
     */
    public void addConnectionEvent(ConnectionEvent connectionEvent) {
        event = connectionEvent;
    }


    public void setUrl(String url) {
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void addParam(String key, String value) {
        param.put(key, value);
    }

    public void clearParam() {
        param.clear();
    }


    /**
     * Sets whether this and later async calls show the dialog, then starts the request.
     */
    public void conncetion(boolean data) {
        progres = data;
        conncetion();
    }

    public void conncetion() {
        isCancel = false;
        if (progres && progressDialog != null)
            progressDialog.show();
        // The request runs off the calling thread; its outcome comes back only through the
        // handler.
        new Thread() {
            public void run() {
                // This call's own client, shut down when it is done; the field lets a cancel reach it.
                DefaultHttpClient client = ConnectionServer.this.client = getHttpClient();
                StringBuffer par = new StringBuffer();
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // The GET query joins the encoded pairs with '&': {a=1, b=2} becomes "a=1&b=2".
                // HashMap order is undefined. POST form-encodes the same pairs.
                for (String key : param.keySet()) {
                    par.append((par.length() > 0 ? "&" : "") + Uri.encode(key) + "=" + Uri.encode(param.get(key)));
                    params.add(new BasicNameValuePair(key, param.get(key)));
                }
                try {
                    StringBuffer buffer = new StringBuffer();
                    HttpResponse execute = null;
                    if (method.equals(GET)) {
                        // With no parameters the URL is used as given, with no trailing "?".
                        get = new HttpGet(url + (!par.toString().equals("") ? "?" + par.toString() : ""));
                        execute = client.execute(get);
                    } else if (method.equals(POST)) {
                        post = new HttpPost(url);
                        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params);
                        post.setEntity(entity);
                        execute = client.execute(post);
                    }
                    int responseCode = execute.getStatusLine().getStatusCode();
                    if (responseCode == 200) {
                        // readLine drops line breaks, so a body "a\nb" is stored as "ab".
                        BufferedReader reader = new BufferedReader(new InputStreamReader(execute.getEntity().getContent()));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            buffer.append(line);
                        }
                        respon = buffer.toString();
                        handler.sendEmptyMessage(SUCCES);
                    } else {
                        // A failure caused by the back-key abort is not reported again, since the
                        // cancel already sent ERROR.
                        if (!isCancel) {
                            error = "Error Code " + responseCode;
                            handler.sendEmptyMessage(ERROR);
                        }
                    }
                } catch (Exception ex) {
                    if (!isCancel) {
                        error = "Sinyal tidak ditemukan";
                        handler.sendEmptyMessage(ERROR);
                        ex.printStackTrace();
                    }
                } finally {
                    // Each call shuts down its own client, whatever the outcome.
                    client.getConnectionManager().shutdown();
                }
            }
        }.start();
    }

    /**
     * Runs the same parameter request on the calling thread and returns the body on a 200 answer,
     * or null otherwise. No dialog or listener is involved.
     */
    public String connectionNonThread() {
        String hasil = "";
        // Cleared first so a null return means this call failed, not that an earlier reply is
        // being reused.
        respon = null;
        DefaultHttpClient client = this.client = getHttpClient();
        StringBuffer par = new StringBuffer();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        for (String key : param.keySet()) {
            par.append((par.length() > 0 ? "&" : "") + Uri.encode(key) + "=" + Uri.encode(param.get(key)));
            params.add(new BasicNameValuePair(key, param.get(key)));
        }
        try {
            StringBuffer buffer = new StringBuffer();
            HttpResponse execute = null;
            if (method.equals(GET)) {
                // hasil is still "" here, so it adds nothing to the URL when there are no
                // parameters.
                get = new HttpGet(url + (!par.toString().equals("") ? "?" + par.toString() : hasil));
                execute = client.execute(get);
            } else if (method.equals(POST)) {
                post = new HttpPost(url);
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params);
                post.setEntity(entity);
                execute = client.execute(post);
            }
            int responseCode = execute.getStatusLine().getStatusCode();
            if (responseCode == 200) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(execute.getEntity().getContent()));
                String line;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                respon = buffer.toString();
            } else {
                // Only the error field records a non-200 answer; the return value is still null.
                error = "Error Code " + responseCode;
            }
        } catch (Exception ex) {
        } finally {
            client.getConnectionManager().shutdown();
        }
        return respon;
    }

    public ConnectionEvent getEvent() {
        return event;
    }


    /**
     * Fetches the URL's content synchronously and decodes it as a Drawable, returning null on a
     * malformed URL or an I/O failure.
     */
    public static Drawable getDrawableFromStream(String image_url) {
        Drawable drawable;
        try {
            URL url = new URL(image_url);
            // url.getContent() is declared to return Object, so it is cast to a stream for the
            // decoder.
            InputStream content = (InputStream) url.getContent();
            drawable = Drawable.createFromStream(content, "src");
            return drawable;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Compresses each bitmap and passes the bytes to uploadByteData, which pairs them with name by
     * position.
     */
    public void uploadImage(List<Bitmap> bitmap, List<String> name) {
        List<byte[]> data = new ArrayList<byte[]>();
        for (Bitmap result : bitmap) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // JPEG at quality 90 out of 100.
            result.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);
            data.add(byteArrayOutputStream.toByteArray());
        }
        uploadByteData(data, name);
    }

    /**
     * Unlike the other async calls, this does not reset isCancel. As with them, only a 200 answer
     * is delivered as success.
     */
    public void uploadByteData(final List<byte[]> data, final List<String> name) {
        if (progres && progressDialog != null)
            progressDialog.show();
        new Thread() {
            public void run() {
                try {
                    StringBuffer buffer = new StringBuffer();
                    List<NameValuePair> params = new ArrayList<NameValuePair>();

                    // Form field i is named name.get(i), so name needs at least as many entries as
                    // data; otherwise get throws and the catch reports an error.
                    for (int i = 0; i < data.size(); i++) {
                        byte[] result = data.get(i);
                        // Binary image bytes go through Base64.encodeBytes so they can be sent as
                        // a form-encoded text value.
                        String encodeToString = Base64.encodeBytes(result);
                        params.add(new BasicNameValuePair(name.get(i), encodeToString));
                    }
                    // This client stays local and is not stored in the client field, so the back
                    // key's shutdown does not reach it.
                    HttpClient client = getHttpClient();
                    HttpPost httpPost = new HttpPost(url);
                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params);
                    // Chunked transfer sends the encoded images without a Content-Length header.
                    entity.setChunked(true);
                    httpPost.setEntity(entity);

                    HttpResponse response = client.execute(httpPost);
                    HttpEntity httpEntity = response.getEntity();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(httpEntity.getContent()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        buffer.append(line);
                    }
                    client.getConnectionManager().shutdown();
                    // The whole body is read before the status is checked; only a 200 answer keeps
                    // it in respon.
                    int responseCode = response.getStatusLine().getStatusCode();
                    if (responseCode == 200) {
                        respon = buffer.toString();
                        handler.sendEmptyMessage(SUCCES);
                    } else {
                        error = "Error Code " + responseCode;
                        handler.sendEmptyMessage(ERROR);
                    }

                } catch (Exception e) {
                    // Any exception, including a mismatch between the two lists, is reported with
                    // this fixed message.
                    error = "Error Connection";
                    handler.sendEmptyMessage(ERROR);
                }
            }
        }.start();
    }

    /**
     * Async wrapper around requestJSONObjectNonThread. A null result means failure, so ERROR is
     * sent with whatever error the call recorded, unless the request was cancelled.
     */
    public void requestJSONObject(final JSONObject json) {
        isCancel = false;
        if (progres && progressDialog != null)
            progressDialog.show();
        new Thread() {
            public void run() {
                respon = requestJSONObjectNonThread(json);
                // Suppressing ERROR here prevents a second error after the back key has already
                // reported "Cancel Connection".
                if (respon == null) {
                    if (!isCancel)
                        handler.sendEmptyMessage(ERROR);
                } else {
                    handler.sendEmptyMessage(SUCCES);
                }
            }
        }.start();
    }

    /**
     * Sends the JSON as a POST body, or a plain GET when json is null. It returns the reply body
     * on a 200 answer and null on failure, with the reason left in error.
     */
    public String requestJSONObjectNonThread(final JSONObject json) {
        // This call's own client, shut down when it is done; the field lets a cancel reach it.
        DefaultHttpClient client = this.client = getHttpClient();
        HttpParams httpParams = client.getParams();
        // Raises the connect and read timeouts from five to fifteen seconds on this client's
        // shared params; the connection-manager wait stays at five.
        int timeoutConnection = 15000;
        HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
        int timeoutSocket = 15000;
        HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);
        try {
            StringBuffer buffer = new StringBuffer();
            HttpResponse response = null;
            // Neither branch uses the param map; a GET goes to url exactly as set.
            if (json == null) {
                get = new HttpGet(url);
                response = client.execute(get);
            } else {
                post = new HttpPost(url);
                // The body is the JSON text in UTF-8, matching the charset in the Content-Type
                // header set below.
                StringEntity stringEntity = new StringEntity(json.toString(), "UTF-8");
                post.setEntity(stringEntity);
                post.setHeader("Accept", "application/json, text/javascript, text/html, */*;q=0.01");
                post.setHeader("Accept-Charset", "utf-8, ISO-8859-1;q=0.7, *;q=0.3");
                post.setHeader("Accept-Encoding", "gzip,deflate,sdch");
                post.setHeader("Content-Type", "application/json; charset=utf-8");
                response = client.execute(post);
            }
            int responseCode = response.getStatusLine().getStatusCode();
            if (responseCode == 200) {
                if (responseCode == 500) {
                    error = "Data gagal terkirim, data akan tersimpan diinternal memory";
                    return null;
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                String line;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                respon = buffer.toString();
            } else {
                if (!isCancel) {
                    error = "Error Code " + responseCode;
                    return null;
                }
            }
        } catch (Exception ex) {
            if (!isCancel)
                error = "Sinyal tidak ditemukan";
            ex.printStackTrace();
            return null;
        } finally {
            client.getConnectionManager().shutdown();
        }
        return respon;
    }

    /**
     * Stateless variant that touches no fields, so the back key cannot cancel it. It never returns
     * null: it gives the body, an error text or a JSON error object.
     */
    public static String requestJSONObjectNonThread(JSONObject json, String url, boolean useTimeout) {
        DefaultHttpClient defaultHttpClient = null;
        // true gives the five-second client from getHttpClient; false uses a plain client with
        // none of this class's timeouts set.
        if (useTimeout) {
            defaultHttpClient = getHttpClient();
        } else {
            defaultHttpClient = new DefaultHttpClient();
        }
        try {
            StringBuffer buffer = new StringBuffer();
            HttpResponse response = null;
            if (json == null) {
                HttpGet get = new HttpGet(url);
                response = defaultHttpClient.execute(get);
            } else {
                HttpPost post = new HttpPost(url);
                StringEntity stringEntity = new StringEntity(json.toString(), "UTF-8");
                post.setEntity(stringEntity);
                post.setHeader("Accept", "application/json, text/javascript, text/html, */*;q=0.01");
                post.setHeader("Accept-Charset", "utf-8, ISO-8859-1;q=0.7, *;q=0.3");
                post.setHeader("Accept-Encoding", "gzip,deflate,sdch");
                post.setHeader("Content-Type", "application/json; charset=utf-8");
                response = defaultHttpClient.execute(post);
            }
            int responseCode = response.getStatusLine().getStatusCode();
            if (responseCode == 200) {
                if (responseCode == 500) {
                    json = new JSONObject();
                    try {
                        json.put("Result", "GAGAL");
                        json.put("Message", "Data gagal terkirim, data akan tersimpan diinternal memory");
                    } catch (Exception e) {
                    }
                    return json.toString();
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                String line;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                return buffer.toString();
            } else {
                // Non-200 answers come back as plain text, for example "Error Code:404", so
                // callers must tell this apart from a JSON body.
                return "Error Code:" + responseCode;
            }
        } catch (Exception ex) {
            // Exceptions come back as a JSON object with Result "GAGAL" and a fixed Message.
            json = new JSONObject();
            try {
                json.put("Result", "GAGAL");
                json.put("Message", "Sinyal tidak ditemukan");
            } catch (Exception e) {
            }
            return json.toString();
        } finally {
            defaultHttpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Same flow as requestJSONObject, but the request runs without the timeouts this class sets
     * elsewhere.
     */
    public void requestJSONObjectNoTimeOut(final JSONObject json) {
        isCancel = false;
        if (progres && progressDialog != null)
            progressDialog.show();
        new Thread() {
            public void run() {
                respon = requestJSONObjectNonThreadNoTimeOut(json);
                if (respon == null) {
                    if (!isCancel)
                        handler.sendEmptyMessage(ERROR);
                } else {
                    handler.sendEmptyMessage(SUCCES);
                }
            }
        }.start();
    }

    public String requestJSONObjectNonThreadNoTimeOut(JSONObject json) {
        // A plain client with none of this class's timeouts set, stored in the field so the back
        // key can still shut it down.
        DefaultHttpClient client = this.client = new DefaultHttpClient();
        try {
            StringBuffer buffer = new StringBuffer();
            HttpResponse response = null;
            if (json == null) {
                get = new HttpGet(url);
                response = client.execute(get);
            } else {
                post = new HttpPost(url);
                StringEntity stringEntity = new StringEntity(json.toString(), "UTF-8");
                post.setEntity(stringEntity);
                post.setHeader("Accept", "application/json, text/javascript, text/html, */*;q=0.01");
                post.setHeader("Accept-Charset", "utf-8, ISO-8859-1;q=0.7, *;q=0.3");
                post.setHeader("Accept-Encoding", "gzip,deflate,sdch");
                post.setHeader("Content-Type", "application/json; charset=utf-8");
                response = client.execute(post);
            }
            int responseCode = response.getStatusLine().getStatusCode();
            if (responseCode == 200) {
                if (responseCode == 500) {
                    error = "Sinyal tidak ditemukan";
                    return null;
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                String line;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                respon = buffer.toString();
            } else {
                if (!isCancel) {
                    error = "Error Code " + responseCode;
                    return null;
                }
            }
        } catch (Exception ex) {
            if (!isCancel)
                error = "Sinyal tidak ditemukan";
            ex.printStackTrace();
            return null;
        } finally {
            client.getConnectionManager().shutdown();
        }
        return respon;
    }
}
