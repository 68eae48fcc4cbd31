/*
 * Encodes a string as Base64 text, taking each character as one ISO-8859-1 byte.
 */
package org.im.http;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Base64Encoder
{
 public static String base64Encode(String s)
 {
  return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.ISO_8859_1));
 }
}
