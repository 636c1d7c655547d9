package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.flow.resources.ExpressionEvaluatorExceptionBundle;
import com.wm.util.SimpleDateFormatPool;
import com.wm.util.Trace;

import java.math.BigDecimal;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

/**
 * This class is a utility which evaluates expressions, e.g. to boolean values (true or false).
 */

public class ExpressionEvaluator {
    /** Constant used for constructing ExpressionEvaluator for a case-sensitive parsing */
    public static final boolean CASE_SENSITIVE = true;

    /** Constant used for constructing ExpressionEvalator for a case-insensitive parsing */
    public static final boolean CASE_INSENSITIVE = false;

    /** Default format to be used for converting a String into a date object, and vice versa */
    static final String DefaultDateFormat = Trace.DEFAULT_DATE_FORMAT;

    /** This is the SimpleDateFormat which is used to convert dates in Strings to date structures, and vice versa */
    static final SimpleDateFormatPool sdfPool = new SimpleDateFormatPool(DefaultDateFormat);

    /**
     * Evaluates an expression to a boolean value
     * @param expression   boolean expression to parse
     * @param data         IData used while evaluating expression
     * @param caseSensitive   flag signifying whether parsing should be case-sensitive or not
     * @param useNumbers   flag signifying whether string should be converted to numerics when comparing
     * @exception MalformedExpressionException bad expression
     * @return value of expression
     */
    public static boolean evalToBoolean(String expression,
                                        IData data,
                                        boolean caseSensitive,
                                        boolean useNumbers)
            throws MalformedExpressionException {
                return evalToBoolean(expression,data,caseSensitive,useNumbers,null);
            }

    /**
     * Evaluates an expression to a boolean value
     * @param expression   boolean expression to parse
     * @param data         IData used while evaluating expression
     * @param caseSensitive   flag signifying whether parsing should be case-sensitive or not
     * @param useNumbers   flag signifying whether string should be converted to numerics when comparing
     * @param locale  Locale object which will be used for string collation. Set to null for plain String comparison.
     * @exception MalformedExpressionException bad expression
     * @return value of expression
     */
    public static boolean evalToBoolean(String expression,
                                        IData data,
                                        boolean caseSensitive,
                                        boolean useNumbers,
                                        Locale locale)
            throws MalformedExpressionException {
        ExpressionEvaluator eval = new ExpressionEvaluator(data,caseSensitive,useNumbers,locale);
        return getBoolean(eval.evaluate(expression));
    }

    /**
     * Evaluates an expression to a boolean value
     * @param expression   boolean expression to parse
     * @param data         IData used while evaluating expression
     * @param locale       locale used for collating support.
     * @exception MalformedExpressionException bad expression
     * @return value of expression
     */
    public static boolean evalToBoolean(String expression,
                                        IData data,
                                        Locale locale)
            throws MalformedExpressionException {
                return evalToBoolean(expression,data,true,true,locale);
            }

    /**
     * Evaluate an expression to a boolean value
     * @param expression boolean expression to parse
     * @param data       IData used while evaluating expression
     * @exception MalformedExpressionException - bad expression
     * @return value of expression
     */
    public static boolean evalToBoolean(String expression, IData data) throws MalformedExpressionException {
        return evalToBoolean(expression, data, CASE_SENSITIVE, true);
    }

    /**
     * A process-wide registry keyed by function name, shared by all evaluators; registering an
     * existing name replaces the previous function.
     */
    private static Hashtable gFunctions = new Hashtable();
    /**
     * With returnDelims set, every one of these characters comes back as its own token, so "a>=b"
     * yields "a", ">", "=", "b" and the operator is joined later. Whitespace is a delimiter too
     * and is dropped outside quotes.
     */
    private static final String DELIMITERS = "=!><&|()\"'\\/% \t\n\r,";
    private static final String QUOTE_DELIMITERS = "\"'%/";
    private static final String QUOTE_FIELD = "%";
    private static final String QUOTE_REGEXP = "/";
    private static final String ESCAPE = "\\";
    private static final int MAX_NUMBER_LENGTH = 20;
    private static final int MIN_NUMBER_LENGTH = 0;
    private static final String NUMBER_CHARS = "0123456789.eE+-";

    protected static final int TYPE_STRING = 0;
    protected static final int TYPE_FIELD = 1;
    protected static final int TYPE_REGEXP = 2;
    protected static final int TYPE_UNQUOTED = 3;
    protected static final int TYPE_COMPARATOR = 4;
    protected static final int TYPE_BUILTIN = 5;

    // global methods for manipulating functions

    public static void registerFunction(String fName, ExpressionFunctionIf fif) {
        gFunctions.put(fName, fif);
    }

    public static void unregisterFunction(String fName) {
        gFunctions.remove(fName);
    }

    public static ExpressionFunctionIf getFunction(String fName) {
        return (ExpressionFunctionIf) gFunctions.get(fName);
    }

    public ExpressionEvaluator(IData data, boolean caseSensitive, boolean useNumbers) {
        this(data, caseSensitive, useNumbers, null);
    }

    /**
     * The data must not be null because its cursor is taken here. useNumbers is not stored; the
     * numeric mode is decided for each comparison in evalComparator.
     */
    public ExpressionEvaluator(IData data, boolean caseSensitive, boolean useNumbers, Locale locale) {
        gData = data;
        gDataCursor = data.getCursor();
        gCaseSensitive = caseSensitive;
        gLocale = locale;
    }

    /**
     * Evaluate an expression
     * @param expression expression to parse
     * @exception MalformedExpressionException bad expression
     * @return evaluated expression, or null for a null expression
     */
    public Object evaluate(String expression) throws MalformedExpressionException {
        if (expression == null) {
            return null;
        }
        Token[] tokens = getTokens(expression);
        return parse(tokens);
    }

