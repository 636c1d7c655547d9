package com.wm.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.StringTokenizer;

/**
 * A URIParser contains static methods use to parse URI's found in web pages.
 */

public class URIParser
{
  private static final String PARENT_AXIS = "..";
  
  /**
   * The "../" prefix is three characters; each parent step in a URL-style relative path strips
   * this many characters.
   */
  private static final int NET_PARENT_AXIS_LEXICAL_REP_LENGTH =3;  // length of "../"

    /**
     * Converts a relative URI to a fully-qualified URI string.
     *
     * @param   baseURI
     *          The fully-qualified URI to use as the base
     * @param   relativeURI
     *          The fully-qualified OR relative URI to convert
     *
     * @return  The fully-qualified URI based on the base and relative URI's
     *          given.  Note that if the relative URI is already fully-qualified,
     *          no conversion is needed and the relativeURI is returned as-is.
     */
    public static final String abs(String baseURI, String relativeURI)
    {
        // A null base, a null relative URI or an empty relative URI is returned unchanged, with no
        // trimming.
        if (   baseURI     == null
            || relativeURI == null
            || relativeURI.length() == 0) return relativeURI;

        // Remove leading and trailing white space from relative URI.

        relativeURI = relativeURI.trim();

        // If we have an absolute URI already, just return it.

        String tmp = relativeURI.toLowerCase();

        // Fragments and the listed schemes count as already absolute; the match is
        // case-insensitive because it tests the lower-cased copy.
        if (   tmp.startsWith("#")
            || tmp.startsWith("http://")
            || tmp.startsWith("https://")
            || tmp.startsWith("mailto:")
            || tmp.startsWith("javascript:")
            || tmp.startsWith("telnet:")
            || tmp.startsWith("nntp:")
            || tmp.startsWith("news:")
            || tmp.startsWith("file:")
            || tmp.startsWith("gopher:")
            || tmp.startsWith("ftp:"))
            return relativeURI;

        // Parse the base URI into its components: host, port, file.  The
        // ones we need are host, port, and path, which is file stripped
        // of everything after the last "/" (path doesn't include file name).

        String baseHost;
        String basePort;
        String baseProtocol;
        String baseFile;
        String basePage;

        try
        {
            URL baseUrl = new URL(baseURI);

            baseHost = baseUrl.getHost();

            int p = baseUrl.getPort();

            // getPort returns -1 when the URL names no port, so the port spec is then left empty
            // and the scheme default applies.
            basePort = p >= 0 ? ":" + p : "";   // Build port spec

            // and the qualified file name and protocol

            baseProtocol = baseUrl.getProtocol();

            baseFile = baseUrl.getFile();
            basePage = baseUrl.getPath();

            // remove the filename
            int pos = baseFile.lastIndexOf("/");
            // A last "/" at index 0 or no slash at all leaves an empty base path, so "/a" becomes
            // "".
            if(pos > 0){
                baseFile = baseFile.substring(0, pos);
            }
            else{
                // empty path
                baseFile = "";
            }
        }
        catch (Exception e)
        {
            // If we get here, it means the base URI was not a valid absolute
            // URL.  Just return the relative URI.

            return relativeURI;
        }

        // Parse the relativeURI if possible and take the file portion if possible

        String qualFile;
        try{
            // When the relative URI parses as a URL, its protocol replaces the base protocol in
            // the result.
            URL qaulUrl = new URL(relativeURI);
            
            baseProtocol = qaulUrl.getProtocol();
            
            int colonPos = relativeURI.indexOf(":");
            
            // A "scheme:path" form with no "/" after the colon keeps everything after the colon as
            // the file, e.g. "jar:x.xml" gives "x.xml".
            if (relativeURI.length()>colonPos &&
                relativeURI.substring(0, colonPos).equals(baseProtocol) &&
                relativeURI.charAt(colonPos+1)!='/'){
                qualFile = relativeURI.substring(colonPos+1);
            }
            else{
                qualFile = qaulUrl.getFile();
            }
        }
        catch (Exception e){
            // just set the file to relativeURI
            qualFile = relativeURI;
        }

        // Now we're ready to (optionally) remove the base path, build the
        // fully-qualified URI string, and return it.

        StringBuffer sb = new StringBuffer();

        sb.append(baseProtocol);

        // jar URLs take "jar:" with no "//", unlike the other protocols.
        if ("jar".equals(baseProtocol) || qualFile.startsWith("//")) {
          sb.append(":");
        } else {
          sb.append("://");
        }     

        if (!qualFile.startsWith("//")) {
            sb.append(baseHost);
            sb.append(basePort);
        }

        // Since all URLs are presumed to be URIs, we must anticipate that Windows
        // based formats may be used.

        
        if (qualFile.startsWith("?"))
            sb.append(basePage);
        else if (qualFile.length() != 0 && qualFile.charAt(0) != '/')
        {
            // "." segments are dropped for both "/" and the platform separator, so Windows-style
            // relative paths are also reduced.
            qualFile = removeCurrentLevels(qualFile, "/");
            qualFile = removeCurrentLevels(qualFile, File.separator);
            
            // figure out how many steps up the base path we have to go.
            int steps = computeSteps(qualFile, NET_PARENT_AXIS_LEXICAL_REP_LENGTH);
                
            // Each leading parent step strips one "../" from the relative file and one trailing
            // segment from the base path, e.g. base "/a/b/c" with "../../x" gives "/a/x".
            if(steps > 0){
                qualFile = removeParentAxes(qualFile, steps, NET_PARENT_AXIS_LEXICAL_REP_LENGTH);
                baseFile = removeSegments(baseFile, steps, 1);
            }
            
            // Only relative files are joined to the base path; a file starting with "/" is
            // appended straight after host and port, or after the scheme when it starts with "//".
            sb.append(baseFile);
            sb.append('/');
        }

        sb.append(qualFile);

        return sb.toString();
    }
    
