package com.drasavik.ok.netlinkentity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.drarenex.videodownloader.utils.Utility;
import com.drasavik.ok.HDVideoPlayerApplication;
import com.drasavik.ok.utils.UserAgentUtils;

import java.util.HashMap;

public class PlayerLinkUtility {
	public static final int DEFAULT_RETRY_DELAY = 3000;
	public static final String SEARCH_TERM_FOR_URL = "searchtermforurl";
	public static final String REFERER_HEADER = "Referer";
	public static final String USER_AGENT_HEADER = "User-Agent";
	public static final String X_FORWARDED_FOR_HEADER = "X-Forwarded-For";
	public static final String KEY_SPECIALHEAD = "sphead-";
	public static final String KEY_SPECIALTOKENHEAD = "sptknhead-";
	public static final String KEY_PLAYERHEAD = "plhead-";
	private static final String KEY_DYNAMIC_VALUE = "mmshead-";

	public static final String REFFERER = "refferer";
	public static final String USERAGENT = "user-agent";
	public static final String X_FORWARDED_FOR = "x-forwarded-for";
	public static final String IF_NONE_MATCH = "If-None-Match";
	public static final String ORIGIN = "origin";
	public static final String ACCEPT = "Accept";
	public static final String TOKEN_URL_SERACH_STRING = "tknsrch";
	public static final String TOKEN_URL_START = "tknstart";
	public static final String TOKEN_URL_END = "tknend";
	public static final String TOKEN_START = "tknrspstart";
	public static final String TOKEN_END = "tknrspend";
	public static final String TOKEN_REFERER_URL="tokenrefurl";
	public static final String TOKEN_URL="tokenurl";
	public static final String RTMP_RAW="$rtmp-raw=";
	public static final String JS_DOWNLOAD_URL="jsdowndurl";
	public static final String JS_FUNCTION_START="jsfuctionstart";
	public static final String JS_FUNCTION_END="jsfuctionend";
	public static final String BASE64_URL_START="bsstart";
	public static final String BASE64_URL_END="bsend";
	public static final String DEFAULT_VIDEO_URL_EXTRA="data_url";

	public static final String IS_TOKEN_BASE64_ENCODED="bstoken";
	public static final String IS_LINK_BASE64_ENCODED="bslink";
	public static final String IS_TOKEN_RESPONSE_BASE64_ENCODED="tknresponseencod";
	public static final String IS_REPLACE_EMPTY_STRING="trim";
	
	public static final String JS_REPLACE_WEB_KEY="jsrlwebkey";
	public static final String RAW="raw";
	public static final String DELAY="delay";
	
	public static final String ADMOB_BANNER_AD_POSITION="adm-pos";
	public static final String ADMOB_AD_BANNER_DELAY="adm-ban-dly";
	public static final String ADMOB_AD_REWARDED_DELAY="adm-rwd-dly";
	public static final String ADMOB_AD_TYPE="adm-typ";
	
	public static final String MMSHE_SNIP="snip";
	public static final String MMSHE_APPSTRING="appstr";
	public static final String MMSHE_LOAD_BALANCER="loadbl";
	public static final String MMSHE_KEY="key";
	public static final String MMSHE_ID="id";
	public static final String MMSHE_JKIP="jkip";
	public static final String MMSHE_IP="ip";
	public static final String MMSHE_PK_KEY="pkkey";
	public static final String MMSHE_PREFIX_IP="prefixip";
	public static final String MMSHE_REMOVE="remove";
	public static final String TIME="time";
	public static final String PLAYINGINDEX="playingindex";
	public static final String TOKEN="token";
	
