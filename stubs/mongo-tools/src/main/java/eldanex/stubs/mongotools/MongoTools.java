package eldanex.stubs.mongotools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.bson.BsonBinaryWriter;
import org.bson.Document;
import org.bson.RawBsonDocument;
import org.bson.codecs.DocumentCodec;
import org.bson.codecs.EncoderContext;
import org.bson.io.BasicOutputBuffer;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.IndexOptions;

/**
 * Stand-in for MongoDB's mongodump and mongorestore, on the MongoDB Java driver.
 * <p>
 * This is a stub, kept under {@code stubs/} and not part of the program: it is used where
 * MongoDB's database tools cannot be had. It knows only the options that the program passes
 * ({@code --uri}, {@code --db}, {@code --collection}, {@code --queryFile}, {@code --out},
 * {@code --archive}, {@code --gzip}, {@code --drop}, {@code --noIndexRestore},
 * {@code --stopOnError}) and writes and reads the tools' two formats: a dump folder of
 * {@code db/collection.bson} files with their {@code .metadata.json}, and an archive (magic number,
 * prelude, collection metadata, then each namespace's documents between terminators). Other
 * options are accepted and do nothing. It prints the progress lines that the program follows.
 */
public final class MongoTools {

    private static final int MAGIC = 0x8199e26d;
    private static final int TERMINATOR = -1;
    private static final String[] FLAGS = {"--uri", "--db", "--collection", "--queryFile", "--out", "--archive",
            "--gzip", "--oplog", "--dumpDbUsersAndRoles", "--drop", "--noIndexRestore", "--noOptionsRestore",
            "--keepIndexVersion", "--maintainInsertionOrder", "--stopOnError", "--bypassDocumentValidation",
            "--restoreDbUsersAndRoles", "--oplogReplay", "--oplogLimit", "--writeConcern"};

    private final String tool;
    private final Map<String, String> options = new LinkedHashMap<>();
    private final List<String> paths = new ArrayList<>();

    private MongoTools(String tool, String[] args) {
        this.tool = tool;
        for (int i = 1; i < args.length; i++) {
            String arg = args[i];
            if (!arg.startsWith("--")) {
                paths.add(arg);
                continue;
            }
            int eq = arg.indexOf('=');
            options.put(eq < 0 ? arg : arg.substring(0, eq), eq < 0 ? null : arg.substring(eq + 1));
        }
    }

    public static void main(String[] args) {
        MongoTools tools = new MongoTools(args[0], args);
        try {
            System.exit(tools.run());
        } catch (Exception e) {
            System.out.println("Failed: " + e.getMessage());
            System.exit(1);
        }
    }

    private int run() throws IOException {
        if (options.containsKey("--help")) {
            System.out.println("Usage: " + tool + " <options>\n\nOptions:");
            for (String flag : FLAGS) System.out.println("  " + flag);
            return 0;
        }
        if (options.containsKey("--version")) {
            System.out.println(tool + " version: 100.0.0-stub");
            return 0;
        }
        try (MongoClient client = MongoClients.create(options.getOrDefault("--uri", "mongodb://127.0.0.1:27017"))) {
            return "mongodump".equals(tool) ? dump(client) : restore(client);
        }
    }

    // ---- mongodump ----

    private int dump(MongoClient client) throws IOException {
        Document filter = options.get("--queryFile") == null ? new Document()
                : Document.parse(Files.readString(Paths.get(options.get("--queryFile"))));
        Map<String, List<String>> namespaces = new LinkedHashMap<>();
        String db = options.get("--db");
        for (String name : db != null ? List.of(db) : client.listDatabaseNames().into(new ArrayList<>())) {
            if (db == null && (name.equals("local") || name.equals("config"))) continue;
            String collection = options.get("--collection");
            namespaces.put(name, collection != null ? List.of(collection)
                    : client.getDatabase(name).listCollectionNames().into(new ArrayList<>()));
        }
        if (options.containsKey("--archive")) {
            String archive = options.get("--archive");
            try (OutputStream out = open(archive == null ? System.out : Files.newOutputStream(Paths.get(archive)))) {
                writeArchive(client, namespaces, filter, out);
            }
            return 0;
        }
        Path root = Paths.get(options.getOrDefault("--out", "dump"));
        String gz = options.containsKey("--gzip") ? ".gz" : "";
        for (Map.Entry<String, List<String>> entry : namespaces.entrySet()) {
            Path folder = Files.createDirectories(root.resolve(entry.getKey()));
            for (String name : entry.getValue()) {
                MongoCollection<RawBsonDocument> collection = client.getDatabase(entry.getKey()).getCollection(name, RawBsonDocument.class);
                Path file = folder.resolve(name + ".bson" + gz);
                System.out.println("writing " + entry.getKey() + "." + name + " to " + file);
                long count = 0;
                try (OutputStream out = open(Files.newOutputStream(file))) {
                    for (RawBsonDocument document : collection.find(toRaw(filter))) {
                        out.write(bytes(document));
                        count++;
                    }
                }
                try (OutputStream out = open(Files.newOutputStream(folder.resolve(name + ".metadata.json" + gz)))) {
                    out.write(metadata(client.getDatabase(entry.getKey()), name).toJson().getBytes("UTF-8"));
                }
                System.out.println("done dumping " + entry.getKey() + "." + name + " (" + count + " documents)");
            }
        }
        return 0;
    }

