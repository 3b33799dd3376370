/*
 * Gives subclasses two blocking HTTP helpers that return null on any failure instead of throwing.
 * fetchDataStreamFromServer sends a POST, optionally adds a code taken from a MarketListItem, and
 * can copy the response body into a private app file before handing back a stream.
 * fetchImageStreamFromServer sends a GET and decodes the response body straight into a Bitmap.
 */
package com.dc.ibuywesell.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dc.ibuywesell.entities.MarketListItem;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * Base class for all network requests with common methods used by extending classes
 * 
 */
public abstract class NetworkServiceBaseClass {

	/**
	 * Returns a stream the caller must read and close, or null when the response has no body or
	 * any step throws.
	 */
	protected InputStream fetchDataStreamFromServer(Context ctx, String cachedDataFileName, String URL, ArrayList<BasicNameValuePair> nameValuePairs, Object defaultData){
		try{
			
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost;
			if(nameValuePairs!=null) {
				// The code is added to the caller's list, so the list is changed, and it is also
				// appended to the URL: code X turns URL into URL + "?l=X".
				if(defaultData!=null && defaultData instanceof MarketListItem) {
					nameValuePairs.add(new BasicNameValuePair("l", ((MarketListItem)defaultData).getCode()));
					URL = URL.concat("?l="+((MarketListItem)defaultData).getCode());
				}
						
				httppost = new HttpPost(URL);
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			}
			else {
				httppost = new HttpPost(URL);
			}
					
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entry = response.getEntity();
			if(entry!=null) {	
				InputStream in = entry.getContent();
				// The body is copied line by line with the default charset, so every line ending
				// becomes "\n". Afterwards the same file is reopened, so the caller reads the
				// cached copy, not the network stream.
				if(cachedDataFileName != null){
					FileOutputStream out = ctx.openFileOutput(cachedDataFileName, Context.MODE_PRIVATE);
					BufferedReader r = new BufferedReader(new InputStreamReader(in));
					String line;
					try {
						while ((line = r.readLine()) != null) {
							out.write(line.getBytes());
							out.write(("\n").getBytes());
						}
					} finally {
						out.close();
					}
					
					in = ctx.openFileInput(cachedDataFileName);	 				
				}
				return in;
			}
		}
		catch(Exception e){
			e.printStackTrace();			 
		}		
		return null;
	}
	
	protected Bitmap fetchImageStreamFromServer(Context ctx, String cachedDataFileName, String URL, ArrayList<BasicNameValuePair> nameValuePairs, Object defaultData){
		// Returns null before any request when the URL is null or empty.
		if(URL == null || URL.equals("")){		
			return null;
		}
		HttpClient httpclient = null;
		InputStream in = null;
		Bitmap result = null;
		try{
			
			httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(URL);				
			HttpResponse response = httpclient.execute(httpget);
			HttpEntity entry = response.getEntity();
			if(entry!=null) {
				in = entry.getContent();	
				// BitmapFactory.decodeStream returns null when the bytes are not a decodable
				// image.
				result =  BitmapFactory.decodeStream(in);
				
			}	
		}
		catch(Exception e){
			e.printStackTrace();	
		}		
		finally {
			// Closes the stream and shuts down the client whether or not decoding succeeded;
			// errors during cleanup are only printed.
			if(in!= null) try {in.close();} catch(IOException e) {e.printStackTrace();}			
			if(httpclient != null) try{httpclient.getConnectionManager().shutdown();}catch(Exception e) {e.printStackTrace();}
		}
		return result;
	}
}
