package t3.compare;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bson.Document;
import org.bson.conversions.Bson;

import com.mongodb.client.model.Filters;

import app.compare.FieldMatch;
import app.compare.FieldMatchList;

/**
 * Builds the query that finds, in a compare's target collection, the documents that pair with a
 * batch of source documents by their match fields.
 */
public final class DiffQueryBuilder {

    private DiffQueryBuilder() {
    }

    /**
     * One alternative per source document, each requiring every match field to hold the source's
     * value, all within the given base condition. A field the source lacks must be missing in the
     * target too, or also null when treatNullAsMissing is set.
     */
    public static Bson buildQuery(Collection<Document> sources, Document baseCondition, FieldMatchList matchFields,
            boolean treatNullAsMissing) {
        List<Bson> alternatives = new ArrayList<>();
        for (Document source : sources) {
            List<Bson> conditions = new ArrayList<>();
            for (FieldMatch fm : matchFields) {
                Object value = source.getEmbedded(List.of(fm.fieldName.split("\\.")), Object.class);
                if (value != null) {
                    conditions.add(Filters.eq(fm.fieldName, value));
                } else if (treatNullAsMissing) {
                    conditions.add(Filters.eq(fm.fieldName, null));
                } else {
                    conditions.add(Filters.exists(fm.fieldName, false));
                }
            }
            alternatives.add(conditions.isEmpty() ? new Document() : Filters.and(conditions));
        }
        Bson query = alternatives.isEmpty() ? Filters.in("_id", List.of()) : Filters.or(alternatives);
        if (baseCondition != null && !baseCondition.isEmpty()) {
            query = Filters.and(baseCondition, query);
        }
        return query;
    }
}
