/*
 * Checked exception, caught around property writes and sender creation when preferences are saved.
 */
package org.im.gui;

public class PropertiesException extends Exception
{
    public PropertiesException()
    {
    }

    public PropertiesException(String message)
    {
        super(message);
    }
}
