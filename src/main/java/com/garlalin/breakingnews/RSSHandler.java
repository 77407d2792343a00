/*
 * Fetches the RSS feed at DefaultManager.FeedUrl and stores each item through SqlHelper.FeedIn.
 * Feeder performs the GET, keeps the body in DefaultManager.RssResponse and then calls parseFeed,
 * which reads that shared string instead of taking it as an argument. Parsing gathers title, link
 * and description into DefaultManager fields while walking pull-parser events, writes them out
 * when an item closes and stops at the closing channel tag. DefaultManager.FeedEntry is set to
 * false whether parsing succeeds or not.
 */
package com.garlalin.breakingnews;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.garlalin.breakingnews.database.SqlHelper;

import java.io.StringReader;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

// This class does RSS handling, upon getting the response parses the RSS data and stores the feed items.
public class RSSHandler {
	
	/**
	 * Static request reused by every call; Feeder sets its URI before each execute.
	 */
	static HttpGet RssGet = new HttpGet();
	static HttpResponse RssResponse ;
	
	/**
	 * Tag names are compared with equalsIgnoreCase in parseFeed, so upper-case or mixed-case tags
	 * still match.
	 */
	public static final String T_TITLE = "title";
	public static final String T_CHANNEL = "channel";
	public static final String T_LINK = "link";
	public static final String T_DESCRIPTION = "description";
	public static final String T_ITEM = "item";
	public static final String T_PUB_DATE = "pubDate";
	
	public static void Feeder(Context FCont)
	{
		
		try {
				RssGet.setURI(new URI(DefaultManager.FeedUrl));
				RssResponse = new DefaultHttpClient().execute(RssGet);
				
				// Any status other than 200 is turned into an exception, so the catch only logs it
				// and parseFeed is never called.
				int RssResp = RssResponse.getStatusLine().getStatusCode();
				if(RssResp != HttpStatus.SC_OK)
					{
						throw new Exception("No Response From Pub Server. Response Code = "+RssResp);
					}
				
				// UTF-8 is used when the response does not declare a charset; the text is kept in
				// shared state for parseFeed.
				DefaultManager.RssResponse = EntityUtils.toString(RssResponse.getEntity(), "UTF-8");
				
				MyLog.d("BN Message", "RSSHandler: Calling RSS Parser");
				parseFeed(FCont);
		
		} catch (Exception e) 
				{
					Log.i("BN Message", "Exception in Feeder"+e.getMessage());
				}
	}
	

	static void parseFeed(Context pFCont)
	{
			
			SqlHelper DAO = SqlHelper.getInstance(pFCont);
		
			try {
					XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
			        parserFactory.setNamespaceAware(false);
			        XmlPullParser parser = parserFactory.newPullParser();
			        
				        parser.setInput(new StringReader (DefaultManager.RssResponse));
				       
				        int eventType = parser.getEventType();
				        // Set at the closing channel tag, ending the loop before END_DOCUMENT is
				        // reached.
				        boolean flag = false;
				        
				        while (eventType != XmlPullParser.END_DOCUMENT && !flag)
				        	{
						        switch(eventType)
							        {
							        	case XmlPullParser.START_TAG:
						        
							        	String elementName = parser.getName();
			 
								        	if(elementName != null)
								        		{
								        			if(elementName.equalsIgnoreCase(RSSHandler.T_ITEM))
								        				{
								        					// Each item starts empty, so no value of the previous item or the channel is kept.
								        					DefaultManager.RssTitle = DefaultManager.RssLink = DefaultManager.RssDesc = "";
								        				}else if(elementName.equalsIgnoreCase(RSSHandler.T_LINK))
								        				{
								        					DefaultManager.RssLink = parser.nextText().trim();
								        				}else if(elementName.equalsIgnoreCase(RSSHandler.T_DESCRIPTION))
								        					{
								        						String desc = parser.nextText();
								        						// An empty description keeps the value reset at the
								        						// item start, so the item is stored with an empty
								        						// description.
								        						if(!TextUtils.isEmpty(desc))
								        							{
								        								DefaultManager.RssDesc = desc;
								        							}
								        					}else if(elementName.equalsIgnoreCase(RSSHandler.T_TITLE))
								        							{
								        								DefaultManager.RssTitle = parser.nextText().trim();
								        								}
								        		}
							        	break;
							        	
							        	case XmlPullParser.END_TAG:
							        	
				                    	String endElementName = parser.getName();
				                    	
				                    		// Each closing item tag writes one row from the fields
				                    		// collected since its opening tag, together with the
				                    		// feed URL.
				                    		if(endElementName.equalsIgnoreCase(RSSHandler.T_ITEM) && endElementName != null)
				                    			{
				                    				DAO.FeedIn(DefaultManager.FeedUrl, DefaultManager.RssTitle, DefaultManager.RssLink, DefaultManager.RssDesc);
							        				
				                    			}else if(endElementName.equalsIgnoreCase(RSSHandler.T_CHANNEL))
				                    				{
				                    					flag = true;
				                    				}
				                    	break;
							        
							        }
							        // nextText leaves the parser on the matching end tag, so this
							        // next() steps past it and the end tags of title, link and
							        // description never reach the END_TAG case.
							        eventType = parser.next();
							}
				        
				} catch (Exception e)
						{
							Log.i("BN Message","RSSHandler: Error While Parsing RSS Feed"+e.getMessage());
						}finally
								{
									MyLog.d("BN Message", "RSSHandler: FeedIn Successful");
									// Cleared after a parse error as well as after success; a
									// failure in Feeder before parseFeed never gets here.
									DefaultManager.FeedEntry = false;
								}
		
	}

}
