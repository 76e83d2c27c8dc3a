package t3.eldanex.mongodb.proposals.sql;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import t3.utils.sql.parser.SqlIdentifiers;
import t3.utils.sql.parser.context.QueryClient;

/**
 * Chooses the words that SQL completion offers at a place in the text: collection names after
 * FROM, otherwise field names of the collection and SQL keywords.
 */
public class DocumentService {
    private static final List<String> KEYWORDS = List.of("SELECT", "FROM", "WHERE", "AND", "OR", "NOT", "IN", "IS",
            "NULL", "LIKE", "ORDER BY", "ASC", "DESC", "LIMIT", "OFFSET");

    private final QueryClient client;

    public DocumentService(QueryClient client) {
        this.client = client;
    }

    /**
     * The words starting with prefix (ignoring case) that fit after previousWord.
     */
    public List<String> getProposals(String previousWord, String prefix) {
        List<String> candidates = new ArrayList<>();
        if ("FROM".equalsIgnoreCase(previousWord)) {
            for (String name : client.getCollectionNames()) {
                candidates.add(SqlIdentifiers.isPlainIdentifier(name) ? name : "[" + name + "]");
            }
        } else {
            candidates.addAll(client.getFieldNames());
            candidates.addAll(KEYWORDS);
        }
        String lowerPrefix = prefix.toLowerCase(Locale.ROOT);
        List<String> proposals = new ArrayList<>();
        for (String candidate : candidates) {
            if (candidate.toLowerCase(Locale.ROOT).startsWith(lowerPrefix)
                    || candidate.toLowerCase(Locale.ROOT).startsWith("[" + lowerPrefix)) {
                proposals.add(candidate);
            }
        }
        return proposals;
    }
}