    /**
     * Check the syntax of an expression against empty data
     * @param expression expression to check
     * @exception MalformedExpressionException bad expression
     */
    public static void syntaxCheck(String expression) throws MalformedExpressionException {
        // Parses against empty IData, so field lookups return NULL_OBJECT and only structural
        // errors are raised.
        ExpressionEvaluator e = new ExpressionEvaluator(IDataFactory.create(), true, false);
        e.parse(expression);
    }

    public Object parse(String expression) throws MalformedExpressionException {
        if (expression == null) {
            return null;
        }
        Token[] tokens = getTokens(expression);
        return parse(tokens);
    }

    /**
     * These built-in tokens all have a null value and share one of two types, so they differ only
     * by identity; the parser always compares them with ==, never by content.
     */
    protected static final Token TOKEN_AND = new Token(TYPE_BUILTIN, null);
    protected static final Token TOKEN_OR = new Token(TYPE_BUILTIN, null);
    protected static final Token TOKEN_EQUALS = new Token(TYPE_COMPARATOR, null);
    protected static final Token TOKEN_NOT_EQUALS = new Token(TYPE_COMPARATOR, null);
    protected static final Token TOKEN_GREATER_THAN = new Token(TYPE_COMPARATOR, null);
    protected static final Token TOKEN_GREATER_OR_EQUAL = new Token(TYPE_COMPARATOR, null);
    protected static final Token TOKEN_LESS_THAN = new Token(TYPE_COMPARATOR, null);
    protected static final Token TOKEN_LESS_OR_EQUAL = new Token(TYPE_COMPARATOR, null);
    protected static final Token TOKEN_NOT = new Token(TYPE_BUILTIN, null);
    protected static final Token TOKEN_NULL = new Token(TYPE_BUILTIN, null);
    protected static final Token TOKEN_POSITIVE_INFINITY = new Token(TYPE_BUILTIN, null);
    protected static final Token TOKEN_NEGATIVE_INFINITY = new Token(TYPE_BUILTIN, null);
    protected static final Token TOKEN_NOT_A_NUMBER = new Token(TYPE_BUILTIN, null);
    protected static final Token TOKEN_OPEN_PAREN = new Token(TYPE_BUILTIN, null);
    protected static final Token TOKEN_CLOSE_PAREN = new Token(TYPE_BUILTIN, null);
    protected static final Token TOKEN_COMMA = new Token(TYPE_BUILTIN, null);

    protected static final Token TOKEN_L_EQUALS = new Token(TYPE_COMPARATOR, null);
    protected static final Token TOKEN_L_NOT_EQUALS = new Token(TYPE_COMPARATOR, null);
    protected static final Token TOKEN_L_GREATER_THAN = new Token(TYPE_COMPARATOR, null);
    protected static final Token TOKEN_L_GREATER_OR_EQUAL = new Token(TYPE_COMPARATOR, null);
    protected static final Token TOKEN_L_LESS_THAN = new Token(TYPE_COMPARATOR, null);
    protected static final Token TOKEN_L_LESS_OR_EQUAL = new Token(TYPE_COMPARATOR, null);

    /**
     * Lookup is exact and case-sensitive, so "and" is an operator but "AND" becomes an unquoted
     * token. Two-character operators only match when both characters arrive as separate delimiter
     * tokens, which addToken joins.
     */
    private static final Object[][] TOKEN_TABLE =
            {
                    { "=", TOKEN_EQUALS },
                    { "==", TOKEN_EQUALS },
                    { "!=", TOKEN_NOT_EQUALS },
                    { "<>", TOKEN_NOT_EQUALS },
                    { ">", TOKEN_GREATER_THAN },
                    { ">=", TOKEN_GREATER_OR_EQUAL },
                    { "<", TOKEN_LESS_THAN },
                    { "<=", TOKEN_LESS_OR_EQUAL },
                    { "&", TOKEN_AND },
                    { "&&", TOKEN_AND },
                    { "and", TOKEN_AND },
                    { "|", TOKEN_OR },
                    { "||", TOKEN_OR },
                    { "or", TOKEN_OR },
                    { "!", TOKEN_NOT },
                    { "not", TOKEN_NOT },
                    { "(", TOKEN_OPEN_PAREN },
                    { ")", TOKEN_CLOSE_PAREN },
                    { "$null", TOKEN_NULL },
                    { "$infinity", TOKEN_POSITIVE_INFINITY },
                    { "$+infinity", TOKEN_POSITIVE_INFINITY },
                    { "$-infinity", TOKEN_NEGATIVE_INFINITY },
                    { "$NaN", TOKEN_NOT_A_NUMBER },
                    { ",", TOKEN_COMMA },
                    { "L_EQUALS", TOKEN_L_EQUALS },
                    { "L_NOT_EQUALS", TOKEN_L_NOT_EQUALS },
                    { "L_GREATER_THAN", TOKEN_L_GREATER_THAN },
                    { "L_GREATER_OR_EQUAL", TOKEN_L_GREATER_OR_EQUAL },
                    { "L_LESS_THAN", TOKEN_L_LESS_THAN },
                    { "L_LESS_OR_EQUAL", TOKEN_L_LESS_OR_EQUAL }
            };

    private static final int TABLE_LENGTH = TOKEN_TABLE.length;

    /**
     * Sentinels compared by identity. NULL_OBJECT stands for a null or missing value so it can sit
     * on the Stack, and getBoolean treats it and FALSE_OBJECT as false.
     */
    private static final Object NULL_OBJECT = new Object();
    private static final Object TRUE_OBJECT = new Object();
    private static final Object FALSE_OBJECT = new Object();

    private static final int STATE_NORMAL = 0;
    private static final int STATE_QUOTE = 1;
    private static final int STATE_ESCAPE = 2;

    private static void throwException(String key) throws MalformedExpressionException {
        throw new MalformedExpressionException(ExpressionEvaluatorExceptionBundle.class, key, "");
    }

    // instance methods

    // tokenizer methods

