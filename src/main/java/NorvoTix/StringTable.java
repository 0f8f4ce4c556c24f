/*
 * Looks up text by key in a resource bundle chosen once, at construction, from the given base name
 * and the default locale.
 */
package NorvoTix;

import java.util.Locale;
import java.util.ResourceBundle;

public class StringTable
{
    private Locale currentLocale;
    private ResourceBundle messages;
	String temp;

    public StringTable(String file)
    {
        currentLocale = Locale.getDefault();
		messages = ResourceBundle.getBundle(file, currentLocale );
    }

    public String getString(String stringName)
    {
		return messages.getString( stringName );
    }
}
