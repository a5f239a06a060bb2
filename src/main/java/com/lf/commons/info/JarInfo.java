package com.lf.commons.info;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Information viewer for a jar file.
 */
public class JarInfo
{
    /** The URL of the jar's manifest, when running from within the jar. */
    protected URL manifestUrl;

    /** The zip file instance of a jar given by path. */
    protected ZipFile jarFile;

    /** The "main" window. */
    protected JarInfoFrame window;

    /** The configuration settings/properties. */
    protected Properties settings;

    /** Constructor with the jar file, props file, and headless indicator as parameters.
     * @param jarfilePath the fully qualified path to the jar file, or null
     * @param propsFilePath an alternative settings file, or null
     * @param headless forces headless mode, or null
     */
    public JarInfo(String jarfilePath, String propsFilePath, Boolean headless)
    {
        manifestUrl  = null;
        jarFile = null;

        if((headless != null && ! headless.booleanValue()) || ! java.awt.GraphicsEnvironment.isHeadless())
            window = new JarInfoFrame(this);

        // default settings
        settings = new Properties();

        settings.setProperty("JAVAINFO_LOCALE", "auto");

        // window
        settings.setProperty("JAVAINFO_PLAF", "auto");

        settings.setProperty("JAVAINFO_WINDOW_TITLE", "JarInfo");
        settings.setProperty("JAVAINFO_WINDOW_ICON", "");
        settings.setProperty("JAVAINFO_WINDOW_WIDTH", "580");
        settings.setProperty("JAVAINFO_WINDOW_HEIGHT", "420");
        settings.setProperty("JAVAINFO_WINDOW_LOCATION_X", "center");
        settings.setProperty("JAVAINFO_WINDOW_LOCATION_Y", "center");

        // content
        settings.setProperty("JAVAINFO_INITIAL_TAB", "");

        settings.setProperty("JAVAINFO_SHOW_FILENAME", "true");
        settings.setProperty("JAVAINFO_FILENAME_MODE", "fullpath"); // nameonly | fullpath

        settings.setProperty("JAVAINFO_SHOW_COPYRIGHT", "true");
        settings.setProperty("JAVAINFO_COPYRIGHT", "");

        settings.setProperty("JAVAINFO_SHOW_TAB_NOTICE", "false");
        settings.setProperty("JAVAINFO_NOTICE", "");

        settings.setProperty("JAVAINFO_SHOW_TAB_MANIFEST", "true"); // true | false | auto
        settings.setProperty("JAVAINFO_MANIFEST_MODE", "plain_unwrapped");

        settings.setProperty("JAVAINFO_SHOW_TAB_ENTRIES", "true");
        settings.setProperty("JAVAINFO_ENTRIES_MODE", "text");
        settings.setProperty("JAVAINFO_ENTRIES_EXPAND_TREE", "false");
        settings.setProperty("JAVAINFO_ENTRIES_SHOW_EXTRACT", "false");

        settings.setProperty("JAVAINFO_SHOW_TAB_SERVICES", "auto");
        settings.setProperty("JAVAINFO_SERVICES_AUTO_SELECT", "");

        Properties extraProps = new Properties();

        // extra props (files)
        try
        {
            if(propsFilePath != null)
            {
                extraProps.load(new FileInputStream(propsFilePath));
                if(! extraProps.isEmpty())
                {
                    Enumeration epe = extraProps.keys();
                    String key;
                    while(epe.hasMoreElements())
                    {
                        key = (String) epe.nextElement();
                        settings.setProperty(key, extraProps.getProperty(key));
                    } // while
                } // if
            } // if
            else
            {
                extraProps.load(
                  (ownerClass == null ? (ownerClass = classForName("com.lf.commons.info.JarInfo")) : ownerClass)
                   .getResourceAsStream("resource/jarinfo.properties"));
                if(! extraProps.isEmpty())
                {
                    Enumeration epe = extraProps.keys();
                    String key;
                    while(epe.hasMoreElements())
                    {
                        key = (String) epe.nextElement();
                        settings.setProperty(key, extraProps.getProperty(key));
                    } // while
                } // if
            } // else
        } // try
        catch(Exception e) {}
        finally
        {
            extraProps.clear();
        } // finally

        String arg;

        String jarfileName = null;
        try
        {
            if(jarfilePath != null)
            {
                jarfileName = jarfilePath;
                jarFile = new ZipFile(jarfilePath);
            } // if
            else
            {
                String className = (ownerClass == null ? (ownerClass = classForName("com.lf.commons.info.JarInfo")) : ownerClass).getName();
                className = className.substring(className.lastIndexOf('.') + 1)+".properties";

                String resourcePath = (ownerClass == null ? (ownerClass = classForName("com.lf.commons.info.JarInfo")) : ownerClass).getResource(className).toString();
                String packageName = (ownerClass == null ? (ownerClass = classForName("com.lf.commons.info.JarInfo")) : ownerClass).getPackage().getName().replaceAll("([\\.])", "/");
                manifestUrl = new URL(resourcePath.replaceFirst("(" + packageName + '/' + className + ')', "META-INF/MANIFEST.MF"));
                jarfileName = resourcePath.replaceFirst("([\\!]/" + packageName + '/' + className + ')', "");

                // get the jar file if possible
                if(jarfileName.startsWith("jar:file:"))
                {
                    jarfileName = jarfileName.replaceFirst("(^jar:file:)", "");
                    jarfileName = (new File(jarfileName)).toString();
                } // if
            } // else
        } // try
        catch(Exception e) {}

        // locale
        arg = settings.getProperty("JAVAINFO_LOCALE", "auto");
        if(! arg.equals("auto"))
        {
            try
            {
                if(arg.equals("en"))
                    Locale.setDefault(Locale.ENGLISH);
                else if(arg.equals("de"))
                    Locale.setDefault(Locale.GERMAN);
            } // try
            catch(Exception e) {}
        } // if
        ResourceBundle bundle = ResourceBundle.getBundle((ownerClass == null ? (ownerClass = classForName("com.lf.commons.info.JarInfo")) : ownerClass).getName());

        // console
        if((headless != null && headless.booleanValue()) || ! ! java.awt.GraphicsEnvironment.isHeadless())
        {
            printInfo(jarfileName, bundle);
            try
            {
                Thread.sleep(500L);
            } // try
            catch(Exception e) {}
        } // if
        // GUI
        else
            window.populate(jarfileName, bundle);
    } // JarInfo

