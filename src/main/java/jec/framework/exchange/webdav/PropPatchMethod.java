package jec.framework.exchange.webdav;

/**
 * A PROPPATCH like PropPatchMethod2 that also takes named properties, each written with its own
 * namespace declaration. The root also binds the prefixes the callers' raw fragments use: D (DAV:),
 * ex (exchange), m (httpmail), c (calendar) and ud (the user-defined contact fields).
 */
public class PropPatchMethod
        extends PropPatchMethod2
{
    public PropPatchMethod( String uri )
    {
        super( uri );
    }

    /**
     * add a property to set: &lt;prefix:name xmlns:prefix="namespace"&gt;value&lt;/prefix:name&gt;.
     * The value is written as given, so callers escape it.
     */
    public void addProperty(String name, String value, String prefix, String namespace)
    {
        // For example, ("uid", "x", "a", "urn:x") gives <a:uid xmlns:a="urn:x">x</a:uid>.
        addProperty("<" + prefix + ":" + name + " xmlns:" + prefix + "=\"" + namespace + "\">" + value
                    + "</" + prefix + ":" + name + ">");
    }

    public String generateRequestBody()
    {
        // The prefixes are bound once on the root so raw fragments passed to addProperty(String)
        // need no declarations of their own. This relies on the parent writing the root as
        // "<g:propertyupdate " with a space; written any other way, nothing is bound. The text has
        // no '$' or '\', so it goes into replaceFirst as is.
        return super.generateRequestBody().replaceFirst("<g:propertyupdate ", "<g:propertyupdate xmlns:D=\"DAV:\" "
                + "xmlns:ex=\"http://schemas.microsoft.com/exchange/\" xmlns:m=\"urn:schemas:httpmail:\" "
                + "xmlns:c=\"urn:schemas:calendar:\" "
                + "xmlns:ud=\"http://schemas.microsoft.com/mapi/string/{00020329-0000-0000-C000-000000000046}/\" ");
    }
}