    private void writeArchive(MongoClient client, Map<String, List<String>> namespaces, Document filter, OutputStream out) throws IOException {
        out.write(int32(MAGIC));
        out.write(encode(new Document("concurrent_collections", 1).append("version", "0.1")
                .append("server_version", "").append("tool_version", "100.0.0-stub")));
        for (Map.Entry<String, List<String>> entry : namespaces.entrySet()) {
            for (String name : entry.getValue()) {
                out.write(encode(new Document("db", entry.getKey()).append("collection", name)
                        .append("metadata", metadata(client.getDatabase(entry.getKey()), name).toJson())
                        .append("size", 0).append("type", "collection")));
            }
        }
        out.write(int32(TERMINATOR));
        for (Map.Entry<String, List<String>> entry : namespaces.entrySet()) {
            for (String name : entry.getValue()) {
                System.out.println("writing " + entry.getKey() + "." + name + " to archive");
                Document header = new Document("db", entry.getKey()).append("collection", name).append("EOF", false).append("CRC", 0L);
                out.write(encode(header));
                long count = 0;
                for (RawBsonDocument document : client.getDatabase(entry.getKey()).getCollection(name, RawBsonDocument.class).find(toRaw(filter))) {
                    out.write(bytes(document));
                    count++;
                }
                out.write(int32(TERMINATOR));
                out.write(encode(header.append("EOF", true)));
                out.write(int32(TERMINATOR));
                System.out.println("done dumping " + entry.getKey() + "." + name + " (" + count + " documents)");
            }
        }
    }

    private static Document metadata(MongoDatabase database, String name) {
        List<Document> indexes = database.getCollection(name).listIndexes().into(new ArrayList<>());
        return new Document("options", new Document()).append("indexes", indexes).append("collectionName", name);
    }

    // ---- mongorestore ----

    private int restore(MongoClient client) throws IOException {
        int[] totals = new int[2];
        if (options.containsKey("--archive")) {
            String archive = options.get("--archive");
            try (InputStream in = read(archive == null ? System.in : Files.newInputStream(Paths.get(archive)))) {
                readArchive(client, new DataInputStream(in), totals);
            }
        } else {
            Path path = Paths.get(paths.isEmpty() ? "dump" : paths.get(0));
            if (Files.isDirectory(path)) {
                restoreFolder(client, path, totals);
            } else {
                String db = options.getOrDefault("--db", path.toAbsolutePath().getParent().getFileName().toString());
                String collection = options.getOrDefault("--collection", baseName(path));
                restoreFile(client, db, collection, path, totals);
            }
        }
        System.out.println(totals[0] + " document(s) restored successfully. " + totals[1] + " document(s) failed to restore.");
        return totals[1] > 0 && options.containsKey("--stopOnError") ? 1 : 0;
    }

    private void restoreFolder(MongoClient client, Path folder, int[] totals) throws IOException {
        List<Path> children;
        try (Stream<Path> list = Files.list(folder)) {
            children = list.sorted().toList();
        }
        boolean databases = children.stream().anyMatch(Files::isDirectory);
        for (Path child : children) {
            if (databases && Files.isDirectory(child)) {
                restoreFolder(client, child, totals);
            } else if (!databases && (child.toString().endsWith(".bson") || child.toString().endsWith(".bson.gz"))) {
                restoreFile(client, options.getOrDefault("--db", folder.getFileName().toString()), baseName(child), child, totals);
            }
        }
    }

    private void restoreFile(MongoClient client, String db, String name, Path file, int[] totals) throws IOException {
        boolean gzip = file.toString().endsWith(".gz");
        System.out.println("restoring " + db + "." + name + " from " + file);
        MongoCollection<RawBsonDocument> collection = prepare(client, db, name, metadataOf(file, gzip));
        int[] counts = new int[2];
        try (InputStream in = gzip ? new GZIPInputStream(Files.newInputStream(file)) : new BufferedInputStream(Files.newInputStream(file))) {
            DataInputStream data = new DataInputStream(in);
            RawBsonDocument document;
            while ((document = next(data)) != null) {
                insert(collection, document, counts);
            }
        }
        finish(db + "." + name, counts, totals);
    }

