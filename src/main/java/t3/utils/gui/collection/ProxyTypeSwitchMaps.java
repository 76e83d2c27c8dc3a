/*
 * Lookup tables indexed by enum ordinal: ProxyMode NO_PROXY gives 1 and SYSTEM gives 2,
 * ProxyProtocol HTTP gives 1 and SOCKS gives 2, and all other ordinals stay 0. Each entry is set
 * inside its own try, so a constant missing at run time leaves only that slot at 0.
 */
package t3.utils.gui.collection;

import t3.common.net.proxy.ProxyMode;
import t3.utils.proxy.ProxyProtocol;

class ProxyTypeSwitchMaps {
    static final int[] $SwitchMap$t3$utils$proxy$ProxyType;
    static final int[] $SwitchMap$t3$common$net$proxy$ProxyMode = new int[ProxyMode.values().length];

    static {
        try {
            $SwitchMap$t3$common$net$proxy$ProxyMode[ProxyMode.NO_PROXY.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$t3$common$net$proxy$ProxyMode[ProxyMode.SYSTEM.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$t3$utils$proxy$ProxyType = new int[ProxyProtocol.values().length];
        try {
            $SwitchMap$t3$utils$proxy$ProxyType[ProxyProtocol.HTTP.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$t3$utils$proxy$ProxyType[ProxyProtocol.SOCKS.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
