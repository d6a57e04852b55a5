package jec.utils;

import java.util.Base64;

/**
 * Base64 for the attachment content sent to and read from the server.
 */
public class Base64Encoder
{
  public static char[] encode(byte[] data)
  {
    // The basic encoder writes no line breaks.
    return Base64.getEncoder().encodeToString(data).toCharArray();
  }

  /** Line breaks and other characters outside the alphabet in the text are skipped. */
  public static byte[] decode(String data)
  {
    // The MIME decoder skips line breaks and other characters outside the alphabet.
    return Base64.getMimeDecoder().decode(data);
  }
}
