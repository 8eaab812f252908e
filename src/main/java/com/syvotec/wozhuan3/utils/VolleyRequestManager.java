package com.syvotec.wozhuan3.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Singleton holding a shared Volley request queue.
 */
public class VolleyRequestManager {
    private static VolleyRequestManager instance;
    private RequestQueue requestQueue;
    private static Context appContext;

    private VolleyRequestManager(Context context) {
        appContext = context;
        requestQueue = getRequestQueue();
    }

    /**
     * Only the context passed on the first call is kept, and later contexts are ignored.
     * Synchronization ensures only one instance is created.
     */
    public static synchronized VolleyRequestManager getInstance(Context context) {
        if (null == instance) {

            instance = new VolleyRequestManager(context);
        }
        return instance;
    }

    public <T> void addToQueue(Request<T> req) {
        getRequestQueue().add(req);
    }


    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Built lazily from the application context, so the queue does not hold on to a
            // shorter-lived context.
            requestQueue = Volley.newRequestQueue(appContext.getApplicationContext());
        }

        return requestQueue;
    }
}
