/*
 * Posts an SMS form to a fixed web script in Cp1251 through HttpRequestHandler and returns the
 * reply page. This sender offers no status lookup.
 */
package org.im.http;

import java.io.IOException;
import java.util.Properties;

import org.im.gui.ProcessTracker;
import org.im.gui.Utils;

public class HttpUMCSMSSender implements SMSSender
{
 public static String SMS_SCRIPT = "http://www.sim-sim.com/cgi-bin/mail.cgi";
  public static String SITE_PREFIX = "http://www.sim-sim.com";

 public String send(String number,String message,ProcessTracker tracker) throws IOException
 {
   // strip prefix, keep the last 7 digits
  number = number.substring(number.length()-7);

  Properties p = new Properties();
   p.setProperty("Reclama","");
   p.setProperty("Phone2",  number);
   message = Utils.replaceCyrillic(message);
   p.setProperty("Message",  message);
   p.setProperty("SymbolsLeft","0");

 return HttpRequestHandler.handleRequest(SMS_SCRIPT,p,tracker,"Cp1251", "POST");
 }

 /**
  * Returns false, and checkMessageStatus returns null, so callers should test this first.
  */
 public boolean isMessageStatusSupported()
 {
  return false;
 }

  public String checkMessageStatus(String messageID, ProcessTracker processTracker) throws IOException
  {
    return null;
  }

public String getName()
{
 return "UMC sender";
}

}