    // tokenizer state variables
    private int gState = STATE_NORMAL;
    private int gNextState;
    private String gQuoteStr;

    private boolean collectibleTokenType(int type) {
        return type == TYPE_STRING || type == TYPE_FIELD || type == TYPE_REGEXP;
    }

    private int stringToTokenType(String text) {
        if (text.equals(QUOTE_FIELD)) {
            return TYPE_FIELD;
        } else if (text.equals(QUOTE_REGEXP)) {
            return TYPE_REGEXP;
        } else {
            return TYPE_STRING;
        }
    }

    private Token matchToken(String text) {
        for (int i = 0; i < TABLE_LENGTH; i++) {
            if (TOKEN_TABLE[i][0].equals(text)) {
                return (Token) TOKEN_TABLE[i][1];
            }
        }

        return null;
    }

    /**
     * Returns null for anything that is not numeric, including the empty string. Float and Double
     * go through toString so that 0.1 becomes exactly 0.1 and not the long binary expansion that
     * new BigDecimal(double) would give. Other Number types pass through doubleValue.
     */
    private BigDecimal getBigDecimal(Object obj) {
        if (obj instanceof String) {
            String text = (String) obj;

            int len = text.length();
            if (len > 0) {
                try {
                    return new BigDecimal(text);
                } catch (NumberFormatException x) { }
            }
        } else if (obj instanceof BigDecimal) {
            return (BigDecimal) obj;
        } else if (obj instanceof Float || obj instanceof Double) {
            return new BigDecimal(obj.toString());
        } else if (obj instanceof Number) {
            return new BigDecimal(((Number) obj).doubleValue());
        }

        return null;
    }

    private Long getDate(Object obj) {
        if (obj instanceof Date) {
            return new Long(((Date) obj).getTime());
        } else if (obj instanceof String) {
            return string2Date((String)obj);
        }
        return null;
    }

    /** If input string begins with a valid year, return true. Else false */
    boolean beginsWithValidYear(String text) {
        int len = text==null ? 0 : text.length();
        if (len == 0) { return false; }

        int idx = 0;
        if (idx<len && text.charAt(idx)=='-') { // in case it's a grossly unlikely BCE
            ++idx;
        }

        // should APPEAR to be the right format
        if (idx<len && !Character.isDigit(text.charAt(idx))) { return false; } // invalid for sure
        ++idx;
        while (idx<len) {
            if (text.charAt(idx)=='-') { break; }
            if (!Character.isDigit(text.charAt(idx))) {
                return false; // invalid for sure
            }
            ++idx;
        }

        // digits and stopped at a hyphen
        return (idx<len && text.charAt(idx)=='-');
    }

    /**
     * The formatter comes from a pool and is always returned in finally. Any parse failure gives
     * null, which means "not a date", so the comparison falls back to other rules.
     */
    Long string2Date(String dtstr) {

        if (!beginsWithValidYear(dtstr)) return null;

        SimpleDateFormat sdf = sdfPool.getInstance();
        try {
            Date dt = sdf.parse(dtstr);
            return new Long(dt.getTime());
        } catch (Throwable t) {
        } finally {
            sdfPool.returnInstance(sdf);        
        }
        return null;
    }

    /**
     * Adjacent quoted pieces of the same type are joined. This rebuilds text that the tokenizer
     * split at delimiters: 'a b' arrives as "a", " ", "b" and becomes "a b". The same joining also
     * turns 'a''b' into one string "ab".
     */
    private void addTokenToVector(Vector tokens, Token token) {
        int size = tokens.size();
        if (collectibleTokenType(token.type) && (size > 0)) {
            Token last = (Token) tokens.elementAt(size - 1);
            if (last.type == token.type) {
                last.value = (String) last.value + (String) token.value;
                return;
            }
        }

        tokens.addElement(token);
    }

    /**
     * Returns true only when nextToken has been consumed here as well. gState moves NORMAL to
     * QUOTE on an opening delimiter, QUOTE to ESCAPE on a backslash, and back again.
     */
    private boolean addToken(Vector tokens, String token, String nextToken) throws MalformedExpressionException {
        switch (gState) {
            case STATE_NORMAL: {
                // check for built-in tokens
                if (token.length() == 1 && nextToken != null && nextToken.length() == 1) {
                    Token builtIn = matchToken(token + nextToken);
                    if (builtIn != null) {
                        addTokenToVector(tokens, builtIn);
                        return true;
                    }
                }

                if (token.length() == 1) {
                    char tokenChar = token.charAt(0);
                    // The opening quote character is remembered, and only the same character
                    // closes the quote. Inside '...' a '"' or '%' is plain text.
                    if (QUOTE_DELIMITERS.indexOf((int)tokenChar) >= 0) {
                        gState = STATE_QUOTE;
                        gQuoteStr = token;
                        return false;
                    } else if (Character.isWhitespace(tokenChar)) {
                        return false;
                    }
                }

                Token builtIn = matchToken(token);
                if (builtIn != null)
                    addTokenToVector(tokens, builtIn);
                else {
                    addTokenToVector(tokens, new Token(TYPE_UNQUOTED, token));
                }

                return false;
            }

            case STATE_QUOTE: {
                // check for closing quote
                int type = stringToTokenType(gQuoteStr);

                // seen a backslash?
                if ((type != TYPE_REGEXP) && (token.equals(ESCAPE))) {
                    gNextState = gState;
                    gState = STATE_ESCAPE;
                    return false;
                }

                // The piece before the closing quote is stored and the quote itself is consumed by
                // returning true, so the closing quote is never seen as a new opening quote.
                if (nextToken != null && nextToken.equals(gQuoteStr)) {
                    addTokenToVector(tokens, new Token(type, token));
                    gState = STATE_NORMAL;
                    return true;
                } else if (token.equals(gQuoteStr)) {
                    addTokenToVector(tokens, new Token(type, ""));
                    gState = STATE_NORMAL;
                    return false;
                }

                addTokenToVector(tokens, new Token(type, token));
                return false;
            }

            // Whatever follows the backslash is taken literally, including a quote character or a
            // space, and the state returns to QUOTE.
            case STATE_ESCAPE: {
                gState = gNextState;
                addTokenToVector(tokens, new Token(stringToTokenType(gQuoteStr), token));
                return false;
            }
        }

        return false;
    }

