/*
 * Prepares an HTML page so that a call found in it runs inside the page. It finds calls after a
 * start marker in a whitespace-free copy of the page, picks the one at the configured index, and
 * inserts a script calling it before a replace key. Callers run parseData first, then read the
 * changed page through getmWebData and the found calls through getFunctionNameList. When too few
 * calls are found the page is left as given, and parseData always returns false.
 */
package com.drasavik.ok.netlinkentity;

import com.drasavik.ok.volley.IParsable;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

public class LinkfromWebPagehandler implements IParsable{
    /**
     * A custom script text must contain this token where the chosen call should go.
     */
    public static final String PLACEHOLDER_TO_FUNCTION = "%%funcplacehold%%";
    private final String mScriptText;
    private String mReplaceKey;
    private String mWebData;
    private int mIndex;
    private ArrayList<String> mFunctionNameList;
    private final String mSearchStart;
    private final String mSerachEnd;

    public LinkfromWebPagehandler(String start, String end, String inReplaceKey, String inScriptText, int inIndex){
        mSearchStart = start;
        mSerachEnd = end;
        // Without a replace key the script lands just before the closing body tag.
        mReplaceKey = inReplaceKey == null ? "</body>" : inReplaceKey;
        mIndex = inIndex;
        mScriptText = inScriptText;
    }
    @Override
    public boolean parseData(String inData) throws XmlPullParserException, IOException, JSONException {
        mWebData = inData;
        // Spaces and newlines are removed only in the copy used for searching. The captured call
        // therefore has no spaces, while the page that receives the script keeps its layout.
        String webDataCopy = mWebData.replaceAll("\n","").replaceAll(" ","");
        String startSearchStr = mSearchStart != null? mSearchStart:"\"file\":";
        String endSearchStr = mSerachEnd != null ? mSerachEnd : ")";

        int startIndex = webDataCopy.indexOf(startSearchStr);
        ArrayList<String> functionNameList = new ArrayList<>();
        int i = 0;
        while (startIndex > -1 && i < 5){

            int endIndex = webDataCopy.indexOf(endSearchStr, startIndex);
            // indexOf from startIndex never returns less than startIndex, so this stops the loop
            // when no end marker follows, or when the end marker sits right at the start marker.
            if(endIndex <= startIndex)
                break;
            endIndex += endSearchStr.length();

            startIndex += startSearchStr.length();
            // The capture runs from just after the start marker through the end marker. With the
            // defaults, "file":getUrl(a) yields getUrl(a).
            String fuctionName = webDataCopy.substring(startIndex, endIndex);
            functionNameList.add(fuctionName);
            startIndex = webDataCopy.indexOf(startSearchStr, endIndex);
            i++;
        }
        // mIndex is zero-based: with two matches, an index of 2 or more returns here and leaves
        // mFunctionNameList as it was.
        if(functionNameList.isEmpty() || functionNameList.size() <= mIndex){
            return false;
        }
        mFunctionNameList = functionNameList;
        String fuctionToCall = functionNameList.get(mIndex);
        // Inject a script that hands the function result back to the page's HTMLOUT interface
        String scriptText = "<script>window.HTMLOUT.processHTML("+fuctionToCall+")</script>";
        if(mScriptText != null && !mScriptText.trim().isEmpty()){
            scriptText = mScriptText.replace(PLACEHOLDER_TO_FUNCTION,fuctionToCall);
        }
        // String.replace inserts the script before every occurrence of the replace key, not only
        // the first.
        mWebData = mWebData.replace(mReplaceKey,scriptText+mReplaceKey);
        return false;
    }

    @Override
    public boolean shouldCache() {
        return false;
    }

    public String getmWebData() {
        return mWebData;
    }

    /**
     * Reads mWebData, so parseData must run first. It expects a "]" after "sources:" and a colon
     * in each comma-separated piece, because it strips all braces, brackets and quotes before
     * splitting.
     */
    public void prevLogic(){
        int startIndex = mWebData.indexOf("sources:");
        if(startIndex != -1){
            startIndex += "sources:".length();
            int endIndex = mWebData.indexOf("]", startIndex);
            String arrKeyValuePair = mWebData.substring(startIndex, endIndex);
            String[] keyValuePair = arrKeyValuePair.replaceAll("\\{","").replaceAll("\\}","").replaceAll("\\[","")
                    .replaceAll("]","").replaceAll("\"","").split(",");
            for (int i = 0; i < keyValuePair.length; i++) {
                String[] keyValue = keyValuePair[i].split(":");
                String key = keyValue[0].trim();
                String value = keyValue[1].trim();

                if(key.equalsIgnoreCase("file")){

                }
                if(key.equalsIgnoreCase("type")){
                    if(value.equalsIgnoreCase("hls")){

                    }
                }
            }
        }
    }

    public ArrayList<String> getFunctionNameList() {
        return mFunctionNameList;
    }
}
