package com.lanmerix.wxpay;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

public class XMLUtil {
    /** Hands on the root element's children as name to text, or null when the XML can't be parsed. */
    public static void doXMLParseM(String xml, PostSuccess.XMLback back) {
        Map<String, String> map = new HashMap<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Depth 2 is a direct child of the root. For example,
                // <xml><return_code>SUCCESS</return_code></xml> gives return_code to "SUCCESS".
                if (event == XmlPullParser.START_TAG && parser.getDepth() == 2) {
                    // nextText needs a text-only element; a nested tag throws and the whole result
                    // becomes null.
                    map.put(parser.getName(), parser.nextText());
                }
            }
        } catch (Exception e) {
            map = null;
        }
        // Called in every case, with null after any parse error.
        back.xmlSuccess(map);
    }
}
