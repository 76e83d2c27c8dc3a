package t3.utils.mongo.shell.completion;

/**
 * What one step of a resolved shell expression is: a plain identifier, a getCollection or
 * getSiblingDB/getSisterDB call with a literal name, an index access on a member, or any other
 * expression.
 */
public enum DocsTableViewStateConverter {
    Identifier,
    DatabaseGetCollection,
    DatabaseGetSiblingOrSisterDB,
    MemberIndexAccess,
    Expression
}
