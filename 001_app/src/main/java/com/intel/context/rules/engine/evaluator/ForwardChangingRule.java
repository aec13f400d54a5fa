/*
 * Builds and evaluates one node of a rule expression tree from text such as "battery.level > 20
 * AND place.city == 'Home'". Each constructor strips enclosing parentheses and picks a logical,
 * equation or value strategy pair by scanning for top-level connectors and comparison operators.
 * It then records unbalanced parentheses or quotes as errors that block parsing. parseExpression
 * lets the parse strategy split the text into first and second members and an operation, and eval
 * installs a map of context objects in the shared ContextRegistry singleton before handing the
 * node to its eval strategy. Leaf values come from getValue, which reads context object
 * properties, folds arithmetic over two members, calls a method of Functions by reflection, or
 * runs a ".contains(...)" filter over a list of nested objects, building fresh nodes through the
 * same constructor, parse and syntax-check sequence.
 */
package com.intel.context.rules.engine.evaluator;

import com.intel.aware.awareservice.client.ClientLogUtils;
import com.intel.aware.csp.datalooper.v2.ExpressionUtils;
import com.intel.context.exception.RulesException;
import com.intel.context.rules.action.IRuleAction;
import com.intel.context.rules.engine.evaluator.error.RuleError;
import com.intel.context.rules.engine.evaluator.error.RuleErrorType;
import com.intel.context.rules.engine.evaluator.error.RulesEvaluationException;
import com.intel.context.rules.engine.evaluator.evaluation.EquationEvalStrategy;
import com.intel.context.rules.engine.evaluator.evaluation.EvalStrategy;
import com.intel.context.rules.engine.evaluator.evaluation.LogicalEvalStrategy;
import com.intel.context.rules.engine.evaluator.evaluation.ValueEvalStrategy;
import com.intel.context.rules.engine.evaluator.parsing.EquationParseStrategy;
import com.intel.context.rules.engine.evaluator.parsing.LogicalParseStrategy;
import com.intel.context.rules.engine.evaluator.parsing.ParseStrategy;
import com.intel.context.rules.engine.evaluator.parsing.ValueParseStrategy;
import com.intel.context.rules.engine.evaluator.functions.Functions;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ForwardChangingRule implements EvaluatedRule {

    /**
     * Regex that getInputKeys uses to spot context references: one or more characters from
     * [a-z,A-Z], a dot, then at least one more letter and anything after; the text before the
     * first dot becomes the input key.
     */
    public static final String CONTEXT_PREFIX = "[a-z,A-Z]+[.][a-z,A-Z]+.*";
    /**
     * Key under which evaluateFilters registers each list element, and the prefix parseFilter adds
     * to bare identifiers, so "level" inside a filter reads the current element's property.
     */
    public static final String FILTER_PREFIX = "Filter";

    /**
     * Lengths of the AND/NOR and OR keywords; isSafeLogicSeparator looks for a space just past the
     * keyword at these offsets.
     */
    private static final int THREE = 3;
    private static final int TWO = 2;
    private static final String TAG = "RulesEngine";
    /**
     * Literal result for string, int, boolean and double nodes; for function nodes it holds the
     * whole call text that resolveFunction cuts its arguments from.
     */
    private Object value;
    private EvalStrategy evalStrategy;
    /**
     * Selects the branch in getValue; an int field starts at 0, which is
     * TYPE_CONTEXT_INTEL_OBJECT, so a node whose type is never set resolves as a context lookup.
     */
    private int type;
    private ParseStrategy parseStrategy;
    /**
     * Children filled in by parseExpression from the parse strategy's result; setOperation with 0
     * clears both.
     */
    private ForwardChangingRule firstMember;
    private ForwardChangingRule secondMember;
    private int operation;
    private String originalExpression;
    /**
     * Name matched against the public methods of Functions by resolveFunction; it must be non-null
     * before a function node is evaluated, since compareTo is called with it.
     */
    private String methodName;
    private String mName;
    private String mDescription;

    private int mRelativePosition;

    private boolean mEnableProvider;

    /**
     * Cleared by evalParenthesisAndQuotes when counts are unbalanced; parseExpression does nothing
     * while it is false.
     */
    private boolean isParseable = true;

    /**
     * Start as empty lists so a rule with no actions returns empty lists until the setters replace
     * them.
     */
    private List<IRuleAction> mActionsTrue = new ArrayList<>();
    private List<IRuleAction> mActionsFalse = new ArrayList<>();

    /**
     * Errors that stay with this node across calls, from evalParenthesisAndQuotes and addError;
     * getErrors appends structural errors here only temporarily and trims them off again.
     */
    private List<RuleError> errors = new ArrayList<>();

    /**
     * Connector codes; the string forms below are what identifyStrategy, isNotConnector and
     * parseFilter compare against, each of them after uppercasing, so connectors match in any
     * case.
     */
    public static final int CONDITION_NOR = 1;
    public static final int CONDITION_OR = 2;
    public static final int CONDITION_AND = 3;

    public static final int DISTINCT = 6;
    public static final int EQUAL = 1;
    public static final int GREATER_THAN = 2;
    public static final int MINOR_THAN = 3;
    public static final int GREATER_EQUAL_THAN = 4;
    public static final int MINOR_EQUAL_THAN = 5;

    public static final String ST_CONDITION_AND = "AND";
    public static final String ST_CONDITION_OR = "OR";
    public static final String ST_CONDITION_NOR = "NOR";

    /**
     * Node types read by getValue: context lookup (0), string, int, boolean, arithmetic
     * (TYPE_NORMAL), double and function call.
     */
    public static final int TYPE_BOOLEAN = 3;
    public static final int TYPE_CONTEXT_INTEL_OBJECT = 0;
    public static final int TYPE_DOUBLE = 5;
    public static final int TYPE_INT = 2;
    public static final int TYPE_STRING = 1;
    public static final int TYPE_NORMAL = 4;
    public static final int TYPE_FUNCTION = 6;

    /**
     * Arithmetic codes switched on in resolveOperation; any other value gives a null result there.
     */
    public static final int OPERATION_PLUS = 1;
    public static final int OPERATION_MINUS = 2;
    public static final int OPERATION_MULTIPLY = 3;
    public static final int OPERATION_DIVISION = 4;
    public static final int OPERATION_MODULUS = 5;

    /**
     * Leaves the expression and both strategies null, so a node built this way must be configured
     * through the setters before parseExpression, eval or getInputKeys are used.
     */
    public ForwardChangingRule() {
        mRelativePosition = 0;
    }

    /**
     * Order matters: identifyStrategy rewrites the expression without its enclosing parentheses
     * before evalParenthesisAndQuotes counts characters, so the count runs on the stripped text.
     */
    public ForwardChangingRule(String expression) {
        mRelativePosition = 0;
        this.setOriginalExpression(expression);
        identifyStrategy();
        evalParenthesisAndQuotes();
    }

    /**
     * pos is only stored in mRelativePosition and returned by getRelativePosition.
     */
    public ForwardChangingRule(String expression, int pos) {
        mRelativePosition = pos;
        this.setOriginalExpression(expression);
        identifyStrategy();
        evalParenthesisAndQuotes();
    }

    public ForwardChangingRule(String name, String desc, String expression) {
        mName = name;
        mDescription = desc;
        mRelativePosition = 0;
        this.setOriginalExpression(expression);
        identifyStrategy();
        evalParenthesisAndQuotes();
    }

    public ForwardChangingRule(String name, String desc, String expression, int pos) {
        mName = name;
        mDescription = desc;
        mRelativePosition = pos;
        this.setOriginalExpression(expression);
        identifyStrategy();
        evalParenthesisAndQuotes();
    }


    /**
     * Copies the members and operation from the node the strategy returns instead of keeping that
     * node, so this object's own strategies and errors stay in place. Members are set before the
     * operation because a zero operation wipes them. An unparseable node keeps no members.
     */
    public final void parseExpression() {
        if (isParseable) {
            ForwardChangingRule parseado = getParseEstrategy().parse(this);
            this.setFirstMember(parseado.getFirstMember());
            this.setSecondMember(parseado.getSecondMember());
            this.setOperation(parseado.getOperation());
        }
    }

    /**
     * The given map is installed in the shared ContextRegistry singleton before evaluating, so
     * context lookups during this call read from it. evaluateFilters calls eval with a map holding
     * only the current element under "Filter", then puts the outer map back.
     */
    public final boolean eval(HashMap<String, ContextObject> outPutFields) throws RulesEvaluationException {
        // The registry's map is replaced, not merged, and stays installed after this call returns.
        ContextRegistry.getInstance().setContextObjects(outPutFields);
        return getEvalEstrategy().evaluate(this);
    }

    @Override
    public final ArrayList<String> getInputKeys() {
        final ArrayList<String> vInputKeys = new ArrayList<String>();

        String vCondition = this.getOriginalExpression();

        // Quoted literals made of letters, digits and spaces become the token STRING first, so
        // words inside them are not taken as keys; the rest is split on single spaces.
        String[] vConditionPos = vCondition.replaceAll("[\\']{1}[a-zA-Z0-9 ]*[\\']{1}", "STRING")
                .split(" ");
        // Trace: "battery.level > 20 AND (place.city == 'New York')" gives tokens battery.level,
        // >, 20, AND, (place.city, == and STRING); the parenthesised token splits into "" and
        // place.city, so the result is [battery, place] in order of first appearance, with no
        // duplicates.
        for (String vParsedCondition : vConditionPos) {
            if (vParsedCondition.contains("(")) {
                String[] vConditionsAux = vParsedCondition.split("\\(");
                for (String vCondAux : vConditionsAux) {
                    // Each piece after splitting on "(" is tested on its own, so a token like
                    // "max(a.b" still yields key "a".
                    if (vCondAux.matches(CONTEXT_PREFIX) && isNotConnector(vCondAux)) {
                        String vKey = vCondAux.substring(0, vCondAux.indexOf("."));
                        if (!vInputKeys.contains(vKey)) {
                            vInputKeys.add(vKey);
                        }
                    }
                }
            } else {
                if (vParsedCondition.matches(CONTEXT_PREFIX) && isNotConnector(vParsedCondition)) {
                    String vKey = vParsedCondition.substring(0, vParsedCondition.indexOf("."));
                    if (!vInputKeys.contains(vKey)) {
                        vInputKeys.add(vKey);
                    }
                }
            }
        }
        return vInputKeys;
    }

    /**
     * Case-insensitive test against AND, OR, NOR, TRUE and FALSE; compareTo == 0 is plain string
     * equality here.
     */
    private boolean isNotConnector(String pCond) {
        String vCondUp = pCond.toUpperCase(Locale.ENGLISH);
        return !(vCondUp.compareTo(ST_CONDITION_AND) == 0 || vCondUp.compareTo(ST_CONDITION_OR) == 0 || vCondUp
                .compareTo(ST_CONDITION_NOR) == 0
                || vCondUp.compareTo("TRUE") == 0 || vCondUp.compareTo("FALSE") == 0);
    }

    /**
     * True only when neither this node nor any member below it reports an error, because getErrors
     * recurses into both members and reruns the structural checks on each call.
     */
    public final boolean evaluateSyntax() {
        return (getErrors().size() == 0);
    }

    public void setName(String name) {
        this.mName = name;
    }

    /**
     * Picks the parse and eval strategies: logical when a top-level AND/OR/NOR
     * separator is found, equation when a top-level comparison is found,
     * plain value otherwise.
     */
    public final void identifyStrategy() {
        boolean hayEquation = false;
        boolean hayComposite = false;
        EvalStrategy evalEn = null;
        ParseStrategy parseEn = null;
        String expresion = "";

        expresion = this.getOriginalExpression();

        // Strip enclosing parentheses around the whole expression
        while (ExpressionUtils.isEnclosedInParentheses(expresion)) {
            // Each pass drops one outer pair and writes the result back, so getOriginalExpression
            // and getCondition return the stripped text afterwards; "((a.b == 1))" becomes "a.b ==
            // 1" after two passes.
            this.setOriginalExpression(expresion.substring(1, expresion.length() - 1));
            expresion = this.getOriginalExpression();
        }

        // The depth counter is updated before the separator test for the same character, so a
        // connector counts only at depth 0, outside every parenthesised group. The test runs on an
        // uppercased copy, so "and" also qualifies. A top-level connector wins over comparisons,
        // since the equation scan below is then skipped.
        int parentPresent = 0;

        for (int i = 0; (i < expresion.length()); i++) {
            if (expresion.charAt(i) == '(') {
                parentPresent++;
            }
            if (expresion.charAt(i) == ')') {
                parentPresent--;
            }
            if (isSafeLogicSeparator(expresion.toUpperCase(Locale.ENGLISH), i) && parentPresent == 0) {
                hayComposite = true;
                parseEn = new LogicalParseStrategy();
                evalEn = new LogicalEvalStrategy();
            }
        }
        // Reached only without a top-level connector; any of ==, !=, >=, <=, < or > at depth 0
        // makes this an equation node. In "(a.b > 1) == true" the ">" sits at depth 1 and is
        // ignored, but "==" is at depth 0. "<" also matches at the start of "<=", which selects
        // the same strategies.
        if (!hayComposite) {
            expresion = getOriginalExpression();

            parentPresent = 0;
            for (int i = 0; (i < expresion.length()); i++) {
                if (expresion.charAt(i) == '(') {
                    parentPresent++;
                }
                if (expresion.charAt(i) == ')') {
                    parentPresent--;
                }
                if ((expresion.startsWith("==", i) || expresion.startsWith("!=", i)
                        || expresion.startsWith(">=", i)
                        || expresion.startsWith("<=", i)
                        || expresion.startsWith("<", i)
                        || expresion.startsWith(">", i)) && parentPresent == 0) {
                    hayEquation = true;
                    parseEn = new EquationParseStrategy();
                    evalEn = new EquationEvalStrategy();
                }
            }

            // With neither a connector nor a comparison at the top level, for example "a.b + 2" or
            // "max(a.b, 3)", the value strategies handle the text.
            if (!hayEquation) {
                parseEn = new ValueParseStrategy();
                evalEn = new ValueEvalStrategy();
            }
        }
        this.evalStrategy = evalEn;
        this.parseStrategy = parseEn;
    }

    /**
     * Requires a space immediately before the keyword and immediately after it, three characters
     * on for AND and NOR and two for OR. At index 0, startsWith with offset -1 returns false, so a
     * leading keyword never counts, and "ORDER" fails the trailing space test. In "A.B == 1 NOR
     * C.D == 2" only the N position passes, since the O has an N rather than a space in front.
     */
    private boolean isSafeLogicSeparator(String pExp, int pInt) {
        boolean isLogic = false;
        if (pExp.startsWith(" ", pInt - 1)) {
            if (pExp.startsWith(ST_CONDITION_AND, pInt)
                    || pExp.startsWith(ST_CONDITION_NOR, pInt)) {
                if (pExp.startsWith(" ", pInt + THREE)) {
                    isLogic = true;
                }
            } else {
                if (pExp.startsWith(ST_CONDITION_OR, pInt)) {
                    if (pExp.startsWith(" ", pInt + TWO)) {
                        isLogic = true;
                    }
                }
            }
        }
        return isLogic;
    }

    public final EvalStrategy getEvalEstrategy() {
        return evalStrategy;
    }

    public final void setEvalEstrategy(EvalStrategy pEvalStrategy) {
        this.evalStrategy = pEvalStrategy;
    }

    public final ParseStrategy getParseEstrategy() {
        return parseStrategy;
    }

    public final void setParseEstrategy(ParseStrategy pParseStrategy) {
        this.parseStrategy = pParseStrategy;
    }

    public final ForwardChangingRule getFirstMember() {
        return firstMember;
    }

    public final void setFirstMember(ForwardChangingRule pFirstMember) {
        this.firstMember = pFirstMember;
    }

    public final ForwardChangingRule getSecondMember() {
        return secondMember;
    }

    public final void setSecondMember(ForwardChangingRule pSecondMember) {
        this.secondMember = pSecondMember;
    }

    public final int getOperation() {
        return operation;
    }

    public final void setOperation(int pOperation) {
        this.operation = pOperation;
        // A zero operation marks the node as a leaf, so both members are dropped.
        if (this.operation == 0) {
            this.firstMember = null;
            this.secondMember = null;
        }
    }

    public final String getOriginalExpression() {
        return originalExpression;
    }

    public final void setOriginalExpression(String pOriginalExpression) {
        this.originalExpression = pOriginalExpression;
    }

    /**
     * Literal types return the stored value unchanged, type 0 reads the context registry,
     * TYPE_NORMAL folds the two members and TYPE_FUNCTION calls into Functions; any other type
     * yields null.
     */
    public final Object getValue() throws RulesEvaluationException {
        Object salida = null;
        switch (type) {
        case 0:
            salida = getValueFromContextObject();
            break;
        case TYPE_STRING:
            salida = value;
            break;
        case TYPE_INT:
            salida = value;
            break;
        case TYPE_BOOLEAN:
            salida = value;
            break;
        case TYPE_NORMAL:
            salida = resolveOperation();
            break;
        case TYPE_DOUBLE:
            salida = value;
            break;
        case TYPE_FUNCTION:
            salida = resolveFunction();
            break;
        default:
            break;
        }
        return salida;
    }

    public final void addError(RuleError pError) {
        errors.add(pError);
    }

    /**
     * Only the totals are compared, not the order of the parentheses, and quotes need only an even
     * count. Either failure marks the node unparseable and stores an error with position -1, which
     * later makes evaluateSyntax false.
     */
    private void evalParenthesisAndQuotes() {
        String condition = this.getOriginalExpression();
        int countOpenParenthesis = 0;
        int countClosedParenthesis = 0;
        int countSingleQuotes = 0;
        for (int i = 0; i < condition.length(); i++) {
            char c = condition.charAt(i);

            if (c == '(') {
                countOpenParenthesis++;
            } else {
                if (c == ')') {
                    countClosedParenthesis++;
                } else {
                    if (c == '\'') {
                        countSingleQuotes++;
                    }
                }
            }
        }

        if (countOpenParenthesis != countClosedParenthesis) {
            this.isParseable = false;
            this.errors.add(new RuleError(condition, -1, RuleErrorType.ODD_PARENTHESIS_NUMBER));
        }
        if (countSingleQuotes % 2 == 1) {
            this.isParseable = false;
            this.errors.add(new RuleError(this.originalExpression, -1,
                    RuleErrorType.ODD_SINGLE_QUOTES_NUMBER));
        }
    }

    /**
     * Structural errors are computed fresh on every call. Under a value or equation node, a member
     * using the equation strategy gives an INVALID_*_NOT_EQUATION error and one using the logical
     * strategy gives INVALID_*_NOT_LOGICAL_OPERATORS; logical nodes get no such check here.
     */
    public final List<RuleError> getErrors() {
        List<RuleError> salida = new ArrayList<>();
        // Remembers how many persistent errors exist so the structural ones appended below can be
        // cut off again at the end.
        int storedErrors = this.errors.size();

        EvalStrategy esta = null;
        EvalStrategy estb = null;

        if (this.getFirstMember() != null) {
            esta = this.getFirstMember().getEvalEstrategy();
        }
        if (this.getSecondMember() != null) {
            estb = this.getSecondMember().getEvalEstrategy();
        }
        String expression = this.getOriginalExpression();

        if (this.getEvalEstrategy() instanceof ValueEvalStrategy) {
            if (esta != null) {
                if (esta instanceof EquationEvalStrategy) {
                    this.errors.add(new RuleError(expression, -1,
                            RuleErrorType.INVALID_FM_NOT_EQUATION));
                } else {
                    if (esta instanceof LogicalEvalStrategy) {
                        this.errors.add(new RuleError(expression, -1,
                                RuleErrorType.INVALID_FM_NOT_LOGICAL_OPERATORS));
                    }
                }
            }
            if (estb != null) {
                if (estb instanceof EquationEvalStrategy) {
                    this.errors.add(new RuleError(expression, -1,
                            RuleErrorType.INVALID_SM_NOT_EQUATION));
                } else {
                    if (estb instanceof LogicalEvalStrategy) {
                        this.errors.add(new RuleError(expression, -1,
                                RuleErrorType.INVALID_SM_NOT_LOGICAL_OPERATORS));
                    }
                }
            }
        }

        if (this.getEvalEstrategy() instanceof EquationEvalStrategy) {
            if (esta != null) {
                if (esta instanceof LogicalEvalStrategy) {
                    this.errors.add(new RuleError(expression, -1,
                            RuleErrorType.INVALID_FM_NOT_LOGICAL_OPERATORS));
                } else {
                    if (esta instanceof EquationEvalStrategy) {
                        this.errors.add(new RuleError(expression, -1,
                                RuleErrorType.INVALID_FM_NOT_EQUATION));
                    }
                }
            }
            if (estb != null) {
                if (estb instanceof LogicalEvalStrategy) {
                    this.errors.add(new RuleError(expression, -1,
                            RuleErrorType.INVALID_SM_NOT_LOGICAL_OPERATORS));
                } else {
                    if (estb instanceof EquationEvalStrategy) {
                        this.errors.add(new RuleError(expression, -1,
                                RuleErrorType.INVALID_SM_NOT_EQUATION));
                    }
                }
            }
        }


        salida.addAll(this.errors);
        // Clearing this tail after copying keeps repeated getErrors or evaluateSyntax calls from
        // piling up duplicate structural errors, while errors stored by the constructor or
        // addError remain; members' errors follow this node's own in the returned list.
        this.errors.subList(storedErrors, this.errors.size()).clear();
        if (this.getFirstMember() != null) {
            salida.addAll(this.getFirstMember().getErrors());
        }
        if (this.getSecondMember() != null) {
            salida.addAll(this.getSecondMember().getErrors());
        }
        return salida;
    }

    @Override
    public final String getName() {
        return mName;
    }

    @Override
    public final boolean eval(Map<String, ContextObject> pInputFields) throws RulesEvaluationException {
        // Same effect as the HashMap overload; a caller holding a HashMap gets that overload
        // chosen at compile time.
        ContextRegistry.getInstance().setContextObjects(pInputFields);
        return getEvalEstrategy().evaluate(this);
    }

    @Override
    public final void setOnTrueActions(List<IRuleAction> pActionsTrue) {
        // The given list itself is stored, so later changes the caller makes to it show up here;
        // the same holds for the false actions.
        this.mActionsTrue = pActionsTrue;
    }

    @Override
    public final void setOnFalseActions(List<IRuleAction> pActionsFalse) {
        this.mActionsFalse = pActionsFalse;
    }

    @Override
    public final List<IRuleAction> getActionsTrue() {
        return mActionsTrue;
    }

    @Override
    public final List<IRuleAction> getActionsFalse() {
        return mActionsFalse;
    }

    @Override
    public final String getDescription() {
        return mDescription;
    }

    public final String getMethodName() {
        return methodName;
    }

    public final void setMethodName(String pMethodName) {
        this.methodName = pMethodName;
    }

    /**
     * Prefixes every bare identifier outside single-quoted literals with the given prefix,
     * leaving the logical connectors untouched.
     */
    private String parseFilter(String what, String with) {
        // Pieces at even indexes of the split on "'" lie outside literals, odd ones inside. Each
        // outside token is stripped of parentheses, and if what remains is letters only and not a
        // connector, true or false, that word gets the prefix inside the original token. For
        // "(level > 5) AND name == 'box'" with "Filter." this gives "(Filter.level > 5) AND
        // Filter.name == 'box'"; dotted names and numbers stay unchanged.
        String[] originals = what.split("'");
        for (int i = 0; i < originals.length; i++) {
            if (i % 2 == 0) {
                String[] elements = originals[i].split(" ");
                for (int u = 0; u < elements.length; u++) {
                    String replace = elements[u];
                    while (replace.contains("(")) {
                        replace = replace.replace("(", "");
                    }
                    while (replace.contains(")")) {
                        replace = replace.replace(")", "");
                    }
                    if (replace.matches("[a-zA-Z]*")) {
                        String replaceUp = replace.toUpperCase(Locale.ENGLISH);
                        if ((replaceUp.compareTo(ST_CONDITION_OR) != 0)
                                && (replaceUp.compareTo(ST_CONDITION_AND) != 0)
                                && (replaceUp.compareTo(ST_CONDITION_NOR) != 0)
                                && (replaceUp.compareTo("TRUE") != 0)
                                && (replaceUp.compareTo("FALSE") != 0)
                                && (replace.compareTo("") != 0)) {
                            // The word is used as a regex pattern and every occurrence inside the
                            // token is replaced; being letters only, it matches literally.
                            elements[u] = elements[u].replaceAll(replace, with + replace);
                        }
                    }
                }
                originals[i] = ClientLogUtils.join(java.util.Arrays.asList(elements), " ");
            } else {
                originals[i] = "'" + originals[i] + "'";
            }
        }
        return ClientLogUtils.join(java.util.Arrays.asList(originals), " ");
    }

    /**
     * getValue is called on both members unconditionally, so both must be present.
     */
    private Object resolveOperation() throws RulesEvaluationException {
        Object salida = null;

        Object val1 = this.firstMember.getValue();
        Object val2 = this.secondMember.getValue();

        // A String on either side turns any operation into concatenation: "abc" and 5 give "abc5",
        // and a null on the other side contributes the text "null".
        if ((val1 instanceof String) || (val2 instanceof String)) {
            salida = "" + val1 + val2;
        } else {
            // int +, - and * wrap on overflow as Java int arithmetic does.
            if ((val1 instanceof Integer) && (val2 instanceof Integer)) {
                switch (operation) {
                case OPERATION_PLUS:
                    salida = (int) val1 + (int) val2;
                    break;
                case OPERATION_MINUS:
                    salida = (int) val1 - (int) val2;
                    break;
                case OPERATION_MULTIPLY:
                    salida = (int) val1 * (int) val2;
                    break;
                case OPERATION_DIVISION:
                    if (((Integer) val2) == 0) {
                        throw new RulesEvaluationException("Error: division by zero");
                    } else {
                        // Integer division is done in double, so 7 / 2 gives 3.5 rather than 3,
                        // while modulus stays integral.
                        salida = ((double) (int) val1) / ((double) (int) val2);
                    }
                    break;
                case OPERATION_MODULUS:
                    if (((Integer) val2) == 0) {
                        throw new RulesEvaluationException("Error: modulus by zero");
                    } else {
                        salida = (int) val1 % (int) val2;
                    }
                    break;
                default:
                    break;
                }
            } else {
                if ((val1 instanceof Double) && (val2 instanceof Double)) {
                    switch (operation) {
                    case OPERATION_PLUS:
                        salida = (double) val1 + (double) val2;
                        break;
                    case OPERATION_MINUS:
                        salida = (double) val1 - (double) val2;
                        break;
                    case OPERATION_MULTIPLY:
                        salida = (double) val1 * (double) val2;
                        break;
                    case OPERATION_DIVISION:
                        if (((Double) val2) == 0) {
                            throw new RulesEvaluationException("Error: division by zero");
                        } else {
                            salida = ((Double) val1) / ((Double) val2);
                        }
                        break;
                    case OPERATION_MODULUS:
                        if (((Double) val2) == 0) {
                            throw new RulesEvaluationException("Error: modulus by zero");
                        } else {
                            salida = ((Double) val1) % ((Double) val2);
                        }
                        break;
                    default:
                        break;
                    }

                } else {
                    // Mixed Integer and Double operands are promoted to double, so 3 + 0.5 gives
                    // 3.5.
                    if ((val1 instanceof Integer) && (val2 instanceof Double)) {
                        switch (operation) {
                        case OPERATION_PLUS:
                            salida = ((Integer) val1) + ((Double) val2);
                            break;
                        case OPERATION_MINUS:
                            salida = ((Integer) val1) - ((Double) val2);
                            break;
                        case OPERATION_MULTIPLY:
                            salida = ((Integer) val1) * ((Double) val2);
                            break;
                        case OPERATION_DIVISION:
                            if (((Double) val2) == 0) {
                                throw new RulesEvaluationException("Error: division by zero");
                            } else {
                                salida = ((Integer) val1) / ((Double) val2);
                            }
                            break;
                        case OPERATION_MODULUS:
                            if (((Double) val2) == 0) {
                                throw new RulesEvaluationException("Error: modulus by zero");
                            } else {
                                salida = ((Integer) val1) % ((Double) val2);
                            }
                            break;
                        default:
                            break;
                        }

                    } else {
                        if ((val1 instanceof Double) && (val2 instanceof Integer)) {
                            switch (operation) {
                            case OPERATION_PLUS:
                                salida = ((Double) val1) + ((Integer) val2);
                                break;
                            case OPERATION_MINUS:
                                salida = ((Double) val1) - ((Integer) val2);
                                break;
                            case OPERATION_MULTIPLY:
                                salida = ((Double) val1) * ((Integer) val2);
                                break;
                            case OPERATION_DIVISION:
                                if (((Integer) val2) == 0) {
                                    throw new RulesEvaluationException("Error: division by zero");
                                } else {
                                    salida = ((Double) val1) / ((Integer) val2);
                                }
                                break;
                            case OPERATION_MODULUS:
                                if (((Integer) val2) == 0) {
                                    throw new RulesEvaluationException("Error: modulus by zero");
                                } else {
                                    salida = ((Double) val1) % ((Integer) val2);
                                }
                                break;
                            default:
                                break;
                            }

                        }
                    }
                }
            }
        }
        // Any other pairing, such as Boolean operands, leaves the result null.
        return salida;
    }

    private Object getValueFromContextObject() {
        Object result = null;
        // Text before the first dot names the registry entry and everything after is the property:
        // "battery.level" reads property "level" of object "battery". Property text containing
        // "contains" goes to evaluateFilters instead.
        String contextObjectId = getOriginalExpression().substring(0,
                getOriginalExpression().indexOf("."));
        String property = getOriginalExpression().substring(
                getOriginalExpression().indexOf(".") + 1);
        ContextObject cO = ContextRegistry.getInstance().getContextObject(contextObjectId);
        try {
            if (property.contains("contains")) {
                result = evaluateFilters(property, cO);
            } else {
                // Property types are checked in turn. String values of INTEGER, DOUBLE and BOOLEAN
                // properties are converted, so "42" on an INTEGER property yields 42. A
                // CONTEXT_WRAPPER property returns the object's wrapper, and types outside these
                // five leave the result null.
                if (cO.getPropertyType(property) == ContextType2.CONTEXT_WRAPPER) {
                    result = cO.getWrapper();
                } else {
                    if (cO.getPropertyType(property) == ContextType2.STRING) {
                        result = cO.getProperty(property);
                    } else {
                        if (cO.getPropertyType(property) == ContextType2.INTEGER) {
                            Object tmpResult = cO.getProperty(property);
                            if (tmpResult instanceof String) {
                                result = Integer.valueOf((String) tmpResult);
                            } else {
                                result = tmpResult;
                            }
                        } else {
                            if (cO.getPropertyType(property) == ContextType2.DOUBLE) {
                                Object tmpResult = cO.getProperty(property);
                                if (tmpResult instanceof String) {
                                    result = Double.valueOf((String) tmpResult);
                                } else {
                                    result = tmpResult;
                                }
                            } else {
                                if (cO.getPropertyType(property) == ContextType2.BOOLEAN) {
                                    Object tmpResult = cO.getProperty(property);
                                    if (tmpResult instanceof String) {
                                        result = Boolean.valueOf((String) tmpResult);
                                    } else {
                                        result = tmpResult;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception, including a missing registry entry or a malformed number, is printed
            // and the method returns null instead of failing the evaluation; a RulesException from
            // evaluateFilters is absorbed the same way.
            ex.printStackTrace();
        }
        return result;
    }

    private Object resolveFunction() throws RulesEvaluationException {
        Object result = null;

        // getMethods includes inherited public methods; the call text in value loses everything up
        // to its first "(" and its last character, so "max(a.b, 3)" yields the argument list "a.b,
        // 3".
        Method[] vMethods = Functions.class.getMethods();
        for (Method vAux : vMethods) {
            if (vAux.getName().compareTo(getMethodName()) == 0) {
                String vFC = (String) value;
                String vFuncParams = vFC.substring(vFC.indexOf("(") + 1, vFC.length() - 1);

                Object[] vParExpressions = ExpressionUtils.splitParameters(vFuncParams);
                Object[] vParValues = new Object[vParExpressions.length];
                Class[] vParTypes = vAux.getParameterTypes();

                for (int i = 0; i < vParExpressions.length; i++) {
                    // Each argument is built, parsed and syntax-checked as its own rule, then read
                    // through getValue under the registry map already installed.
                    ForwardChangingRule vValues = new ForwardChangingRule(
                            (String) vParExpressions[i], 0);
                    vValues.parseExpression();
                    if (vValues.evaluateSyntax()) {
                        Object vAux1 = vValues.getValue();
                        try {
                            // On a type mismatch an Integer becomes a Double (3 to 3.0) or a
                            // Double is truncated to an Integer (2.9 to 2) when the parameter is
                            // that boxed type; anything else becomes null. Arguments beyond the
                            // parameter count reach the IndexOutOfBoundsException branch and are
                            // stored as null.
                            vParValues[i] = vParTypes[i].cast(vAux1);
                        } catch (ClassCastException pE) {
                            String vName = vParTypes[i].getCanonicalName();
                            if (vAux1 instanceof Integer && vName.compareTo("java.lang.Double") == 0) {
                                vParValues[i] = Double.valueOf(((Integer) vAux1).intValue());
                            } else {
                                if (vAux1 instanceof Double && vName.compareTo("java.lang.Integer") == 0) {
                                    vParValues[i] = (Integer) ((Double) vAux1).intValue();
                                } else {
                                    vParValues[i] = null;
                                }
                            }
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                            vParValues[i] = null;
                        }
                    } else {
                        // An argument that fails the syntax check leaves its slot null.
                        for (RuleError vErrAux : vValues.getErrors()) {
                            new StringBuilder().append(vErrAux.getErrorType())
                                    .append(" inside the expression: ").append(vErrAux.getExpression());
                        }
                    }
                }
                // Success breaks out of the scan. An IllegalArgumentException, for example from a
                // wrong argument count, is printed and the loop goes on to the next method with
                // the same name, so overloads are tried in getMethods order; if none succeeds null
                // is returned. Each attempt uses a new Functions instance.
                try {
                    result = vAux.invoke(new Functions(), vParValues);
                    break;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    private Boolean evaluateFilters(String filter, ContextObject cO) throws RulesException {
        Boolean salida = null;
        boolean someTrue = false;

        // The offset 10 skips ".contains(", and the last character, the closing parenthesis, is
        // dropped: "items.contains(level > 5)" gives key "items" and expression "level > 5".
        String key = filter.substring(0, filter.indexOf(".contains"));
        String expresion = filter.substring(filter.indexOf(".contains") + 10, filter.length() - 1);
        // Only a CONTEXT_WRAPPER_LIST property is filtered; any other type returns null.
        if (ContextType2.CONTEXT_WRAPPER_LIST == cO.getPropertyType(key)) {
            List<ContextObject> lcOs = (List<ContextObject>) cO.getProperty(key);
            // Each element's eval replaces the registry's map, so the outer map is saved here and
            // reinstalled after the loop; without that, later lookups in the enclosing rule would
            // see only the "Filter" entry.
            Map<String, ContextObject> outerObjects = ContextRegistry.getInstance().getContextObjects();
            for (ContextObject lcO : lcOs) {
                // Each element is installed alone under "Filter", and parseFilter rewrites the
                // expression so its bare names read from that element; the first element that
                // evaluates true ends the scan with true.
                HashMap<String, ContextObject> intelObject = new HashMap<String, ContextObject>();
                intelObject.put(FILTER_PREFIX, lcO);
                String parsedExpValue = parseFilter(expresion, "Filter.");
                ForwardChangingRule vValues = new ForwardChangingRule(parsedExpValue, 0);
                vValues.parseExpression();
                if (vValues.evaluateSyntax()) {
                    try {
                        if (Boolean.valueOf(vValues.eval(intelObject))) {
                            someTrue = true;
                            salida = true;
                            break;
                        }
                    } catch (Exception ex) {
                        // a failing element does not match; try the next one
                    }
                } else {
                    for (RuleError vErrAux : vValues.getErrors()) {
                        new StringBuilder().append(vErrAux.getErrorType())
                                .append(" inside the expression: ").append(vErrAux.getExpression());
                    }
                }
            }
            ContextRegistry.getInstance().setContextObjects(outerObjects);
            // An empty list, or one where no element matched, gives false.
            if (!someTrue) {
                salida = false;
            }
        }

        return salida;
    }

    public final boolean isParseable() {
        return isParseable;
    }

    public final void setParseable(boolean isParseable) {
        this.isParseable = isParseable;
    }

    @Override
    public final String getCondition() {
        // Returns the expression after identifyStrategy stripped its outer parentheses, which may
        // differ from the text passed to the constructor.
        return originalExpression;
    }
    @Override
    public final boolean enableProviderAutomatically() {
        // The flag is only stored and returned in this class.
        return mEnableProvider;
    }

    public final void enableProviderAutomatically(boolean pEnableProvider) {
        this.mEnableProvider = pEnableProvider;
    }

    public final int getType() {
        return type;
    }

    public final void setType(int pType) {
        this.type = pType;
    }

    public final void setValue(Object pValue) {
        this.value = pValue;
    }

    public int getRelativePosition() {
        return mRelativePosition;
    }

    public void setRelativePosition(int pValue) {
        this.mRelativePosition = pValue;
    }

}
