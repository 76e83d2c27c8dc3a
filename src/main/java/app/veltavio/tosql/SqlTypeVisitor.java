/*
 * Chooses a column type for each value category, mirroring BsonValueConverter's visit methods.
 * Longs become BIGINT, integers INTEGER, doubles DOUBLE, booleans BIT, strings LONGTEXT, binaries
 * LONGBLOB, timestamps VARBINARY(12), dates DATETIME and decimal strings JSON. The SqlFormat
 * decides only the date and JSON cases, and every result carries the SqlType given at
 * construction.
 */
package app.veltavio.tosql;

import t3.veltavio.SqlFormat;

public class SqlTypeVisitor implements ValueVisitor {

    final SqlType type;
    final SqlFormat format;

    public SqlTypeVisitor(SqlType type, SqlFormat format) {
        this.type = type;
        this.format = format;
    }

    public SqlColumnType longText() {
        return new SqlColumnType(type, "LONGTEXT");
    }

    public SqlColumnType bit() {
        return new SqlColumnType(type, "BIT");
    }

    public SqlColumnType longBlob() {
        return new SqlColumnType(type, "LONGBLOB");
    }

    public SqlColumnType varBinary() {
        return new SqlColumnType(type, "VARBINARY(12)");
    }

    public SqlColumnType dateTime() {
        // The same isJsonTypeSupported flag picks DATETIME(3), which keeps milliseconds, over
        // plain DATETIME.
        if (format.isJsonTypeSupported()) {
            return new SqlColumnType(type, "DATETIME(3)");
        } else {
            return new SqlColumnType(type, "DATETIME");
        }
    }

    public SqlColumnType doubleType() {
        return new SqlColumnType(type, "DOUBLE");
    }

    public SqlColumnType integerType() {
        return new SqlColumnType(type, "INTEGER");
    }

    public SqlColumnType jsonType() {
        if (format.isJsonTypeSupported()) {
            return new SqlColumnType(type, "JSON");
        } else {
            // Without JSON support the SQL name falls back to LONGTEXT, while the label "LONGTEXT
            // (JSON)" still tells users the column holds JSON text.
            return new SqlColumnType(type, "LONGTEXT", "LONGTEXT (JSON)");
        }
    }

    public SqlColumnType bigint() {
        return new SqlColumnType(type, "BIGINT");
    }

    @Override
    public Object visitLong() {
        return bigint();
    }

    @Override
    public Object visitDecimalString() {
        return jsonType();
    }

    @Override
    public Object visitInteger() {
        return integerType();
    }

    @Override
    public Object visitDouble() {
        return doubleType();
    }

    @Override
    public Object visitDate() {
        return dateTime();
    }

    @Override
    public Object visitTimestamp() {
        return varBinary();
    }

    @Override
    public Object visitBinary() {
        return longBlob();
    }

    @Override
    public Object visitBoolean() {
        return bit();
    }

    @Override
    public Object visitString() {
        return longText();
    }
}
