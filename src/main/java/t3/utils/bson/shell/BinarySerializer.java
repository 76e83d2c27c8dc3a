/*
 * Writes binary data in shell syntax. Subtype 4 is tried as UUID("..."), subtype 5 as MD5("..."),
 * and anything else, or any formatting attempt that throws, falls back to
 * Binary(Buffer.from("<hex>", "hex"), <subtype>).
 */
package t3.utils.bson.shell;

import org.apache.commons.codec.binary.Hex;
import org.bson.types.Binary;

import app.utils.JsonWriterOptions;
import app.utils.TextUtils;
import t3.utils.bson.Md5Formatter;
import t3.utils.bson.UuidUtils;

class BinarySerializer extends ValueSerializer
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

        // Sometimes a UUID or MD5 blob can be embedded as a plain binary object. Attempt to format those
        //  correctly for the Mongo shell.
        boolean formatted = true;

        // formatted stays true while the fallback is still needed. The append comes after the
        // format call, so a caught throw leaves the builder untouched and the Binary form is
        // written instead.
        if(type == 0x04)
        {
            try
            {
                String formattedUUID = UuidUtils.format(data).toLowerCase();
                appendText(builder, "UUID(\"" + formattedUUID + "\")");
                formatted = false;
            }
            catch(Exception e)  {}
        }
        else if (type == 0x05)
        {
            try
            {
                Md5Formatter formatter = new Md5Formatter();
                String formattedMD5 = formatter.format(data).toLowerCase();
                appendText(builder, "MD5(\"" + formattedMD5 + "\")");
                formatted = false;
            }
            catch(Exception e) {}
        }

        if(formatted)
        {
            appendText(builder, "Binary(Buffer.from(\"");

            if(null != data)
            {
                // In blob cut-off mode, the bytes and the number 24 are passed to
                // TextUtils.truncate instead of being fully hex encoded.
                if(options == JsonWriterOptions.CUT_OFF_BINARY_BLOBS)
                    appendText(builder, app.utils.TextUtils.truncate(data, 24));
                else
                    appendText(builder, Hex.encodeHexString(data));
            }

            appendText(builder, "\", ");
            appendText(builder, "\"hex\"), ");
            // For example, bytes ab 01 with subtype 0 give Binary(Buffer.from("ab01", "hex"), 0);
            // masking writes subtype 0x80 as 128 rather than -128.
            appendText(builder, String.valueOf(type & 0xFF));

            appendText(builder, ")");
        }
    }
}
