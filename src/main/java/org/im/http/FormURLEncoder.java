package org.im.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FormURLEncoder
{
 public static String encode(String value, String encoding) throws UnsupportedEncodingException
 {
  return URLEncoder.encode(value, encoding);
 }
}
