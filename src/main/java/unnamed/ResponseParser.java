/*
 * Turns the server's XML response text into values the midlet uses: response types, the client id,
 * subscriptions, categories with ads, news item lists, full articles and status flags. Every
 * method shares one static XmlParser, points it at a new StringSource or reader, then walks the
 * document with a fixed run of next() and nextText() calls, so each depends on the exact element
 * order of its response. Because that parser is shared static state, two parses must not run at
 * the same time. Errors mostly become an empty string, null, false or a partly filled vector. Some
 * methods also write MnewsMidlet state or register Actions.
 */
package unnamed;

import com.mp.mnews.MnewsMidlet;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

public final class ResponseParser {
   /**
    * Shared by every method; each one calls parse() on its own source before reading, so parser
    * position only matters within one method.
    */
   private static XmlParser parser = new XmlParser();
   public ResponseParser() {
	}

	/**
	 * Parses the response to a given request and looks for the response type.
	 * 
	 * @param response
	 *            The HTTP response
	 * @return the type of the response or an empty string in case of problems
	 */
	public static String parseType(String response) {
    StringSource strSource = new StringSource(response);
		try {
			parser.parse(strSource);
			// The first next() lands on the root element, whose type attribute is returned; on
			// failure the caller gets an empty string, unlike parseTypeOrNull.
			parser.next(); 
			String type = parser.getAttributeValue(null, "type"); 
			strSource.close();
			return type;
		} catch (IOException e) {
			return "";
		} catch (ParseException pe) {
			return "";
		}
	}

