package t3.utils.registry;

import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg;

import app.utils.Platform;
import t3.utils.settings.RegistrySettings;

/**
 * Reads the machine-wide values an administrator set under HKEY_LOCAL_MACHINE; off Windows, or
 * with a null name, every lookup returns null.
 */
public class LocalRegistrySettings extends RegistrySettings
{
    private static final WinReg.HKEY localRootKey = WinReg.HKEY_LOCAL_MACHINE;

    public static String getRegistryString(String propertyName)
    {
        if (propertyName != null && Platform.isWindows())
        {
            try
            {
                String value = Advapi32Util.registryGetStringValue(localRootKey, registryPath, propertyName);
                if (!value.trim().isEmpty())
                {
                    return value;
                }
            }
            catch (Exception e)
            {
                // A missing key or value, or a wrong value type, counts as unset.
                return null;
            }
        }
        return null;
    }

    public static Boolean getRegistryBoolean(String propertyName)
    {
        if (propertyName != null && Platform.isWindows())
        {
            try
            {
                return Advapi32Util.registryGetIntValue(localRootKey, registryPath, propertyName) != 0;
            }
            catch (Exception e)
            {
                return null;
            }
        }
        return null;
    }
}
