package t3.utils.parser;

import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * Listener for parse trees of the script parser, with an enter and exit callback for each node kind.
 * NoOpListener implements them all with empty bodies; kinds it does not list default to no-ops here.
 */
public interface ParseListener extends ParseTreeListener {
	void enterRootContext(RootContext ctx);
	void exitRootContext(RootContext ctx);
	void enterIfStmtContext(IfStmtContext ctx);
	void exitIfStmtContext(IfStmtContext ctx);
	void enterForStmtContext(ForStmtContext ctx);
	void exitForStmtContext(ForStmtContext ctx);
	void enterWhileStmtContext(WhileStmtContext ctx);
	void exitWhileStmtContext(WhileStmtContext ctx);
	void enterSwitchStmtContext(SwitchStmtContext ctx);
	void exitSwitchStmtContext(SwitchStmtContext ctx);
	void enterTryStmtContext(TryStmtContext ctx);
	void exitTryStmtContext(TryStmtContext ctx);
	void enterThrowStmtContext(ThrowStmtContext ctx);
	void exitThrowStmtContext(ThrowStmtContext ctx);
	void enterBreakStmtContext(BreakStmtContext ctx);
	void exitBreakStmtContext(BreakStmtContext ctx);
	void enterContinueStmtContext(ContinueStmtContext ctx);
	void exitContinueStmtContext(ContinueStmtContext ctx);
	void enterBlockContext(BlockContext ctx);
	void exitBlockContext(BlockContext ctx);
	void enterJumpContext(JumpContext ctx);
	void exitJumpContext(JumpContext ctx);
	void enterVarDeclContext(VarDeclContext ctx);
	void exitVarDeclContext(VarDeclContext ctx);
	void enterAssignExprContext(AssignExprContext ctx);
	void exitAssignExprContext(AssignExprContext ctx);
	void enterBinaryExprContext(BinaryExprContext ctx);
	void exitBinaryExprContext(BinaryExprContext ctx);
	void enterUnaryExprContext(UnaryExprContext ctx);
	void exitUnaryExprContext(UnaryExprContext ctx);
	void enterCallExprContext(CallExprContext ctx);
	void exitCallExprContext(CallExprContext ctx);
	void enterMemberExprContext(MemberExprContext ctx);
	void exitMemberExprContext(MemberExprContext ctx);
	void enterIndexExprContext(IndexExprContext ctx);
	void exitIndexExprContext(IndexExprContext ctx);
	void enterArrayLitContext(ArrayLitContext ctx);
	void exitArrayLitContext(ArrayLitContext ctx);
	void enterObjectLitContext(ObjectLitContext ctx);
	void exitObjectLitContext(ObjectLitContext ctx);
	void enterPropertyContext(PropertyContext ctx);
	void exitPropertyContext(PropertyContext ctx);
	void enterConditionalExprContext(ConditionalExprContext ctx);
	void exitConditionalExprContext(ConditionalExprContext ctx);
	void enterLiteralContext(LiteralContext ctx);
	void exitLiteralContext(LiteralContext ctx);
	void enterIdentifierContext(IdentifierContext ctx);
	void exitIdentifierContext(IdentifierContext ctx);
	void enterArgListContext(ArgListContext ctx);
	void exitArgListContext(ArgListContext ctx);
	void enterParamListContext(ParamListContext ctx);
	void exitParamListContext(ParamListContext ctx);
	void enterExprBaseAltContext(ExprBaseAltContext ctx);
	void exitExprBaseAltContext(ExprBaseAltContext ctx);
	void enterNewExprContext(NewExprContext ctx);
	void exitNewExprContext(NewExprContext ctx);
	void enterTypeofExprContext(TypeofExprContext ctx);
	void exitTypeofExprContext(TypeofExprContext ctx);
	void enterDeleteExprContext(DeleteExprContext ctx);
	void exitDeleteExprContext(DeleteExprContext ctx);
	void enterVoidExprContext(VoidExprContext ctx);
	void exitVoidExprContext(VoidExprContext ctx);
	void enterParenExprContext(ParenExprContext ctx);
	void exitParenExprContext(ParenExprContext ctx);
	void enterSequenceExprContext(SequenceExprContext ctx);
	void exitSequenceExprContext(SequenceExprContext ctx);
	void enterTemplateContext(TemplateContext ctx);
	void exitTemplateContext(TemplateContext ctx);
	void enterRegexContext(RegexContext ctx);
	void exitRegexContext(RegexContext ctx);
	void enterArrowFuncContext(ArrowFuncContext ctx);
	void exitArrowFuncContext(ArrowFuncContext ctx);
	void enterGeneratorContext(GeneratorContext ctx);
	void exitGeneratorContext(GeneratorContext ctx);
	void enterYieldContext(YieldContext ctx);
	void exitYieldContext(YieldContext ctx);
	void enterRefClauseContext(RefClauseContext ctx);
	void exitRefClauseContext(RefClauseContext ctx);
	void enterSpreadContext(SpreadContext ctx);
	void exitSpreadContext(SpreadContext ctx);
	void enterRestParamContext(RestParamContext ctx);
	void exitRestParamContext(RestParamContext ctx);
	void enterDefaultParamContext(DefaultParamContext ctx);
	void exitDefaultParamContext(DefaultParamContext ctx);
	void enterBindingContext(BindingContext ctx);
	void exitBindingContext(BindingContext ctx);
	void enterObjPatternContext(ObjPatternContext ctx);
	void exitObjPatternContext(ObjPatternContext ctx);
	void enterArrPatternContext(ArrPatternContext ctx);
	void exitArrPatternContext(ArrPatternContext ctx);
	void enterClassDeclContext(ClassDeclContext ctx);
	void exitClassDeclContext(ClassDeclContext ctx);
	void enterMethodDeclContext(MethodDeclContext ctx);
	void exitMethodDeclContext(MethodDeclContext ctx);
	void enterGetterContext(GetterContext ctx);
	void exitGetterContext(GetterContext ctx);
	void enterSetterContext(SetterContext ctx);
	void exitSetterContext(SetterContext ctx);
	void enterTerminatorStmtContext(TerminatorStmtContext ctx);
	void exitTerminatorStmtContext(TerminatorStmtContext ctx);
	void enterExportContext(ExportContext ctx);
	void exitExportContext(ExportContext ctx);
	void enterImportContext(ImportContext ctx);
	void exitImportContext(ImportContext ctx);
	void enterModuleContext(ModuleContext ctx);
	void exitModuleContext(ModuleContext ctx);
	void enterLabelContext(LabelContext ctx);
	void exitLabelContext(LabelContext ctx);
	void enterCaseClauseContext(CaseClauseContext ctx);
	void exitCaseClauseContext(CaseClauseContext ctx);
	void enterStatementContext(StatementContext ctx);
	void exitStatementContext(StatementContext ctx);
	void enterDoWhileContext(DoWhileContext ctx);
	void exitDoWhileContext(DoWhileContext ctx);
	void enterElseClauseContext(ElseClauseContext ctx);
	void exitElseClauseContext(ElseClauseContext ctx);
	void enterIncDecContext(IncDecContext ctx);
	void exitIncDecContext(IncDecContext ctx);
	void enterOperandContext(OperandContext ctx);
	void exitOperandContext(OperandContext ctx);
	void enterPostfixExprContext(PostfixExprContext ctx);
	void exitPostfixExprContext(PostfixExprContext ctx);
	void enterPrefixExprContext(PrefixExprContext ctx);
	void exitPrefixExprContext(PrefixExprContext ctx);
	void enterExprLineContext(ExprLineContext ctx);
	void exitExprLineContext(ExprLineContext ctx);
	void enterCommaExprContext(CommaExprContext ctx);
	void exitCommaExprContext(CommaExprContext ctx);
	void enterForInContext(ForInContext ctx);
	void exitForInContext(ForInContext ctx);
	void enterForOfContext(ForOfContext ctx);
	void exitForOfContext(ForOfContext ctx);
	void enterKeywordCallContext(KeywordCallContext ctx);
	void exitKeywordCallContext(KeywordCallContext ctx);
	void enterDebuggerContext(DebuggerContext ctx);
	void exitDebuggerContext(DebuggerContext ctx);
	void enterEmptyStmtContext(EmptyStmtContext ctx);
	void exitEmptyStmtContext(EmptyStmtContext ctx);
	void enterExprStmtContext(ExprStmtContext ctx);
	void exitExprStmtContext(ExprStmtContext ctx);
	void enterArgumentsContext(ArgumentsContext ctx);
	void exitArgumentsContext(ArgumentsContext ctx);
	void enterExtraContext(ExtraContext ctx);
	void exitExtraContext(ExtraContext ctx);
	void enterNamedFunctionContext(NamedFunctionContext ctx);
	void exitNamedFunctionContext(NamedFunctionContext ctx);
	void enterClassExprContext(ClassExprContext ctx);
	void exitClassExprContext(ClassExprContext ctx);
	void enterSuperCallContext(SuperCallContext ctx);
	void exitSuperCallContext(SuperCallContext ctx);
	void enterThisExprContext(ThisExprContext ctx);
	void exitThisExprContext(ThisExprContext ctx);
	void enterNullLiteralContext(NullLiteralContext ctx);
	void exitNullLiteralContext(NullLiteralContext ctx);
	void enterBooleanLiteralContext(BooleanLiteralContext ctx);
	void exitBooleanLiteralContext(BooleanLiteralContext ctx);
	void enterStringLiteralContext(StringLiteralContext ctx);
	void exitStringLiteralContext(StringLiteralContext ctx);
	void enterNumberLiteralContext(NumberLiteralContext ctx);
	void exitNumberLiteralContext(NumberLiteralContext ctx);
	void enterArrayAccessContext(ArrayAccessContext ctx);
	void exitArrayAccessContext(ArrayAccessContext ctx);
	void enterPropertyAccessContext(PropertyAccessContext ctx);
	void exitPropertyAccessContext(PropertyAccessContext ctx);
	void enterObjectFieldContext(ObjectFieldContext ctx);
	void exitObjectFieldContext(ObjectFieldContext ctx);
	void enterComputedKeyContext(ComputedKeyContext ctx);
	void exitComputedKeyContext(ComputedKeyContext ctx);
	void enterShorthandContext(ShorthandContext ctx);
	void exitShorthandContext(ShorthandContext ctx);
	void enterNegatedExprContext(NegatedExprContext ctx);
	void exitNegatedExprContext(NegatedExprContext ctx);
	void enterParamContext(ParamContext ctx);
	void exitParamContext(ParamContext ctx);
	void enterFunctionExpressionContext(FunctionExpressionContext ctx);
	void exitFunctionExpressionContext(FunctionExpressionContext ctx);
	void enterSourceElementContext(SourceElementContext ctx);
	void exitSourceElementContext(SourceElementContext ctx);
	void enterVarStatementContext(VarStatementContext ctx);
	void exitVarStatementContext(VarStatementContext ctx);
	void enterCatchClauseContext(CatchClauseContext ctx);
	void exitCatchClauseContext(CatchClauseContext ctx);
	void enterFinallyClauseContext(FinallyClauseContext ctx);
	void exitFinallyClauseContext(FinallyClauseContext ctx);
	void enterSwitchCaseContext(SwitchCaseContext ctx);
	void exitSwitchCaseContext(SwitchCaseContext ctx);
	void enterDefaultCaseContext(DefaultCaseContext ctx);
	void exitDefaultCaseContext(DefaultCaseContext ctx);
	void enterReturnValueContext(ReturnValueContext ctx);
	void exitReturnValueContext(ReturnValueContext ctx);
	void enterInvokeContext(InvokeContext ctx);
	void exitInvokeContext(InvokeContext ctx);
	void enterLabelledStmtContext(LabelledStmtContext ctx);
	void exitLabelledStmtContext(LabelledStmtContext ctx);
	void enterWithScopeContext(WithScopeContext ctx);
	void exitWithScopeContext(WithScopeContext ctx);
	void enterDebugContext(DebugContext ctx);
	void exitDebugContext(DebugContext ctx);
	void enterBlockStmtContext(BlockStmtContext ctx);
	void exitBlockStmtContext(BlockStmtContext ctx);
	void enterEmptyBlockContext(EmptyBlockContext ctx);
	void exitEmptyBlockContext(EmptyBlockContext ctx);
	void enterParenthesizedContext(ParenthesizedContext ctx);
	void exitParenthesizedContext(ParenthesizedContext ctx);
	void enterArrayElemContext(ArrayElemContext ctx);
	void exitArrayElemContext(ArrayElemContext ctx);
	void enterExpressionListContext(ExpressionListContext ctx);
	void exitExpressionListContext(ExpressionListContext ctx);
	void enterCommaSeqContext(CommaSeqContext ctx);
	void exitCommaSeqContext(CommaSeqContext ctx);
	void enterArrayPatternContext(ArrayPatternContext ctx);
	void exitArrayPatternContext(ArrayPatternContext ctx);
	void enterObjectPatternContext(ObjectPatternContext ctx);
	void exitObjectPatternContext(ObjectPatternContext ctx);
	void enterCallArgsContext(CallArgsContext ctx);
	void exitCallArgsContext(CallArgsContext ctx);
	void enterWrappedExprContext(WrappedExprContext ctx);
	void exitWrappedExprContext(WrappedExprContext ctx);
	void enterProgramContext(ProgramContext ctx);
	void exitProgramContext(ProgramContext ctx);
	void enterExprAltContext(ExprAltContext ctx);
	void exitExprAltContext(ExprAltContext ctx);
	void enterHeaderContext(HeaderContext ctx);
	void exitHeaderContext(HeaderContext ctx);
	void enterModifierContext(ModifierContext ctx);
	void exitModifierContext(ModifierContext ctx);
	void enterClauseContext(ClauseContext ctx);
	void exitClauseContext(ClauseContext ctx);
	void enterOptionalChainContext(OptionalChainContext ctx);
	void exitOptionalChainContext(OptionalChainContext ctx);
	void enterTaggedTemplateContext(TaggedTemplateContext ctx);
	void exitTaggedTemplateContext(TaggedTemplateContext ctx);
	void enterCoalesceContext(CoalesceContext ctx);
	void exitCoalesceContext(CoalesceContext ctx);
	void enterNullishContext(NullishContext ctx);
	void exitNullishContext(NullishContext ctx);
	void enterBitwiseContext(BitwiseContext ctx);
	void exitBitwiseContext(BitwiseContext ctx);
	void enterShiftContext(ShiftContext ctx);
	void exitShiftContext(ShiftContext ctx);
	void enterRelationalContext(RelationalContext ctx);
	void exitRelationalContext(RelationalContext ctx);
	void enterEqualityContext(EqualityContext ctx);
	void exitEqualityContext(EqualityContext ctx);
	void enterLogicalContext(LogicalContext ctx);
	void exitLogicalContext(LogicalContext ctx);
	void enterAdditiveContext(AdditiveContext ctx);
	void exitAdditiveContext(AdditiveContext ctx);
	void enterBracketedExprContext(BracketedExprContext ctx);
	void exitBracketedExprContext(BracketedExprContext ctx);
	void enterMultiplicativeContext(MultiplicativeContext ctx);
	void exitMultiplicativeContext(MultiplicativeContext ctx);
	void enterExponentContext(ExponentContext ctx);
	void exitExponentContext(ExponentContext ctx);
	void enterBlockBodyContext(BlockBodyContext ctx);
	void exitBlockBodyContext(BlockBodyContext ctx);
	void enterExprWrapContext(ExprWrapContext ctx);
	void exitExprWrapContext(ExprWrapContext ctx);
	void enterStringConcatContext(StringConcatContext ctx);
	void exitStringConcatContext(StringConcatContext ctx);
	void enterChainedCallContext(ChainedCallContext ctx);
	void exitChainedCallContext(ChainedCallContext ctx);
	void enterTypeAnnotationContext(TypeAnnotationContext ctx);
	void exitTypeAnnotationContext(TypeAnnotationContext ctx);
	void enterKeywordContext(KeywordContext ctx);
	void exitKeywordContext(KeywordContext ctx);
	void enterDecoratorContext(DecoratorContext ctx);
	void exitDecoratorContext(DecoratorContext ctx);
	void enterSpreadArgContext(SpreadArgContext ctx);
	void exitSpreadArgContext(SpreadArgContext ctx);
	void enterOperandRefContext(OperandRefContext ctx);
	void exitOperandRefContext(OperandRefContext ctx);
	void enterAssignOpContext(AssignOpContext ctx);
	void exitAssignOpContext(AssignOpContext ctx);
	void enterCompoundAssignContext(CompoundAssignContext ctx);
	void exitCompoundAssignContext(CompoundAssignContext ctx);
	void enterUpdateExprContext(UpdateExprContext ctx);
	void exitUpdateExprContext(UpdateExprContext ctx);
	void enterTerminalRuleContext(TerminalRuleContext ctx);
	void exitTerminalRuleContext(TerminalRuleContext ctx);

