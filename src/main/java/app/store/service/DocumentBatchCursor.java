/*
 * Provides encrypted storage of document collections and their purge summaries in one database
 * chosen by the TokenGenerator hash. Collection names are never stored as is: Encryptor.hashName
 * turns each into an HMAC hex key, and findCollectionInfo maps that key, through a static cache,
 * to a document table id and a summary table id. Public methods resolve those ids inside a
 * TransactionManager transaction before calling a DAO, encrypt documents on the way in and decrypt
 * them on the way out, and log and rethrow failures as StoreException. A collection must be
 * registered with createCollection before the other calls can find its ids.
 */
package app.store.service;

import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.pmw.tinylog.Logger;

import app.sync.ThrowingFunction;
import t3.db.pool.DatabaseRegistry;
import t3.db.pool.DeleteMode;
import t3.db.pool.RowBatchReader;
import t3.db.pool.RowCursor;
import t3.db.pool.SqlCallable;
import t3.db.pool.TokenGenerator;
import t3.db.pool.TransactionManager;
import t3.db.pool.Transactional;
import app.store.model.ActionRecord;
import app.store.model.CollectionMapping;
import app.store.model.DocumentRecord;
import app.store.model.HistoryDocument;
import app.storage.sqlite.ActionRecordDao;
import app.storage.sqlite.CollectionMappingDao;
import app.storage.sqlite.DocumentDao;
import app.mongo.purge.PurgeJob;

public class DocumentBatchCursor {
  private final ActionRecordDao summaryDao;
  private final DocumentDao documentDao;
  private final CollectionMappingDao collectionDao;
  /**
   * All three DAOs share this, so every DAO call inside one callInTransaction or runInTransaction
   * block lands in the same transaction.
   */
  final TransactionManager connection;
  /**
   * Static, so every instance in the process shares it; keyed by hashed collection name, filled on
   * database hits and only pruned by renameCollection.
   */
  private static final ConcurrentHashMap<String, CollectionMapping> collectionCache = new ConcurrentHashMap<>();
  private final Encryptor encryptor;


  /**
   * Opens the database named by the hash, builds the key handling and DAOs, and creates the
   * mapping table; any failure, including from Encryptor, is logged and wrapped.
   */
  public DocumentBatchCursor(TokenGenerator hashGenerator) throws StoreException {
    try {
      String hash = hashGenerator.computeHash();
      this.encryptor = new Encryptor();
      this.connection = new TransactionManager(DatabaseRegistry.open(hash));
      this.summaryDao = new ActionRecordDao(connection);
      this.documentDao = new DocumentDao(connection);
      this.collectionDao = new CollectionMappingDao(connection);
      this.connection.runInTransaction(() -> {
        collectionDao.createTable();
      });
    } catch (Exception e) {
      Logger.error(e);
      throw new StoreException(e);
    }
  }

  /**
   * Same setup with a timed open; a TimeoutException is logged and rethrown unwrapped, SQL and
   * crypto failures are wrapped without logging, and runtime exceptions pass through.
   */
  public DocumentBatchCursor(TokenGenerator hashGenerator, long timeoutVal, TimeUnit timeoutUnit) throws TimeoutException, StoreException {
    try {
      String hash = hashGenerator.computeHash();
      this.encryptor = new Encryptor();
      this.connection = new TransactionManager(DatabaseRegistry.openWithTimeout(hash, timeoutVal, timeoutUnit));
      this.summaryDao = new ActionRecordDao(connection);
      this.documentDao = new DocumentDao(connection);
      this.collectionDao = new CollectionMappingDao(connection);
      this.connection.runInTransaction(() -> {
        collectionDao.createTable();
      });
    } catch (TimeoutException te) {
      Logger.error(te);
      throw te;
    } catch (SQLException | CryptoException e) {
      throw new StoreException(e);
    }
  }


