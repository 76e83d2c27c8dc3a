package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.bson.types.Decimal128;

import app.utils.document.ArrayField;
import app.utils.document.Collection2;
import app.utils.document.ContainerElement;
import app.utils.document.Database;
import app.utils.document.DocumentNode;
import app.utils.document.FieldType;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.masking.MaskingOptions;
import t3.utils.mongo.DocumentCodec;

/**
 * Applies the masking rules of a field to the values of that field in a document, and keeps the
 * counts of the run in its session.
 */
final class MaskingEngine {

    private MaskingEngine() {
    }

    static void start(MaskingOptions session) {
        session.reset();
    }

    static void beginBatch(MaskingOptions session) {
        session.count("batches", 1);
    }

    static void finish(MaskingOptions session) {
        // The counts stay in the session for the summary; nothing is held open between runs.
    }

    /** Masks every value of the field that the node stands for, rule by rule in rule order. */
    static void apply(Collection2 document, ColumnGroupNode field, MaskingOptions session) {
        String path = field.getPath();
        List<DocumentNode> nodes = document.descendants(false).filter(n -> path.equals(n.getPath())).toList();
        for (DocumentNode node : nodes) {
            Object value = node instanceof Database object ? DocumentCodec.toDocument(object)
                    : node instanceof ArrayField array ? DocumentCodec.toList(array) : node.getValue();
            for (MaskingRuleItem rule : field.getMaskings()) {
                value = mask(rule.getMaskingType(), value);
            }
            if (node instanceof ContainerElement) {
                // An object or array keeps its children in its value: the masked value takes the node's place.
                FieldType type = value == null ? FieldType.NULL : FieldType.STRING;
                ((Database) node.getParent()).replaceChild(node, new DocumentNode(node.getName(), type, value));
            } else {
                node.setValue(value);
            }
        }
        session.count("documents", 1);
        session.count("fields", nodes.size());
    }

    static Object mask(MaskingType type, Object value) {
        if (value == null) {
            return null;
        }
        String text = String.valueOf(value);
        switch (type) {
            case NULLIFY:
                return null;
            case REDACT:
                return "*".repeat(text.length());
            case HASH:
                try {
                    byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
                    return HexFormat.of().formatHex(hash);
                } catch (NoSuchAlgorithmException e) {
                    throw new IllegalStateException(e);
                }
            case SHUFFLE:
                List<Character> chars = new ArrayList<>();
                text.chars().forEach(c -> chars.add((char) c));
                Collections.shuffle(chars);
                StringBuilder shuffled = new StringBuilder();
                chars.forEach(shuffled::append);
                return shuffled.toString();
            case RANDOM:
                ThreadLocalRandom random = ThreadLocalRandom.current();
                if (value instanceof Integer) {
                    return random.nextInt();
                } else if (value instanceof Long) {
                    return random.nextLong();
                } else if (value instanceof Double) {
                    return random.nextDouble();
                } else if (value instanceof Boolean) {
                    return random.nextBoolean();
                } else if (value instanceof Date) {
                    return new Date(random.nextLong(System.currentTimeMillis()));
                } else if (value instanceof Decimal128) {
                    return new Decimal128(BigDecimal.valueOf(random.nextDouble()));
                }
                StringBuilder b = new StringBuilder();
                for (int i = 0; i < text.length(); i++) {
                    b.append((char) ('a' + random.nextInt(26)));
                }
                return b.toString();
            default:
                return value;
        }
    }
}
