package t3.utils.mongo.operators;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import app.utils.CompletionItem;
import app.utils.DocUrls;
import app.utils.ServerType;
import t3.utils.connman.version.MongoToolVersion;

import static app.utils.ServerType.MONGO;
import static app.utils.ServerType.MONGOSH;
import static t3.utils.editor.source.DocSection.DESCRIPTION;
import static t3.utils.editor.source.DocSection.EXAMPLE;

public class MongoShellHelp {
    // Shell completion entries with their documentation, keyed by the scope they belong to.
    public static final ImmutableMap<String, ImmutableList<CompletionItem>> apiDocs = ImmutableMap.<String, ImmutableList<CompletionItem>>builder()
            .put("root", ImmutableList.of(
                    new CompletionItem("rs","object",""),
                    new CompletionItem("sh","object",""),
                    new CompletionItem("db","database",""),
                    new CompletionItem("connect","function","connect(url, user?, password?)"),
                    new CompletionItem("cat","function","cat(filename)"),
                    new CompletionItem("version","function","version()"),
                    new CompletionItem("cd","function","cd(path)"),
                    new CompletionItem("sleep","function","sleep(timeout)"),
                    new CompletionItem("copyDbpath","function","copyDbpath()"),
                    new CompletionItem("resetDbpath","function","resetDbpath()"),
                    new CompletionItem("fuzzFile","function","fuzzFile(filename)"),
                    new CompletionItem("getHostName","function","getHostName()"),
                    new CompletionItem(
                            "getMemInfo","function","getMemInfo()"),
                    new CompletionItem("hostname","function","hostname()"),
                    new CompletionItem("_isWindows","function","_isWindows()"),
                    new CompletionItem("listFiles", "function","listFiles()"),
                    new CompletionItem("load","function","load(filename)")
                            .versionSpan(null,MongoToolVersion.of(0,9,0)),
                    new CompletionItem("ls","function","ls()"),
                    new CompletionItem("md5sumFile","function","md5sumFile(filename)"),
                    new CompletionItem("mkdir","function","mkdir(path)"),
                    new CompletionItem("pwd","function","pwd()"),
                    new CompletionItem("quit","function","quit()"),
                    new CompletionItem("_rand","function","_rand()"),
                    new CompletionItem("removeFile","function","removeFile(filename)"),
                    new CompletionItem("setVerboseShell","function","setVerboseShell(isVerbose?)"),
                    new CompletionItem("_srand","function","_srand()"),
                    new CompletionItem("print","function","print(text)")

            ))
            .put("root.db", MongoShellHelp.shellFunctions)
            .put("collection_explain", ImmutableList.of(
                    new CompletionItem("aggregate", "function", "aggregate(pipeline, options?)", "aggregate([{|}])"),
                    new CompletionItem("count", "function", "count(query?, options?)")
                            .versionSpan(null,MongoToolVersion.of(0,7,7)),
                    new CompletionItem("distinct", "function", "distinct(field, query?)")
                            .versionSpan(null,MongoToolVersion.of(0,7,7)),
                    new CompletionItem("find", "function", "find(criteria?, projection?)", "find({|})"),
                    new CompletionItem("findAndModify", "function", "findAndModify(document)", "findAndModify({|})")
                            .versionSpan(null,MongoToolVersion.of(0,7,7)),
                    new CompletionItem("group", "function", "group({ key, reduce, initial, keyf?, cond?, finalize? })"),
                    new CompletionItem("remove", "function", "remove(query, justOne?, writeConcern?)")
                            .versionSpan(null,MongoToolVersion.of(0,7,7)),
                    new CompletionItem("update", "function", "update(query, update, options?)")
                            .versionSpan(null,MongoToolVersion.of(0,7,7))
            ))
            .put("collection", ImmutableList.of(
                    new CompletionItem("help","function","help()",
                            buildDocument(DocUrls.mongoDocs.baseUrl(), DESCRIPTION,
                            "Show help on collection methods.", DESCRIPTION,
                            "The <collection> can be the name of an existing collection or a non-existing collection.")),
                    new CompletionItem("aggregate", "function","aggregate(pipeline, options?)", "aggregate([{|}])",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.aggregate/", DESCRIPTION,
                            "Calculates aggregate values for the data in a collection.", DESCRIPTION, "The following aggregation operation selects documents with status equal to \"A\", groups the matching documents by the cust_id field and calculates the total for each cust_id field from the sum of the amount field, and sorts the results by the total field in descending order:",
                            EXAMPLE, "db.orders.aggregate([\n  { $match: { status: \"A\" } },\n  { $group: {\n    _id: \"$cust_id\",\n    total: { $sum: \"$amount\" }\n  } },\n  { $sort: { total: -1 } }\n])")),
                    new CompletionItem("bulkWrite", "function", "bulkWrite(operations, { writeConcern? , ordered? }?)",
                            buildDocument(DocUrls.mongoDocs.baseUrl()+ "db.collection.bulkWrite/", DESCRIPTION,
                            "Performs multiple write operations with controls for order of execution.",DESCRIPTION, "bulkWrite() has the following syntax:", EXAMPLE,
                            "db.collection.bulkWrite(\n  [ <operation 1>, <operation 2>, ... ],\n  {\n    writeConcern : <document>,\n    ordered : <boolean>\n  }\n)",
                            DESCRIPTION, "The following code represents an unordered bulkWrite() with six operations:", EXAMPLE, "db.collection.bulkWrite(\n  [\n    { insertOne : <document> },\n    { updateOne : <document> },\n    { updateMany : <document> },\n    { replaceOne : <document> },\n    { deleteOne : <document> },\n    { deleteMany : <document> }\n  ],\n  { ordered : false }\n)")),
                    new CompletionItem("count", "function","count(query?, options?)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.count/", DESCRIPTION,
                            "Returns the count of documents that would match a find() query. The db.collection.count() method does not perform the find() operation but instead counts and returns the number of results that match a query.", DESCRIPTION, "To count the number of all documents in the orders collection, use the following operation:", EXAMPLE, "db.orders.count()", DESCRIPTION, "Count the number of the documents in the orders collection with the field ord_dt greater than new Date('01/01/2012'):", EXAMPLE,
                            "db.orders.count({\n  ord_dt: { $gt: new Date('01/01/2012') }\n})")),
                    new CompletionItem("countDocuments", "function","countDocuments(query?, options?)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.countDocuments/", DESCRIPTION,
                            "Returns the count of documents that match the query for a collection or view.", DESCRIPTION,
                            "Unlike db.collection.count(), db.collection.countDocuments() does not use the metadata \nto return the count. Instead, it performs an aggregation of the document to return an accurate count.", DESCRIPTION,
                            "The following operation counts the number of the documents in the orders collection with the field ord_dt greater than new Date('01/01/2012') with the limit of 100:",
                            EXAMPLE,
                            "db.orders.countDocuments(\n  { ord_dt: { $gt: new Date('01/01/2012') } },\n  { limit: 100 }\n)")),
                    new CompletionItem("estimatedDocumentCount", "function","estimatedDocumentCount(options?)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.estimatedDocumentCount/", DESCRIPTION,
                            "Returns the count of all documents in a collection or view.", DESCRIPTION,
                            "db.collection.estimatedDocumentCount() does not take a query filter\nand instead uses metadata to return the count for a collection.", DESCRIPTION,
                            "The following example uses \ndb.collection.estimatedDocumentCount()\n to retrieve the count of all documents in the orders collection:",
                            EXAMPLE,
                            "db.orders.estimatedDocumentCount({})")),
                    new CompletionItem("copyTo","function","copyTo(newCollection)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.copyTo/", DESCRIPTION,
                            "Copies all documents from collection into newCollection using server-side JavaScript. If newCollection does not exist, MongoDB creates it.", DESCRIPTION,
                            "The following operation copies all documents from the source collection into the target collection.",
                            EXAMPLE,
                            "db.source.copyTo(target)")),
                    new CompletionItem("createIndex", "function","createIndex(keys, options?, commitQuorum?)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.createIndex/", DESCRIPTION,
                            "Creates indexes on collections.", DESCRIPTION, "The following example creates an ascending index on the field orderDate.", EXAMPLE,
                            "db.collection.createIndex( { orderDate: 1 } )", DESCRIPTION,
                            "The following example creates a compound index on the orderDate field (in ascending order) and the zipcode field (in descending order).",
                            EXAMPLE, "db.collection.createIndex(\n  { orderDate: 1, zipcode: -1 },\n  { },\n  \"majority\"    // commitQuorum parameter is added in MongoDB 4.4\n)")),
                    new CompletionItem("createIndexes", "function","createIndexes([ keyPatterns ], options?, commitQuorum?)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.createIndexes/", DESCRIPTION,
                            "Creates one or more indexes on a collection.", DESCRIPTION, "The following example creates an ascending index on the field orderDate.", EXAMPLE,
                            "db.collection.createIndex( { orderDate: 1 } )", DESCRIPTION,
                            "The following example creates two indexes on the restaurants collection: an ascending index on the borough field and a 2dsphere index on the location field.",
                            EXAMPLE, "db.restaurants.createIndexes(\n  [\n    {\"borough\": 1},\n    {\"location\": \"2dsphere\"}\n  ],\n  { },\n  \"majority\"    // commitQuorum parameter is added in MongoDB 4.4. It is supported in mongosh since v1.2.3\n)")),
                    new CompletionItem("dataSize","function","dataSize()",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.dataSize/", DESCRIPTION,
                            "The size of the collection. This method provides a wrapper around the size output of the collStats (i.e. db.collection.stats()) command.")),
                    new CompletionItem("deleteOne","function","deleteOne(filter, { writeConcern?, collation? }?)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.deleteOne/", DESCRIPTION,
                            "Removes a single document from a collection.", DESCRIPTION,
                            "The following operation deletes the order with _id: ObjectId(\"563237a41a4d68582c2509da\"):", EXAMPLE,
                            "try {\n  db.orders.deleteOne({\n    \"_id\" : ObjectId(\"563237a41a4d68582c2509da\")\n  });\n} catch (e) {\n  print(e);\n}", DESCRIPTION, "The following operation deletes the first document with expiryts greater than ISODate(\"2015-11-01T12:40:15Z\"):",
                            EXAMPLE, "try {\n  db.orders.deleteOne({\n    \"expiryts\" : {\n      $lt: ISODate(\"2015-11-01T12:40:15Z\")\n    }\n  });\n} catch (e) {\n  print(e);\n}")),
                    new CompletionItem("deleteMany","function","deleteMany(filter, { writeConcern?, collation? }? )",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.deleteMany/", DESCRIPTION, 
                            "Removes all documents that match the filter from a collection.", DESCRIPTION,
                            "The following operation deletes all documents where client : \"Crude Traders Inc.\":", EXAMPLE, 
                            "try {\n  db.orders.deleteMany({\n    \"client\" : \"Crude Traders Inc.\"\n  });\n} catch (e) {\n  print (e);\n}", DESCRIPTION, "The following operation deletes all documents where stock : \"Brent Crude Futures\" and limit is greater than 48.88:",
                            EXAMPLE, "try {\n  db.orders.deleteMany({\n    \"stock\" : \"Brent Crude Futures\",\n    \"limit\" : { $gt : 48.88 }\n  });\n} catch (e) {\n  print (e);\n}")),
                    new CompletionItem("distinct","function","distinct(field, { collation? }? )",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.distinct/", DESCRIPTION,
                            "Finds the distinct values for a specified field across a single collection and returns the results in an array.", DESCRIPTION,
                            "The following example returns the distinct values for the field dept from all documents in the inventory collection:", EXAMPLE,
                            "db.inventory.distinct( \"dept\" )", DESCRIPTION, "The following example returns the distinct values for the field sku, embedded in the item field, from the documents whose dept is equal to \"A\":",
                            EXAMPLE, "db.inventory.distinct( \"item.sku\", { dept: \"A\" } )")),
                    new CompletionItem("drop", "function","drop()",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.drop/", DESCRIPTION,
                            "Removes a collection from the database. The method also removes any indexes associated with the dropped collection.", DESCRIPTION,
                            "db.collection.drop() has the form:", EXAMPLE, "db.collection.drop()", DESCRIPTION, "The following operation drops the students collection in the current database.", EXAMPLE,
                            "db.students.drop()")),
                    new CompletionItem("hideIndex", "function","hideIndex(index)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.hideIndex/", DESCRIPTION,
                            "Hides an existing index from the query planner..", DESCRIPTION,
                            "To hide an index, you must have featureCompatibilityVersion set to 4.4 or greater.", DESCRIPTION, "NOTE\n  You cannot hide the _id index.", DESCRIPTION, "To hide the index catIdx, you can use either the index name:", EXAMPLE,
                            "db.pets.hideIndex( \"catIdx\" )", DESCRIPTION, "Or you can use the index specification document { \"cat\" : -1 }:", EXAMPLE, "db.pets.hideIndex( { \"cat\" : -1 } )"))
                            .versionSpan(MongoToolVersion.of(4,4,0), null),
                    new CompletionItem("unhideIndex", "function","unhideIndex(index)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.unhideIndex/", DESCRIPTION, 
                            "Unhides an existing index from the query planner..", DESCRIPTION,
                            "To hide an index, you must have featureCompatibilityVersion set to 4.4 or greater.", DESCRIPTION, "To unhide the index catIdx, you can use either the index name:", EXAMPLE,
                            "db.pets.unhideIndex( \"catIdx\" )", DESCRIPTION, "Or you can use the index specification document { \"cat\" : -1 }:", EXAMPLE, "db.pets.unhideIndex( { \"cat\" : -1 } )"))
                            .versionSpan(MongoToolVersion.of(4,4,0), null),
                    new CompletionItem("dropIndex","function","dropIndex(index)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.dropIndex/", DESCRIPTION,
                                    "Drops or removes the specified index from a collection.", DESCRIPTION, "NOTE\n  You cannot drop the default index on the _id field.",
                                    DESCRIPTION, "To drop the index catIdx, you can use either the index name:", EXAMPLE,
                                    "db.pets.dropIndex( \"catIdx\" )", DESCRIPTION, "Or you can use the index specification document { \"cat\" : -1 }:", EXAMPLE, "db.pets.dropIndex( { \"cat\" : -1 } )")),
                    new CompletionItem("dropIndexes", "function","dropIndexes(indexes?)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.dropIndexes/", DESCRIPTION, "To drop all but the _id index from the collection, omit the parameter.\n\nTo drop a single index, specify either the index name, the index specification document (unless the index is a text index), or an array of the index name. To drop a text index, specify the index name or an array of the index name instead of the index specification document.\n\nTo drop multiple indexes (Available starting in MongoDB 4.2), specify an array of the index names.")),
                    new CompletionItem("ensureIndex","function","ensureIndex(keys, options?)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.ensureIndex/", DESCRIPTION, "Removed in MongoDB 5.0.", DESCRIPTION, "Creates an index on the specified field if the index does not already exist.", DESCRIPTION, "The following example creates an ascending index on the field orderDate.", EXAMPLE,
                                    "db.collection.ensureIndex( { orderDate: 1 } )", DESCRIPTION, "The following example creates a compound index on the orderDate field (in ascending order) and the zipcode field (in descending order).",
                                    EXAMPLE, "db.collection.ensureIndex( { orderDate: 1, zipcode: -1 } )"))
                            .deprecatedSpan(MongoToolVersion.of(5,0,0), null),
                    new CompletionItem("explain","function","explain(verbosity?)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.explain/", DESCRIPTION,
                            "Returns information on the query plan for the following operations: aggregate(); count(); distinct(); find(); group(); remove(); and update() methods.", DESCRIPTION, "To use db.collection.explain(), append to db.collection.explain() the method(s) available to explain:", EXAMPLE,
                                          "db.products.explain().remove( { category: \"apparel\" }, { justOne: true } )")),
                    new CompletionItem("find","function","find(criteria?, projection?)","find({|})",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.find/", DESCRIPTION,
                            "Selects documents in a collection and returns a cursor to the selected documents.", DESCRIPTION,
                            "The following query uses $gt to return documents where the value of qty is greater than 4.",
                            EXAMPLE, "db.collection.find( { qty: { $gt: 4 } } )", DESCRIPTION, "The following operation uses dot notation to access fields in an embedded document.", EXAMPLE,
                            "db.bios.find({\n  \"name.first\": \"Yukihiro\",\n  \"name.last\": \"Matsumoto\"\n})")),
                    new CompletionItem("findAndModify", "function","findAndModify(document)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.findAndModify/", DESCRIPTION,
                            "Modifies and returns a single document. By default, the returned document does not include the modifications made on the update. To return the document with the modifications made on the update, use the new option.", DESCRIPTION,
                            "The following method updates and returns an existing document in the people collection where the document matches the query criteria:",
                            EXAMPLE,
                            "db.people.findAndModify({\n  query: { name: \"Tom\", state: \"active\", rating: { $gt: 10 } },\n  sort: { rating: 1 },\n  update: { $inc: { score: 1 } }\n})")),
                    new CompletionItem("findOne", "function","findOne(criteria?, projection?)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.findOne/", DESCRIPTION,
                            "Returns one document that satisfies the specified query criteria.", DESCRIPTION,
                            "The following operation returns a single document from the bios collection:", EXAMPLE, "db.bios.findOne()", DESCRIPTION, "The following operation returns the first matching document from the bios collection where either the field first in the embedded document name starts with the letter G or where the field birth is less than new Date('01/01/1945'):",
                            EXAMPLE, "db.bios.findOne({\n  $or: [\n    { 'name.first' : /^G/ },\n    { birth: { $lt: new Date('01/01/1945') } }\n  ]\n})")),
                    new CompletionItem("findOneAndDelete","function","findOneAndDelete(filter, options?)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.findOneAndDelete/", DESCRIPTION,
                            "Deletes a single document based on the filter and sort criteria, returning the deleted document.", DESCRIPTION, "The following operation finds the first document where name : M. Tagnum and deletes it:",
                            EXAMPLE, "db.scores.findOneAndDelete(\n  { \"name\" : \"M. Tagnum\" }\n)", DESCRIPTION, "The following operation first finds all documents where name : \"A. MacDyver\". It then sorts by points ascending before deleting the document with the lowest points value:",
                            EXAMPLE, "db.scores.findOneAndDelete(\n  { \"name\" : \"A. MacDyver\" },\n  { sort : { \"points\" : 1 } }\n)")),
                    new CompletionItem("findOneAndReplace", "function","findOneAndReplace(filter, replacement, options?)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.findOneAndReplace/", DESCRIPTION,
                            "Modifies and replaces a single document based on the filter and sort criteria.", DESCRIPTION,
                            "The following operation finds the first document with score less than 20000 and replaces it:",
                            EXAMPLE, "db.scores.findOneAndReplace(\n  { \"score\" : { $lt : 20000 } },\n  { \"team\" : \"Observant Badgers\", \"score\" : 20000 }\n)", DESCRIPTION, "The following operation sorts the result of the filter by score ascending, and replaces the lowest scoring document:",
                            EXAMPLE, "db.scores.findOneAndReplace(\n  { \"score\" : { $lt : 20000 } },\n  { \"team\" : \"Observant Badgers\", \"score\" : 20000 },\n  { sort: { \"score\" : 1 } }\n)")),
                    new CompletionItem("findOneAndUpdate", "function","findOneAndUpdate(filter, update, options?)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.findOneAndUpdate/", DESCRIPTION,
                            "Updates a single document based on the filter and sort criteria.", DESCRIPTION, "The following operation finds the first document where name : R. Stiles and increments the score by 5:", EXAMPLE,
                            "db.scores.findOneAndUpdate(\n  { \"name\" : \"R. Stiles\" },\n  { $inc: { \"points\" : 5 } }\n)", DESCRIPTION,
                            "The following operation updates a document where name : \"A. MacGyver\". The operation sorts the matching documents by points ascending to update the matching document with the least points.",
                            EXAMPLE, "db.scores.findOneAndUpdate(\n  { \"name\" : \"A. MacDyver\" },\n  { $inc : { \"points\" : 5 } },\n  { sort : { \"points\" : 1 } }\n)")),
                    new CompletionItem("getIndexes", "function","getIndexes()",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.getIndexes/", DESCRIPTION,
                            "Returns an array that holds a list of documents that identify and describe the existing indexes on the collection.")),
                    new CompletionItem("getShardDistribution", "function","getShardDistribution()",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.getShardDistribution/", DESCRIPTION,
                            "Prints the data distribution statistics for a sharded collection.",
                            DESCRIPTION, "You must call the getShardDistribution() method on a sharded collection, as in the following example:",
                            EXAMPLE, "db.myShardedCollection.getShardDistribution()"))
                            .versionSpan(null, MongoToolVersion.of(0,5,0)),
                    new CompletionItem("getShardVersion", "function", "getShardVersion()",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.getShardVersion/", DESCRIPTION,
                            "This method returns information regarding the state of data in a sharded cluster that is useful when diagnosing underlying issues with a sharded cluster.", DESCRIPTION,
                            "For internal and diagnostic use only."))
                            .versionSpan(null, MongoToolVersion.of(0,5,0)),
                    new CompletionItem("group", "function","group({ key, reduce, initial, keyf?, cond?, finalize?, collation? })",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.group/", DESCRIPTION, "Removed in MongoDB 4.2", DESCRIPTION, "Groups documents in a collection by the specified keys and performs simple aggregation functions such as computing counts and sums.", DESCRIPTION,
                                    "NOTE\nBecause db.collection.group() uses JavaScript, it is subject to a number of performance limitations. For most cases the $group operator in the aggregation pipeline provides a suitable alternative with fewer restrictions.", DESCRIPTION,
                                    "The following example groups by the ord_dt and item.sku fields, those documents that have ord_dt greater than 01/01/2011 and calculates the sum of the qty field for each grouping:",
                                    EXAMPLE, "db.orders.group({\n  key: { ord_dt: 1, 'item.sku': 1 },\n  cond: { ord_dt: { $gt: new Date( '01/01/2012' ) } },\n  reduce: function( curr, result ) {\n      result.total += curr.item.qty;\n    },\n  initial: { total : 0 }\n})"))
                            .serverTypes(MONGO)
                            .deprecatedSpan(MongoToolVersion.of(4,2,0), null),
                    new CompletionItem("insert","function","insert(document, { writeConcern?, ordered? }?)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.insert/", DESCRIPTION,
                            "Inserts a document or documents into a collection.", DESCRIPTION, "In the following example, the document passed to the insert() method does not contain the _id field:", EXAMPLE, "db.products.insert( { item: \"card\", qty: 15 } )", DESCRIPTION, "The following example performs a bulk insert of three documents by passing an array of documents to the insert() method.",
                                    EXAMPLE, "db.products.insert([\n  { _id: 11, item: \"pencil\", qty: 50, type: \"no.2\" },\n  { item: \"pen\", qty: 20 },\n  { item: \"eraser\", qty: 25 }\n])")),
                    new CompletionItem("insertOne", "function","insertOne(document, { writeConcern? }?)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.insertOne/", DESCRIPTION,
                            "Inserts a document into a collection.", DESCRIPTION,
                            "In the following example, the document passed to the insertOne() method does not contain the _id field:",
                            EXAMPLE, "try {\n  db.products.insertOne( { item: \"card\", qty: 15 } );\n} catch (e) {\n  print (e);\n};")),
                    new CompletionItem("insertMany", "function","insertMany(documents, { writeConcern?, ordered? }?)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.insertMany/", DESCRIPTION, "Inserts multiple documents into a collection.",
                                    DESCRIPTION, "The following example uses db.collection.insertMany() to insert documents that do not contain the _id field:",
                                    EXAMPLE, "try {\n  db.products.insertMany([\n    { item: \"card\", qty: 15 },\n    { item: \"envelope\", qty: 20 },\n    { item: \"stamps\" , qty: 30 }\n  ]);\n} catch (e) {\n  print (e);\n}")),
                    new CompletionItem("isCapped", "function","isCapped()",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.isCapped/", DESCRIPTION,
                            "Returns true if the collection is a capped collection, otherwise returns false.")),
                    new CompletionItem("latencyStats", "function","latencyStats({ histograms? }?)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.latencyStats/", DESCRIPTION,
                            "Returns latency statistics for a given collection. It is a wrapper around $collStats."))
                            .versionSpan(MongoToolVersion.of(3,4,0), null),
                    new CompletionItem("mapReduce", "function","mapReduce(map, reduce, options)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.mapReduce/", DESCRIPTION,
                                    "The db.collection.mapReduce() method allows you to run map-reduce aggregation operations over a collection.", DESCRIPTION, "Perform the map-reduce operation on the orders collection to group by the cust_id, and calculate the sum of the price for each cust_id:",
                                    EXAMPLE, "var mapFunction1 = function() {\n  emit(this.cust_id, this.price);\n};\nvar reduceFunction1 = function(keyCustId, valuesPrices) {\n return Array.sum(valuesPrices);\n};\ndb.orders.mapReduce(\n  mapFunction1,\n  reduceFunction1,\n  { out: \"map_reduce_example\" }\n)", DESCRIPTION, "This operation outputs the results to a collection named map_reduce_example."))
                            .versionSpan(null, MongoToolVersion.of(0,4,0)),
                    new CompletionItem("reIndex", "function","reIndex()",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.reIndex/", DESCRIPTION,
                            "The db.collection.reIndex() drops all indexes on a collection and recreates them. This operation may be expensive for collections that have a large amount of data and/or a large number of indexes.", DESCRIPTION, "Call this method, which takes no arguments, on a collection object. For example:", EXAMPLE, "db.collection.reIndex()")),
                    new CompletionItem("replaceOne", "function","replaceOne(filter, replacement, options?)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.replaceOne/", DESCRIPTION,
                            "Replaces a single document within the collection based on the filter.", DESCRIPTION,
                            "The following operation replaces a single document where name: \"Central Perk Cafe\":", EXAMPLE, "try {\n  db.restaurant.replaceOne(\n    { \"name\" : \"Central Perk Cafe\" },\n    { \"name\" : \"Central Pork Cafe\", \"Borough\" : \"Manhattan\" }\n  );\n} catch (e){\n  print(e);\n}", DESCRIPTION, "The following operation attempts to replace the document with name : \"Pizza Rat's Pizzaria\", with upsert : true:",
                                    EXAMPLE, "try {\n  db.restaurant.replaceOne(\n    { \"name\" : \"Pizza Rat's Pizzaria\" },\n    { \"_id\": 4, \"name\" : \"Pizza Rat's Pizzaria\", \"Borough\" : \"Manhattan\", \"violations\" : 8 },\n    { upsert: true }\n  );\n} catch (e){\n  print(e);\n}")),
                    new CompletionItem("remove", "function","remove(query, { justOne?, writeConcern?, collation? }?)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.remove/", DESCRIPTION,
                            "Removes documents from a collection.", DESCRIPTION,
                            "To remove all documents in a collection, call the remove method with an empty query document {}. The following operation deletes all documents from the bios collection:",
                            EXAMPLE, "db.bios.remove( { } )", DESCRIPTION, "The following operation removes all the documents from the collection products where qty is greater than 20:",
                            EXAMPLE, "db.products.remove( { qty: { $gt: 20 } } )")),
                    new CompletionItem("renameCollection", "function","renameCollection(target, dropTarget?)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.renameCollection/", DESCRIPTION,
                            "Renames a collection.", DESCRIPTION,
                            "Call the db.collection.renameCollection() method on a collection object. For example:", EXAMPLE, "db.rrecord.renameCollection(\"record\")", DESCRIPTION, "This operation will rename the rrecord collection to record. If the target name (i.e. record) is the name of an existing collection, then the operation will fail.")),
                    new CompletionItem("save", "function","save(document, { writeConcern? }?)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.save/", DESCRIPTION,
                            "Updates an existing document or inserts a new document, depending on its document parameter.", DESCRIPTION,
                            "In the following example, save() method performs an insert since the document passed to the method does not contain the _id field:", EXAMPLE, "db.products.save( { item: \"book\", qty: 40 } )", DESCRIPTION, "In the following example, save() performs an update with upsert:true since the document contains an _id field:",
                                    EXAMPLE, "db.products.save( { _id: 100, item: \"water\", qty: 30 } )"))
                            .serverTypes(MONGO),
                    new CompletionItem("stats", "function","stats(scale?)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.stats/", DESCRIPTION,
                            "Returns statistics about the collection.", DESCRIPTION, "The following operation returns stats on the restaurants collection:",
                            EXAMPLE, "db.restaurants.stats()", DESCRIPTION, "The following operation changes the scale of data from bytes to kilobytes by specifying a scale of 1024:",
                            EXAMPLE, "db.restaurants.stats( { scale : 1024 } )")),
                    new CompletionItem("storageSize", "function","storageSize()",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.storageSize/", DESCRIPTION,
                            "The total amount of storage allocated to this collection for document storage.")),
                    new CompletionItem("totalSize", "function","totalSize()",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.totalSize/", DESCRIPTION,
                            "The total size in bytes of the data in the collection plus the size of every indexes on the collection.")),
                    new CompletionItem("totalIndexSize", "function","totalIndexSize()",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.totalIndexSize/", DESCRIPTION,
                            "The total size of all indexes for the collection. ")),
                    new CompletionItem("update", "function", "update(query, update, options?)", buildDocument(
                            DocUrls.mongoDocs.baseUrl() +"db.collection.update/", DESCRIPTION,
                            "Modifies an existing document or documents in a collection.", DESCRIPTION, "The following operation uses the $inc operator to increment the stock field; and the $set operator to replace the value of the item field, the publisher field in the info embedded document, the tags field, and the second element in the ratings array.",
                            EXAMPLE, "db.books.update(\n  { _id: 1 },\n  {\n    $inc: { stock: 5 },\n    $set: {\n      item: \"ABC123\",\n      \"info.publisher\": \"2222\",\n      tags: [ \"software\" ],\n      \"ratings.1\": { by: \"xyz\", rating: 3 }\n    }\n  }\n)", DESCRIPTION, "The following operation uses the $unset operator to remove the tags field:", EXAMPLE,
                            "db.books.update( { _id: 1 }, { $unset: { tags: 1 } } )")),
                    new CompletionItem("updateOne","function","updateOne(filter, update, options?)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.updateOne/", DESCRIPTION,
                            "Updates a single document within the collection based on the filter.", DESCRIPTION,
                            "The following operation updates a single document where name: \"Central Perk Cafe\" with the violations field:", EXAMPLE,
                            "try {\n  db.restaurant.updateOne(\n    { \"name\" : \"Central Perk Cafe\" },\n    { $set: { \"violations\" : 3 } }\n  );\n} catch (e) {\n  print(e);\n}", DESCRIPTION, "The following operation attempts to update the document with name : \"Pizza Rat's Pizzaria\", while upsert: true :",
                            EXAMPLE, "try {\n  db.restaurant.updateOne(\n    { \"name\" : \"Pizza Rat's Pizzaria\" },\n    { $set: {\"_id\" : 4, \"violations\" : 7, \"borough\" : \"Manhattan\" } },\n    { upsert: true }\n  );\n} catch (e) {\n  print(e);\n}")),
                    new CompletionItem("updateMany","function","updateMany(filter, update, options?)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.updateMany/", DESCRIPTION,
                            "Updates multiple documents within the collection based on the filter.", DESCRIPTION, "The following operation updates all documents where violations are greater than 4 and $set a flag for review:",
                            EXAMPLE, "try {\n  db.restaurant.updateMany(\n    { violations: { $gt: 4 } },\n    { $set: { \"Review\" : true } }\n  );\n} catch (e) {\n  print(e);\n}")),
                    new CompletionItem("validate", "function","validate(documents?)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.validate/", DESCRIPTION,
                            "Validates a collection.", DESCRIPTION, "The method scans a collection\u2019s data structures for correctness and returns a single document that describes the relationship between the logical collection and the physical representation of the data.", DESCRIPTION,
                            "The db.collection.validate() method has the following syntax:", DESCRIPTION, "db.collection.validate({\n   full: <boolean>,    // Optional\n   repair: <boolean>    // Optional, added in MongoDB 5.0\n})"))
                            .versionSpan(null, MongoToolVersion.of(0,4,0)),
                    new CompletionItem("getPlanCache","function","getPlanCache()",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.getPlanCache/", DESCRIPTION,
                            "Returns an interface to access the query plan cache for a collection. The interface provides methods to view and clear the query plan cache."))
                            .versionSpan(null, MongoToolVersion.of(0,3,1)),
                    new CompletionItem("initializeOrderedBulkOp", "function","initializeOrderedBulkOp()",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.initializeOrderedBulkOp/", DESCRIPTION,
                                    "Initializes and returns a new Bulk() operations builder for a collection. The builder constructs an ordered list of write operations that MongoDB executes in bulk.", DESCRIPTION, "The following initializes a Bulk() operations builder on the users collection, adds a series of write operations, and executes the operations:",
                                    EXAMPLE, "var bulk = db.users.initializeOrderedBulkOp();\nbulk.insert( { user: \"abc123\", status: \"A\", points: 0 } );\nbulk.insert( { user: \"ijk123\", status: \"A\", points: 0 } );\nbulk.insert( { user: \"mop123\", status: \"P\", points: 0 } );\nbulk.find( { status: \"D\" } ).remove();\nbulk.find( { status: \"P\" } ).update( { $set: { comment: \"Pending\" } } );\nbulk.execute();"))
                            .versionSpan(null, MongoToolVersion.of(0,2,2)),
                    new CompletionItem("initializeUnorderedBulkOp", "function","initializeUnorderedBulkOp()",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.initializeUnorderedBulkOp/", DESCRIPTION,
                                    "Initializes and returns a new Bulk() operations builder for a collection. The builder constructs an unordered list of write operations that MongoDB executes in bulk.", DESCRIPTION, "The following initializes a Bulk() operations builder and adds a series of insert operations to add multiple documents:",
                                    EXAMPLE, "var bulk = db.users.initializeUnorderedBulkOp();\nbulk.insert( { user: \"abc123\", status: \"A\", points: 0 } );\nbulk.insert( { user: \"ijk123\", status: \"A\", points: 0 } );\nbulk.insert( { user: \"mop123\", status: \"P\", points: 0 } );\nbulk.execute();"))
                            .versionSpan(null, MongoToolVersion.of(0,2,2)),
                    new CompletionItem("watch", "function","watch(pipeline?, options?)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.watch/", DESCRIPTION,
                                    "For replica sets and sharded clusters only\nOpens a change stream cursor on the collection.\n"))
            ))
            .put("query-cursor", ImmutableList.of(
                    new CompletionItem("_addSpecial","function","_addSpecial(name, value)"),
                    new CompletionItem("addOption", "function","addOption(flag)"),
                    new CompletionItem("batchSize", "function","batchSize(size)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.batchSize/", DESCRIPTION, "Specifies the number of documents to return in each batch of the response from the MongoDB instance. In most cases, modifying the batch size will not affect the user or the application, as the MongoDB Shell and most drivers return results as if MongoDB returned a single batch.", DESCRIPTION, "The following example sets the batch size for the results of a query (i.e. find()) to 10. The batchSize() method does not change the output in the MongoDB Shell, which, by default, iterates over the first 20 documents.", EXAMPLE, "db.inventory.find().batchSize(10)"))
                            .versionSpan(null, MongoToolVersion.of(0,7,7)),
                    new CompletionItem("close","function","close()",
                            buildDocument( DocUrls.mongoDocs.baseUrl() + "cursor.close/", DESCRIPTION, "Instructs the server to close a cursor and free associated server resources.", DESCRIPTION,
                                    "The server will automatically close cursors that have no remaining results, as well as cursors that have been idle for a period of time and lack the cursor.noCursorTimeout() option.")),
                    new CompletionItem("collation", "function","collation(<collation document>)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.collation/", DESCRIPTION, "Specifies the collation for the cursor returned by the db.collection.find(). To use, append to the db.collection.find().", DESCRIPTION,
                                    "The following operation specifies a query filter of 'x: \"a\"'. The operation also includes a collation option with 'locale: \"en_US\"' (US English locale) and 'strength: 1' (compare base characters only; i.e. ignore case and diacritics):",
                                    EXAMPLE, "db.foo.find( { x: \"a\" } ).collation( {\n  locale: \"en_US\",\n  strength: 1\n} )"))
                            .versionSpan(MongoToolVersion.of(3,4,0), null),
                    new CompletionItem("comment","function","comment(comment)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.comment/", DESCRIPTION, "Adds a comment field to the query.", DESCRIPTION,
                                    "The following operation attaches a comment to a query on the restaurants collection:", EXAMPLE,
                                    "db.restaurants.find(\n  { \"borough\" : \"Manhattan\" }\n).comment( \"Find all Manhattan restaurants\" )")),
                    new CompletionItem("count","function","count(applySkipLimit?)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.count/", DESCRIPTION,
                            "Counts the number of documents referenced by a cursor.", DESCRIPTION,
                            "The following operation counts the number of all documents in the orders collection:",
                            EXAMPLE, "db.orders.find().count()", DESCRIPTION, "The following operation counts the number of the documents in the orders collection with the field ord_dt greater than new Date('01/01/2012') taking into account the effect of the limit(5):", EXAMPLE, "db.orders.find({\n  ord_dt: { $gt: new Date('01/01/2012') }\n}).limit(5).count(true)")),
                    new CompletionItem("explain","function","explain(verbosity?)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.explain/", DESCRIPTION, "Provides information on the query plan for the db.collection.find() method.", DESCRIPTION,
                                    "The following example runs cursor.explain() in \u201cexecutionStats\u201d verbosity mode to return the query planning and execution information for the specified db.collection.find() operation:",
                                    EXAMPLE, "db.products.find(\n  { quantity: { $gt: 50 }, category: \"apparel\" }\n).explain(\"executionStats\")")),
                    new CompletionItem("forEach", "function","forEach(function)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.forEach/", DESCRIPTION,
                            "Iterates the cursor to apply a JavaScript function to each document from the cursor.", DESCRIPTION,
                            "The following example invokes the forEach() method on the cursor returned by find() to print the name of each user in the collection:",
                            EXAMPLE, "db.users.find().forEach(function(myDoc) {\nprint( \"user: \" + myDoc.name );\n});")),
                    new CompletionItem("hasNext","function","hasNext()",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.hasNext/", DESCRIPTION,
                            "cursor.hasNext() returns true if the cursor returned by the db.collection.find() query can iterate further to return more documents.")),
                    new CompletionItem("hint", "function","hint(index)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.hint/", DESCRIPTION,
                            "Call this method on a query to override MongoDB\u2019s default index selection and query optimization process.", DESCRIPTION,
                            "The following example returns all documents in the collection named users using the index on the age field.",
                            EXAMPLE, "db.users.find().hint( { age: 1 } )", DESCRIPTION, "You can also specify the index using the index name:",
                            EXAMPLE, "db.users.find().hint( \"age_1\" )")),
                    new CompletionItem("itcount", "function","itcount()",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.itcount/", DESCRIPTION, "Counts the number of documents remaining in a cursor.")),
                    new CompletionItem("limit", "function","limit(maxNumDocuments)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.limit/", DESCRIPTION,
                                    "Use the limit() method on a cursor to specify the maximum number of documents the cursor will return.", DESCRIPTION, "Use limit() to maximize performance and prevent MongoDB from returning more results than required for processing.")),
                    new CompletionItem("map","function","map(function)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.map/", DESCRIPTION, "Applies function to each document visited by the cursor and collects the return values from successive application into an array.",
                                    EXAMPLE, "db.users.find().map(function(u) {\n  return u.name;\n});")),
                    new CompletionItem("maxScan", "function","maxScan(maxScan)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.maxScan/", DESCRIPTION, "Removed in MongoDB 4.2", DESCRIPTION, "Specifies a maximum number of documents or index keys the query plan will scan. Once the limit is reached, the query terminates execution and returns the current batch of results.", DESCRIPTION, "Assuming this query were answered with a collection scan, the following limits the number of documents to scan to 5:",
                                    EXAMPLE, "db.collection.find({\n  \"status\" : \"OK\"\n}).maxScan(5)"))
                            .serverTypes(MONGO)
                            .deprecatedSpan(MongoToolVersion.of(4,2,0), null),
                    new CompletionItem("maxTimeMS", "function","maxTimeMS(timeLimit)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.maxTimeMS/", DESCRIPTION, "Specifies a cumulative time limit in milliseconds for processing operations on a cursor.",
                                    DESCRIPTION, "The following query specifies a time limit of 50 milliseconds:", EXAMPLE, "db.collection.find({\n  description: /August [0-9]+, 1969/\n}).maxTimeMS(50)")),
                    new CompletionItem("maxAwaitTimeMS", "function", "maxAwaitTimeMS(timeLimit)", buildDocument(
                            DocUrls.mongoDocs.baseUrl() + "cursor.maxAwaitTimeMS/", DESCRIPTION,
                            "Specifies the maximum time for the server to wait for new documents that match a tailable cursor query on a capped collection.",
                            DESCRIPTION, "The following example Queries the capped sales collection to find agent Mary Kay's weekly sales totals::", EXAMPLE, "db.sales.find(\n   { agent: \"Mary Kay\" },\n   { _id: 0, agent: 1, weeklyTotal: 1}\n).tailable({ \nawaitData: true \n}).maxAwaitTimeMS(1000)"))
                            .versionSpan(null, MongoToolVersion.of(0,4,0)),
                    new CompletionItem("max","function","max(<index bounds>)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.max/", DESCRIPTION, "Specifies the exclusive upper bound for a specific index in order to constrain the results of find(). max() provides a way to specify an upper bound on compound key indexes.",
                                    DESCRIPTION, "Using the ordering of { item: 1, type: 1 } index, max() limits the query to the documents that are below the bound of item equal to apple and type equal to jonagold:",
                                    EXAMPLE, "db.products.find().max({\n  item: 'apple', type: 'jonagold'\n}).hint({\n  item: 1, type: 1\n})")),
                    new CompletionItem("min","function","min(<index bounds>)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.min/", DESCRIPTION, "Specifies the inclusive lower bound for a specific index in order to constrain the results of find(). min() provides a way to specify lower bounds on compound key indexes.",
                                    DESCRIPTION, "Using the ordering of the { item: 1, type: 1 } index, min() limits the query to the documents that are at or above the index key bound of item equal to apple and type equal to jonagold, as in the following:",
                                    EXAMPLE, "db.products.find().min({\n  item: 'apple', type: 'jonagold'\n}).hint({\n  item: 1, type: 1\n})")),
                    new CompletionItem("next", "function","next()",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.next/", DESCRIPTION, "The next document in the cursor returned by the db.collection.find() method.")),
                    new CompletionItem("noCursorTimeout", "function","noCursorTimeout()",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.noCursorTimeout/", DESCRIPTION, "Instructs the server to avoid closing a cursor automatically after a period of inactivity.")),
                    new CompletionItem("objsLeftInBatch","function","objsLeftInBatch()",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.objsLeftInBatch/", DESCRIPTION, "cursor.objsLeftInBatch() returns the number of documents remaining in the current batch.")),
                    new CompletionItem("readConcern", "function","readConcern(level)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.readConcern/", DESCRIPTION, "Specify a read concern for the db.collection.find() method.")),
                    new CompletionItem("readPref", "function","readPref(mode, tagSet?)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.readPref/", DESCRIPTION, "Append readPref() to a cursor to control how the client routes the query to members of the replica set.", DESCRIPTION, "NOTE\n  You must apply readPref() to the cursor before retrieving any documents from the database.")),
                    new CompletionItem("returnKey","function","returnKey()",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.returnKey/", DESCRIPTION, "Modifies the cursor to return index keys rather than the documents.")),
                    new CompletionItem("showDiskLoc","function","showDiskLoc()"),
                    new CompletionItem("showRecordId", "function","showRecordId()",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.showRecordId/", DESCRIPTION,
                            "Modifies the output of a query by adding a field $recordId to matching documents. $recordId is the internal key which uniquely identifies a document in a collection.",
                            DESCRIPTION, "The following operation appends the showRecordId() method to the db.collection.find() method in order to include storage engine record information in the matching documents:",
                            EXAMPLE, "db.collection.find(\n  { a: 1 }\n).showRecordId()")),
                    new CompletionItem("size","function","size()",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.size/", DESCRIPTION,
                            "A count of the number of documents that match the db.collection.find() query after applying any cursor.skip() and cursor.limit() methods.")),
                    new CompletionItem("skip","function","skip(numDocumentsToSkip)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.skip/", DESCRIPTION,
                            "Call the cursor.skip() method on a cursor to control where MongoDB begins returning results.", DESCRIPTION,
                            "NOTE\n  You must apply cursor.skip() to the cursor before retrieving any documents from the database.")),
                    new CompletionItem("snapshot", "function","snapshot()",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.snapshot/", DESCRIPTION,
                            "Append the snapshot() method to a cursor to toggle the \u201csnapshot\u201d mode.", DESCRIPTION,
                            "This ensures that the query will not return a document multiple times, even if intervening write operations result in a move of the document  due to the growth in document size.")),
                    new CompletionItem("sort", "function","sort(sort)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.sort/", DESCRIPTION,
                            "Specifies the order in which the query returns matching documents.", DESCRIPTION, "The following query specifies a sort on the amount field in descending order.",
                            EXAMPLE, "db.orders.find().sort({ amount: -1 })", DESCRIPTION, "The following query specifies the sort order using the fields from an embedded document item. The query sorts first by the category field in ascending order, and then within each category, by the type field in ascending order.",
                            EXAMPLE, "db.orders.find().sort(\n  { \"item.category\": 1, \"item.type\": 1 }\n)")),
                    new CompletionItem("tailable", "function","tailable(isAwaitData)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.tailable/", DESCRIPTION, "Marks the cursor as tailable. A tailable cursor performs a collection scan over a capped collection. It remains open even after reaching the end of the collection. Applications can continue to iterate the tailable cursor as new data is inserted into the collection.", DESCRIPTION, "For use against a capped collection only. Using tailable against a non-capped collection will return an error.")),
                    new CompletionItem("toArray", "function","toArray()",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.toArray/", DESCRIPTION,
                            "The toArray() method returns an array that contains all the documents from a cursor.",
                            DESCRIPTION, "The method iterates completely the cursor, loading all the documents into RAM and exhausting the cursor.")),
                    new CompletionItem("allowPartialResults","function","allowPartialResults()",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.allowPartialResults/", DESCRIPTION,
                                    "When used with db.collection.find() operations against a sharded collection, returns partial results, rather than an error, if one or more queried shards are unavailable.")),
                    new CompletionItem("allowDiskUse", "function","allowDiskUse()",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.allowDiskUse/", DESCRIPTION,
                            "allowDiskUse() is used to either allow or prohibit writing temporary files on disk when a pipeline stage exceeds the 100 megabyte limit.",
                            DESCRIPTION, "Starting in MongoDB 6.0, operations that require greater than 100 megabytes of memory automatically write data to temporary files by default.", DESCRIPTION, "allowDiskUse() has the following form:", EXAMPLE, "db.collection.find(<match>)\n     .sort(<sort>)\n     .allowDiskUse()"))
                            .serverTypes(MONGOSH)
            ))
            .put("command-cursor", ImmutableList.of(
                    new CompletionItem("close","function","close()",
                            buildDocument( DocUrls.mongoDocs.baseUrl() + "cursor.close/", DESCRIPTION, "Instructs the server to close a cursor and free associated server resources.", DESCRIPTION,
                                    "The server will automatically close cursors that have no remaining results, as well as cursors that have been idle for a period of time and lack the cursor.noCursorTimeout() option.")),
                    new CompletionItem("forEach", "function","forEach(function)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.forEach/", DESCRIPTION,
                            "Iterates the cursor to apply a JavaScript function to each document from the cursor.", DESCRIPTION,
                            "The following example invokes the forEach() method on the cursor returned by find() to print the name of each user in the collection:",
                            EXAMPLE, "db.users.find().forEach(function(myDoc) {\nprint( \"user: \" + myDoc.name );\n});")),
                    new CompletionItem("hasNext","function","hasNext()",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.hasNext/", DESCRIPTION,
                            "cursor.hasNext() returns true if the cursor returned by the db.collection.find() query can iterate further to return more documents.")),
                    new CompletionItem("itcount", "function","itcount()",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.itcount/", DESCRIPTION, "Counts the number of documents remaining in a cursor.")),
                    new CompletionItem("next", "function","next()",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.next/", DESCRIPTION, "The next document in the cursor returned by the db.collection.find() method.")),
                    new CompletionItem("objsLeftInBatch","function","objsLeftInBatch()",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.objsLeftInBatch/", DESCRIPTION, "cursor.objsLeftInBatch() returns the number of documents remaining in the current batch.")),
                    new CompletionItem("toArray", "function","toArray()",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.toArray/", DESCRIPTION,
                                          "The toArray() method returns an array that contains all the documents from a cursor.",
                                          DESCRIPTION, "The method iterates completely the cursor, loading all the documents into RAM and exhausting the cursor."))
            ))
            .put("prettyable", ImmutableList.of(
                    new CompletionItem("pretty", "function","pretty()",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.pretty/", DESCRIPTION,
                                    "Configures the cursor to display results in an easy-to-read format.")
                    )
            ))
            .put("database", MongoShellHelp.shellFunctions)
            .put("planCache", ImmutableList.of(
                    new CompletionItem("help","function","help()")
                            .versionSpan(null, MongoToolVersion.of(0,3,1)),
                    new CompletionItem("listQueryShapes","function","listQueryShapes()")
                            .serverTypes(MONGO)
                            .deprecatedSpan(MongoToolVersion.of(4,4,0), null),
                    new CompletionItem("getPlansByQuery", "function","getPlansByQuery(query, projection?, sort?)")
                            .serverTypes(MONGO)
                            .deprecatedSpan(MongoToolVersion.of(4,4,0), null),
                    new CompletionItem("clearPlansByQuery","function","clearPlansByQuery(query, projection?, sort?)")
                            .versionSpan(null, MongoToolVersion.of(0,3,1)),
                    new CompletionItem("clear", "function","clear()")
                            .versionSpan(null, MongoToolVersion.of(0,3,1)),
                    new CompletionItem("list", "function","list(<pipeline>)")
                            .versionSpan(MongoToolVersion.of(4,4,0), MongoToolVersion.of(0,3,1))
            ))
            .put("bulk", ImmutableList.of(
                    new CompletionItem("insert","function","insert(document)")
                            .versionSpan(null, MongoToolVersion.of(0,2,2)),
                    new CompletionItem("find","function","find(query)")
                            .versionSpan(null, MongoToolVersion.of(0,2,2)),
                    new CompletionItem("execute","function","execute(writeConcern?)")
                            .versionSpan(null, MongoToolVersion.of(0,2,2)),
                    new CompletionItem("getOperations", "function","getOperations()")
                            .versionSpan(null, MongoToolVersion.of(0,2,2)),
                    new CompletionItem("tojson", "function","tojson()")
                            .versionSpan(null, MongoToolVersion.of(0,2,2)),
                    new CompletionItem("toString","function","toString()")
                            .versionSpan(null, MongoToolVersion.of(0,2,2))
                    ))
            .put("bulk_find", ImmutableList.of(
                    new CompletionItem("collation","function","collation(document)")
                            .versionSpan(MongoToolVersion.of(3,4,0), MongoToolVersion.of(0,2,2)),
                    new CompletionItem("removeOne","function","removeOne()")
                            .versionSpan(null, MongoToolVersion.of(0,2,2)),
                    new CompletionItem("remove","function","remove()")
                            .versionSpan(null, MongoToolVersion.of(0,2,2)),
                    new CompletionItem("replaceOne","function","replaceOne(document)")
                            .versionSpan(null, MongoToolVersion.of(0,2,2)),
                    new CompletionItem("updateOne", "function","updateOne(update)")
                            .versionSpan(null, MongoToolVersion.of(0,2,2)),
                    new CompletionItem("update","function","update(update)")
                            .versionSpan(null, MongoToolVersion.of(0,2,2)),
                    new CompletionItem("upsert","function","upsert()")
                            .versionSpan(null, MongoToolVersion.of(0,2,2))
                    ))
            .put("bulk_find_upsert", ImmutableList.of(
                    new CompletionItem("update","function","update(update)"),
                    new CompletionItem("updateOne","function","updateOne(update)"),
                    new CompletionItem("replaceOne","function","replaceOne(document)")
                    ))
            .put("root.rs", ImmutableList.of(
                    new CompletionItem("add","function","add(host, arbiterOnly?)")
                            .versionSpan(null, MongoToolVersion.of(0,5,0)),
                    new CompletionItem("addArb","function","addArb(host)")
                            .versionSpan(null, MongoToolVersion.of(0,5,0)),
                    new CompletionItem("conf","function","conf()")
                            .versionSpan(null, MongoToolVersion.of(0,5,0)),
                    new CompletionItem("freeze","function","freeze(seconds)")
                            .versionSpan(null, MongoToolVersion.of(0,5,0)),
                    new CompletionItem("help", "function","help()"),
                    new CompletionItem("initiate","function","initiate(configuration?)")
                            .versionSpan(null, MongoToolVersion.of(0,5,0)),
                    new CompletionItem("printReplicationInfo","function","printReplicationInfo()")
                            .versionSpan(null, MongoToolVersion.of(0,5,0)),
                    new CompletionItem("printSlaveReplicationInfo","function","printSlaveReplicationInfo()")
                            .versionSpan(null, MongoToolVersion.of(0,5,0)),
                    new CompletionItem("reconfig", "function","reconfig(configuration, force?)")
                            .versionSpan(null, MongoToolVersion.of(0,5,0)),
                    new CompletionItem("reconfigForPSASet","function","reconfigForPSASet( memberIndex, config, options?)")
                            .versionSpan(MongoToolVersion.of(5,0,0), null),
                    new CompletionItem("remove","function","remove(hostname)")
                            .versionSpan(null, MongoToolVersion.of(0,5,0)),
                    new CompletionItem("slaveOk","function","slaveOk()"),
                    new CompletionItem("status","function","status()")
                            .versionSpan(null, MongoToolVersion.of(0,5,0)),
                    new CompletionItem("stepDown","function","stepDown(stepDownSecs?, secondaryCatchUpPeriodSecs?)")
                           .versionSpan(null, MongoToolVersion.of(0,5,0)),
                    new CompletionItem("syncFrom","function","syncFrom(host)")
                            .versionSpan(null, MongoToolVersion.of(0,5,0))

            ))
            .put("root.sh", ImmutableList.of(
                    new CompletionItem("_adminCommand","function","_adminCommand(command, checkMongos)"),
                    new CompletionItem("balancerCollectionStatus","function","balancerCollectionStatus(namespace)")
                            .versionSpan(MongoToolVersion.of(4,4,0), MongoToolVersion.of(0,5,0)),
                    new CompletionItem("getBalancerLockDetails","function","getBalancerLockDetails()"),
                    new CompletionItem("getShardedDataDistribution", "function","getShardedDataDistribution()", buildDocument(
                            DocUrls.mongoshDocs.baseUrl() + "shardedDataDistribution/",
                            DESCRIPTION,
                            "Runs the $shardedDataDistribution aggregation stage and returns a cursor for the result"
                    )).serverTypes(ServerType.MONGOSH).versionSpan(null, MongoToolVersion.of(1,6,0)),
                    new CompletionItem("_checkFullName","function","_checkFullName(namespace)"),
                    new CompletionItem("_checkMongos","function","_checkMongos()"),
                    new CompletionItem("_lastMigration","function","_lastMigration(namespace)"),
                    new CompletionItem("addShard","function","addShard(host)").versionSpan(null,MongoToolVersion.of(0,5,0)),
                    new CompletionItem("addShardTag","function","addShardTag(shard, tag)")
                            .versionSpan(null, MongoToolVersion.of(0,5,0)),
                    new CompletionItem("addShardToZone","function","addShardToZone(shard, zone)")
                            .versionSpan(MongoToolVersion.of(3,4,0), MongoToolVersion.of(0,5,0)),
                    new CompletionItem("addTagRange","function","addTagRange(namespace, min, max, tag)")
                            .versionSpan(MongoToolVersion.of(3,4,0), MongoToolVersion.of(0,5,0)),
                    new CompletionItem("enableAutoSplit","function","enableAutoSplit()", buildDocument(
                            DocUrls.mongoDocs.baseUrl() + "enableAutoSplit/",
                            DESCRIPTION,
                            "Enables the autosplit flag in the config.settings collection. When auto-splitting is enabled for a sharded cluster, MongoDB automatically splits chunks based on the shard key values the chunk represents to keep the chunks from growing too large.",
                            DESCRIPTION,
                            "You can only run sh.enableAutoSplit() from a mongosh session that is connected to a mongos instance."
                    )).serverTypes(MONGOSH)
                      .versionSpan(null, MongoToolVersion.of(0,5,0)),
                    new CompletionItem("disableAutoSplit","function","disableAutoSplit()", buildDocument(
                            DocUrls.mongoDocs.baseUrl() + "disableAutoSplit/",
                            DESCRIPTION,
                            "Disables the autosplit flag in the config.settings collection. When auto-splitting is enabled for a sharded cluster, MongoDB automatically splits chunks based on the shard key values the chunk represents to keep the chunks from growing too large.",
                            DESCRIPTION,
                            "You can only run sh.disableAutoSplit() from a mongosh session that is connected to a mongos instance."
                    )).serverTypes(MONGOSH)
                    .versionSpan(null, MongoToolVersion.of(0,5,0)),
                    new CompletionItem("updateZoneKeyRange","function","updateZoneKeyRange(namespace, min, max, zone)")
                            .versionSpan(MongoToolVersion.of(3,4,0), MongoToolVersion.of(0,5,0)),
                    new CompletionItem("removeTagRange","function","removeTagRange(namespace, min, max, tag)")
                            .versionSpan(null, MongoToolVersion.of(0,5,0)),
                    new CompletionItem("removeRangeFromZone","function","removeRangeFromZone(namespace, min, max)")
                            .versionSpan(MongoToolVersion.of(3,4,0), MongoToolVersion.of(0,5,0)),
                    new CompletionItem("disableBalancing","function",
                            "disableBalancing(namespace)")
                            .versionSpan(null, MongoToolVersion.of(0,5,0)),
                    new CompletionItem("reshardCollection", "function","reshardCollection(namespace, key, unique?, options?)", buildDocument(
                            DocUrls.mongoDocs.baseUrl() + "reshardCollection/",
                            DESCRIPTION,
                            "This method changes the shard key for a collection and changes the distribution of your data."
                    )).versionSpan(MongoToolVersion.of(5,0,0), MongoToolVersion.of(0,14,0)),
                    new CompletionItem("enableBalancing","function",
                            "enableBalancing(namespace)")
                            .versionSpan(null, MongoToolVersion.of(0,5,0)),
                    new CompletionItem("enableSharding","function","enableSharding(database)")
                            .versionSpan(null, MongoToolVersion.of(0,5,0)),
                    new CompletionItem("getBalancerHost","function","getBalancerHost()"),
                    new CompletionItem("getBalancerState","function","getBalancerState()")
                            .versionSpan(null, MongoToolVersion.of(0,5,0)),
                    new CompletionItem("help","function","help()"),
                    new CompletionItem("isBalancerRunning","function","isBalancerRunning()")
                            .versionSpan(null, MongoToolVersion.of(0,5,0)),
                    new CompletionItem("moveChunk","function",
                            "moveChunk(namespace, query, destination)")
                            .versionSpan(null, MongoToolVersion.of(0,5,0)),
                    new CompletionItem("removeShardTag","function",
                            "removeShardTag(shard, tag)")
                            .versionSpan(null, MongoToolVersion.of(0,5,0)),
                    new CompletionItem("removeShardFromZone", "function",
                            "removeShardFromZone(shard, zone)").versionSpan(MongoToolVersion.of(3,4,0),
                                                                                           MongoToolVersion.of(0,5,0)),
                    new CompletionItem("setBalancerState", "function",
                            "setBalancerState(state)")
                            .versionSpan(null, MongoToolVersion.of(0,5,0)),
                    new CompletionItem("shardCollection", "function",
                            "shardCollection(namespace, key, unique?, options?)")
                            .versionSpan(null, MongoToolVersion.of(0,5,0)),
                    new CompletionItem("splitAt", "function",
                            "splitAt(namespace, query)").versionSpan(null, MongoToolVersion.of(0,5,0)),
                    new CompletionItem("splitFind","function","splitFind(namespace, query)")
                            .versionSpan(null, MongoToolVersion.of(0,5,0)),
                    new CompletionItem("startBalancer","function","startBalancer(timeout?, interval?)")
                            .versionSpan(null, MongoToolVersion.of(0,5,0)),
                    new CompletionItem("status","function","status(verbose?)")
                            .versionSpan(null, MongoToolVersion.of(0,5,0)),
                    new CompletionItem("stopBalancer","function","stopBalancer(timeout, interval)")
                            .versionSpan(null, MongoToolVersion.of(0,5,0)),
                    new CompletionItem("waitForBalancer","function","waitForBalancer(wait?, timeout, interval)"),
                    new CompletionItem("waitForBalancerOff","function","waitForBalancerOff(timeout, interval)"),
                    new CompletionItem("waitForDLock","function","waitForDLock(lockname, wait?, timeout, interval)"),
                    new CompletionItem("waitForPingChange","function","waitForPingChange(activePings, timeout, interval)")
            ))
            .put("connection", ImmutableList.of(
                    new CompletionItem("getDB","function","getDB(database)"),
                    new CompletionItem("getDBNames", "function","getDBNames()")
                            .versionSpan(null, MongoToolVersion.of(0,13,1)),
                    new CompletionItem("getDBs","function","getDBs()")
                            .versionSpan(null, MongoToolVersion.of(0,13,1)),
                    new CompletionItem("getReadPrefMode","function","getReadPrefMode()"),
                    new CompletionItem("getReadPrefTagSet", "function","getReadPrefTagSet()"),
                    new CompletionItem("setReadPref","function","setReadPref(mode, tagSet?)")
                            .versionSpan(null, MongoToolVersion.of(0,3,1)),
                    new CompletionItem("setReadConcern","function","setReadConcern(level)")
                            .versionSpan(null, MongoToolVersion.of(0,3,1)),
                    new CompletionItem("getReadConcern","function","getReadConcern()")
                            .versionSpan(null, MongoToolVersion.of(0,3,1)),
                    new CompletionItem("setWriteConcern", "function","setWriteConcern()", buildDocument(
                            DocUrls.mongoDocs.baseUrl() + "Mongo.setWriteConcern/",
                            DESCRIPTION,
                            "Sets the write concern for the Mongo() connection object.",
                            DESCRIPTION,
                            "The command takes the following form:", EXAMPLE,
                            "db.getMongo().setWriteConcern({   w: <value>,\n   j: <boolean>,\n   wtimeout: <number>\n})"
                    ))
                            .versionSpan(null, MongoToolVersion.of(0,14,0)),
                    new CompletionItem("getWriteConcern", "function","getWriteConcern()", buildDocument(
                            DocUrls.mongoDocs.baseUrl() + "Mongo.getWriteConcern/",
                            DESCRIPTION,
                            "Returns the current write concern for the Mongo() connection object.\n"

                    ))
                            .versionSpan(null, MongoToolVersion.of(0,14,0)),
                    new CompletionItem("setSlaveOk","function","setSlaveOk()")

            ))
            .put("operators", MongoShellHelp.operators)
            .build();
}
