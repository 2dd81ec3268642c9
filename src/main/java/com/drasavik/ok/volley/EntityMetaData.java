/*
 * Holds the raw body of a meta request as a single string, for MetaCheckRequest to compare with
 * the stored value.
 */
package com.drasavik.ok.volley;

import java.io.IOException;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

public class EntityMetaData implements IParsable {
        private String mMeta;
        public EntityMetaData()
        {

        }
        public String getMeta()
        {
            return mMeta;
        }
        @Override
        public boolean parseData(String inData) throws XmlPullParserException, IOException, JSONException {
            // No parsing is done, so this always returns true.
            mMeta = inData;
            return true;
        }

        @Override
        public boolean shouldCache() {
            // False means GsonRequest never writes meta bodies to the file cache.
            return false;
        }
}
