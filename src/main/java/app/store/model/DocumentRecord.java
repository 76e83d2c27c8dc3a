/*
 * Encrypted form of a document as kept in the database: name and content are ciphertext while id
 * and time stay plain; DocumentBatchCursor builds it in encryptDocument and reverses it in
 * decryptDocument.
 */
package app.store.model;

import java.time.LocalDateTime;

public class DocumentRecord implements Document2 {

  private final byte[] encryptedName;
  private final long id;
  private final LocalDateTime time;
  private final byte[] encryptedContent;
  private final long contentLength;

  public DocumentRecord(long id, byte[] encryptedName, LocalDateTime time, byte[] encryptedContent) {
    this.encryptedName = encryptedName;
    this.id = id;
    this.time = time;
    this.encryptedContent = encryptedContent;
    // This is the ciphertext length, not the plain length, so the summary sizes that
    // deleteAndSummarize adds up count encrypted bytes; a null content array throws here.
    this.contentLength = encryptedContent.length;
  }

  public long getContentLength() {
    return contentLength;
  }

  public byte[] getEncryptedContent() {
    return encryptedContent;
  }

  public byte[] getEncryptedName() {
    return encryptedName;
  }

  public LocalDateTime getTime() {
    return time;
  }

  public long getId() {
    return id;
  }

  /**
   * Always reports Deleted, whatever the record holds.
   */
  @Override
  public DocumentStatus getStatus() {
    return DocumentStatus.Deleted;
  }
}