    /**
     * Tokenizes with one token of lookahead. When addToken returns true it has consumed nextToken
     * as well, either as the second half of an operator or as a closing quote, so the loop skips
     * it. For example, ">" followed by "=" becomes one TOKEN_GREATER_OR_EQUAL.
     */
    protected Token[] getTokens(String text) throws MalformedExpressionException {
        // turn the String into discrete elements to evaluate
        StringTokenizer tokenizer = new StringTokenizer(text, DELIMITERS, true);
        Vector tokens = new Vector();
        String token = null;
        String nextToken = null;
        boolean skip = false;

        // The tokenizer state lives in fields, so it is reset for each call. Sharing one instance
        // between threads would mix their states.
        gState = STATE_NORMAL;

        if (tokenizer.hasMoreTokens()) {
            token = tokenizer.nextToken();
        }

        while (tokenizer.hasMoreTokens()) {
            nextToken = tokenizer.nextToken();
            skip = addToken(tokens, token, nextToken);
            if (skip) {
                if (tokenizer.hasMoreTokens()) {
                    token = tokenizer.nextToken();
                } else {
                    token = null;
                }
            } else {
                token = nextToken;
            }
        }

        if (token != null) {
            addToken(tokens, token, null);
        }

        // A quote or escape still open at the end of the text means an opening delimiter had no
        // partner, for example "'abc".
        if (gState != STATE_NORMAL) {
            throwException(ExpressionEvaluatorExceptionBundle.NO_CLOSING_DELIMITER);
        }

        Token[] tokenArray = new Token[tokens.size()];
        tokens.copyInto(tokenArray);
        return tokenArray;
    }

    // parsing methods
    // This uses recursive descent parsing.

    private void checkPosition(Token[] tokens, Position p) throws MalformedExpressionException {
        if (p.get() >= tokens.length) {
            throwException(ExpressionEvaluatorExceptionBundle.UNEXPECTED_END);
        }
    }

    /**
     * Evaluate expression
     * @param tokens boolean expression to parse
     * @exception MalformedExpressionException bad expression
     * @return evaluated expression
     */
    protected Object parse(Token[] tokens) throws MalformedExpressionException {
        // The result is null for an empty token list. Tokens left after a complete expression mean
        // the text has extra parts, for example "a = b = c", because each comparator level takes
        // at most one operator.
        Position pos = new Position(0);
        try
        {
            if (tokens == null || tokens.length <= 0)
                return null;
            expression(tokens, pos);
            if (pos.get() != tokens.length)
                throwException(ExpressionEvaluatorExceptionBundle.TOO_MANY_PARTS);
            if (gStack.isEmpty())
                throwException(ExpressionEvaluatorExceptionBundle.NOT_EXPRESSION);
            Object result = popValue();
            if (!gStack.isEmpty())
                // shouldn't happen if called through evaluate
                throwException(ExpressionEvaluatorExceptionBundle.TOO_MANY_PARTS);
            // A compiled regex alone is not a usable result, so it is reported as null, just like
            // $null.
            return (result == NULL_OBJECT || result instanceof Pattern) ? null : result;
        }
        finally
        {
            // The stack is cleared even when an exception is thrown, so the instance stays usable
            // for the next expression.
            gStack.removeAllElements();
        }
    }

    // <expression> ::= <expression> OR <logical-and>
    private void expression(Token[] tokens, Position p) throws MalformedExpressionException {
        logicalAnd(tokens, p);
        while (p.get() < tokens.length && tokens[p.get()] == TOKEN_OR) {
            p.incr();
            checkPosition(tokens, p);
            logicalAnd(tokens, p);
            evalSymOr();
        }
    }

    // <logical-and> ::= <comparator> AND <comparator>
    private void logicalAnd(Token[] tokens, Position p) throws MalformedExpressionException {
        comparator(tokens, p);
        while (p.get() < tokens.length && tokens[p.get()] == TOKEN_AND) {
            p.incr();
            checkPosition(tokens, p);
            comparator(tokens, p);
            evalSymAnd();
        }
    }

    /**
     * Only a single comparison is allowed here; the operator token is remembered so that
     * evalComparator can tell which comparison to apply.
     */
    private void comparator(Token[] tokens, Position p) throws MalformedExpressionException {
        element(tokens, p);

        if (p.get() < tokens.length && tokens[p.get()].type == TYPE_COMPARATOR) {
            // comparison
            int savePos = p.get();
            p.incr();
            checkPosition(tokens, p);
            element(tokens, p);
            evalSymComparator(tokens[savePos]);
        }
    }