  /**
   * Returns the summaries of a collection in one transaction. Success records are returned as
   * stored; failure records, and begin records whose action id PurgeJob.jobs does not report as
   * started, are rebuilt by deleteAndSummarize into new success records. Other statuses such as
   * deleted_nothing are left out, and an unknown collection or missing summary table gives an
   * empty list.
   */
  @Transactional
  public List listSummaries(String collectionName) throws StoreException {
    try {
      SqlCallable<List<ActionRecord>> c = () -> {
        List<ActionRecord> listOfSummaries = new ArrayList<>();
        Optional<String> optSummaryId = getSummaryCollectionId(collectionName);
        if (optSummaryId.isPresent()) {
          String summaryId = optSummaryId.get();
          // A mapping can exist without its summary table, so this check comes before reading
          // records.
          if (summaryDao.listTableNames().contains(summaryId)) {
            List<ActionRecord> records = summaryDao.getRecords(summaryId);
            for (ActionRecord record : records) {
              if (ActionRecord.STATUS_SUCCESS.equals(record.getStatus())) {
                listOfSummaries.add(record);
              } else if (ActionRecord.STATUS_FAILURE.equals(record.getStatus()) || (ActionRecord.STATUS_BEGIN.equals(record.getStatus()) && !PurgeJob.jobs.containsStart(record.getActionId()))) {
                ActionRecord summary = deleteAndSummarize(getCollectionId(collectionName)
                  .orElseThrow(() -> new RuntimeException("No collection id for collection name: " + collectionName)), summaryId, record.getActionId());
                listOfSummaries.add(summary);
              }
            }
          }
        }
        return listOfSummaries;
      };
      return connection.callInTransaction(c);
    } catch (Exception e) {
      Logger.error(e);
      throw new StoreException(e);
    }
  }

  /**
   * Begins a transaction that this method neither commits nor rolls back, opens a row cursor over
   * one action's documents and passes it, with this instance, to CollectionDocument.
   */
  @Transactional
  public RowBatchReader openCollection(String collectionName, long actionId) throws StoreException {
    try {
      connection.beginTransaction();
      String cid = getCollectionId(collectionName)
        .orElseThrow(() -> new RuntimeException("No collection id for collection name: " + collectionName));
      RowCursor cursor = documentDao.openCursorByActionId(cid, actionId);
      return new CollectionDocument(this, cursor);
    } catch (Exception e) {
      Logger.error(e);
      throw new StoreException(e);
    }
  }

  /**
   * The name's bytes, in the platform default charset, are encrypted and the DAO matches on that
   * ciphertext, so only names stored as identical bytes are found. A match is decrypted after the
   * transaction ends, and decryption errors are caught below as StoreException.
   */
  @Transactional
  public Optional<HistoryDocument> getDocument(String collectionName, String documentName) throws StoreException {
    try {
      byte[] idBytes = encryptor.encryptBytes(documentName.getBytes());
      SqlCallable<Optional<DocumentRecord>> c = () -> {
        String collectionId = getCollectionId(collectionName)
          .orElseThrow(() -> new RuntimeException("No collection id for collection name: " + collectionName));
        return documentDao.findByDocumentId(collectionId, idBytes);
      };
      return connection.callInTransaction(c)
        .map(ThrowingFunction.toFunction(this::decryptDocument));
    } catch (Exception e) {
      Logger.error(e);
      throw new StoreException(e);
    }
  }

  /**
   * Reads up to maxLimit records of one action in a transaction, then decrypts them outside it in
   * DAO order; one bad record fails the whole call.
   */
  @Transactional
  public List<HistoryDocument> listDocuments(String collectionName, long actionId, int maxLimit) throws StoreException {
    try {
      List<DocumentRecord> records = connection.callInTransaction(() -> {
        String collectionId = getCollectionId(collectionName)
          .orElseThrow(() -> new RuntimeException("No collection id for collection name: " + collectionName));
        return documentDao.listByActionId(collectionId, actionId, maxLimit);
      });
      List<HistoryDocument> list = new ArrayList<>(records.size());
      for (DocumentRecord record : records) {
        list.add(decryptDocument(record));
      }
      return list;
    } catch (Exception e) {
      Logger.error(e);
      throw new StoreException(e);
    }
  }

  /**
   * Calls documentDao.createTable on the collection's table id; an unregistered name throws and
   * becomes StoreException.
   */
  @Transactional
  public void clearDocuments(String collectionName) throws StoreException {
    try {
      connection.runInTransaction(() -> {
        String cid = getCollectionId(collectionName)
          .orElseThrow(() -> new RuntimeException("No collection id for collection name: " + collectionName));
        documentDao.createTable(cid);
      });
    } catch (Exception e) {
      Logger.error(e);
      throw new StoreException(e);
    }
  }

