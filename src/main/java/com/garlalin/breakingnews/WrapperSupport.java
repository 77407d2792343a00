/*
 * Fetches a VAST wrapper document over HTTP and parses it into the same DefaultManager fields and
 * SqlHelper tracker rows that VastParser fills, keyed by the current AdId. getResponse stores the
 * response body in DefaultManager.WrapperResponse and, unless excptn is set, calls
 * ParseWrapperResponse. When that parser finds a further VASTAdTagURI, it calls getResponse again,
 * so a wrapper chain is followed recursively until a response has no tag URI or a fetch fails.
 * Nothing in this file clears excptn, so once it is set, later fetched responses are not parsed
 * from here.
 */
package com.garlalin.breakingnews;

import android.content.Context;
import android.util.Log;

import com.garlalin.breakingnews.database.SqlHelper;

import java.io.StringReader;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class WrapperSupport {
	
	@SuppressWarnings("deprecation")
	protected static void getResponse(Context cycleContext, String wrapperUrl) {
		
		HttpGet zget = new HttpGet();
		try {	
				zget.setURI(new URI(wrapperUrl.trim()));
		
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpResponse zResponse = httpClient.execute(zget);
				int zResponseCode = zResponse.getStatusLine().getStatusCode();
		
				if (zResponseCode == HttpStatus.SC_OK) {
					HttpEntity Entity = zResponse.getEntity();
					DefaultManager.WrapperResponse = EntityUtils.toString(Entity);
					} 
				else {
					// A non-200 status is thrown so that it takes the same logging and flag path
					// as other failures.
					throw new Exception("Error from Northwind Server. Response Code is :" + zResponseCode);
					}
		
				} 
		
		catch (Exception ex) {
			Log.i("BN Message", "Exception in Wrapper Support Class" + ex.getMessage());
			DefaultManager.excptn = true;
			return;
		}
		
		finally {
			// This checks the shared flag, so an excptn left set by an earlier failure also blocks
			// parsing of a successful response.
			if (!DefaultManager.excptn) {
				ParseWrapperResponse(cycleContext);
				}
			}
		}

	/**
	 * Works the same way as VastParser's loop: each handler advances to the text and then the end
	 * tag, and later ifs in the same pass see the advanced position.
	 */
	private static void ParseWrapperResponse(Context context) {

		// get DB instance
		SqlHelper DAO = SqlHelper.getInstance(context);
		
		try {
			XmlPullParserFactory zVPF = XmlPullParserFactory.newInstance();
			XmlPullParser zVP = zVPF.newPullParser();
			zVP.setInput(new StringReader(DefaultManager.WrapperResponse));
			int zVPE = zVP.getEventType();

			while (zVPE != XmlPullParser.END_DOCUMENT) {
				
				if (zVP.getName() != null) {
					
					// Uses its own flag, so the wrapper's non-linear section does not change the
					// outer parser's Tracking handling.
					if (zVP.getName().equals("NonLinearAds")) {
						DefaultManager.trackingNonLinearWrapper = true;
					}
					
					// The ad title is skipped without being stored.
					if (zVP.getName().equalsIgnoreCase("adtitle")) {
						zVP.next();
						zVP.next();
						}

					// This records a pending next hop, which is followed after the loop ends.
					if (zVP.getName().equalsIgnoreCase("VASTAdTagURI")) {
						DefaultManager.SecondVASTAdTagURI = "";
						zVP.next();
						DefaultManager.SecondVASTAdTagURI = zVP.getText().trim();
						zVP.next();
						}
					
					// Impression URLs from every wrapper level are added under the same AdId as
					// the outer ad.
					if (zVP.getName().equalsIgnoreCase("Impression")){
						zVP.next();
						DefaultManager.ImpressionUrl = zVP.getText().trim();
						DAO.addingEventTrackersToDB(DefaultManager.AdId, DefaultManager.impressionurlId ,DefaultManager.ImpressionUrl);						
						zVP.next();
						}
	
					// The value is overwritten in the shared field, so whichever clickthrough is
					// parsed last, here or later in VastParser, is the one kept.
					if (zVP.getName().equalsIgnoreCase("clickthrough")) {
						zVP.next();
						DefaultManager.ClickUrl = zVP.getText().trim();
						zVP.next();
						}

					if (zVP.getName().equalsIgnoreCase("ClickTracking")) {
						zVP.next();
						DefaultManager.ClickTracking = zVP.getText().trim();
						DAO.addingEventTrackersToDB(DefaultManager.AdId, DefaultManager.ClickTrackingId, DefaultManager.ClickTracking);
						zVP.next();
						}

					if (zVP.getName().equalsIgnoreCase("mediafile")) {	
						zVP.next();
						DefaultManager.MediaFile = zVP.getText().trim();
						zVP.next();
							}
						
					// These are the same rules as in VastParser: start tags only, skipped inside
					// NonLinearAds, attribute 0 is the event name and attribute 1 is the progress
					// offset.
					if (zVP.getName().equalsIgnoreCase("Tracking")
							&& !DefaultManager.trackingNonLinearWrapper
							&& zVP.getEventType() == XmlPullParser.START_TAG) {
						
						String event = zVP.getAttributeValue(0);
											
						if (event.equals("Errors")) {
							zVP.next();
							zVP.next();
						}
						
						if (event.equals("progress")) {
							// For example, offset="00:00:30.000" falls through to the second
							// branch and stores the URL under ThirtySecondsProgressId. Other
							// offsets are skipped.
							if (zVP.getAttributeValue(1).equals("00:00:15.000")) {
								zVP.next();
								DefaultManager.progress15 = zVP.getText().trim();
								DAO.addingEventTrackersToDB(DefaultManager.AdId, DefaultManager.FifteenSecondsProgressId, DefaultManager.progress15);
								zVP.next();
								}
							else if (zVP.getAttributeValue(1).equals("00:00:30.000")) {
								zVP.next();
								DefaultManager.progress30 = zVP.getText().trim();
								DAO.addingEventTrackersToDB(DefaultManager.AdId, DefaultManager.ThirtySecondsProgressId, DefaultManager.progress30);
								zVP.next();
								}
							else {
								zVP.next();
								zVP.next();
								}
							}
						
						if (event.equals("close")) {
							zVP.next();
							DefaultManager.close = zVP.getText().trim();
							DAO.addingEventTrackersToDB(DefaultManager.AdId, DefaultManager.closeId, DefaultManager.close);
							zVP.next();
							}
						
						if (event.equals("acceptInvitation")) {
							zVP.next();							
							DefaultManager.acceptInvitation = zVP.getText().trim();
							DAO.addingEventTrackersToDB(DefaultManager.AdId, DefaultManager.acceptInvitationId, DefaultManager.acceptInvitation);
							zVP.next();
							}

						if (event.equals("collapse")) {
							zVP.next();
							DefaultManager.collapse = zVP.getText().trim();
							DAO.addingEventTrackersToDB(DefaultManager.AdId, DefaultManager.collapseId, DefaultManager.collapse);
							zVP.next();
							}
						
						if (event.equals("expand")) {
							zVP.next();
							DefaultManager.expand = zVP.getText().trim();
							DAO.addingEventTrackersToDB(DefaultManager.AdId, DefaultManager.expandId, DefaultManager.expand);
							zVP.next();
							}

						if (event.equals("fullscreen")) {
							zVP.next();
							DefaultManager.fullscreen = zVP.getText().trim();
							DAO.addingEventTrackersToDB(DefaultManager.AdId, DefaultManager.fullscreenId, DefaultManager.fullscreen);
							zVP.next();
							}
						
						if (event.equals("resume")) {
							zVP.next();
							DefaultManager.resume = zVP.getText().trim();
							DAO.addingEventTrackersToDB(DefaultManager.AdId, DefaultManager.resumeId, DefaultManager.resume);
							zVP.next();
							}

						if (event.equals("rewind")) {
							zVP.next();	
							DefaultManager.rewind = zVP.getText().trim();
							DAO.addingEventTrackersToDB(DefaultManager.AdId, DefaultManager.RewindId, DefaultManager.rewind);
							zVP.next();
							}
						
						if (event.equals("pause")) {
							zVP.next();
							DefaultManager.pause = zVP.getText().trim();
							DAO.addingEventTrackersToDB(DefaultManager.AdId, DefaultManager.PauseId, DefaultManager.pause);
							zVP.next();
							}

						if (event.equals("unmute")) {
							zVP.next();
							DefaultManager.unmute = zVP.getText().trim();
							DAO.addingEventTrackersToDB(DefaultManager.AdId, DefaultManager.unmuteId, DefaultManager.unmute);
							zVP.next();
							}
						
						if (event.equals("mute")) {
							zVP.next();
							DefaultManager.mute = zVP.getText().trim();
							DAO.addingEventTrackersToDB(DefaultManager.AdId, DefaultManager.muteId, DefaultManager.mute);
							zVP.next();
							}

						if (event.equals("midpoint")) {
							zVP.next();
							DefaultManager.midpointUrl = zVP.getText().trim();
							DAO.addingEventTrackersToDB(DefaultManager.AdId, DefaultManager.MidQuartileId, DefaultManager.midpointUrl);
							zVP.next();
							}
						
						if (event.equals("firstQuartile")) {
							zVP.next();
							DefaultManager.firstQuartileUrl = zVP.getText().trim();
							DAO.addingEventTrackersToDB(DefaultManager.AdId, DefaultManager.FirstQuartileId, DefaultManager.firstQuartileUrl);
							zVP.next();
							}

						if (event.equals("thirdQuartile")) {
							zVP.next();
							DefaultManager.thirdQuartileUrl = zVP.getText().trim();
							DAO.addingEventTrackersToDB(DefaultManager.AdId, DefaultManager.ThirdQuartileId, DefaultManager.thirdQuartileUrl);
							zVP.next();
							}
						
						if (event.equals("complete")) {
							zVP.next();
							DefaultManager.completeUrl = zVP.getText().trim();
							DAO.addingEventTrackersToDB(DefaultManager.AdId, DefaultManager.CompleteId, DefaultManager.completeUrl);
							zVP.next();
							}

						if (event.equals("start")) {
							zVP.next();
							DefaultManager.startUrl = zVP.getText().trim();
							DAO.addingEventTrackersToDB(DefaultManager.AdId, DefaultManager.StartId, DefaultManager.startUrl);
							zVP.next();
							}
						
						if (event.equals("creativeView")) {
							zVP.next();
							DefaultManager.creativeView = zVP.getText().trim();
							DAO.addingEventTrackersToDB(DefaultManager.AdId, DefaultManager.creativeViewId, DefaultManager.creativeView);
							zVP.next();
							}
					}
			}
		
			zVPE = zVP.next();
		}
		
			// Recursion depth equals the number of wrapper hops. The non-linear flag is reset only
			// on this path, so after the last wrapper in a chain it keeps whatever value the parse
			// left.
			if (!"".equals(DefaultManager.SecondVASTAdTagURI)) {
				DefaultManager.trackingNonLinearWrapper = false;
				// clear before following, so an inline response ends the wrapper chain
				String nextUrl = DefaultManager.SecondVASTAdTagURI;
				DefaultManager.SecondVASTAdTagURI = "";
				getResponse(context, nextUrl);
			}

		} catch (Exception ex) {
			// Parse errors end this wrapper level. The caller in VastParser continues with its own
			// document.
			Log.i("BN Message", "Exception in Wrapper Support Class: "	+ ex.getMessage());
			}
		}
	}
