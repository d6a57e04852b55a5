package jec;

/**
 * An unexpected or unparsable answer from the server.
 */
public class InternalException
  extends ExchangeGeneralException
{
  /**
   * Carries only a message; no cause can be chained to it.
   */
  public InternalException(String message)
  {
    super(message);
  }
}
