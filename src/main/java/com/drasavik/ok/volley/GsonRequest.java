/*
 * A Volley request that decodes the response body to text and passes it to the caller's IParsable.
 * When the parser asks for caching, the text is saved to the file cache keyed by URL. The same
 * parser object is then delivered to the listener. Parsing runs on Volley's worker thread in
 * parseNetworkResponse, and deliverResponse later passes the result on. An exception from decoding
 * or parsing becomes a ParseError for the error listener instead of a success.
 */
package com.drasavik.ok.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class GsonRequest extends Request<IParsable> {
    private final Response.Listener<IParsable> mListener;
    /**
     * Extra headers sent with the request. The map starts empty and only grows through setHeaders.
     */
    private Map<String, String> headers = new HashMap<String,String>();
    private IParsable mParsable;
    private String mUrl;
    private static final String PROTOCOL_CHARSET = "utf-8";
    private static final String PROTOCOL_CONTENT_TYPE =String.format("application/xml; charset=%s", PROTOCOL_CHARSET);

    public GsonRequest(int inMethod,String url,IParsable inParsable, Response.Listener<IParsable> listener,
            Response.ErrorListener errorListener) {
        super(inMethod, url, errorListener);
        mParsable = inParsable;
        mListener = listener;
        mUrl=url;
    }
    @Override
    protected void deliverResponse(IParsable response) {
        mListener.onResponse(response);
    }

    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }

    public void setHeaders(HashMap<String,String> headers)
    {
        // A null argument is ignored. New entries are merged into the existing ones and replace
        // values for equal keys.
        if (headers != null && this.headers != null)
            this.headers.putAll(headers);
    }

    @Override
    protected Response<IParsable> parseNetworkResponse(NetworkResponse response) {
        Response<IParsable> res;
        try {

            // Decodes the body with the charset from the Content-Type header, or UTF-8 when none
            // is given.
            String jsonString =new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            mParsable.parseData(jsonString);
            // Only parsers whose shouldCache returns true have their raw text written. The file is
            // keyed by the URL given to the constructor, which is where DownloadFilesTask reads it
            // back.
            if(mParsable.shouldCache())
                VollyUtility.cacheData(jsonString,mUrl);
            // The result is the parser instance itself, with a Volley cache entry built from the
            // response headers.
            res= Response.success(mParsable,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            res = Response.error(new ParseError(e));
        }
        catch (Exception je) {
            res = Response.error(new ParseError(je));
        }
      return res;
    }

    @Override
    public String getBodyContentType() {
        return PROTOCOL_CONTENT_TYPE;
    }
    @Override
    public byte[] getBody() {
        try {
            return super.getBody();
        } catch (AuthFailureError authFailureError) {
            authFailureError.printStackTrace();
        }
        return null;
    }
}
