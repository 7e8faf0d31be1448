/*
 * Callback pair that receives each request's result or error with its index.
 */
package solroro.sg.interfaces;

import com.android.volley.VolleyError;

public interface ApiObserver {
    void apiResponse(boolean isSuccess, int requestIndex, String response);
    void apiErrorResponse(int requestIndex, VolleyError error);
}