  /**
   * Calls summaryDao.createTable on the collection's summary table id; an unregistered name
   * throws.
   */
  @Transactional
  public void dropSummaries(String collectionName) throws StoreException {
    try {
      connection.runInTransaction(() -> {
        String summaryId = getSummaryCollectionId(collectionName)
          .orElseThrow(() -> new RuntimeException("No collection id for collection name: " + collectionName + "_summary"));
        summaryDao.createTable(summaryId);
      });
    } catch (Exception e) {
      Logger.error(e);
      throw new StoreException(e);
    }
  }

  /**
   * Writes the record as given, with no check of its status or action id.
   */
  @Transactional
  public void insertSummary(String collectionName, ActionRecord record) throws StoreException {
    try {
      connection.runInTransaction(() -> {
        String summaryId = getSummaryCollectionId(collectionName)
          .orElseThrow(() -> new RuntimeException("No collection id for collection name: " + collectionName + "_summary"));
        summaryDao.insert(summaryId, record);
      });
    } catch (Exception e) {
      Logger.error(e);
      throw new StoreException(e);
    }
  }

  /**
   * Stores plain documents in encrypted form under the collection's table id and returns the
   * length of the array insertAll gives back.
   */
  @Transactional
  public int insertDocuments(String collectionName, List<HistoryDocument> documents) throws StoreException {
    // Encryption runs before the try, so a runtime failure here escapes without logging or
    // wrapping and nothing is written.
    List<DocumentRecord> documentRecords = documents.stream().map(this::encryptDocument).toList();
    try {
      return connection.callInTransaction(() -> {
        String collectionId = getCollectionId(collectionName)
          .orElseThrow(() -> new RuntimeException("No collection id for collection name: " + collectionName));
        return documentDao.insertAll(collectionId, documentRecords).length;
      });
    } catch (Exception e) {
      Logger.error(e);
      throw new StoreException(e);
    }
  }

  /**
   * Returns the row count summaryDao.update reports.
   */
  @Transactional
  public int updateSummary(String collectionName, ActionRecord record) throws StoreException {
    try {
      return connection.callInTransaction(() -> {
        String summaryId = getSummaryCollectionId(collectionName)
          .orElseThrow(() -> new RuntimeException("No collection id for collection name: " + collectionName + "_summary"));
        return summaryDao.update(summaryId, record);
      });
    } catch (Exception e) {
      Logger.error(e);
      throw new StoreException(e);
    }
  }

  /**
   * Deletes one action's documents and its summary row in one transaction, so they commit
   * together.
   */
  @Transactional
  public void deleteDocuments(String collectionName, long actionId) throws StoreException {
    try {
      connection.runInTransaction(() -> {
        // The summary id is resolved first, so an unregistered name throws before anything is
        // deleted.
        String summaryId = getSummaryCollectionId(collectionName)
          .orElseThrow(() -> new RuntimeException("No collection id for collection name: " + collectionName + "_summary"));
        String collectionId = getCollectionId(collectionName)
          .orElseThrow(() -> new RuntimeException("No collection id for collection name: " + collectionName));
        documentDao.deleteByActionId(collectionId, actionId);
        summaryDao.deleteById(summaryId, actionId);
      });
    } catch (Exception e) {
      Logger.error(e);
      throw new StoreException(e);
    }
  }

  /**
   * Registers the hashed name only when no mapping exists, so a second call changes nothing; the
   * cache fills on the first lookup, not here.
   */
  @Transactional
  public void createCollection(String collectionName) throws StoreException {
    try {
      String hashedName = encryptor.hashName(collectionName);
      connection.runInTransaction(() -> {
        if (collectionDao.findByCollectionName(hashedName).isEmpty()) {
          collectionDao.registerCollection(hashedName);
        }
      });
    } catch (Exception e) {
      Logger.error(e);
      throw new StoreException(e);
    }
  }

  /**
   * Drops the summary and document tables that have mapped ids, skipping missing ones, and does
   * nothing when the mapping table is absent.
   */
  @Transactional
  public void dropCollection(String collectionName) throws StoreException {
    try {
      connection.runInTransaction(() -> {
        if (collectionDao.tableExists()) {
          Optional<String> summaryId = getSummaryCollectionId(collectionName);
          if (summaryId.isPresent()) {
            summaryDao.dropTable(summaryId.get());
          }
          Optional<String> collectionId = getCollectionId(collectionName);
          if (collectionId.isPresent()) {
            documentDao.dropTable(collectionId.get());
          }
        }
      });
    } catch (Exception e) {
      Logger.error(e);
      throw new StoreException(e);
    }
  }

