package t3.utils.docsview;

/**
 * How a selection of nodes splits up for deletion: whole documents, fields or array elements, and
 * the documents that those fields belong to.
 */
class SelectionCounts {
  /** Whole documents selected. */
  int count;
  /** Fields and array elements selected inside documents that are not selected whole. */
  int fields;
  /** Documents that those fields and elements belong to. */
  int groups;
}
