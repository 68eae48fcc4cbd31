/*
 * Keeps a list of SMSSender class names, preloaded with the two built-in senders, and creates
 * instances from them by reflection. A single instance is created lazily through getInstance.
 */
package org.im.http;

import java.util.Vector;

import org.im.gui.ErrHandler;

public class SenderFactory
{
 private static Vector senders = new Vector();

 /**
  * Runs once, from getInstance, so the built-in names are added a single time.
  */
 private SenderFactory()
 {
  senders.add("org.im.http.HttpKyivstarSMSSender");
  senders.add("org.im.http.HttpUMCSMSSender");
 }

 public String[] getAvailableSenders()
 {
  String[] s = new String[senders.size()];
  senders.copyInto(s);
  return s;
 }

 public void addSender(String className)
 {
  if (!senders.contains(className))
  senders.add(className);
 }

 public void removeSender(String className)
 {
  senders.remove(className);
 }

 /**
  * The class needs a public no-argument constructor. On any failure, including a class that is not
  * an SMSSender, the error goes to ErrHandler and null is returned.
  */
 public SMSSender createSMSSender(String className)
 {
   SMSSender sndr = null;
   try
   {
    Class c = Class.forName(className);
    sndr = (SMSSender)c.newInstance();
   }
   catch (Exception e)
   {
    ErrHandler.handleException(e);
   }

   return sndr;
 }

 private static SenderFactory senderFactoryInstance;

 public static SenderFactory getInstance()
 {
   if (senderFactoryInstance == null) senderFactoryInstance = new SenderFactory();
  return senderFactoryInstance;
 }
}
