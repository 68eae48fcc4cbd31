/*
 * Performs one blocking HTTP exchange per handleRequest call and returns the response body as a
 * string. The proxy system properties are first synced from SMSProperties, then a connection is
 * opened. When properties are given, they are URL-encoded into an in-memory form body whose size
 * becomes Content-Length. The body is written after connecting, and the whole response is read and
 * decoded in the caller's page encoding. Each step reports progress through the ProcessTracker.
 */
package org.im.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Properties;

import org.im.gui.ProcessTracker;
import org.im.gui.SMSProperties;

public class HttpRequestHandler
{
  /**
   * The settings are JVM-wide system properties, rewritten on every request, so turning the proxy
   * option on or off applies from the next call. It also affects any other URL connection in the
   * process.
   */
  private static void prepareProxy()
  {
    boolean useProxy = (Boolean) SMSProperties.getProperty(SMSProperties.USE_PROXY);
    String[] props = {"proxySet","proxyHost","proxyPort"};

    for (int i=0;i< props.length;i++)
    {
      String prop = props[i];
      if (useProxy)
      {
        System.getProperties().put(prop,SMSProperties.getProperty(prop));
      }
      else
      {
        System.getProperties().remove(prop);
      }
    }
  }

/**
 * When both proxy options are set, the "user:password" pair is Base64-encoded into a Basic
 * Proxy-Authorization header.
 */
private static HttpURLConnection prepareConnection(String urlSpec, String method)
throws IOException, ProtocolException
{
  HttpURLConnection connection = (HttpURLConnection)new URL(urlSpec).openConnection();

  connection.setRequestMethod(method);
  connection.setUseCaches(false);
  connection.setDoOutput(true);

  boolean useProxy = (Boolean) SMSProperties.getProperty(SMSProperties.USE_PROXY);
  boolean useAuth = (Boolean) SMSProperties.getProperty(SMSProperties.USE_PROXY_AUTH);
  if (useProxy && useAuth)
  {
    String password = SMSProperties.getProperty(SMSProperties.PROXY_USER)+":"+SMSProperties.getProperty(SMSProperties.PROXY_PASSWORD);
    String encodedPassword = "Basic "+Base64Encoder.base64Encode(password);
    connection.setRequestProperty("Proxy-Authorization", encodedPassword);
  }

  connection.setRequestProperty ("Content-Type", "application/x-www-form-urlencoded");
  return connection;
}

/**
 * Properties are enumerated in hash order, not insertion order, so field order in the body is not
 * fixed. For example, a=1 and b="x y" may produce "b=x+y&a=1".
 */
public static String handleRequest(String action,Properties requestProperties,ProcessTracker tracker,String pageEncoding,String method)
throws IOException
{
  tracker.showProcessInfo("Preparing request ... ");
  prepareProxy();

  HttpURLConnection connection = prepareConnection(action,method);

  ByteArrayOutputStream byteStream = null;
  if (requestProperties != null)
  {
  byteStream = new ByteArrayOutputStream(1024);
  boolean firstTime = true;
  for (Enumeration enumeration = requestProperties.propertyNames(); enumeration.hasMoreElements();)
  {
    String name = (String)enumeration.nextElement();
    getEncodedByteStream(byteStream,name,requestProperties.getProperty(name),pageEncoding,!firstTime);
    firstTime = false;
  }
  }

  // Headers must be set before connect(), so the length is taken from the fully built buffer
  // rather than while streaming.
  if (byteStream != null)
  {
  String lengthString  = String.valueOf(byteStream.size());
  connection.setRequestProperty ("Content-Length", lengthString);
  }

  tracker.showProcessInfo("Connecting to "+action);

  connection.connect();

   if (byteStream != null)
   {
    tracker.showProcessInfo("Sending request ... ");
    byteStream.writeTo(connection.getOutputStream());
   }

   tracker.showProcessInfo("Reading response ... ");
   ByteArrayOutputStream bos = new ByteArrayOutputStream();
   try
   {
   InputStream is = connection.getInputStream();

   int b;
   while ((b = is.read()) != -1)
     bos.write(b);
   is.close();
   }
   finally
   {
   // This runs when reading throws too, so the connection is always released.
   connection.disconnect();
   }
   // The response bytes are decoded with the same charset used to encode the form. A wrong charset
   // garbles the text but does not throw.
   return bos.toString(pageEncoding);
}

/**
 * Only the value is URL-encoded, and names are written as given. The result is ASCII, so the
 * PrintWriter's default charset does not change the bytes. A new writer is created on each call
 * and flushed so its output reaches the shared buffer.
 */
private static void getEncodedByteStream(ByteArrayOutputStream byteStream,String name, String value,
String encoding, boolean append)
throws UnsupportedEncodingException
{
  PrintWriter out = new PrintWriter(byteStream,true);
  StringBuffer sb = new StringBuffer();
  if (append) sb.append("&");
  sb.append(name).append("=").append(URLEncoder.encode(value,encoding));
  out.print(sb.toString());
  out.flush();
}

}
