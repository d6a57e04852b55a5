package jec;

/**
 * The checked exception every connector call declares; the more specific failures extend it.
 */
public class ExchangeGeneralException
  extends Exception
{
  public ExchangeGeneralException(String message)
  {
    super(message);
  }

  /**
   * Keeps the cause, so the HTTP or I/O failure underneath stays visible.
   */
  public ExchangeGeneralException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
