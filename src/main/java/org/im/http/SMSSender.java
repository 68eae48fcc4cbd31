package org.im.http;

import java.io.IOException;

import org.im.gui.ProcessTracker;

public interface SMSSender
{
 /**
  * Returns the raw response page text; IOException covers network failure.
  */
 public String send(String number, String message, ProcessTracker tracker) throws IOException;
 public boolean isMessageStatusSupported();
 public String checkMessageStatus(String messageID, ProcessTracker tracker) throws IOException;

  // impl must return a display name, not the class name
 public String getName();
}