    /** Prints the jar file's meta information to the console.
     * @param jarfileName the fully qualified path to the jar file
     */
    private void printInfo(String jarfileName, ResourceBundle bundle)
    {
        // use filename
        boolean showJarfileNameOnly = settings.getProperty("JAVAINFO_FILENAME_MODE", "fullpath").equals("nameonly");
        String copyright;

        // file
        File file = new File(jarfileName);

        // notice
        if(settings.getProperty("JAVAINFO_SHOW_TAB_NOTICE", "false").equals("true"))
        {
            copyright = expandPlaceholders(settings.getProperty("JAVAINFO_NOTICE", ""));
            if(copyright.trim().length() == 0)
                copyright = bundle.getString("JarInfo.notice");
        } // if
        System.out.println();
        System.out.println(showJarfileNameOnly ? file.getName() : file.getAbsolutePath());

        System.out.println();

        // manifest
        boolean hasManifestTab = settings.getProperty("JAVAINFO_SHOW_TAB_MANIFEST", "auto").equals("true");
        boolean forceManifestTab = settings.getProperty("JAVAINFO_SHOW_TAB_MANIFEST", "auto").equals("auto");
        String urlText = null;
        if(manifestUrl != null)
            urlText = readUrlText(manifestUrl);
        else
        {
            try
            {
                urlText = readEntry(jarFile, "META-INF/MANIFEST.MF");
            } // try
            catch(Exception e) {}
        } // else
        if(hasManifestTab || (forceManifestTab && urlText != null))
        {
            // join continuation lines
            if(urlText != null && settings.getProperty("JAVAINFO_MANIFEST_MODE", "plain_unwrapped").equals("plain_unwrapped"))
                urlText = urlText.replaceAll("(([\r][\n]|[\n]|[\r])[ ])", "");
            System.out.println(urlText);
        } // if
     } // printInfo

    // UTILITY

    /** Converts the contents of a file or resource referred by a URL to text (ISO-8859-1).
     * @param url the resource location
     * @return the text of the resource, or null
     */
    protected static String readUrlText(URL url)
    {
        String urlContent = "";
        try
        {
            URLConnection connection = url.openConnection();
            connection.connect();

            String newLine = System.getProperty("line.separator");
            StringBuffer buffer = new StringBuffer(0);

            InputStreamReader inputStreamReader = new InputStreamReader(url.openStream(), "ISO-8859-1");
            LineNumberReader lineNumberReader = new LineNumberReader(inputStreamReader);
            String lineContent;

            while((lineContent = lineNumberReader.readLine()) != null)
            {
                buffer.append(lineContent);
                buffer.append(newLine);
            } // while

            lineNumberReader.close();
            urlContent = buffer.toString();
        } // try
        catch(Exception e) {urlContent = null;}

        return(urlContent);
    } // readUrlText

    /** Reads a zip file entry.
     * @param src the zip file instance
     * @param entryName the name of the entry
     * @return the entry's content as text, or null, if unsuccessful
     */
    protected static String readEntry(ZipFile src, String entryName)
    {
        byte[] buffer = new byte[1024], image;
        String result;
        try
        {
            ZipEntry imageEntry = src.getEntry(entryName);

            // read the entry's bytes
            image = new byte[]{};
            int readLength = 0;

            InputStream is = src.getInputStream(imageEntry);

            byte[] tview;
            while(readLength != -1)
            {
                readLength = is.read(buffer);
                if(readLength != -1)
                {
                    tview = new byte[image.length + readLength];
                    System.arraycopy(image, 0, tview, 0, image.length);
                    System.arraycopy(buffer, 0, tview, image.length, readLength);
                    image = tview;
                } // if
            } // while
            is.close();
            result = new String(image, "ISO-8859-1");
        } // try
        catch(Exception e) {result = null;}

        return(result);
    } // readEntry

