package jec;

/**
 * No item matched the given id, uid or url.
 */
public class ItemNotFoundException
  extends ExchangeGeneralException
{
  /**
   * Carries only a message; no cause is chained to it.
   */
  public ItemNotFoundException(String message)
  {
    super(message);
  }
}
