/*
 * base visitor for the rule tree that implements every RuleVisitor callback the same way: each one
 * calls visitChildren, so with no overrides a visit walks the whole subtree depth first; results
 * come from AbstractParseTreeVisitor, where visitChildren starts from defaultResult (null), visits
 * each child while shouldVisitNextChild allows and keeps aggregateResult's output, by default the
 * latest child's result; tokens go through visitTerminal and also yield null; a subclass overrides
 * only the callbacks it needs, and an override that skips visitChildren stops descent into that
 * subtree
 */
package t3.utils.parser.rule;

import org.antlr.v4.runtime.tree.AbstractParseTreeVisitor;

/**
 * raw AbstractParseTreeVisitor, so every callback returns Object and callers cast the result; the
 * context classes' accept methods call these only when the visitor is a RuleVisitor, which this
 * class is
 */
public class DefaultRuleVisitor extends AbstractParseTreeVisitor implements RuleVisitor {
	/**
	 * entry point when visiting from the top node; a root with children A then B returns B's
	 * result even if A returned a value, since the default aggregateResult keeps only the latest
	 */
	@Override
	public Object visitRoot(RootContext ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitExpression(ExpressionContext ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitIdentifier(IdentifierContext ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitQueryPanel(QueryPanel ctx) {
		return this.visitChildren(ctx);
	}

	/**
	 * a literal whose children are all tokens returns null, because each token goes through
	 * visitTerminal
	 */
	@Override
	public Object visitLiteral(LiteralContext ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitParameter(ParameterContext ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitSecurityLinkListener(SecurityLinkListener ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitManualDbListener(ManualDbListener ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitStateMap(StateMap ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitType(TypeContext ctx) {
		return this.visitChildren(ctx);
	}

	/**
	 * MethodDeclContext returns its ConnectionInfo child from getThrowsContext; the default just
	 * descends into it
	 */
	@Override
	public Object visitConnectionInfo(ConnectionInfo ctx) {
		return this.visitChildren(ctx);
	}

	/**
	 * header and body children are all visited in child order; nothing here evaluates them, it
	 * only traverses
	 */
	@Override
	public Object visitForStatement(ForStatementContext ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitNoteTreeView(NoteTreeView ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitOptionsPage(OptionsPage ctx) {
		return this.visitChildren(ctx);
	}

	/**
	 * every branch child is visited whatever the condition, since only the tree shape decides what
	 * is reached
	 */
	@Override
	public Object visitIfStatement(IfStatementContext ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitDocsTableViewStateConverter(DocsTableViewStateConverter ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitWhileStatement(WhileStatementContext ctx) {
		return this.visitChildren(ctx);
	}

	/**
	 * the returned expression's result is passed up only if it is the last child; a trailing token
	 * child would turn the result into null
	 */
	@Override
	public Object visitReturnStatement(ReturnStatementContext ctx) {
		return this.visitChildren(ctx);
	}

	/**
	 * an override here that returns without calling visitChildren hides everything below this
	 * node, including any clause subtrees under it
	 */
	@Override
	public Object visitTryStatement(TryStatementContext ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitActionBar(ActionBar ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitCatchClause(CatchClauseContext ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitConflictStrategy(ConflictStrategy ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitFinallyClause(FinallyClauseContext ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitSwitchStatement(SwitchStatementContext ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitTabHost(TabHost ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitCaseLabel(CaseLabelContext ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitExpressionList(ExpressionListContext ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitModifier(ModifierContext ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitConfigurePage(ConfigurePage ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitConnectionSourcePage(ConnectionSourcePage ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitEnumBody(EnumBodyContext ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitEnumConstant(EnumConstantContext ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitToggleListener(ToggleListener ctx) {
		return this.visitChildren(ctx);
	}

	/**
	 * reached from ClassBodyContext.accept; its children include the member subtrees that
	 * getMemberContexts returns, so each member's own callback runs before this one returns
	 */
	@Override
	public Object visitClassBody(ClassBodyContext ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitName(NameContext ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitInterfaceBody(InterfaceBodyContext ctx) {
		return this.visitChildren(ctx);
	}

	/**
	 * reached from MethodDeclContext.accept; parameter, statement and block children are visited
	 * in child order, and if a closing brace token is the last child the result is null
	 */
	@Override
	public Object visitMethodDecl(MethodDeclContext ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitFieldDecl(FieldDeclContext ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitBaseNode(BaseNode ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitPackage(PackageContext ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitPreferenceContentProvider(PreferenceContentProvider ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitClassDecl(ClassDeclContext ctx) {
		return this.visitChildren(ctx);
	}

	/**
	 * ClassBodyContext and MethodDeclContext both expose a ConnectionTreeView child through
	 * getTypeContext; when visited it is traversed like every other node here
	 */
	@Override
	public Object visitConnectionTreeView(ConnectionTreeView ctx) {
		return this.visitChildren(ctx);
	}

	/**
	 * class members come back from ClassBodyContext.getMember as ContextMenuOwner; visiting one
	 * descends into its children unchanged
	 */
	@Override
	public Object visitContextMenuOwner(ContextMenuOwner ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitModifiers(ModifiersContext ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitConstructorDecl(ConstructorDeclContext ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitParameterList(ParameterListContext ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitExplicitCtorCall(ExplicitCtorCallContext ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitExpressionStatement(ExpressionStatementContext ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitMenuDropdownListener(MenuDropdownListener ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitCollectionView(CollectionView ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitThrowStatement(ThrowStatementContext ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitBreakStatement(BreakStatementContext ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitApplyScope(ApplyScope ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitContinueStatement(ContinueStatementContext ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitDocsViewBase(DocsViewBase ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitSyncStatement(SyncStatementContext ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitAssertStatement(AssertStatementContext ctx) {
		return this.visitChildren(ctx);
	}

	/**
	 * reached from BinaryExprContext.accept; for children left, operator, right the default
	 * aggregation returns the right operand's result and drops the left, so combining both
	 * operands needs an override that reads getOperand(0) and getOperand(1)
	 */
	@Override
	public Object visitBinaryExpr(BinaryExprContext ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitUnaryExpr(UnaryExprContext ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitCastExpr(CastExprContext ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitInstanceofExpr(InstanceofExprContext ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitDocsViewPanel(DocsViewPanel ctx) {
		return this.visitChildren(ctx);
	}

	/**
	 * reached from LabeledStatementContext.accept; the wrapped statement is visited along with any
	 * token children, and a trailing token child makes the result null
	 */
	@Override
	public Object visitLabeledStatement(LabeledStatementContext ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitEmptyStatement(EmptyStatementContext ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitBlockStatement(BlockStatementContext ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitMessageType(MessageType ctx) {
		return this.visitChildren(ctx);
	}

	/**
	 * every part is visited; the default picks no branch, so the result is simply the last child's
	 */
	@Override
	public Object visitConditionalExpr(ConditionalExprContext ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitStatement(StatementContext ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitCancelListener(CancelListener ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitPrimary(PrimaryContext ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitBlock(BlockContext ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitReturnType(ReturnTypeContext ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitConnectionFilter(ConnectionFilter ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitAnnotation(AnnotationContext ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitEnumDecl(EnumDeclContext ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitDetailHeader(DetailHeader ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitBody(BodyContext ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitInterfaceDecl(InterfaceDeclContext ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitLambdaExpr(LambdaExprContext ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitMethodRef(MethodRefContext ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitAppHolder(AppHolder ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitConnectionSelectedAction(ConnectionSelectedAction ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitNewExpr(NewExprContext ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitKerberosLinkListener(KerberosLinkListener ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitArrayAccess(ArrayAccessContext ctx) {
		return this.visitChildren(ctx);
	}

	/**
	 * callee and argument children get no special order: they are visited as they appear, and the
	 * last one's result is returned
	 */
	@Override
	public Object visitCallExpr(CallExprContext ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitFieldAccess(FieldAccessContext ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitQuery(QueryContext ctx) {
		return this.visitChildren(ctx);
	}

	/**
	 * reached from AssignmentContext.accept; both the left ConnectionNode and right BaseNode
	 * children are visited, and when the right side is the last child its result is returned
	 */
	@Override
	public Object visitAssignment(AssignmentContext ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitCompoundAssign(CompoundAssignContext ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitAuthSettings(AuthSettings ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitConnectionWidget(ConnectionWidget ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitTernaryExpr(TernaryExprContext ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitThisExpr(ThisExprContext ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitStyledLabelProvider(StyledLabelProvider ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitSuperExpr(SuperExprContext ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitLiteralList(LiteralListContext ctx) {
		return this.visitChildren(ctx);
	}

	/**
	 * reached from ImportContext.accept; the qualified-name child, an AlwaysShowAuthDbListener, is
	 * visited through its own accept
	 */
	@Override
	public Object visitImport(ImportContext ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitArgumentList(ArgumentListContext ctx) {
		return this.visitChildren(ctx);
	}

	/**
	 * method parameters are NodeContentProvider children of MethodDeclContext; each visit returns
	 * its last child's result
	 */
	@Override
	public Object visitNodeContentProvider(NodeContentProvider ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitPasswordRevealListener(PasswordRevealListener ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitArrayCreation(ArrayCreationContext ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitArrayType(ArrayTypeContext ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitImportClause(ImportClauseContext ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitImplementsClause(ImplementsClauseContext ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitConnectionOpenAction(ConnectionOpenAction ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitThrowsClause(ThrowsClauseContext ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitModifierList(ModifierListContext ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitTypeParam(TypeParamContext ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitTypeArg(TypeArgContext ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitCollectionEntry(CollectionEntry ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitWildcard(WildcardContext ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitAlwaysShowAuthDbListener(AlwaysShowAuthDbListener ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitAnnotationArg(AnnotationArgContext ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitElementValue(ElementValueContext ctx) {
		return this.visitChildren(ctx);
	}

	/**
	 * reached from ArrayInitContext.accept; for children brace, element, comma, element, brace the
	 * last child is a token, so the default result is null even if both elements return values
	 */
	@Override
	public Object visitArrayInit(ArrayInitContext ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitEnumConstList(EnumConstListContext ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitForInit(ForInitContext ctx) {
		return this.visitChildren(ctx);
	}

	/**
	 * each initializer element is visited separately through this callback when it appears as an
	 * ElementContext child
	 */
	@Override
	public Object visitElement(ElementContext ctx) {
		return this.visitChildren(ctx);
	}

	@Override
	public Object visitForUpdate(ForUpdateContext ctx) {
		return this.visitChildren(ctx);
	}

	/**
	 * like every other callback here it adds nothing beyond visitChildren; with no children it
	 * returns defaultResult, null
	 */
	@Override
	public Object visitResourceSpec(ResourceSpecContext ctx) {
		return this.visitChildren(ctx);
	}
}
