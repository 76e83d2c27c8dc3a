/*
 * Writes a Binary or a raw byte[] as an extended-JSON $binary object, with the full data in Base64
 * and the subtype as two hex digits; a raw byte[] counts as subtype 0.
 */
package t3.utils.bson.shell;

import com.google.common.io.BaseEncoding;

import org.bson.types.Binary;

import app.utils.JsonWriterOptions;

class Base64Serializer extends ValueSerializer
{
    @Override
    public void write(Object object, StringBuilder builder, JsonWriterOptions options)
    {
        byte[] data = null;
        byte type   = 0;

        if(object instanceof Binary)
        {
            Binary binary = (Binary)object;
            data = binary.getData();
            type = binary.getType();
        }
        else if(object instanceof byte[])
        {
            data = (byte[])object;
            type = 0;
        }

        appendText(builder, "{ \"$binary\" : \"");

        // Any other type of object leaves data null, which gives an empty $binary string.
        if(null != data)
            appendText(builder, BaseEncoding.base64().encode(data));

        appendText(builder, "\", \"$type\" : \"");
        // Masking with 0xFF keeps negative bytes unsigned, and the padding makes two digits: type
        // 4 gives "4", then "0x 4", then "0x04", then "04" once the prefix is dropped.
        appendText(builder, String.format("0x%2s", Integer.toHexString(type & 0xFF)).replace(' ','0').substring(2));
        appendText(builder, "\" }");
    }
}
