package t3.eldanex.mongodb.querybuilder;

import app.utils.document.DocumentNode;

/**
 * One parsed criterion: the field with its value, the operator, and for range operators the
 * upper bound.
 */
public class ExpressionClause {
   public final DocumentNode node;
   public final DocumentNode upperNode;
   public final ExpressionType operator;

   public ExpressionClause(DocumentNode node, ExpressionType operator) {
      this(node, null, operator);
   }

   public ExpressionClause(DocumentNode node, DocumentNode upperNode, ExpressionType operator) {
      this.node = node;
      this.upperNode = upperNode;
      this.operator = operator;
   }
}
