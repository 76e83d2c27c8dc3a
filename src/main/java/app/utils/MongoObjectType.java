/*
 * Names seven kinds of Mongo object, such as collections, views and GridFS.
 */
package app.utils;

public enum MongoObjectType {
  COLLECTION, COLLECTION_HISTORY, VIEW,
  GRID_FS, INDEX_MANAGER,
  SQL, MAP_REDUCE
}