    /**
     * Local parent axis is ".." plus the platform separator, three characters on both Unix and
     * Windows.
     */
    private static final int LOCAL_PARENT_AXIS_LEXICAL_REP_LENGTH=2+File.separator.length();
    private static final String CURRENT_LEVEL = ".";
    
    /**
     * Converts a relative URI to a fully-qualified URI string.
     *
     * @param   baseURI
     *          The URI to use as the base
     * @param   relativeURI
     *          The fully-qualified OR relative URI to convert
     *
     * @return  The fully-qualified URI based on the base and relative URI's
     *          given.  Note that if the relative URI is already fully-qualified,
     *          no conversion is needed and the relativeURI is returned as-is.
     */
    public static final String abs2(String baseURI, String relativeURI)
    {
        // abs2 also handles bases that are file paths rather than URLs; a null base or null
        // relative URI is returned as is.
        if (   baseURI     == null
            || relativeURI == null
        ) return relativeURI;

        if (   baseURI != null
            && baseURI.length() > 0
        )
        {
            try
            {
                new URL(baseURI);

                // A base that parses as a URL is delegated entirely to abs.
                return abs(baseURI, relativeURI);
            }
            catch (MalformedURLException x)
            {
                // If we have no "uri like" relative URI the return the
                // given one.

                if (   relativeURI.indexOf(':') < 0
                )
                {
                    // Only relative URIs with no ":" are resolved against a file-path base; those
                    // with a colon fall through unchanged.
                    String rURI = normalize(relativeURI);

                    rURI = removeCurrentLevels(rURI, File.separator);
                    
                    // figure out how many steps up the base path we have to go.
                    
                    int steps = computeSteps(rURI, LOCAL_PARENT_AXIS_LEXICAL_REP_LENGTH);
                    if(steps > 0){
                        rURI = removeParentAxes(rURI, steps, LOCAL_PARENT_AXIS_LEXICAL_REP_LENGTH);
                    }
                    
                    // Steps move the join point up the base, e.g. base "C:\a\b\f.txt" with "..\x"
                    // joins at "C:\a\" to give "C:\a\x".
                    int lastSeparator = locate(baseURI, steps, File.separator);
                    
                    if (lastSeparator != -1)
                    {
                        StringBuffer sb = new StringBuffer();
                        sb.append(baseURI.substring(0, lastSeparator+File.separator.length()));
                        if(rURI != null){
                            sb.append(rURI);
                        }
                        
                        return sb.toString();
                    }

                    // If the base has no separator left at that depth, the reduced relative path
                    // is returned alone.
                    return rURI;
                }
            }
        }

        return relativeURI;
    }
    
    /**
     * Counts leading ".." segments, each taken as this many characters long; a ".." without a
     * separator still counts.
     */
    private static final int computeSteps(String relativeURI, int parentAxisLexicalRepLength){
        String rURI = relativeURI;
        int steps = 0;
        
        while (rURI.startsWith(PARENT_AXIS))
        {                 
            rURI = rURI.length() > parentAxisLexicalRepLength
                ? rURI.substring(parentAxisLexicalRepLength) : "";
            steps++;
        }
        return steps;
    }
    
    /**
     * Finds the appropriate position in the base URI that the file should be appended. If the steps
     * is non-zero, then it will go as many up as possible.
     */
    private static final int locate(String base, int steps, String separator){
        // The base is normalized to the platform separator before searching.
        String baseURI = normalize(base);
        
        int index = baseURI.lastIndexOf(separator);
        
        while(index > -1 && steps > 0){
            // Searches from just before the current separator so each step moves one segment left;
            // runs out at -1.
            index = baseURI.lastIndexOf(separator, (index-separator.length()));
            steps--;
        }
        
        return index;
    }
    