	/**
	 * Extracts the client id from the response of the register request.
	 * 
	 * @param response
	 *            The HTTP response
	 * @return Client id or an empty string in case of problems
	 */
	public static String registerClient(String response) {
	  StringSource strSource = new StringSource(response);
		try {
      parser.parse(strSource);
      parser.next(); 
			// Two steps reach the result element; a code other than "0" gives an empty string, and
			// a missing code throws, which the catch below also turns into an empty string.
			parser.next(); 
			String code = parser.getAttributeValue(null, "code");
			if (!code.equalsIgnoreCase("0")) return "";
      parser.next(); 
			parser.next(); 
			// The client id and the URL-check value are the texts of the next two elements, in
			// that order.
			String clientId = parser.nextText(); 
      parser.next(); 
			String urlChk = parser.nextText();
			strSource.close();
			if(clientId==null || urlChk==null) return "";
			else try {
				// 기존값에 덮어쓰도록
				try { MnewsMidlet.tmpRms.delete(MnewsMidlet.CLIENT_INFO); } catch (IOException e) {}
				// Save failures are swallowed, so the client id is still returned even when it was
				// not stored.
				MnewsMidlet.tmpRms.save(clientId, MnewsMidlet.CLIENT_INFO);
				try { MnewsMidlet.tmpRms.delete(MnewsMidlet.URL_CHECK); } catch (IOException e) {}
				MnewsMidlet.tmpRms.save(urlChk, MnewsMidlet.URL_CHECK);
			} catch (IOException e) {}
      return clientId;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Returns null when the result code is not "0", and on I/O or parse errors returns the
	 * subscriptions read so far. After the list, the two action elements are stored through
	 * Action.add under REGISTER and then UNREGISTER.
	 */
	public static Vector parseSubscriptions(String response) {
    StringSource strSource = new StringSource(response);
		Vector result = new Vector();
		try {
      parser.parse(strSource);
      parser.next(); 
			parser.next(); 
			String code = parser.getAttributeValue(null, "code");
			if (!code.equalsIgnoreCase("0")) return null;
      parser.next(); 
			parser.next(); 
			Subscription tmpSub;
			// Each child of the list is parsed until the list's end tag; subscriptions lacking
			// required attributes are left out of the result.
			while (parser.next() != XmlPullParser.END_TAG) {
				if ((tmpSub = parseSubscription(parser)) != null)
					result.addElement(tmpSub);
			}
      parser.next();
			// top action
			parseAction(parser, Action.REGISTER);
			parser.next();
			// bottom action
      parser.next();
			parseAction(parser, Action.UNREGISTER);
			strSource.close();
			return result;
    } catch (IOException e) {
			return result;
    } catch (ParseException pe) {
			return result;
		}
	}

	/**
	 * Returns null when ID, cost or registered is missing; unregistercode may be null. Child items
	 * become MenuItems whose subscribed flag follows registered, so registered="TRUE" marks every
	 * paper subscribed.
	 */
	private static Subscription parseSubscription(XmlParser parser)
			throws IOException, ParseException {
		if (parser == null)
			return null;
		String ID = parser.getAttributeValue(null, "ID");
		String cost = parser.getAttributeValue(null, "cost");
		String registered = parser.getAttributeValue(null, "registered");
		String unregisterCode = parser.getAttributeValue(null, "unregistercode");
		if (ID == null || cost == null || registered == null)
			return null;
		Vector papers = new Vector();
		parser.next();
		while (parser.next() != XmlPullParser.END_TAG) {
      MenuItem item = null;
			if ( parser != null ) {
				String id = parser.getAttributeValue(null, "id");
				  
				String name = parser.getAttributeValue(null, "name");
		    
				String icon = parser.getAttributeValue(null, "icon");
          
        parser.next();
        // An item is kept only when id, name and icon are all present and non-empty; otherwise it
        // is skipped without error.
        if ( id != null && name != null && icon != null && id.length() > 0 && name.length() > 0 && icon.length() > 0 ) {
          item =  new MenuItem(id, name, icon);
        }
      }
      
			if (item != null) {
				if (registered != null && registered.equalsIgnoreCase("true"))
					item.subscribed = true;
				else
					item.subscribed = false;
			}
			if (item != null) {
				papers.addElement(item);
			}
		}
		// Steps once more after the item loop ends before the subscription is built.
		ResponseParser.parser.next();

		if (registered != null && registered.equalsIgnoreCase("true"))
			return new Subscription(ID, cost, true, unregisterCode, papers);
		else
			return new Subscription(ID, cost, false, unregisterCode, papers);
	}

	/**
	 * Type "0" reads a title and a link from two child elements; type "1" reads one child's text;
	 * any other or missing type reads the current element's own text. Empty texts add nothing.
	 */
	private static void parseAction(XmlParser parser, String target) throws IOException, ParseException {
		if (parser == null) return;
		String type = parser.getAttributeValue(null, "type");
		
		if ("0".equalsIgnoreCase(type) ) {
			parser.next(); 
			String strTitle = parser.nextText();
			parser.next(); 
			String strLink = parser.nextText();
			if ( strTitle.length() > 0 && strLink.length() > 0 ) { 
			  Action.add(new Action("0", strTitle, strLink), target);
      }
		}	else if ("1".equalsIgnoreCase(type) ) {
			parser.next(); 
			String body = parser.nextText();	      
			if ( body.length() > 0 ) {
        Action.add(new Action("1", body, ""), target);      
      }
		} else {
			String body = parser.nextText();	      
			if ( body.length() > 0 ) {
        Action.add(new Action("1", body, ""), target);      
      }
    }
	}

	/**
	 * Returns "true" when the root's status is "0", else "false"; when a version element follows
	 * with new="true", its text is appended after a "|", giving for example "true|" plus that
	 * text. Any failure returns what was built so far.
	 */
	public static String parseStatus(InputStreamReader ir) {
     String ret = "";

	try {
		parser.parse(ir);
		parser.next(); 
		String code = parser.getAttributeValue(null, "status");
		ret = (code != null && code.equals("0")) ? "true" : "false";
		try {
			parser.next(); 
		} catch (Exception e) { return ret; }
		// The element before version is skipped whether or not nextText succeeds on it; on failure
		// the parser is advanced instead.
		try {
			parser.nextText(); 
		} catch (Exception e) { parser.next(); }
		parser.next();
		try {
			// the current event must be the <version> start tag
			if (parser.eventType != XmlPullParser.START_TAG || !"version".equals(parser.currentName)) {
				// This throws, and the catch below then returns the status without a version part.
				parser.exception("expected: " + XmlParser.TYPES[XmlPullParser.START_TAG] + " {" + null + "}" + "version");
			}
			// A missing new attribute throws here, and the outer catch returns the status alone.
			if ( parser.getAttributeValue(null, "new").equalsIgnoreCase("true") ) {
				ret = ret+"|"+parser.nextText();
			}
			return ret;
		} catch (ParseException pe) { return ret; }
	} catch (Exception e) { return ret; }
	}

	/**
	 * parseType Or Null
	 */
	public static String parseTypeOrNull(String response) {
    // Same path as parseType, but any failure yields null instead of an empty string.
    StringSource strSource = new StringSource(response);
		try {
			parser.parse(strSource);
      parser.next();
			String type = parser.getAttributeValue(null, "type");
			strSource.close();
			return type;
		}
		catch (IOException e) {
			return null;
		}
		catch (ParseException pe) {
			return null;
		}
	}
  
	/**
	 * Returns null when the code is not "0". Categories are read first, then MnewsMidlet.listAds
	 * and interval are filled from the ad section; any exception returns the categories collected
	 * so far.
	 */
	public static Vector parseCategories(String response) {
		String id, name, groupID;
		String length = "";
		Vector ret = new Vector();
    StringSource strSource = new StringSource(response);
		try {
			parser.parse(strSource);
      parser.next();
      parser.next();

			String code = parser.getAttributeValue(null, "code");
			parser.nextText();
			if (!code.equalsIgnoreCase("0"))
				return null;

      parser.next();
			groupID = parser.getAttributeValue(null, "id");
			// The loop stops at the group's end tag or at the first element not named category.
			while (parser.next() != XmlPullParser.END_TAG && (parser.currentName.equals("category"))) {
				id = parser.getAttributeValue(null,		"id");
				name = parser.getAttributeValue(null,	"name");
				length = parser.getAttributeValue(null, "length");
        parser.next();
				// A missing or non-numeric length throws here, ending the parse before listAds is
				// replaced.
				ret.addElement(new Category(groupID,id,name,Integer.parseInt(length)));
			}
			// The ad list is replaced before reading, so a failure partway leaves only the ads
			// read up to then.
			MnewsMidlet.listAds = new Vector();
			parser.next(); 
			String intervaltmp =  parser.getAttributeValue(null, "interval");
			// A missing or non-numeric interval leaves the previous value in place.
			try { MnewsMidlet.interval = Integer.parseInt(intervaltmp); } catch (NumberFormatException e) {}
			while( parser.next() != XmlPullParser.END_TAG ) {
				String adIcn = parser.getAttributeValue(null, "icon");
				String adTgt = parser.getAttributeValue(null, "target");
				String adSMS = parser.getAttributeValue(null, "issms");
				String adTxt = parser.getAttributeValue(null, "text");
				Advertisement ad = new Advertisement(adIcn, adTgt, adSMS, adTxt);
				MnewsMidlet.listAds.addElement(ad);
				parser.next(); 
			}
			return ret;
		}
		catch (Exception e) {
			return ret;
		}
	}

	/**
	 * Returns null when the code is not "0"; otherwise each item's id and icon attributes plus the
	 * texts of its date and title children become a NewsItem, and errors return the items read so
	 * far.
	 */
	public static Vector parseItems(String response) {
		String id, icon, date, title; 
		String groupID;
		Vector ret = new Vector();
    
    StringSource strSource = new StringSource(response);
		try {    
			parser.parse(strSource);
			// <types>
			parser.next(); 
			parser.getAttributeValue(null, "type");
			// <result>
			parser.next(); 
			String code = parser.getAttributeValue(null, "code");
			parser.nextText();
			if (!code.equalsIgnoreCase("0")) return null;
						
			// <group>
			parser.next(); 
			// <item>
			parser.next(); 
			groupID = parser.getAttributeValue(null, "id");

			// do-while, so the first item is read before any end-tag check.
			do {
				id = parser.getAttributeValue(null, "id");
				icon = parser.getAttributeValue(null, "icon");
				parser.next(); 
				date = parser.nextText();
				parser.next(); 
				title = parser.nextText();
        parser.next(); 
				parser.getFeature("updateTime");
				ret.addElement(new NewsItem(groupID, id, date, title, icon));
			} while (parser.next() != XmlPullParser.END_TAG);
			strSource.close();
			return ret;
			
		}
		catch (Exception e) {
			return ret;
		}
	}
 
	/**
	 * Each child of the article becomes a vector: a p gives {"p", text}, an img gives {"img",
	 * caption, src, refer}, and any other element gives an empty vector. Null is returned for a
	 * code other than "0".
	 */
	public static FullNews parseArticle(String response) {
		String id = null, source = null; 
		Vector results = new Vector();
		Vector paragraph;
    StringSource strSource = new StringSource(response);
		try {
			parser.parse(strSource);
      parser.next(); 
			parser.next();
			String code = parser.getAttributeValue(null, "code");
			parser.nextText();
			if (!code.equalsIgnoreCase("0")) return null;

			parser.next(); 
			id = parser.getAttributeValue(null, "id");
			source = parser.getAttributeValue(null, "source");

			while (parser.next() != XmlPullParser.END_TAG) {
				paragraph = new Vector();
				if( parser.currentName.equals("p") ) {
					String p = parser.nextText();
					paragraph.addElement("p");
					paragraph.addElement(p);
				}
				else if( parser.currentName.equals("img") ) {
					String captn = parser.getAttributeValue(null, "caption");
					parser.next();
					String src = parser.nextText();
					String refer = "";
					parser.next();
					refer = parser.nextText();
					parser.next();
					paragraph.addElement("img");
					paragraph.addElement(	captn );
					paragraph.addElement(	src	);
					paragraph.addElement(	refer );
				}
				results.addElement(paragraph);
			}

			return new FullNews(id, results, source);
		}
		catch (Exception e) {
			// Once the id has been read, a failure still returns the paragraphs parsed so far.
			if (id != null ) return  new FullNews(id, results, source);
			else return null;
		}
	}

	public static boolean isResponseOk(String response ) {
    StringSource strSource = new StringSource(response);
		try {
			parser.parse(strSource);
      parser.next();
			parser.next(); 
			String code = parser.getAttributeValue(null, "code");
			strSource.close();
			if(code!=null && code.equals("0")) return true;
			else return false;
		}
		catch (Exception e) {
        // A missing code or any parse error counts as not OK.
        return false;
		}
	}
}