    // <element> ::=    TOKEN ( <list> )        |      { registered function }
    //                  TOKEN                   |
    //                  FIELD                   |
    //                  STRING                  |
    //                  REGEXP                  |
    //                  NULL                    |      { constants }
    //                  POSITIVE_INFINITY       |
    //                  NEGATIVE_INFINITY       |
    //                  NaN                     |
    //                  ( <expression> )        |
    //                  NOT <element>
    private void element(Token[] tokens, Position p) throws MalformedExpressionException {
        // Operand tokens are pushed raw rather than resolved. Resolving them later lets the
        // comparator see whether each side was unquoted, a %field% or a string literal, and choose
        // between numeric and string comparison.
        Token token = tokens[p.get()];
        if (token.type == TYPE_UNQUOTED && p.get() + 1 < tokens.length && tokens[p.get() + 1] == TOKEN_OPEN_PAREN) {
            // FUNCTION ( <list> ): the name token marks where the arguments start on the stack
            gStack.push(token);
            p.incr();
            p.incr();
            list(tokens, p);
            if (p.get() < tokens.length && tokens[p.get()] == TOKEN_CLOSE_PAREN) {
                p.incr();
            } else {
                throwException(ExpressionEvaluatorExceptionBundle.UNMATCHED_PARENS);
            }
            evalSymFunction(token);
        } else if (token.type == TYPE_UNQUOTED) {
            // TOKEN
            gStack.push(token);
            p.get(); p.incr();
            evalSymElement(token);
        } else if ((token.type == TYPE_FIELD) ||
                (token.type == TYPE_STRING) ||
                (token.type == TYPE_REGEXP) ||
                (token == TOKEN_NULL) ||
                (token == TOKEN_POSITIVE_INFINITY) ||
                (token == TOKEN_NEGATIVE_INFINITY) ||
                (token == TOKEN_NOT_A_NUMBER)) {
            gStack.push(token);
            p.incr();
            evalSymElement(token);
        } else if (token == TOKEN_OPEN_PAREN) {
            p.incr();
            checkPosition(tokens, p);
            expression(tokens, p);
            if (p.get() < tokens.length && tokens[p.get()] == TOKEN_CLOSE_PAREN) {
                p.incr();
            } else {
                throwException(ExpressionEvaluatorExceptionBundle.UNMATCHED_PARENS);
            }
        } else if (token == TOKEN_NOT) {
            p.incr();
            checkPosition(tokens, p);
            element(tokens, p);
            evalSymNot();
        } else {
            throwException(ExpressionEvaluatorExceptionBundle.EXPECTED_EXPR);
        }
    }

    // <list> ::= | <list-element> { , <list-element> }
    private void list(Token[] tokens, Position p) throws MalformedExpressionException {
        // allow an empty list here
        if (p.get() < tokens.length && tokens[p.get()] == TOKEN_CLOSE_PAREN) return;

        checkPosition(tokens, p);
        listElement(tokens, p);
        while (p.get() < tokens.length && tokens[p.get()] != TOKEN_CLOSE_PAREN) {
            if (tokens[p.get()] != TOKEN_COMMA)
                throwException(ExpressionEvaluatorExceptionBundle.UNMATCHED_PARENS);
            p.incr();
            checkPosition(tokens, p);
            listElement(tokens, p);
        }
    }

    private void listElement(Token[] tokens, Position p) throws MalformedExpressionException {
        Token token = tokens[p.get()];
        if (token.type == TYPE_UNQUOTED || token.type == TYPE_FIELD || token.type == TYPE_STRING) {
            gStack.push(token);
            p.incr();
            evalSymElement(token);
        } else
            throwException(ExpressionEvaluatorExceptionBundle.EXPECTED_EXPR);
    }

    // evaluation methods

    /**
     * Pop the first value from stack.
     * @return first value on stack
     */
    protected Object popValue() {
        Object o = gStack.pop();
        if (o instanceof Token)
            return getValue((Token)o);
        else
            return o;
    }

    /**
     * An unquoted token that parses as a number and is not a top-level key in the data is taken as
     * a literal. Example: with field xyz = "555", "xyz = 555" compares "555" with "555". If the
     * data also has a key named "555", that key's value is used instead.
     */
    protected Object getValue(Token token) {
        // CASE 1:  You have an IData field called xyz whose value is "555" and
        //    you also have some constant string "555".
        //    x = 555 should evaluate to true
        String text = (String)token.value;
        if (token.type == TYPE_UNQUOTED && !gDataCursor.first(text) && getBigDecimal(text) != null)
            return text;

        return getLexicalValue(token);
    }

    /**
     * Stack data structure  for evaluating expressions
     */
    protected Stack gStack = new Stack();

    /**
     * Input data
     */
    private IData gData;

    /**
     *  Cursor left pointing at top level of input data
     */
    private IDataCursor gDataCursor;

    /**
     * True if parsing should be case-sensitive, false if case-insensitive
     */
    private boolean gCaseSensitive = CASE_SENSITIVE;

    /**
     * The locale used for string collator. Set to null to indicate that plain
     * String comparison is needed
     */
    private Locale gLocale = null;

    /**
     * A path that cannot be built or resolves to nothing gives NULL_OBJECT, so a missing field
     * compares like $null and counts as false.
     */
    private Object getField(String field) {
        Object result = NULL_OBJECT;
        MapWmPathInfo pathInfo = MapWmPathInfo.create(field);
        if (gData != null && pathInfo != null) {
            result = IDataWmPathProcessor.getNode(gData,
                    pathInfo.getPathItems());
        }

        return (result != null) ? result : NULL_OBJECT;
    }

    /**
     * A pattern that does not compile is returned as its source string, so "=" then compares it as
     * ordinary text and not as a match.
     */
    protected Object getRegExp(String regExp) {
        try {
            PatternCompiler compiler = new Perl5Compiler();
            return compiler.compile(regExp);
        } catch (MalformedPatternException x) {
            return regExp;
        }
    }

    private boolean regExpMatch(String text, Pattern pattern) {
        PatternMatcher matcher = new Perl5Matcher();
        return matcher.contains(text, pattern);
    }