    private static final String removeSegments(String path, int steps, int separatorLength){
        int index=path.length()-1;
        while(index >-1 && steps > 0){
            // Walks back over "/" separators only; the first pass finds the last separator, which
            // already removes the trailing segment.
            index = path.lastIndexOf('/', (index - separatorLength));
            steps--;
        }
        
        // more parent steps than segments: nothing of the path is left
        if (index < 0) {
            return "";
        }
        
        return path.substring(0, index);
    }
    
    private static final String removeParentAxes(String path, int steps, 
                                                 int parentAxisLexicalRepLength)
    {
        // Assumes the path starts with exactly the counted parent axes; a final ".." without a
        // separator leaves nothing.
        return path.substring(Math.min(steps*parentAxisLexicalRepLength, path.length()));
    }
    
    private static final String removeCurrentLevels(String path, String separator){
        // StringTokenizer drops empty segments, so repeated separators collapse and leading or
        // trailing separators are lost.
        StringTokenizer tokenizer = new StringTokenizer(path, separator);
        StringBuffer buffer = new StringBuffer();
        String segment = null;
        
        while(tokenizer.hasMoreTokens()){
            segment = tokenizer.nextToken();
            
            // skip the current level step
            // In essence, we can simply use separator to connect the non-"." steps
            if (segment.equals(CURRENT_LEVEL)){
                continue;
            }
            
            if(buffer.length() != 0){
                    buffer.append(separator);
            }
            
            buffer.append(segment);
        }
        
        return buffer.toString();
    }
    
    /**
     * In some cases, the relative path part might have the path separator in one form but the 
     * current OS might need the path in other format. So, this method normalizes the path to 
     * the OS standard in the relative form.
     *
     * @param path - The relative path
     * @return
     */
    public static final String normalize(String path){
        String aPath = path;
        
        // Slashes are converted toward the platform separator; on other separators the path is
        // left as is.
        if (aPath.indexOf('/') != -1 && File.separator.equals("\\")){
            aPath = aPath.replace('/', '\\');
        }
        
        if (aPath.indexOf('\\') != -1 && File.separator.equals("/")){
            aPath=aPath.replace('\\', '/');
        }
            
        return aPath;
    }

    /**
     * Convenience method for normalizing a URL that represents a file.
     *
     * @param path - The path.
     */
    public static final String normalizeFileURL(String path){
        try{
            URL url = new URL(path);
            
            // Rebuilds a file URL as protocol "://" host port file; non-file URLs and unparsable
            // input are returned unchanged.
            if (url.getProtocol().equals("file")){
                StringBuffer sb = new StringBuffer();

                sb.append(url.getProtocol());
                sb.append("://");
                sb.append(url.getHost());

                String port = url.getPort() >= 0 ? ":" + url.getPort() : "";   // Build port spec

                sb.append(port);
                sb.append(url.getFile());
            
                return sb.toString();
            }
        }
        catch (Exception e)
        {
            // If we get here, the path was not a valid URL.
            // Just return it unchanged.

            return path;
        }
        
        return path;
    }

    /**
     * Utility method to derive a URI with specified (probably new) host and 
     * port parameters, using java URI handling routines.
     * 
     * @param uri
     * @param replaceHost
     * @param replacePort
     * @return A URI based on the uri input with any of the inputs that are non-default
     * replaced.
     */
    public static final String replaceHostAndPort( String uri, String replaceHost, int replacePort )
    throws URISyntaxException
    {
        // A null host and port -1 mean "keep the original"; with both default the string is
        // returned without parsing.
        if ( replaceHost == null && replacePort == -1 )
            return uri;
        URI originalURI = new URI( uri );
        replaceHost = replaceHost == null ? originalURI.getHost() : replaceHost;
        replacePort = replacePort == -1 ? originalURI.getPort() : replacePort;
        // The multi-argument URI constructor quotes illegal characters in the components, so the
        // result may differ in encoding from the input.
        return new URI( originalURI.getScheme(), originalURI.getUserInfo(), replaceHost,
                replacePort, originalURI.getPath(), originalURI.getQuery(),
                originalURI.getFragment() ).toString();
    }
    
    /**
     * Utility method to get method for using classes that need a convenience method
     * that takes a string that's either an absolute URL or an absolute file name
     *
     * @param context The context under which the parsing should occur
     * @param spec The specification of the context.
     */
    public static URL getURL(String context, String spec) throws MalformedURLException{
        URL contextURL = null;
        
        try{
            if(context != null){
	    	contextURL = new URL(context);
	    }
	    
	    if (spec == null)
	    {
	    	return contextURL;
	    } 
	    
            // A null context lets spec be parsed as an absolute URL on its own.
            return new URL(contextURL, spec);
        }
        catch (MalformedURLException m){
            File tempFile = new File(spec);
            
            // A spec that is not a URL becomes a file URL when there is no context or when it is
            // an absolute file path; otherwise the original error is rethrown.
            if (contextURL == null || (contextURL != null && tempFile.isAbsolute())){
                return tempFile.toURL();
            }
            
            throw m;
        }
    }
    
    public static void main(String[] args)
    {
        return;
    }
}
