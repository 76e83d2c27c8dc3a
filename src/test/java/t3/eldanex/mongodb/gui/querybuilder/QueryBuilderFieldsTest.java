package t3.eldanex.mongodb.gui.querybuilder;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bson.Document;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import t3.utils.mongo.DocumentCodec;
import t3.utils.scan.SchemaScanner;

/**
 * The visual query builder offers the sampled documents' fields by their paths, nested ones too,
 * and its query section is tall enough to hold its conditions.
 */
class QueryBuilderFieldsTest {

    @Test
    void builderOffersNestedFieldPathsAndShowsItsQuerySection() {
        Shell shell = new Shell(Display.getDefault());
        try {
            shell.setLayout(new FillLayout());
            QueryBuilder builder = QueryBuilder.create(shell, q -> {}, p -> {}, s -> {}, () -> {});
            builder.loadFields(SchemaScanner.mergeLimited(List.of(DocumentCodec.fromDocument(
                    new Document("_id", 1).append("qty", 3).append("ship", new Document("city", "Oslo")))), false, 100));
            assertTrue(List.of(builder.fieldNames).containsAll(List.of("_id", "qty", "ship.city")), List.of(builder.fieldNames).toString());
            shell.setSize(400, 600);
            shell.layout(true, true);
            assertTrue(builder.getQueryEditor().getSize().y > 3, builder.getQueryEditor().getSize().toString());
        } finally {
            shell.dispose();
        }
    }
}