	default void enterAlternativeContext(AlternativeContext ctx) { }
	default void exitAlternativeContext(AlternativeContext ctx) { }
	default void enterArgumentContext(ArgumentContext ctx) { }
	default void exitArgumentContext(ArgumentContext ctx) { }
	default void enterDeclarationContext(DeclarationContext ctx) { }
	default void exitDeclarationContext(DeclarationContext ctx) { }
	default void enterDefaultExprContext(DefaultExprContext ctx) { }
	default void exitDefaultExprContext(DefaultExprContext ctx) { }
	default void enterElementContext(ElementContext ctx) { }
	default void exitElementContext(ElementContext ctx) { }
	default void enterElementListContext(ElementListContext ctx) { }
	default void exitElementListContext(ElementListContext ctx) { }
	default void enterEntryContext(EntryContext ctx) { }
	default void exitEntryContext(EntryContext ctx) { }
	default void enterForEachContext(ForEachContext ctx) { }
	default void exitForEachContext(ForEachContext ctx) { }
	default void enterNestedExprContext(NestedExprContext ctx) { }
	default void exitNestedExprContext(NestedExprContext ctx) { }
	default void enterNewTargetContext(NewTargetContext ctx) { }
	default void exitNewTargetContext(NewTargetContext ctx) { }
	default void enterReturnStmtContext(ReturnStmtContext ctx) { }
	default void exitReturnStmtContext(ReturnStmtContext ctx) { }
	default void enterRuleAltContext(RuleAltContext ctx) { }
	default void exitRuleAltContext(RuleAltContext ctx) { }