  /**
   * Renames the mapping from the old hashed name to the new one and returns true only when exactly
   * one row changed; false when the mapping table is missing or nothing matched.
   */
  @Transactional
  public boolean renameCollection(String oldName, String newName) throws StoreException {
    try {
      String oldHashedName = encryptor.hashName(oldName);
      String newHashedName = encryptor.hashName(newName);
      boolean renamed = connection.callInTransaction(() -> {
        if (collectionDao.tableExists()) {
          int count = collectionDao.renameCollection(oldHashedName, newHashedName);
          return count == 1;
        }
        return false;
      });

      // update cache after successful transaction
      if (renamed) {
        // Without this the old name would still resolve from the cache; the new name is read from
        // the database on its first lookup.
        collectionCache.remove(oldHashedName);
      }
      return renamed;
    } catch (Exception e) {
      Logger.error(e);
      throw new StoreException(e);
    }
  }

  // Looks up the table id of a collection by its name
  private Optional<String> getCollectionId(String collectionName) throws SQLException {
      // Empty when the name is not registered; each caller decides whether that is an error.
      return findCollectionInfo(collectionName).map(CollectionMapping::getCollectionId);
  }

  /**
   * Same lookup, returning the summary table id from the mapping.
   */
  private Optional<String> getSummaryCollectionId(String collectionName) throws SQLException {
      return findCollectionInfo(collectionName).map(CollectionMapping::getSummaryId);
  }

  // Retrieves collection metadata from cache or database
  private Optional<CollectionMapping> findCollectionInfo(String collectionName) throws SQLException {
    // The key is the HMAC hex of the name, so neither the cache nor the lookup uses the plain
    // name.
    String hashedName = encryptor.hashName(collectionName);
    if (collectionCache.containsKey(hashedName)) {
      return Optional.of(collectionCache.get(hashedName));
    }

    Optional<CollectionMapping> mapping = collectionDao.findByCollectionName(hashedName);
    // Misses are not cached, so an unregistered name queries the database each time and a later
    // createCollection is seen at once.
    if (mapping.isEmpty()) {
      return Optional.empty();
    }
    // Cache the mapping before returning it
    CollectionMapping info = mapping.get();
    collectionCache.put(hashedName, info);
    return Optional.of(info);
  }

  /**
   * Recounts one action from its stored documents and replaces its summary row with a success
   * record. For three rows with content lengths 10, 20 and 30, count is 3, totalSize 60 and the
   * time is that of the last row visited; with no rows it gives 0, 0 and a null time. The delete
   * and the insert must each affect exactly one row, or an SQLException leaves the surrounding
   * transaction.
   */
  private ActionRecord deleteAndSummarize(String cid, String id, long actionId) throws SQLException {
    var acc = new DeletionAccumulator(this);
    documentDao.forEachByActionId(
      cid, actionId, rec -> {
        acc.count++;
        acc.totalSize += rec.getContentLength();
        acc.lastTime = rec.getTime();
      }
    );

    if (summaryDao.deleteById(id, actionId) != 1) {
      throw new SQLException("Couldn't delete document summary with action id: " + actionId);
    }
    ActionRecord record = new ActionRecord(actionId, acc.lastTime, acc.count, acc.totalSize, DeleteMode.Delete, ActionRecord.STATUS_SUCCESS);
    if (summaryDao.insert(id, record) != 1) {
      throw new SQLException("Couldn't insert document summary with action id: " + actionId);
    }
    return record;
  }

  /**
   * Encrypts the name with encryptChars and the content with encryptBytes; id and time are copied
   * plain.
   */
  private DocumentRecord encryptDocument(HistoryDocument document) {
    long id = document.getId();
    LocalDateTime time = document.getTime();
    byte[] name = encryptor.encryptChars(document.getName().toCharArray());
    byte[] content = encryptor.encryptBytes(document.getContent());
    return new DocumentRecord(id, name, time, content);
  }

  /**
   * Reverses encryptDocument with decryptToString and decryptBytes; a wrong key or damaged bytes
   * give CryptoException.
   */
  HistoryDocument decryptDocument(DocumentRecord documentRecord) throws CryptoException {
    long id = documentRecord.getId();
    LocalDateTime time = documentRecord.getTime();
    String name = encryptor.decryptToString(documentRecord.getEncryptedName());
    byte[] content = encryptor.decryptBytes(documentRecord.getEncryptedContent());
    return new HistoryDocument(id, name, time, content);
  }
}
