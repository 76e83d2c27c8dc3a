/*
 * Adds ExceptionConverter to an XStream and aliases Exception to the element name Exception.
 */
package app.utils;

import com.thoughtworks.xstream.XStream;

public class XStreamConverters {

    public static void registerConverters(XStream xstream) {
        xstream.registerConverter(new ExceptionConverter());
        xstream.aliasType("Exception", Exception.class);
    }

}