	public static DecodedUrlInfo getUrlMMSHE(String inUrl){
		int rtmpStart = inUrl.indexOf(RTMP_RAW);
		DecodedUrlInfo urlInfo=null;
		if (rtmpStart > -1) {
			final String rawUrl = inUrl.substring(rtmpStart+ RTMP_RAW.length());
			inUrl = inUrl.substring(0, rtmpStart);
			urlInfo = getUrlInfoForMMSCA(inUrl);
			urlInfo.putKeyValue(RTMP_RAW, rawUrl);
		}
		return urlInfo;
	}
	public static DecodedUrlInfo getUrlInfoForMMSCA(String inUrl){
		inUrl = inUrl.replace("httphost://", "");
		String[] streamPrams = inUrl.split("\\$http-");
		HashMap<String, String> allkeyValues = new HashMap<>();
		HashMap<String, String> specialTknHeaders = new HashMap<String, String>();
		HashMap<String, String> specialheaders = new HashMap<String, String>();
		HashMap<String, String> dynamicKeyValues = new HashMap<String, String>();
		Bundle playerassist = null;
		if (streamPrams != null) {
			for (int i = 0; i < streamPrams.length; i++) {
				String keyValue = streamPrams[i];
				int indexOfEqual = keyValue.indexOf("=");
				if (indexOfEqual > -1) {
					String key = keyValue.substring(0, indexOfEqual);
					String value = keyValue.substring(indexOfEqual + 1);
					if (key != null && value != null && !TextUtils.isEmpty(key.trim())) {
						try {
							// values may refer to a previously declared dynamic value
							if (dynamicKeyValues.containsKey(value)) {
								value = dynamicKeyValues.get(value);
							}
						} catch (Exception e) {

						}
						// Every pair is stored here under its full key, prefix included, before
						// being routed; a repeated key overwrites the earlier value. Dynamic
						// substitution above only applies when the whole value equals a dynamic
						// key name.
						allkeyValues.put(key, value);
						if (key.startsWith(KEY_SPECIALHEAD)) {
							// replace removes every occurrence of the prefix, not just the leading
							// one.
							String title=key.replace(KEY_SPECIALHEAD, "");
							specialheaders.put(title, value);
						}
						else if (key.startsWith(KEY_SPECIALTOKENHEAD)) {
							String title=key.replace(KEY_SPECIALTOKENHEAD, "");
							// Only the token-request User-Agent is normalised here; the ordinary
							// user agent is resolved later in getHeaderMap.
							if(title.equalsIgnoreCase(USER_AGENT_HEADER)){
								value=UserAgentUtils.getProperUserAgent(value);
							}
							specialTknHeaders.put(title, value);
						} else if (key.startsWith(KEY_PLAYERHEAD)) {
							// Created lazily, so playerassist stays null when no "plhead-" key
							// exists.
							if(playerassist==null){
								playerassist=new Bundle();
							}
							String title=key.replace(KEY_PLAYERHEAD, "");
							// A player Referer of "url" or "ref" takes the "raw" or "refferer"
							// value read so far; if that key comes later or is missing, the
							// Referer becomes null.
							if(title.equalsIgnoreCase(REFERER_HEADER)){
								if(value.equalsIgnoreCase("url")){
									value=allkeyValues.get("raw");
								}else if(value.equalsIgnoreCase("ref")){
									value=allkeyValues.get("refferer");
								}
							}
							playerassist.putString(title, value);
						}
						else if(key.startsWith(KEY_DYNAMIC_VALUE)){
							try{
								// The entry is stored without its prefix and decoded at once; if
								// decoding throws, the entry is dropped and later references keep
								// the literal name.
								key=key.replace(KEY_DYNAMIC_VALUE, "");
								String dynamicValue = NetLinkUtils.decodeDynamicValue(value);
								dynamicKeyValues.put(key, dynamicValue);
							}catch(Exception e){
								
							}
						}
					}
				}
			}
		}
		HashMap<String, String> headers = getHeaderMap(allkeyValues,
				specialheaders);

		return new DecodedUrlInfo(allkeyValues, headers,
				specialTknHeaders,playerassist);
	}