    private Document metadataOf(Path file, boolean gzip) throws IOException {
        String name = file.getFileName().toString().replaceAll("\\.bson(\\.gz)?$", "") + ".metadata.json" + (gzip ? ".gz" : "");
        Path metadata = file.resolveSibling(name);
        if (!Files.exists(metadata)) return null;
        try (InputStream in = gzip ? new GZIPInputStream(Files.newInputStream(metadata)) : Files.newInputStream(metadata)) {
            return Document.parse(new String(in.readAllBytes(), "UTF-8"));
        }
    }

    private void readArchive(MongoClient client, DataInputStream in, int[] totals) throws IOException {
        if (Integer.reverseBytes(in.readInt()) != MAGIC) throw new IOException("not a mongodump archive");
        next(in);
        Map<String, Document> metadata = new LinkedHashMap<>();
        RawBsonDocument entry;
        while ((entry = next(in)) != null) {
            metadata.put(entry.getString("db").getValue() + "." + entry.getString("collection").getValue(),
                    Document.parse(entry.getString("metadata").getValue()));
        }
        RawBsonDocument header;
        while ((header = next(in)) != null) {
            String db = header.getString("db").getValue();
            String name = header.getString("collection").getValue();
            if (header.getBoolean("EOF").getValue()) {
                next(in);
                continue;
            }
            String ns = db + "." + name;
            String targetDb = options.getOrDefault("--db", db);
            String targetName = options.getOrDefault("--collection", name);
            System.out.println("restoring " + targetDb + "." + targetName + " from archive");
            MongoCollection<RawBsonDocument> collection = prepare(client, targetDb, targetName, metadata.get(ns));
            int[] counts = new int[2];
            RawBsonDocument document;
            while ((document = next(in)) != null) {
                insert(collection, document, counts);
            }
            finish(targetDb + "." + targetName, counts, totals);
        }
    }

    private MongoCollection<RawBsonDocument> prepare(MongoClient client, String db, String name, Document metadata) {
        MongoCollection<RawBsonDocument> collection = client.getDatabase(db).getCollection(name, RawBsonDocument.class);
        if (options.containsKey("--drop")) collection.drop();
        if (metadata != null && !options.containsKey("--noIndexRestore")) {
            for (Document index : metadata.getList("indexes", Document.class, List.of())) {
                if ("_id_".equals(index.getString("name"))) continue;
                collection.createIndex((Document) index.get("key"), new IndexOptions().name(index.getString("name"))
                        .unique(Boolean.TRUE.equals(index.getBoolean("unique"))));
            }
        }
        return collection;
    }

    private void insert(MongoCollection<RawBsonDocument> collection, RawBsonDocument document, int[] counts) {
        if (counts[1] > 0 && options.containsKey("--stopOnError")) return;
        try {
            collection.insertOne(document);
            counts[0]++;
        } catch (RuntimeException e) {
            System.out.println("error: " + e.getMessage());
            counts[1]++;
        }
    }

    private static void finish(String ns, int[] counts, int[] totals) {
        System.out.println("finished restoring " + ns + " (" + counts[0] + " documents, " + counts[1] + " failures)");
        totals[0] += counts[0];
        totals[1] += counts[1];
    }

    // ---- BSON streams ----

    /** The next document, or null at a terminator or at the end of the stream. */
    private static RawBsonDocument next(DataInputStream in) throws IOException {
        int length;
        try {
            length = Integer.reverseBytes(in.readInt());
        } catch (EOFException e) {
            return null;
        }
        if (length == TERMINATOR) return null;
        byte[] bytes = new byte[length];
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).putInt(length);
        in.readFully(bytes, 4, length - 4);
        return new RawBsonDocument(bytes);
    }

    private OutputStream open(OutputStream out) throws IOException {
        return options.containsKey("--gzip") ? new GZIPOutputStream(out) : new BufferedOutputStream(out);
    }

    private InputStream read(InputStream in) throws IOException {
        return new BufferedInputStream(options.containsKey("--gzip") ? new GZIPInputStream(in) : in);
    }

    private static String baseName(Path file) {
        return file.getFileName().toString().replaceAll("\\.bson(\\.gz)?$", "");
    }

    private static RawBsonDocument toRaw(Document document) {
        return new RawBsonDocument(encode(document));
    }

    private static byte[] bytes(RawBsonDocument document) {
        ByteBuffer buffer = document.getByteBuffer().asNIO();
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        return bytes;
    }

    private static byte[] encode(Document document) {
        BasicOutputBuffer buffer = new BasicOutputBuffer();
        new DocumentCodec().encode(new BsonBinaryWriter(buffer), document, EncoderContext.builder().build());
        return buffer.toByteArray();
    }

    private static byte[] int32(int value) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
    }
}
