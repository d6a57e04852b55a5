package jec.framework.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;

import jec.httpclient3.Cookie;
import jec.httpclient3.HttpClient;
import jec.httpclient3.HttpException;
import jec.httpclient3.HttpStatus;
import jec.httpclient3.methods.GetMethod;
import jec.httpclient3.methods.PostMethod;
import jec.utils.AppLogger;

public class OwaRootPathResolver {
    
    
    /**
     * Logs in through form-based authentication, then reads the mailbox page and returns the href
     * of its first <BASE> tag. Returns null if the login does not answer 302 with a cookie, or no
     * tag is found.
     */
    public static String getRootPath() {

        AppLogger.getLogger().debug("FBA Authentication start....");

        int status = 0;
        PostMethod post = new PostMethod("https://192.168.0.102/exchweb/bin/auth/owaauth.dll");

        post.addRequestHeader("Referer", "https://192.168.0.102/exchweb/bin/auth/owalogon.asp?url=https://192.168.0.102/Exchange/test1&reason=0");
        post.addRequestHeader("Keep-Alive", "300");
        post.setRequestHeader("Content-type", "application/x-www-form-urlencoded");
        //set url,username and password

        post.addParameter("destination", "https://192.168.0.102/Exchange/test1");
        post.addParameter("username", "domain1.example\\test1");
        post.addParameter("password", "PASSWORD_PLACEHOLDER");

        HttpClient client = null;

        //execute the Post Method on HttpCLient to authenticate form based authentication.

        try {
            client = new HttpClient();

            status = client.executeMethod(post);

        } catch (HttpException ex) {
            System.err.println("HttpException in doFbaAuth():" + ex.getMessage());
        } catch (IOException ex) {
            System.err.println("IO error in doFbaAuth():" + ex.getMessage());
        }

        AppLogger.getLogger().debug("FBA Authentication finished.");

        // A successful form login answers with a redirect. If the POST threw, status stays 0.
        if (status != HttpStatus.SC_MOVED_TEMPORARILY) {
            AppLogger.getLogger().error("Form based authentication failed. Possibly wrong path");
            return null;
        }

        // Without a cookie there is no session to read the mailbox page with.
        Cookie[] cookies = client.getState().getCookies();
        AppLogger.getLogger().debug("cookies: " + Arrays.toString(cookies));
        if (cookies.length == 0) {
            post.releaseConnection();
            return null;
        }

        // The first cookie's value is sent back by hand as sessionid on the GET.
        String sessionId = cookies[0].getValue();
        post.releaseConnection();


        //now let's get the real folder-path based on login credentials
        AppLogger.getLogger().debug("cookies[0]:" + cookies[0]);

        String path = null;
        GetMethod get = new GetMethod("https://192.168.0.102/exchange/test1");
        get.addRequestHeader("Referer", "https://192.168.0.102/exchweb/bin/auth/owalogon.asp?url=https://192.168.0.102/Exchange/test1&reason=0");
        get.addRequestHeader("Keep-Alive", "300");
        get.addRequestHeader("Cookie", "sessionid=" + sessionId);

        AppLogger.getLogger().debug("cookies[0]:" + cookies[0]);

        try {
            status = client.executeMethod(get);

            try {
                //get the response in buffer reader in a line by line.
                BufferedReader br = new BufferedReader(new InputStreamReader(get.getResponseBodyAsStream()));

                String line = null;

                while ((line = br.readLine()) != null) {
                    //sample line content = '<BASE href="https://192.168.1.152/exchange/administrator/">'
                    if (line.indexOf("<BASE") >= 0) {
                        path = extractBaseUrl(line);
                        if (path != null) {
                            // Stops at the first <BASE> line that yields a quoted URL; later lines
                            // are not read.
                            break;
                        }

                    }
                }
            } catch (IOException e) {
                System.err.println("Exception in getRootPath");
                e.printStackTrace();
            }


        } catch (IOException e) {

            e.printStackTrace();

        }
        AppLogger.getLogger().debug("status:" + status);

        get.releaseConnection();
        post.releaseConnection();

        return path;
    }
    
    /**
     * Returns the text between the first pair of double quotes after <BASE, or null if that text
     * is missing or empty. For example, <BASE href="a/b/"> gives a/b/.
     */
    private static String extractBaseUrl(String line) {

        int location;
        int firstIndex;
        int lastIndex;
        String url = null;
        //sample line content = '<BASE href="https://192.168.1.152/exchange/administrator/">'
        location = line.indexOf("<BASE");
        if (location >= 0) {
            firstIndex = line.indexOf('\"', location) + 1;
            lastIndex = line.indexOf('\"', firstIndex);
            if (firstIndex < lastIndex) {
                url = line.substring(firstIndex, lastIndex);
            }

        }

        AppLogger.getLogger().debug("---User url:" + url);
        return url;
    }
}