    /**
     * Check two operands for equality, including a regular expression match
     * @param lhs left hand operand
     * @param rhs right hand operand
     * @param lhsBigDec (lhs as a BigDec)
     * @param rhsBigDec (rhs as a BigDec)
     * @return result of expression
     */
    protected boolean evalEquals(Object lhs, Object rhs, BigDecimal lhsBigDec, BigDecimal rhsBigDec, Long lhsLong, Long rhsLong, Double lhsDouble, Double rhsDouble) {
        // Checks run in a fixed order of precedence: doubles (infinity or NaN), then dates, then
        // decimals, then a regex on the right-hand side, then case-insensitive strings, then
        // IData, and finally toString. Case sensitivity affects only this equality check, not
        // ordering. Double.compareTo treats NaN as equal to NaN, so "$NaN = $NaN" is true.
        if (lhsDouble != null && rhsDouble != null) {
            return lhsDouble.compareTo(rhsDouble) == 0;
        } else if (lhsLong != null && rhsLong != null) {
            return lhsLong.longValue() == rhsLong.longValue();
        } else if (lhsBigDec != null && rhsBigDec != null) {
            return lhsBigDec.compareTo(rhsBigDec) == 0;
        } else if (lhs instanceof String && rhs instanceof Pattern) {
            return regExpMatch((String) lhs, (Pattern)rhs);
        } else if (lhs instanceof String && rhs instanceof String && !gCaseSensitive ) {
            return ((String) lhs).equalsIgnoreCase((String) rhs);
        } else if (lhs instanceof IData && rhs instanceof IData) {
            return IDataUtil.equals((IData) lhs, (IData) rhs);
        } else {
            // Reached for mixed types as well; for example, Integer 5 against "5.0" without
            // numeric mode compares "5" with "5.0" and gives false.
            return lhs.toString().equals(rhs.toString());
        }
    }

    /**
     * Evaluate AND, assuming the top two elements on stack are operands
     */
    protected void evalAnd() {
        boolean rhs = getBoolean(popValue());
        boolean lhs = getBoolean(popValue());
        gStack.push((lhs && rhs) ? TRUE_OBJECT : FALSE_OBJECT);
    }

    /**
     * Evaluate AND, assuming the top two elements on stack are operands
     * @exception MalformedExpressionException bad expression
     */
    protected void evalSymAnd() throws MalformedExpressionException {
        evalAnd();
    }

    /** Semantic Action when encountering OR operator */
    protected void evalOr() {
        boolean rhs = getBoolean(popValue());
        boolean lhs = getBoolean(popValue());
        gStack.push((!lhs && !rhs) ? FALSE_OBJECT : TRUE_OBJECT);
    }

    /** Semantic Action when encountering OR operator */
    protected void evalSymOr() throws MalformedExpressionException {
        evalOr();
    }

    /**  Semantic Action when encountering NOT operator */
    protected void evalNot() {
        gStack.push(getBoolean(popValue()) ? FALSE_OBJECT : TRUE_OBJECT);
    }

    /**  Semantic Action when encountering NOT operator */
    protected void evalSymNot() throws MalformedExpressionException {
        evalNot();
    }

    /**  Semantic Action when encountering Element operand */
    protected void evalElement(Token token)
    {
    }

    /**  Semantic Action when encountering Element operand */
    protected void evalSymElement(Token token) throws MalformedExpressionException {
        evalElement(token);
    }

    /** Semantic Action when encounting a Function */
    protected void evalFunction(Token token) throws MalformedExpressionException {
        // Counts the values above the function's own marker token on the Stack. They are popped in
        // reverse so that args[0] is the first argument, and then the marker is removed.
        int idx = gStack.size();
        int numArgs = 0;
        while (--idx >= 0 && gStack.elementAt(idx) != token)
            ++numArgs;

        Object[] args = new Object[numArgs];
        for (int i = numArgs - 1; i >= 0; i--)
            args[i] = popValue();

        gStack.pop();

        String function = (String)token.value;
        ExpressionFunctionIf func = (ExpressionFunctionIf)gFunctions.get(function);
        if (func == null)
            throw new MalformedExpressionException("No such function " + function);

        try {
            gStack.push(func.function(args));
        } catch (IllegalArgumentException e) {
            throw new MalformedExpressionException("Illegal arguments to function " + function);
        } catch (Exception e) {
            // Push FALSE on exception
            gStack.push(FALSE_OBJECT);
        }
    }

    /** Semantic Action when encountering function */
    protected void evalSymFunction(Token token) throws MalformedExpressionException {
        evalFunction(token);
    }

    /** Returns true if token is a constant number string as opposed to a data reference */
    private boolean isConstantNumber(Token token) {
        String text = (String)token.value;
        return (token.type == TYPE_UNQUOTED && !gDataCursor.first(text) && getBigDecimal(text) != null);
    }

    /** Returns true if either token is a constant number or both refer to data items */
    private boolean useNumbers(Token lhs, Token rhs) {
        if (isConstantNumber(lhs) || isConstantNumber(rhs))
            return true;
        else if ((lhs.type == TYPE_UNQUOTED|| lhs.type == TYPE_FIELD) &&
                (rhs.type == TYPE_UNQUOTED || rhs.type == TYPE_FIELD)) {
            return true;
        } else
            return false;
    }

