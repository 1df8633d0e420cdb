/*
 * Walks an XmlPullParser event stream once and builds InboxMessage objects from it. A new message
 * is started at each message start tag and filled from the body, sender, subject and Name child
 * tags that follow. It is appended to the list only at the matching end tag. An XML or IO error is
 * printed and turns the result into null. A bad date is not caught and propagates as a
 * ParseException.
 */
package businesslogic;

import datamodel.InboxMessage;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MessageXML {

    public static List<InboxMessage> getMessageFromXML(XmlPullParser p ) throws ParseException{

        try {

            List<InboxMessage> messageList = new ArrayList<>();
            InboxMessage message = null;
            // The pattern has a literal T and no zone field, so timestamps are read in the
            // device's default time zone.
            SimpleDateFormat df = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss" );

            // The loop starts from the parser's current event, so the parser must still be at or
            // before the first message.
            for( int eventType = p.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = p.next() ){

                if( eventType == XmlPullParser.START_TAG ){

                    String name = p.getName();
                    if( name.contentEquals( "message" ) ){
                        message = new InboxMessage();
                    }else if( name.contentEquals( "body" ) ){
                        // Each child branch advances onto the text event before reading it. The
                        // loop's own p.next() then moves past that text.
                        p.next();
                        message.setBody( p.getText() );
                    }else if( name.contentEquals( "sender" ) ){
                        p.next();
                        message.setSender( p.getText() );
                    }else if( name.contentEquals( "subject" ) ){
                        p.next();
                        message.setSubject( p.getText() );
                    }else if( name.contentEquals( "Name" ) ){
                        p.next();
                        message.setDateTimeStamp( df.parse( p.getText() ).getTime() );
                    }

                }else if( eventType == XmlPullParser.END_TAG ){

                    String name = p.getName();
                    if( name.contentEquals( "message" ) ){
                        // The same reference is replaced at the next message start tag, so each
                        // list entry is a distinct object.
                        messageList.add( message );
                    }

                }

            }

            return messageList;

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // This point is reached only after an XmlPullParserException or IOException has been
        // caught.
        return null;
    }

}
