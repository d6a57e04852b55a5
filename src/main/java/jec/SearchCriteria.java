package jec;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * What searchEvents keeps of the events in a date window: regular expressions for subject,
 * location and description, an optional event uid, and the all-day and recurrent filters
 * (-1 = off, 0 = false, 1 = true). The operator is "AND": an event must match every part.
 */
public class SearchCriteria {

    private String subjectSearchStr;
    private String locationPattern;
    private String descriptionPattern;
    private int allDayFilter;
    private int recurrentFilter;
    private String uid;

    public SearchCriteria(String subjectSearchStr, String locationPattern, String descriptionPattern,
                          int allDayFilter, int recurrentFilter) throws InvalidSearchCriteriaException {
        this(subjectSearchStr, locationPattern, descriptionPattern, allDayFilter, recurrentFilter, null);
    }

    /**
     * @param uid the event uid to keep; null for any
     * @throws InvalidSearchCriteriaException for a pattern that does not compile or a filter
     *                                        other than -1, 0 or 1
     */
    public SearchCriteria(String subjectSearchStr, String locationPattern, String descriptionPattern,
                          int allDayFilter, int recurrentFilter, String uid) throws InvalidSearchCriteriaException {
        // Every pattern must be non-null. Pattern.compile throws NullPointerException for null,
        // and this catch does not turn that into InvalidSearchCriteriaException. The compiled
        // patterns are discarded; only the strings are kept.
        try {
            Pattern.compile(subjectSearchStr);
            Pattern.compile(locationPattern);
            Pattern.compile(descriptionPattern);
        } catch (PatternSyntaxException e) {
            throw new InvalidSearchCriteriaException("invalid pattern: " + e.getMessage());
        }
        // Patterns are checked first, so a bad pattern is reported before a bad filter. For
        // example, allDayFilter 2 is rejected.
        if (allDayFilter < -1 || allDayFilter > 1 || recurrentFilter < -1 || recurrentFilter > 1) {
            throw new InvalidSearchCriteriaException("filters must be -1, 0 or 1");
        }
        this.subjectSearchStr = subjectSearchStr;
        this.locationPattern = locationPattern;
        this.descriptionPattern = descriptionPattern;
        this.allDayFilter = allDayFilter;
        this.recurrentFilter = recurrentFilter;
        // The uid is stored as given, without any check.
        this.uid = uid;
    }

    /**
     * Always "AND"; no other way of combining the parts exists.
     */
    public String getOperator() {
        return "AND";
    }

    public String getSubjectSearchStr() {
        return subjectSearchStr;
    }

    public String getLocationPattern() {
        return locationPattern;
    }

    public String getDescriptionPattern() {
        return descriptionPattern;
    }

    public int getAllDayFilter() {
        return allDayFilter;
    }

    public int getRecurrentFilter() {
        return recurrentFilter;
    }

    public String getUid() {
        return uid;
    }
}