    /**
     * Semantic action for comparator element
     * @param comp name of comparitor
     */
    protected void evalComparator(Token comp) {
        Object rhs = gStack.pop();
        Object lhs = gStack.pop();

        BigDecimal lhsBigDec = null;
        BigDecimal rhsBigDec = null;

        Long lhsLong = null;
        Long rhsLong = null;

        Double lhsDouble = null;
        Double rhsDouble = null;

        boolean result = false;
        boolean useNumbers = false;
        // Lexical operators compare text through compare(), using the collator when a locale is
        // set. Any side that is not a String, including a missing field, becomes "", so "$null
        // L_EQUALS ''" is true.
        if (isLexicalOperator(comp)) {
            if (lhs instanceof Token) {
                lhs = getLexicalValue((Token) lhs);
            }
            if (rhs instanceof Token) {
                rhs = getLexicalValue((Token) rhs);
            }
            if (!(lhs instanceof String)) {
                lhs = "";
            }
            if (!(rhs instanceof String)) {
                rhs = "";
            }
            if (comp == TOKEN_L_EQUALS) {
                result = compare((String) lhs, (String) rhs) == 0;
            } else if (comp == TOKEN_L_NOT_EQUALS) {
                result = compare((String) lhs, (String) rhs) != 0;
            } else if (comp == TOKEN_L_GREATER_THAN) {
                result = compare((String) lhs, (String) rhs) > 0;
            } else if (comp == TOKEN_L_GREATER_OR_EQUAL) {
                result = compare((String) lhs, (String) rhs) >= 0;
            } else if (comp == TOKEN_L_LESS_THAN) {
                result = compare((String) lhs, (String) rhs) < 0;
            } else if (comp == TOKEN_L_LESS_OR_EQUAL) {
                result = compare((String) lhs, (String) rhs) <= 0;
            }
        } else {
            // FIRST DETERMINE DOING STRING OR NUMERIC COMPARISON
            if (lhs instanceof Token && rhs instanceof Token) {
                useNumbers = useNumbers((Token)lhs, (Token)rhs);
                lhs = getValue((Token)lhs);
                rhs = getValue((Token)rhs);
            }
            if (lhs instanceof Token)
                lhs = getValue((Token)lhs);
            if (rhs instanceof Token)
                rhs = getValue((Token)rhs);
            // A resolved value that is already a Number forces numeric mode, even against a quoted
            // string.
            if (lhs instanceof Number || rhs instanceof Number)
                useNumbers = true;

            // Need to handle Infinity/Neg Infinity/and NaN in a special way,
            // if both left and right side are Infinity/NaN then they can be tested for equality
            // If only the left side is Infinity/NaN we can test if right side is equal to Infinity/NaN
            // if only the right side is Infinity/NaN we can test if left side is equal to Infinity/NaN
            boolean lhsInfiniteOrNaN = false;
            boolean rhsInfiniteOrNaN = false;

            if (useNumbers) {
                if ((lhs instanceof Float && ((Float)lhs).isInfinite()) ||
                        (lhs instanceof Double && ((Double)lhs).isInfinite())) {
                    lhsInfiniteOrNaN = true;
                    if (((Number)lhs).doubleValue() == Double.POSITIVE_INFINITY)
                        lhsDouble = Double.POSITIVE_INFINITY;
                    else
                        lhsDouble = Double.NEGATIVE_INFINITY;
                }

                if ((lhs instanceof Float && ((Float)lhs).isNaN()) ||
                        (lhs instanceof Double && ((Double)lhs).isNaN())) {
                    lhsInfiniteOrNaN = true;
                    lhsDouble = Double.NaN;
                }

                if ((rhs instanceof Float && ((Float)rhs).isInfinite()) ||
                        (rhs instanceof Double && ((Double)rhs).isInfinite())) {
                    rhsInfiniteOrNaN = true;
                    if (((Number)rhs).doubleValue() == Double.POSITIVE_INFINITY)
                        rhsDouble = Double.POSITIVE_INFINITY;
                    else
                        rhsDouble = Double.NEGATIVE_INFINITY;
                }

                if ((rhs instanceof Float && ((Float)rhs).isNaN()) ||
                        (rhs instanceof Double && ((Double)rhs).isNaN())) {
                    rhsInfiniteOrNaN = true;
                    rhsDouble = Double.NaN;
                }

                // When one side is infinity or NaN, the other side is converted to double so that
                // Double.compareTo can order them; for example, 5 < $infinity becomes 5.0 <
                // Infinity. The BigDecimal is cleared so that the later checks use the double
                // result.
                if (lhsInfiniteOrNaN && !rhsInfiniteOrNaN) {
                    rhsBigDec = getBigDecimal(rhs);
                    if (rhsBigDec != null) {
                        rhsDouble = rhsBigDec.doubleValue();
                        rhsBigDec = null;
                    }
                }

                if (rhsInfiniteOrNaN && !lhsInfiniteOrNaN) {
                    lhsBigDec = getBigDecimal(lhs);
                    if (lhsBigDec != null) {
                        lhsDouble = lhsBigDec.doubleValue();
                        lhsBigDec = null;
                    }
                }

                if (!lhsInfiniteOrNaN && !rhsInfiniteOrNaN) {
                    lhsBigDec = getBigDecimal(lhs);
                    rhsBigDec = getBigDecimal(rhs);
                }
            }

            //If the expression is not being done numerically, then check to see if it can be done based on dates
            //the purpose of this is to handle the difference between comparing dates as strings and as DateTimes
            //the strings being created are in the format yyyy-mm-dd which if used in a string incremental compare will not do the correct date comparison
            if ( lhsBigDec == null && rhsBigDec == null ) {
                lhsLong = getDate( lhs );
                rhsLong = getDate( rhs );

            }

            //Sanity Check, if the LHS or RHS types are Character we will convert them to a String
            if ( lhs instanceof Character ) {
                lhs = lhs.toString();
            }

            if ( rhs instanceof Character ) {
                rhs = rhs.toString();
            }

            // Compare a Boolean against a String case-insensitively
            if ( ((lhs instanceof Boolean) && (rhs instanceof String)) || ((rhs instanceof Boolean) && (lhs instanceof String)) ) {
                lhs = lhs.toString().toUpperCase();
                rhs = rhs.toString().toUpperCase();
            }


            if (comp == TOKEN_EQUALS) {
                result = evalEquals(lhs, rhs, lhsBigDec, rhsBigDec, lhsLong, rhsLong, lhsDouble, rhsDouble);
            } else if (comp == TOKEN_NOT_EQUALS) {
                result = !evalEquals(lhs, rhs, lhsBigDec, rhsBigDec, lhsLong, rhsLong, lhsDouble, rhsDouble);
            } else if (comp == TOKEN_GREATER_THAN) {
                // The ordered checks are not exclusive: each later one overwrites the result, so a
                // decimal result beats a date result, which beats a double result. If no check
                // applies, for example IData against a String, the result stays false.
                if ( lhsDouble != null && rhsDouble != null ) {
                    result = (lhsDouble.compareTo( rhsDouble ) > 0 );
                }
                if ( lhsLong != null && rhsLong != null ) {
                    result = (lhsLong > rhsLong);
                }
                if (lhsBigDec != null && rhsBigDec != null)
                    result = lhsBigDec.compareTo(rhsBigDec) > 0;
                else if (lhs instanceof String && rhs instanceof String)
                    result = ((String)lhs).compareTo((String)rhs) > 0;
            } else if (comp == TOKEN_GREATER_OR_EQUAL) {
                if ( lhsDouble != null && rhsDouble != null ) {
                    result = (lhsDouble.compareTo( rhsDouble ) >= 0 );
                }
                if ( lhsLong != null && rhsLong != null ) {
                    result = (lhsLong >= rhsLong);
                }
                if (lhsBigDec != null && rhsBigDec != null)
                    result = lhsBigDec.compareTo(rhsBigDec) >= 0;
                else if (lhs instanceof String && rhs instanceof String)
                    result = ((String)lhs).compareTo((String)rhs) >= 0;
            } else if (comp == TOKEN_LESS_THAN) {
                if ( lhsDouble != null && rhsDouble != null ) {
                    result = (lhsDouble.compareTo( rhsDouble ) < 0 );
                }
                if ( lhsLong != null && rhsLong != null ) {
                    result = (lhsLong < rhsLong);
                }
                if (lhsBigDec != null && rhsBigDec != null)
                    result = lhsBigDec.compareTo(rhsBigDec) < 0;
                else if (lhs instanceof String && rhs instanceof String)
                    result = ((String)lhs).compareTo((String)rhs) < 0;
            } else if (comp == TOKEN_LESS_OR_EQUAL) {
                if ( lhsDouble != null && rhsDouble != null ) {
                    result = (lhsDouble.compareTo( rhsDouble ) <= 0 );
                }
                if ( lhsLong != null && rhsLong != null ) {
                    result = (lhsLong <= rhsLong);
                }
                if (lhsBigDec != null && rhsBigDec != null)
                    result = lhsBigDec.compareTo(rhsBigDec) <= 0;
                else if (lhs instanceof String && rhs instanceof String)
                    result = ((String)lhs).compareTo((String)rhs) <= 0;
            }
        }

        gStack.push(result ? TRUE_OBJECT : FALSE_OBJECT);
    }

