/*
 * Reads string and boolean settings from one fixed key under HKEY_CURRENT_USER through JNA. Every
 * failure, a non-Windows platform or a null name returns null, so callers can fall back to other
 * sources.
 */
package t3.utils.settings;

import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg;

import app.utils.Platform;

public class RegistrySettings
{
    protected static final WinReg.HKEY rootKey = WinReg.HKEY_CURRENT_USER;

    protected static final String registryPath = "Software\\3T\\Studio 3T";


    public static String getRegistryString(String propertyName)
    {
        if (propertyName != null && Platform.isWindows())
        {
            try
            {
                String value = Advapi32Util.registryGetStringValue(rootKey, registryPath, propertyName);
                // A blank or whitespace-only value is treated as unset and falls through to null.
                if(!value.trim().isEmpty())
                {
                    return value ;
                }
            }
            catch (Exception e)
            {
                return null;
            }
        }

        return null ;
    }

    public static Boolean getRegistryBoolean(String propertyName)
    {
        if (propertyName != null && Platform.isWindows())
        {
            try
            {
                int value = Advapi32Util.registryGetIntValue(rootKey, registryPath, propertyName);
                // The value is read as a DWORD, and any nonzero number counts as true.
                return value != 0;
            }
            catch (Exception e)
            {
                return null;
            }
        }

        return null ;
    }

}
