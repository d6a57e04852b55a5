/*
 * An ExchangeGeneralException subtype for authentication failures, with an optional underlying
 * cause.
 */
package jec;

public class ExchangeAuthenticationException
  extends ExchangeGeneralException
{
  public ExchangeAuthenticationException(String message)
  {
    super(message);
  }

  public ExchangeAuthenticationException(String message, Exception e)
  {
    super(message, e);
  }
}