    private boolean isLexicalOperator(Token comp) {
        return (comp == TOKEN_L_EQUALS ||
                comp == TOKEN_L_NOT_EQUALS ||
                comp == TOKEN_L_GREATER_THAN ||
                comp == TOKEN_L_GREATER_OR_EQUAL ||
                comp == TOKEN_L_LESS_THAN ||
                comp == TOKEN_L_LESS_OR_EQUAL);
    }

    private Object getLexicalValue(Token token) {
        String text = (String)token.value;
        if (token.type == TYPE_UNQUOTED || token.type == TYPE_FIELD)
            return getField(text);

        if (token.type == TYPE_STRING) {
            return text;
        } else if (token.type == TYPE_REGEXP) {
            return getRegExp(text);
        } else if (token == TOKEN_NULL) {
            return NULL_OBJECT;
        } else if (token == TOKEN_POSITIVE_INFINITY) {
            return Double.valueOf(Double.POSITIVE_INFINITY);
        } else if (token == TOKEN_NEGATIVE_INFINITY) {
            return Double.valueOf(Double.NEGATIVE_INFINITY);
        } else if (token == TOKEN_NOT_A_NUMBER) {
            return Double.valueOf(Double.NaN);
        }

        return text;
    }


    /** This protected function is used to internally compare two strings */
    protected Collator gCollator = null;

    /**
     * The collator is built once on first use, because gLocale does not change. With no locale or
     * an empty language, plain String.compareTo is used. TERTIARY strength keeps case and accent
     * differences significant.
     */
    protected int compare( String str1, String str2 ) {
        if ( !gColInitialized ) {
            // without a locale, use plain String comparison; otherwise, use the collator
            if ( ( gLocale == null ) || ( gLocale.getLanguage().equals("") ) ) {
                gCollator = null;
            }
            else {
                gCollator = Collator.getInstance( gLocale );
                gCollator.setStrength( Collator.TERTIARY );
                gCollator.setDecomposition( Collator.CANONICAL_DECOMPOSITION );
            }
            gColInitialized = true;
        }
        if (gCollator == null) return str1.compareTo(str2);
        else return (gCollator.compare(str1,str2));
    }

    private boolean gColInitialized = false;

    /**
     * @param tok      comparator
     * @exception MalformedExpressionException bad expression
     */
    protected void evalSymComparator(Token tok) throws MalformedExpressionException {
        evalComparator(tok);
    }

    /** Convert an object to a boolean base on its type */
    public static boolean getBoolean(Object obj) {
        // Every value other than the two false sentinels and null counts as true, including a data
        // value such as the String "false" or the number 0.
        return ((obj != FALSE_OBJECT) && (obj != NULL_OBJECT) && (obj != null));
    }

    /** Token for parsing expressions */
    public static class Token {
        protected int type;
        protected Object value;

        public Token(int type, Object value) {
            this.type = type;
            this.value = value;
        }

        public int getType() {
            return type;
        }

        public Object getValue() {
            return value;
        }

        @Override
        public String toString() {
            return ("type: " + type + ", value: " + value);
        }
        /**
         * This takes a Token parameter and so does not replace Object.equals. Built-in tokens
         * compare by identity; other tokens compare by type and value.
         */
        public boolean equals(Token t) {
            if (type != t.type) {
                return false;
            } else if (type == TYPE_BUILTIN) {
                return (this == t);
            } else if (value != null && t.value != null) {
                return value.equals(t.value);
            } else {
                return (value == t.value);
            }
        }
    }

    /**
     * A mutable index shared by the recursive descent methods, so each one advances the same
     * cursor through the token array.
     */
    static class Position {
        private int pos;
        public Position(int pos) {
            this.pos = pos;
        }
        public void incr() {pos++;}
        public int get() {return pos;}
    }
}
