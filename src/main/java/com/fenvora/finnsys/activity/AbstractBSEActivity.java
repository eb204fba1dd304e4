package com.fenvora.finnsys.activity;

import android.util.Xml;

import androidx.appcompat.app.AppCompatActivity;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

/**
 * Base of the screens that talk to BSE StarMF: reads the result of a SOAP reply.
 */
public abstract class AbstractBSEActivity extends AppCompatActivity {

    /**
     * The text of the element named resultTag (any prefix) in a SOAP reply, or null when the reply
     * is empty, malformed or has no such element. Touches no views, so it may run on any thread.
     */
    protected String parseResponse(String response, String resultTag) {
        // A null reply skips the parser and gives null, as a malformed one does.
        if (response == null) {
            return null;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(response));
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Only the local name after any prefix is compared, so "a:MFAPIResult" and
                // "MFAPIResult" both match. Without a colon, indexOf gives -1 and the whole name
                // is kept.
                if (event == XmlPullParser.START_TAG && resultTag.equals(parser.getName().substring(parser.getName().indexOf(':') + 1))) {
                    // Only the first matching element is read.
                    return parser.nextText();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
