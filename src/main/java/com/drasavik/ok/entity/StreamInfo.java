/*
 * Mutable, serializable stream entry with an id, name and url, stored in the comments table by
 * CommentsDataSource.
 */
package com.drasavik.ok.entity;

import java.io.Serializable;

public class StreamInfo implements Serializable
{
/**
 * A fixed serialVersionUID keeps serialized instances readable as long as the fields stay
 * compatible.
 */
private static final long serialVersionUID = -148750817893288061L;
private int mId;
private String mName,mUrl;

public StreamInfo(int streamId, String streamName, String streamUrl )
   {
	   mId = streamId;
	   mName = streamName;
	   mUrl =  streamUrl;
   }

public int getId() {return mId;}
public void setId(int id) {mId = id;}
public String getName() {return mName;}
public void setName(String name) {mName = name;}
public String getUrl() {return mUrl;}
public void setUrl(String url) {mUrl = url;	}

}
