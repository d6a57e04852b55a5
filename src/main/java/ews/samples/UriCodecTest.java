/*
 * JUnit 3 test case that decodes and re-encodes an escaped mailbox URL, and dumps a Base64-decoded
 * buffer. Both tests print their results and assert nothing, so they fail only if a call throws.
 */
package ews.samples;

import jec.httpclient.util.URIUtil;
import jec.utils.Base64Encoder;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class UriCodecTest extends TestCase {

	/**
	 * Get the test suite for the GeneralTests
	 * @return the test suite
	 * @throws Exception
	 */
	public static Test suite() throws Exception {
	    TestSuite suite = new TestSuite("GeneralTests");
	    suite.addTestSuite(UriCodecTest.class);
	    return suite;
	}


	public UriCodecTest(String name) {
		super(name);
	}
	
	
	
	/**
	 * Initialize the test case
	 */
	public void setUp() {
		
	    
	}
	
	
	
	public void testUriRoundTrip() throws Exception {
		String test = "http://mailhost.example/Exchange/sampleaccount@intranet.example/Inbox/" +
				"[%20]%20%2B%20{%20}%20^%20-%20)%20(%20%25.EML";
		
		String unesc = URIUtil.decode(test);
		System.out.println(unesc);
		
		// The decoded form shows %20 as a space and %25 as %, and encodePath escapes the path
		// again. The two are compared only by printing.
		String escaped = URIUtil.encodePath(unesc);
		System.out.println(escaped);
		
	}
	
	public void testBase64Dump() throws Exception {
		String data = "AQBQYckMjGHJDFBhyQwxABMAEgB0ZXN0IGV2ZW50IHVwZGF0ZWQOAA0AdGVzdCBsb2NhdGlvbgIAAAA=";
		
		byte[] dec = Base64Encoder.decode(data);
		for (int i=0; i < dec.length; i++) {
			// Integer.toHexString sign-extends a byte, so -1 prints as ffffffff while 15 prints as
			// f.
			System.out.println(Integer.toHexString(dec[i]));
			
		}

		// Builds the text with the platform default charset.
		String text = new String(dec);
		System.out.println(text);
	}
	
	
	
}
