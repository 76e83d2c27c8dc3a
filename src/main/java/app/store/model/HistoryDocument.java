/*
 * Plain, readable form of a document with its id, name, time and content bytes;
 * DocumentBatchCursor encrypts it into a DocumentRecord on insert and rebuilds it from one on
 * read.
 */
package app.store.model;

import java.time.LocalDateTime;

public class HistoryDocument implements Document2 {
  private final String name;
  private final long id;
  private final LocalDateTime time;
  private final byte[] content;
  private final long contentLength;

  public HistoryDocument(long id, String name, LocalDateTime time, String content) {
    // String content is stored as its UTF-8 bytes, so getContentString gives back the same text.
    this(id, name, time, Document2.encodeUtf8(content));
  }

  public HistoryDocument(long id, String name, LocalDateTime time, byte[] content) {
    this.name = name;
    this.id = id;
    this.time = time;
    this.content = content;
    // Byte count of the plain content, not its character count; for example, the string "é" gives
    // 2 because UTF-8 needs two bytes for it.
    this.contentLength = content.length;
  }

  public long getContentLength() {
    return contentLength;
  }

  public byte[] getContent() {
    return content;
  }

  public String getName() {
    return name;
  }

  public LocalDateTime getTime() {
    return time;
  }

  public long getId() {
    return id;
  }

  public String getContentString() {
    return Document2.decodeUtf8(content);
  }

  /**
   * Always reports Deleted, like DocumentRecord.
   */
  @Override
  public DocumentStatus getStatus() {
    return DocumentStatus.Deleted;
  }
}
