/*
 * Sends HTTP requests to Constants.BASE_URL plus a relative url through Volley, and reports the
 * outcome to a WebResponse.Listener as a success flag and the raw body. Each public method first
 * checks connectivity, then builds a StringRequest whose form params are the caller's map and
 * whose headers map is empty. It turns off caching and retries, and enqueues the request on one
 * lazily created queue owned by the instance. A reply counts as success only when its JSON
 * "status" (or else "code") is 200, in which case the whole body is passed on. Other replies get
 * per-method handling, mostly an error dialog with the "message" field. The methods differ in verb
 * and dialogs: postMethod follows the static showDialog flag, getMethod branches on url
 * substrings, getMethodForNoDataDialog hides one message, getSilentMethod shows no connectivity or
 * progress dialog, and getMethodSearch opens none but closes one.
 */
package com.alvolin.Helper;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.android.volley.toolbox.Volley;
import com.alvolin.Activity.SearchActivity;
import com.alvolin.Constants.Constants;
import com.alvolin.Constants.Logger;
import com.alvolin.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebRequest {
    /**
     * Log tag for postMethod's own logging; the GET methods log under per-value tags instead.
     */
    private static final String TAG = "Aman";
    /**
     * Static, so one flag is shared by every WebRequest instance, and only postMethod reads it.
     * Setting it false suppresses the progress dialog for all later postMethod calls until it is
     * set back.
     */
    public static boolean showDialog = true;

    /**
     * Created on the first enqueue by any of the five methods and reused for every later request
     * from this instance, so it is built from whichever activity made that first call.
     */
    private RequestQueue requestQueue1;

    /**
     * Form POST to BASE_URL + url. The listener gets true with the body only for a JSON status of
     * 200. It gets false with "" on no connection, a transport error or a body that is not a JSON
     * object.
     */
    public void postMethod(final Activity activity, final String url, final Map<String, String> param, final WebResponse.Listener<String> webResponse) {
        Log.w(TAG, "URL: " + url);
        Log.w(TAG, "param: " + param);
        Log.w(TAG, "webResponse: " + webResponse);
        Log.w(TAG, "showDialog: " + showDialog);
        // Offline path: the listener is called synchronously with false before this method
        // returns, and nothing is queued.
        if (!Utils.isInternet(activity)) {
            Utils.noInternetConnectionDialog(activity);
            webResponse.onResponse(false, "");
            Log.w(TAG, "Internet Not Available");
        } else {
            if (showDialog) {
                // The flag is read here at send time and again in the success callback, so
                // changing it while a request is in flight changes whether the dialog is closed.
                Utils.displayProgressDialog(activity);
            }
            // url is relative; Logger entries and most log lines record only that relative part,
            // not the full address.
            StringRequest sr = new StringRequest(Request.Method.POST, Constants.BASE_URL + url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.e(TAG, "ShowDialog: " + showDialog);
                            if (showDialog) {
                                Utils.stopProgressDialog();
                            }
                            Logger logger = new Logger();
                            // The body is logged before parsing, so even bodies that fail to parse
                            // are recorded.
                            logger.appendLog(activity, String.format("URL : %s RESPONSE : %s", url, response));
                            try {
                                Log.w(TAG, "Url: " + Constants.BASE_URL + url);
                                Log.w(TAG, "Response: " + response);
                                // Throws JSONException for any body that is not a JSON object, for
                                // example an HTML error page or an empty string; that lands in the
                                // outer catch.
                                JSONObject object = new JSONObject(response);
                                Log.w("Object", "" + object);
                                try {
                                    // "status" wins over "code"; with neither key the value is 0
                                    // and the error branch runs. For example {"code":200} gives
                                    // 200, which is success, while {"status":404,"message":"x"}
                                    // shows a dialog reading "x". A non-integer value makes getInt
                                    // throw, and the inner catch swallows it without any callback.
                                    int status = object.has("status") ? object.getInt("status") : object.has("code") ? object.getInt("code") : 0;
                                    if (status == 200) {
                                        // The raw body string is passed, not the parsed object, so
                                        // callers parse it again.
                                        webResponse.onResponse(true, "" + response);
                                        Log.w("ResposeCode", "" + response);
                                    } else {
                                        // If "message" is missing, getString throws and the inner
                                        // catch swallows it. On this non-200 path the listener is
                                        // never called, so callers get no callback at all.
                                        String message = object.getString("message");
                                        Utils.customDialog(activity, R.drawable.ic_error, message.trim(), "", "Ok");
                                    }
                                } catch (Exception e) {
                                    // Also swallows exceptions thrown by the listener's own
                                    // onResponse, since that call sits inside this try.
                                    e.printStackTrace();
                                }

                            } catch (JSONException e) {
                                // Reached only when the body itself is not a JSON object; errors
                                // from getInt or getString go to the inner catch instead.
                                e.printStackTrace();
                                Logger logger1 = new Logger();
                                logger1.appendLog(activity, String.format("URL : %s JSON ERROR : %s", url, e.toString()));
                                Utils.exceptionDialog(activity);
                                webResponse.onResponse(false, "");
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Closed regardless of showDialog, unlike the success path, which checks the
                    // flag.
                    Utils.stopProgressDialog();
                    error.printStackTrace();
                    Logger logger = new Logger();
                    logger.appendLog(activity, String.format("URL : %s VOLLY ERROR : %s", url, error.toString()));
                    Utils.exceptionDialog(activity);
                    webResponse.onResponse(false, "");
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws com.android.volley.error.AuthFailureError {
                    Logger logger = new Logger();
                    logger.appendLog(activity, String.format("URL : %s PARAM : %s", url, param.toString()));
                    return param;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    return headers;
                }
            };
            // Turns off Volley's response cache, so every call goes to the network and no stored
            // reply is delivered.
            sr.setShouldCache(false);
            // 50000 ms timeout, 0 retries and backoff 1.0: a slow request fails once after about
            // 50 s and goes straight to onErrorResponse without being resent.
            sr.setRetryPolicy(new DefaultRetryPolicy(50000, 0, 1.0f));
            if (requestQueue1 == null)
                requestQueue1 = Volley.newRequestQueue(activity);
            requestQueue1.add(sr);
        }
    }

    /**
     * GET variant whose dialog handling depends on substrings of url. It always opens the progress
     * dialog, plus a second dialog for feed urls.
     */
    public void getMethod(final Activity activity, final String url, final Map<String, String> param, final WebResponse.Listener<String> webResponse) {
        Log.w("URL", "" + url);
        Log.w("activity", "" + activity);
        Log.w("param", "" + param);
        Log.w("webResponse", "" + webResponse);
        if (!Utils.isInternet(activity)) {
            Utils.noInternetConnectionDialog(activity);
            webResponse.onResponse(false, "");
            Log.w("Internet", "Not Available");
        } else {
            Utils.displayProgressDialog(activity);
            // Substring match: any url containing "feeds", such as "user_feeds?page=1", opens the
            // second dialog and also skips the delayed close after the response.
            if (url.contains("feeds")) {
                Utils.displayProgressDialog1(activity);
            }
            StringRequest sr = new StringRequest(Request.Method.GET, Constants.BASE_URL + url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Logger logger = new Logger();
                            logger.appendLog(activity, String.format("URL : %s RESPONSE : %s", url, response));
                            try {
                                Log.w("Object Before Parsing", "" + response);
                                JSONObject object = new JSONObject(response);
                                Log.w("Object", "" + object);
                                try {
                                    // Same status rule as postMethod: "status" before "code", and
                                    // a missing key on both gives 0.
                                    int status = object.has("status") ? object.getInt("status") : object.has("code") ? object.getInt("code") : 0;
                                    if (status == 200) {
                                        webResponse.onResponse(true, "" + response);
                                        Log.w("ResposeCode", "" + response);
                                    } else {
                                        // The non-200 cases are checked in order: exact
                                        // "get_notifications", then the stories constant, then
                                        // "search_people", then the default, and the first match
                                        // wins. The match here is exact, so
                                        // "get_notifications?page=2" falls through to the default
                                        // dialog. Only this branch passes a non-200 body to the
                                        // listener, as false with the full body.
                                        if (url.equals("get_notifications")) {
                                            webResponse.onResponse(false, "" + response);
                                            Log.w("ResposeCode", "" + response);
                                        } else if (url.contains(Constants.GET_STORIES)) {
                                            // stories fail silently
                                        } else if (url.contains("search_people")) {
                                            // Only a SearchActivity shows the server message; from
                                            // any other activity the failure just closes both
                                            // dialogs. Neither path calls the listener.
                                            if (activity instanceof SearchActivity) {
                                                String message = object.getString("message");
                                                Utils.customDialog(activity, R.drawable.ic_error, message.trim(), "", "Ok");
                                                Utils.stopProgressDialog();
                                                Utils.stopProgressDialog1();
                                            } else {
                                                Utils.stopProgressDialog();
                                                Utils.stopProgressDialog1();
                                            }
                                        } else {
                                            // Default non-200 path: show the message and close
                                            // both dialogs, with no listener call. A missing
                                            // "message" throws before the dialogs are closed, so
                                            // both stay open until the delayed close below.
                                            String message = object.getString("message");
                                            Utils.customDialog(activity, R.drawable.ic_error, message.trim(), "", "Ok");
                                            Utils.stopProgressDialog();
                                            Utils.stopProgressDialog1();
                                        }
                                    }
                                } catch (Exception e) {
                                    // Swallows errors from getInt, getString and the listener
                                    // itself; the close logic after this try still runs.
                                    e.printStackTrace();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Logger logger1 = new Logger();
                                logger1.appendLog(activity, String.format("URL : %s JSON ERROR : %s", url, e.toString()));
                                Utils.exceptionDialog(activity);
                                webResponse.onResponse(false, "");
                            }
                            // Runs after every parsed or unparsed response. "search_hashtags" and
                            // ordinary urls close the progress dialog 2000 ms later. Feed urls
                            // close nothing here, so a 200 feed reply leaves both dialogs open for
                            // the caller to close. The hashtag check comes first, so a url
                            // containing both substrings is closed.
                            if (url.contains("search_hashtags")) {
                                // new Handler() binds to the looper of the thread running this
                                // callback, which for Volley's default delivery is the main
                                // thread.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Utils.stopProgressDialog();
                                    }
                                }, 2000);
                            } else if (url.contains("feeds")) {
                                // feeds keep their progress dialog open here
                            } else {
                                // Only the first dialog is closed here; the second is opened only
                                // for feed urls, which never reach this branch.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Utils.stopProgressDialog();
                                    }
                                }, 2000);
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Closes both dialogs on a transport error, whichever of them were opened.
                    Utils.stopProgressDialog();
                    Utils.stopProgressDialog1();
                    error.printStackTrace();
                    Logger logger = new Logger();
                    logger.appendLog(activity, String.format("URL : %s VOLLY ERROR : %s", url, error.toString()));
                    Utils.exceptionDialog(activity);
                    webResponse.onResponse(false, "");
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws com.android.volley.error.AuthFailureError {
                    Logger logger = new Logger();
                    logger.appendLog(activity, String.format("URL : %s PARAM : %s", url, param.toString()));
                    return param;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    return headers;
                }
            };
            sr.setShouldCache(false);
            sr.setRetryPolicy(new DefaultRetryPolicy(50000, 0, 1.0f));
            if (requestQueue1 == null)
                requestQueue1 = Volley.newRequestQueue(activity);
            requestQueue1.add(sr);
        }
    }

    /**
     * GET variant that closes its progress dialog as soon as any reply arrives and hides the error
     * dialog for one specific server message.
     */
    public void getMethodForNoDataDialog(final Activity activity, final String url, final Map<String, String> param, final WebResponse.Listener<String> webResponse) {
        Log.w("URL", "" + url);
        Log.w("activity", "" + activity);
        Log.w("param", "" + param);
        Log.w("webResponse", "" + webResponse);
        if (!Utils.isInternet(activity)) {
            Utils.noInternetConnectionDialog(activity);
            webResponse.onResponse(false, "");
            Log.w("Internet", "Not Available");
        } else {
            Utils.displayProgressDialog(activity);
            StringRequest sr = new StringRequest(Request.Method.GET, Constants.BASE_URL + url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Closed before parsing, so the dialog is gone even if parsing or the
                            // listener fails.
                            Utils.stopProgressDialog();
                            Logger logger = new Logger();
                            logger.appendLog(activity, String.format("URL : %s RESPONSE : %s", url, response));
                            try {
                                Log.w("Object Before Parsing", "" + response);
                                JSONObject object = new JSONObject(response);
                                Log.w("Object", "" + object);
                                try {
                                    int status = object.has("status") ? object.getInt("status") : object.has("code") ? object.getInt("code") : 0;
                                    if (status == 200) {
                                        webResponse.onResponse(true, "" + response);
                                        Log.w("ResposeCode", "" + response);
                                    } else {
                                        // Exact match, as in getMethod; only this url passes a
                                        // non-200 body to the listener.
                                        if (url.equals("get_notifications")) {
                                            webResponse.onResponse(false, "" + response);
                                            Log.w("ResposeCode", "" + response);
                                        } else {
                                            String message = object.getString("message");
                                            // Case-sensitive comparison before trim: "No data
                                            // found" is hidden, but " No data found " or "No Data
                                            // Found" still shows a dialog. The listener is not
                                            // called on either path.
                                            if (!message.equals("No data found")) {
                                                Utils.customDialog(activity, R.drawable.ic_error, message.trim(), "", "Ok");
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Logger logger1 = new Logger();
                                logger1.appendLog(activity, String.format("URL : %s JSON ERROR : %s", url, e.toString()));
                                Utils.exceptionDialog(activity);
                                webResponse.onResponse(false, "");
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Utils.stopProgressDialog();
                    error.printStackTrace();
                    Logger logger = new Logger();
                    logger.appendLog(activity, String.format("URL : %s VOLLY ERROR : %s", url, error.toString()));
                    Utils.exceptionDialog(activity);
                    webResponse.onResponse(false, "");
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws com.android.volley.error.AuthFailureError {
                    Logger logger = new Logger();
                    logger.appendLog(activity, String.format("URL : %s PARAM : %s", url, param.toString()));
                    return param;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    return headers;
                }
            };
            sr.setShouldCache(false);
            sr.setRetryPolicy(new DefaultRetryPolicy(50000, 0, 1.0f));
            if (requestQueue1 == null)
                requestQueue1 = Volley.newRequestQueue(activity);
            requestQueue1.add(sr);
        }
    }

    /**
     * Background GET: no connectivity dialog and no progress dialog. Non-200 replies other than
     * get_notifications are dropped without a callback, but transport and parse errors still show
     * the exception dialog.
     */
    public void getSilentMethod(final Activity activity, final String url, final Map<String, String> param, final WebResponse.Listener<String> webResponse) {
        Log.w("URL", "" + url);
        Log.w("activity", "" + activity);
        Log.w("param", "" + param);
        Log.w("webResponse", "" + webResponse);
        if (!Utils.isInternet(activity)) {
            // Offline case reports false at once, without any dialog.
            webResponse.onResponse(false, "");
        } else {
            StringRequest sr = new StringRequest(Request.Method.GET, Constants.BASE_URL + url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Closes the progress dialog even though this method never opens one,
                            // so it can dismiss a dialog shown by another call still in flight.
                            Utils.stopProgressDialog();
                            Logger logger = new Logger();
                            logger.appendLog(activity, String.format("URL : %s RESPONSE : %s", url, response));
                            try {
                                Log.w("Object Before Parsing", "" + response);
                                JSONObject object = new JSONObject(response);
                                Log.w("Object", "" + object);
                                try {
                                    int status = object.has("status") ? object.getInt("status") : object.has("code") ? object.getInt("code") : 0;
                                    if (status == 200) {
                                        webResponse.onResponse(true, "" + response);
                                        Log.w("ResposeCode", "" + response);
                                    } else {
                                        // For any other url, a non-200 reply ends here with no
                                        // dialog and no listener call.
                                        if (url.equals("get_notifications")) {
                                            webResponse.onResponse(false, "" + response);
                                            Log.w("ResposeCode", "" + response);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Logger logger1 = new Logger();
                                logger1.appendLog(activity, String.format("URL : %s JSON ERROR : %s", url, e.toString()));
                                // Parse failures still reach the user here, unlike non-200
                                // replies.
                                Utils.exceptionDialog(activity);
                                webResponse.onResponse(false, "");
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    Logger logger = new Logger();
                    logger.appendLog(activity, String.format("URL : %s VOLLY ERROR : %s", url, error.toString()));
                    // Transport failures are still shown to the user, though the request itself
                    // was silent.
                    Utils.exceptionDialog(activity);
                    webResponse.onResponse(false, "");
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws com.android.volley.error.AuthFailureError {
                    Logger logger = new Logger();
                    logger.appendLog(activity, String.format("URL : %s PARAM : %s", url, param.toString()));
                    return param;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    return headers;
                }
            };
            sr.setShouldCache(false);
            sr.setRetryPolicy(new DefaultRetryPolicy(50000, 0, 1.0f));
            if (requestQueue1 == null)
                requestQueue1 = Volley.newRequestQueue(activity);
            requestQueue1.add(sr);
        }
    }

    /**
     * GET for search screens: it opens no progress dialog but closes one on a reply or an error,
     * so it relies on the caller's dialog. Non-200 messages are shown in a dialog.
     */
    public void getMethodSearch(final Activity activity, final String url, final Map<String, String> param, final WebResponse.Listener<String> webResponse) {
        Log.w("URL", "" + url);
        Log.w("activity", "" + activity);
        Log.w("param", "" + param);
        Log.w("webResponse", "" + webResponse);
        if (!Utils.isInternet(activity)) {
            Utils.noInternetConnectionDialog(activity);
            webResponse.onResponse(false, "");
            Log.w("Internet", "Not Available");
        } else {
            StringRequest sr = new StringRequest(Request.Method.GET, Constants.BASE_URL + url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Closed before parsing, so a dialog opened by the caller is gone even
                            // when parsing fails.
                            Utils.stopProgressDialog();
                            Logger logger = new Logger();
                            logger.appendLog(activity, String.format("URL : %s RESPONSE : %s", url, response));
                            try {
                                Log.w("Object Before Parsing", "" + response);
                                JSONObject object = new JSONObject(response);
                                Log.w("Object", "" + object);
                                try {
                                    int status = object.has("status") ? object.getInt("status") : object.has("code") ? object.getInt("code") : 0;
                                    if (status == 200) {
                                        webResponse.onResponse(true, "" + response);
                                        Log.w("ResposeCode", "" + response);
                                    } else {
                                        if (url.equals("get_notifications")) {
                                            webResponse.onResponse(false, "" + response);
                                            Log.w("ResposeCode", "" + response);
                                        } else {
                                            // Same default handling as postMethod: a missing
                                            // "message" is swallowed, and the listener gets no
                                            // call on this path.
                                            String message = object.getString("message");
                                            Utils.customDialog(activity, R.drawable.ic_error, message.trim(), "", "Ok");
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Logger logger1 = new Logger();
                                logger1.appendLog(activity, String.format("URL : %s JSON ERROR : %s", url, e.toString()));
                                Utils.exceptionDialog(activity);
                                webResponse.onResponse(false, "");
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Only the first progress dialog is closed; a second one opened elsewhere
                    // stays open.
                    Utils.stopProgressDialog();
                    error.printStackTrace();
                    Logger logger = new Logger();
                    logger.appendLog(activity, String.format("URL : %s VOLLY ERROR : %s", url, error.toString()));
                    Utils.exceptionDialog(activity);
                    webResponse.onResponse(false, "");
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws com.android.volley.error.AuthFailureError {
                    Logger logger = new Logger();
                    logger.appendLog(activity, String.format("URL : %s PARAM : %s", url, param.toString()));
                    return param;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    return headers;
                }
            };
            sr.setShouldCache(false);
            sr.setRetryPolicy(new DefaultRetryPolicy(50000, 0, 1.0f));
            if (requestQueue1 == null)
                requestQueue1 = Volley.newRequestQueue(activity);
            // Shares the instance queue with the other four methods, so their requests run on the
            // same queue.
            requestQueue1.add(sr);
        }
    }

}