	public static HashMap<String, String> getHeaderMap(
			HashMap<String, String> keyValues,
			HashMap<String, String> inSpecialHeaders) {
		HashMap<String, String> headerMap = new HashMap<String, String>();
		// Lookups are case-sensitive, so "user-agent" is tried first and "User-Agent" only as a
		// fallback.
		final String httprefrer = keyValues.get(REFFERER);
		String useragent = keyValues.get(USERAGENT);
		if(useragent==null){
			useragent=keyValues.get(USER_AGENT_HEADER);
		}
		final String xforwardedfor = keyValues.get(X_FORWARDED_FOR);
		final String origin = keyValues.get(ORIGIN);
		final String ifnonematch = keyValues.get(IF_NONE_MATCH);
		final String accept = keyValues.get(ACCEPT);
		if (httprefrer != null && !TextUtils.isEmpty(httprefrer)) {
			headerMap.put(REFERER_HEADER, httprefrer);
		}
		if (useragent != null && !TextUtils.isEmpty(useragent)) {
			// "0" means no User-Agent header at all
			if(!useragent.equalsIgnoreCase("0")){
				headerMap.put(USER_AGENT_HEADER, UserAgentUtils.getUserAgent(useragent));
			}
			
		} else {
			// With no user agent given at all, a fixed desktop browser string is sent.
			headerMap
					.put(USER_AGENT_HEADER,
							"Mozilla/5.0 (Windows NT 6.1; WOW64; rv:53.0) Gecko/20100101 Firefox/53.0");
		}
		if (xforwardedfor != null && !TextUtils.isEmpty(xforwardedfor)) {
			headerMap.put(X_FORWARDED_FOR_HEADER, xforwardedfor);
		}
		if (origin != null && !TextUtils.isEmpty(origin)) {
			headerMap.put(ORIGIN, origin);
		}
		if (ifnonematch != null && !TextUtils.isEmpty(ifnonematch)) {
			headerMap.put(IF_NONE_MATCH, ifnonematch);
		}
		if (accept != null && !TextUtils.isEmpty(accept)) {
			headerMap.put(ACCEPT, accept);
		}
		// Merged last, so a special header replaces a standard one with the same name, e.g.
		// "sphead-Referer" overrides "refferer".
		if (inSpecialHeaders != null && !inSpecialHeaders.isEmpty()) {
			headerMap.putAll(inSpecialHeaders);
		}
		return headerMap;
	}

	
	/**
	 * Gives the trimmed parsed number, or the default for null, unparsable text such as "3x", or a
	 * value out of int range.
	 */
	public static int getNoOfTimesInteger(String noOfTimesString,int defaultValue){
		if(noOfTimesString!=null){
			try {
				defaultValue = Integer.parseInt(noOfTimesString.trim());
			} catch (Exception e) {
				
			}
		}
		
		return defaultValue;
	}
	public static long getNoOfTimesLong(String noOfTimesString,long defaultValue){
		if(noOfTimesString!=null){
			try {
				defaultValue = Long.parseLong(noOfTimesString.trim());
			} catch (Exception e) {
				
			}
		}
		
		return defaultValue;
	}
	/**
	 * Returns the text strictly between the first start term and the next end term after it,
	 * optionally Base64-decoded. E.g. "a[tok]b" with "[" and "]" gives "tok". Null when either
	 * term is missing or decoding fails.
	 */
	public static String getLinkEmbededBetween(String webDataCopy,
			String startSearchTerm, String endTermSearch, boolean base64Decode) {
		int start = webDataCopy.indexOf(startSearchTerm);
		if(start>-1){
			String destination=null;
			int end = webDataCopy.indexOf(endTermSearch, start + startSearchTerm.length());
			if (end > start) {
				destination=webDataCopy.substring(start+startSearchTerm.length(), end);
			}
			if(destination!=null){
				if (base64Decode) {
					destination = getBase64DecodedUrl(destination);
				} 
				return destination;
			}
		}
		
		return null;
	}
	/**
	 * "0" gives false and "1" gives true. Any other text, or null, leaves the default unchanged.
	 */
	public static boolean parseBoolean(String inValue,boolean defaultVal) {
		if(inValue!=null&&inValue.equalsIgnoreCase("0")){
			defaultVal=false;
		}else if(inValue!=null&&inValue.equalsIgnoreCase("1")){
			defaultVal=true;
		}
		return defaultVal;
	}
	/**
	 * Null and empty input both fall back to the default.
	 */
	public static String parseString(String inValue, String inDefault) {
		if(inValue==null||TextUtils.isEmpty(inValue)){
			inValue=inDefault;
		}
		return inValue;
	}
	/**
	 * Uses Android's Base64 DEFAULT flags and UTF-8; any decoding error yields null instead of
	 * throwing.
	 */
	public static String getBase64DecodedUrl(String inBase64EncodedString) {
		String url=null;
		try {
			byte[] decodedData = Base64.decode(inBase64EncodedString,
					Base64.DEFAULT);

			url = new String(decodedData, "UTF-8");
		} catch (Exception e) {
			url = null;
		}
		return url;
	}
	public static String getBaseUrl(String inUrl) {
		String baseUrl=null;
		if(inUrl!=null){
			final int indexOf = inUrl.lastIndexOf("/");
			if(indexOf>-1){
				baseUrl=inUrl.substring(0, indexOf+1);
			}
		}
		return baseUrl;
        
	}
	/**
	 * Picks the toast text by network state and shows it with the application context.
	 */
	public static void showError() {
		if(Utility.isOnline()){
			Toast.makeText(HDVideoPlayerApplication.getContext(),"Sorry, this video cannot be played. Please try other link",
							Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(HDVideoPlayerApplication.getContext(),"NO Network. Please check your network",Toast.LENGTH_SHORT).show();
		}
	}
	

}
