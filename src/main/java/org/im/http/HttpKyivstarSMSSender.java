/*
 * Sends an SMS by posting a form to a fixed web script and can look up a sent message's status
 * with a GET query. Both requests go through HttpRequestHandler with KOI8_R encoding and return
 * the raw response page as text.
 */
package org.im.http;

import java.io.IOException;
import java.util.Properties;

import org.im.gui.ProcessTracker;
import org.im.gui.Utils;

public class HttpKyivstarSMSSender implements SMSSender
{
 public static String SMS_SCRIPT = "http://www.kyivstar.net/cgi-bin/sms1.pl";
  public static String SITE_PREFIX = "http://www.kyivstar.net";
   public static String VALIDATE_ACTION = "/cgi-bin/status1.pl";

 /**
  * The form carries the number, the message text and two fixed zero fields; the reply page is
  * returned unparsed for the caller to inspect.
  */
 public String send(String number,String message,ProcessTracker tracker) throws IOException
 {
   Properties p = new Properties();
   p.setProperty("to_addr",  number);
   p.setProperty("no","0");
   // The message is passed through Utils.replaceCyrillic before form encoding, so the body encoded
   // as KOI8_R is the replaced text.
   message = Utils.replaceCyrillic(message);
   p.setProperty("new_body",  message);
   p.setProperty("len","0");

   return HttpRequestHandler.handleRequest(SMS_SCRIPT,p,tracker,"KOI8_R", "POST");

 }

 public boolean isMessageStatusSupported()
 {
  return true;
 }

  /**
   * The message ID is appended directly after "?cross_ref=" with no body, so the handler receives
   * null properties and sends only the query URL.
   */
  public String checkMessageStatus(String messageID, ProcessTracker processTracker)
  throws IOException
  {
    StringBuffer requestBuffer = new StringBuffer();
    requestBuffer.append(SITE_PREFIX).append(VALIDATE_ACTION).append("?cross_ref=").append(messageID);
    return HttpRequestHandler.handleRequest(requestBuffer.toString(),null,processTracker,"KOI8_R","GET");
  }

public String getName()
{
 return "Kyivstar sender";
}

}
