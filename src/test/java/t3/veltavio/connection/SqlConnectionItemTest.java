package t3.veltavio.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import app.utils.XmlSerializer;
import t3.veltavio.SqlFormat;

/**
 * A SQL connection made in the SQL connection manager is saved as XML and read back (job 52).
 */
class SqlConnectionItemTest {

    @Test
    void savedConnectionReadsBack() {
        SqlConnectionItem item = new SqlConnectionItem();
        item.setName("maria");
        item.setDatabaseType(SqlFormat.MYSQL);
        item.setHost("127.0.0.1");
        item.setPort(3306);

        SqlConnectionItem read = (SqlConnectionItem) ((List<?>) XmlSerializer.fromXml(XmlSerializer.toXml(new ArrayList<>(List.of(item))))).get(0);

        assertEquals("maria", read.getName());
        assertEquals(SqlFormat.MYSQL, read.getDatabaseType());
        assertEquals(3306, read.getPort());
    }
}
