/*
 * Checks two pieces of the connector. Search restrictions must escape XML special characters in
 * their constant values. An attendee string must split into an email address and a decoded display
 * name.
 */
package jec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import jec.dto.ExchangeEventAttendeeDTO;

public class FirstLayerTest {

    @Test
    public void restrictionsEscapeTheirConstants() {
        // Inside the Value attribute, each of <, >, & and the double quote must come out as its
        // XML entity, and so must the apostrophe in the Contains case.
        assertEquals("<Restriction><t:IsEqualTo><t:FieldURI FieldURI=\"item:Subject\"/><t:FieldURIOrConstant>"
                + "<t:Constant Value=\"a &lt;b&gt; &amp; &quot;c&quot;\"/></t:FieldURIOrConstant></t:IsEqualTo></Restriction>",
                new EWSSearchExpression.IsEqualTo("item:Subject", "a <b> & \"c\"").searchXmlStr);
        assertEquals("<Restriction><t:Contains ContainmentMode=\"Substring\" ContainmentComparison=\"IgnoreCase\">"
                + "<t:FieldURI FieldURI=\"contacts:GivenName\"/><t:Constant Value=\"O&apos;Neil\"/></t:Contains></Restriction>",
                new EWSSearchExpression.Contains(EWSSearchExpression.Contains.ContainmentMode.Substring,
                        EWSSearchExpression.Contains.ContainmentComparison.IgnoreCase, "contacts:GivenName", "O'Neil").searchXmlStr);
    }

    @Test
    public void attendeeStringIsSplitIntoAddressAndDecodedName() {
        ExchangeEventAttendeeDTO attendee = new ExchangeEventAttendeeDTO();
        // The display name is an RFC 2047 encoded word ahead of an address in angle brackets. The
        // test expects the name decoded from UTF-8 Base64 and the brackets stripped from the
        // address.
        attendee.setDisplayNameAndEmailStr("=?utf-8?B?UGxhemEgR8OzbWV6LCBDYXJsb3M=?= <attendee@company.example>");
        assertEquals("attendee@company.example", attendee.getEmailAddr());
        assertEquals("Plaza G\u00f3mez, Carlos", attendee.getDisplayName());

        // Without angle brackets, the whole string is taken as the address and no display name is
        // set.
        ExchangeEventAttendeeDTO bare = new ExchangeEventAttendeeDTO();
        bare.setDisplayNameAndEmailStr("only@company.example");
        assertEquals("only@company.example", bare.getEmailAddr());
        assertNull(bare.getDisplayName());
    }
}
