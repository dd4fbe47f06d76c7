/*
 * Turns a campaign XML string into a Campaign using an XmlPullParser. Each <app> start tag begins
 * a new App; the end tag of each known child element copies the most recent text into that App,
 * and </app> adds it to the campaign. Unknown tags are ignored, and the campaign id stays
 * "default" because no tag sets it. Any exception or failed check makes parse return null instead
 * of a partial campaign.
 */
package com.veldanix.promotion;

import java.io.ByteArrayInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * This class reads a campaign.
 *
 */
public class CampaignParser {
	
	/**
	 * Must be non-null; a null here makes parse fail and return null.
	 */
	String content;
	
	public CampaignParser(String content) {
		this.content = content;
	}
	
	// parse the campaign
	public Campaign parse() {
		// Created inside the try so the catch can discard it and return null.
		Campaign c = null;
		try {
			c = new Campaign();
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
	        ByteArrayInputStream is = new ByteArrayInputStream(content.getBytes("UTF-8"));
	        xpp.setInput(is, "UTF-8");
	        int eventType = xpp.getEventType();
	        Campaign.App currentApp = null;
	        // Holds the last TEXT event and is cleared after each field, so a field cannot reuse
	        // an earlier field's value.
	        String currentText = null;
	        while (eventType != XmlPullParser.END_DOCUMENT) {
	        	switch (eventType) {
	        	case XmlPullParser.START_TAG:
	        		// A nested <app> would replace the current one without adding it.
	        		if (xpp.getName().equals("app")) {
	        			currentApp = c.new App();
	        		}
	        		break;
	        	case XmlPullParser.END_TAG:
	        		if (xpp.getName().equals("app")) {
		        		// assert runs only when assertions are enabled; if they are off, a null
		        		// currentApp still fails through the NullPointerException that follows.
		        		assert(currentApp != null);
		        		c.addApp(currentApp);
	        			currentApp = null;      		
	        		} else if (xpp.getName().equals("id")) {
	        			assert(currentApp != null && currentText != null);
	        			currentApp.setId(currentText);
	        			currentText = null;
	        		} else if (xpp.getName().equals("repeat")) {
	        			// This explicit check always runs, whether or not assertions are enabled.
	        			if (currentApp == null || currentText == null)
	        				throw new AssertionError();
	        			// A non-numeric repeat such as "three" throws NumberFormatException and
	        			// the whole parse returns null.
	        			currentApp.setDisplayLimit(Integer.parseInt(currentText));
	        			currentText = null;
	        		} else if (xpp.getName().equals("image")) {
	        			if (currentApp == null || currentText == null)
	        				throw new AssertionError();
	        			currentApp.setImageUrl(currentText);
	        			currentText = null;
	        		} else if (xpp.getName().equals("package")) {
	        			assert(currentApp != null && currentText != null);
	        			currentApp.setPackageName(currentText);
	        			currentText = null;
	        		} else if (xpp.getName().equals("video")) {
	        			if (currentApp == null || currentText == null)
	        				throw new AssertionError();
	        			currentApp.setVideoUrl(currentText);
	        			currentText = null;
	        		} else if (xpp.getName().equals("headerimage")) {
	        			if (currentApp == null || currentText == null)
	        				throw new AssertionError();
	        			currentApp.setHeaderImageUrl(currentText);
	        			currentText = null;
	        		} else if (xpp.getName().equals("logoimage")) {
	        			if (currentApp == null || currentText == null)
	        				throw new AssertionError();
	        			currentApp.setLogoImageUrl(currentText);
	        			currentText = null;
	        		} else if (xpp.getName().equals("playimage")) {
	        			if (currentApp == null || currentText == null)
	        				throw new AssertionError();
	        			currentApp.setPlayImageUrl(currentText);
	        			currentText = null;
	        		} else if (xpp.getName().equals("videoresolution")) {
	        			assert(currentApp != null && currentText != null);
	        			// Lowercasing accepts "1280X720": it splits into ["1280","720"], giving
	        			// width 1280 and height 720. A value without an x has no s[1], so the
	        			// parse fails.
	        			String[] s = currentText.toLowerCase().split("x");
	        			currentApp.setVideoWidth(Integer.parseInt(s[0]));
	        			currentApp.setVideoHeight(Integer.parseInt(s[1]));
	        			currentText = null;
	        		}
	        		break;
	        	// Overwrites earlier text, including whitespace between tags, so only the latest
	        	// chunk counts.
	        	case XmlPullParser.TEXT:
	        		currentText = xpp.getText();
	        		break;
	        	default:
	        		break;
	        	}
	        	eventType = xpp.next();
	        }
		} catch (Exception | AssertionError e) {
			
			e.printStackTrace();
			c = null;
		}
		return c;
	}
	
	// not used currently
	private Campaign parsePlain() {		
		// Reads records of the form "Id:7;Repeat:3;Link:x;Itunesid:123;Image:u;Appname:Foo;" into
		// apps, each value ending at the next ";". Each key is searched from the record start i,
		// and i then moves past the Appname value, so the next record is searched from there.
		Campaign campaign = new Campaign();
		int i = 0;
		int start;
		int end;
		String id, image, appname, itunesid, repeat;
		start = content.indexOf("Id:", i);
		while (start >= 0) {
			end = content.indexOf(";", start);
			id = content.substring(start + 3, end);
			start = content.indexOf("Repeat:", i);
			end = content.indexOf(";", start);
			repeat = content.substring(start + 7, end);
			start = content.indexOf("Link:", i);
			end = content.indexOf(";", start);
			// the link value is read but not used
			content.substring(start + 5, end);
			start = content.indexOf("Itunesid:", i);
			end = content.indexOf(";", start);
			itunesid = content.substring(start + 9, end);
			start = content.indexOf("Image:", i);
			end = content.indexOf(";", start);
			image = content.substring(start + 6, end);
			start = content.indexOf("Appname:", i);
			end = content.indexOf(";", start);
			appname = content.substring(start + 8, end);
			// The Itunesid value is stored as the package name.
			Campaign.App app = campaign.new App(id, appname, itunesid, image);
			app.setDisplayLimit(Integer.parseInt(repeat));
			campaign.addApp(app);			
			i = end + 1;
			start = content.indexOf("Id:", i);
		}
		return campaign;
	}
}
