package jec.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Text to and from streams, in UTF-8.
 */
public class TextStreams
{
  /** Everything left in the stream, as text. */
  public static String readAll(InputStream in) throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    // read returns -1 at end of stream, which ends the loop.
    for (int n; (n = in.read(buffer)) > 0;)
      out.write(buffer, 0, n);
    // Decoded only once at the end, so a multi-byte character split across two reads stays whole.
    return new String(out.toByteArray(), StandardCharsets.UTF_8);
  }

  public InputStream toInputStream(String text)
  {
    return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
  }
}