    /** Replaces substrings which are prefixed and suffixed by % on the parameter string by referenced text resources.
     * @param text the text with the placeholders
     * @return the text with the placeholders replaced
     */
    protected String expandPlaceholders(String text)
    {
        StringBuffer replacedText = new StringBuffer(0);
        replacedText.append(text);

        try
        {
            Vector expressionList = findMatches(text, "(%[^%]+%)");
            int expressionCount = expressionList.size();
            String expressionSource, expressionValue;
            for(int i = 0; i < expressionCount; i++)
            {
                expressionSource = (String) expressionList.elementAt(i);
                try
                {
                    expressionValue = getClass().getResource("resource/".concat(expressionSource.replaceAll("(^%|%$)", ""))).toString();
                    replaceAllIn(replacedText, expressionSource, expressionValue);
                } // try
                catch(Exception e) {}
            } // for
        } // try
        catch(Exception e) {}

      return(replacedText.toString());
    } // expandPlaceholders

    /** Returns substrings of a string, that apply to a regular expression.
     * @param from the string
     * @param regExp the pattern in the string
     * @return a vector of substrings matching the pattern
     */
    private static Vector findMatches(String from, String regExp)
    {
        Vector matches = new Vector(0);
        Pattern regExpPattern;
        Matcher stringMatcher;

        try
        {
            regExpPattern = Pattern.compile(regExp);
            stringMatcher = regExpPattern.matcher(from);
            while(stringMatcher.find())
                matches.addElement(stringMatcher.group());
        } // try
        catch(Exception e) {}

        return(matches);
      } // findMatches

    /** Replaces all specified substrings in a string.
     * @param in the source string and the result of the replacement
     * @param match the substring required for a replacement to happen
     * @param replacement the replacing text for the matches
     */
    private static void replaceAllIn(StringBuffer in, String match, String replacement)
    {
        boolean replaceContinue = false;
        if(in != null && match != null)
            while(! replaceContinue)
            {
                int replaceOffset = kmpIndexOf(in.toString(), match);
                if(replaceOffset != -1)
                    in.replace(replaceOffset - match.length(), replaceOffset, replacement);
                else
                    replaceContinue = true;
            } // while
    } // replaceAllIn

    /** Knuth-Morris-Pratt string search algorithm.
     * @param text the text
     * @param pattern the pattern
     * @return the index within the text where the pattern was found (the end), or -1 if the pattern was not found in the text
     */
    private static int kmpIndexOf(String text, String pattern)
    {
        int kmpIndex = -1;
        if(text != null && pattern != null)
        {
            int patternIndex = 0;
            int textIndex = 0;
            int patternLength = pattern.length();
            int textLength = text.length();

            int[] table = new int[patternLength + 1];
            if(textLength >= patternLength && patternLength > 0 && textLength > 0)
            {
                // compute the table
                table[0] = -1;
                int i = 0, j = -1;
                while(i < patternLength)
                {
                    while(j >= 0 && pattern.charAt(i) != pattern.charAt(j))
                        j = table[j];
                    i = i + 1;
                    j = j + 1;
                    table[i] = j;
                } // while

                while(patternIndex < patternLength && textIndex < textLength)
                {
                    while(patternIndex >= 0 && text.charAt(textIndex) != pattern.charAt(patternIndex))
                        patternIndex = table[patternIndex];
                    textIndex++;
                    patternIndex++;
                } // while

                if(patternIndex == patternLength)
                    kmpIndex = textIndex;
            } // if
        } // if

        return(kmpIndex);
    } // kmpIndexOf

    /** Main method.
     * @param s extra parameters
     */
    public static void main(String[] s)
    {
        // extra args
        String arg;
        String jarfilePath = null;
        String propsPath = null;
        Boolean headless = null;

        for(int j = 0; j < s.length; j++)
        {
            arg = s[j];
            if(arg.equals("-jarfile"))
            {
                if(j + 1 < s.length)
                {
                    jarfilePath = s[j + 1];
                    j++;
                } // if
            } // if
            else if(arg.equals("-props"))
            {
                if( j + 1 < s.length)
                {
                    propsPath = s[j + 1];
                    j++;
                } // if
            } // if
            else if(arg.equals("-headless"))
                headless = Boolean.TRUE;
        } // for

        // start application
        new JarInfo(jarfilePath, propsPath, headless);
    } // main

    // loads a class by name, failing with NoClassDefFoundError like a class literal

    static Class classForName(String className) {
        try {
          return Class.forName(className);
        } // try
        catch (ClassNotFoundException cnfe) {
          throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(cnfe);
        } // catch
      } // classForName
      static Class ownerClass; 
}
