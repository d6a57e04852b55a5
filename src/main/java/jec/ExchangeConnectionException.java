/*
 * An ExchangeGeneralException subtype for connection failures, with an optional underlying cause.
 */
package jec;

public class ExchangeConnectionException
  extends ExchangeGeneralException
{
  public ExchangeConnectionException(String message)
  {
    super(message);
  }

  public ExchangeConnectionException(String message, Exception e)
  {
    super(message, e);
  }
}