	// Names under which some contexts report their events; each reaches the callback of its kind.
	default void enterCaseClause(CaseClauseContext ctx) { enterCaseClauseContext(ctx); }
	default void exitCaseClause(CaseClauseContext ctx) { exitCaseClauseContext(ctx); }
	default void enterDefaultCase(DefaultCaseContext ctx) { enterDefaultCaseContext(ctx); }
	default void exitDefaultCase(DefaultCaseContext ctx) { exitDefaultCaseContext(ctx); }
	default void enterMultiplicative(MultiplicativeContext ctx) { enterMultiplicativeContext(ctx); }
	default void exitMultiplicative(MultiplicativeContext ctx) { exitMultiplicativeContext(ctx); }
	default void enterProgram(ProgramContext ctx) { enterProgramContext(ctx); }
	default void exitProgram(ProgramContext ctx) { exitProgramContext(ctx); }
	default void enterStringConcat(StringConcatContext ctx) { enterStringConcatContext(ctx); }
	default void exitStringConcat(StringConcatContext ctx) { exitStringConcatContext(ctx); }
	default void enterThrowStmt(ThrowStmtContext ctx) { enterThrowStmtContext(ctx); }
	default void exitThrowStmt(ThrowStmtContext ctx) { exitThrowStmtContext(ctx); }
	default void enterUnaryExpr(UnaryExprContext ctx) { enterUnaryExprContext(ctx); }
	default void exitUnaryExpr(UnaryExprContext ctx) { exitUnaryExprContext(ctx); }
	default void enterNode(BracketedExprContext ctx) { enterBracketedExprContext(ctx); }
	default void exitNode(BracketedExprContext ctx) { exitBracketedExprContext(ctx); }
	default void enterNode(CallArgsContext ctx) { enterCallArgsContext(ctx); }
	default void exitNode(CallArgsContext ctx) { exitCallArgsContext(ctx); }
	default void enterNode(IncDecContext ctx) { enterIncDecContext(ctx); }
	default void exitNode(IncDecContext ctx) { exitIncDecContext(ctx); }
	default void enterNode(InvokeContext ctx) { enterInvokeContext(ctx); }
	default void exitNode(InvokeContext ctx) { exitInvokeContext(ctx); }
	default void enterNode(JumpContext ctx) { enterJumpContext(ctx); }
	default void exitNode(JumpContext ctx) { exitJumpContext(ctx); }
	default void enterNode(NegatedExprContext ctx) { enterNegatedExprContext(ctx); }
	default void exitNode(NegatedExprContext ctx) { exitNegatedExprContext(ctx); }
	default void enterNode(TerminatorStmtContext ctx) { enterTerminatorStmtContext(ctx); }
	default void exitNode(TerminatorStmtContext ctx) { exitTerminatorStmtContext(ctx); }
	default void enterNode(WrappedExprContext ctx) { enterWrappedExprContext(ctx); }
	default void exitNode(WrappedExprContext ctx) { exitWrappedExprContext(ctx); }
}
