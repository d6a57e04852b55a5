package jec;

/**
 * The search criteria could not be used (a pattern that does not compile, or a filter out of range).
 */
public class InvalidSearchCriteriaException
  extends ExchangeGeneralException
{
  /**
   * Thrown by the SearchCriteria constructor before any field is assigned.
   */
  public InvalidSearchCriteriaException(String message)
  {
    super(message);
  }
}
