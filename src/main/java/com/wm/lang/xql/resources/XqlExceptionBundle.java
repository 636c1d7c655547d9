/*
 * Maps the numeric message codes of the XQL query engine to message patterns held in a list
 * resource bundle. Each public constant is a key string made from one number between 4001 and
 * 4086. The contents table pairs each key with its text, one row per constant, in the same order
 * as the declarations. getContents returns that table, and getFacility reports a fixed number.
 * Patterns with {0} or {1} expect that many arguments from the code that raises the message, and
 * doubled quotes around a placeholder print the value inside single quotes.
 */
package com.wm.lang.xql.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Messages of the XQL query engine. Each key is a numeric string code; patterns use
 * MessageFormat conventions, where '' prints one quote.
 */
public class XqlExceptionBundle extends B2BListResourceBundle
{
	/**
	 * Codes rise by one from 4001 in declaration order, so a new key needs an unused number such
	 * as 4087 to keep every row's key distinct. String.valueOf makes the key the decimal text, so
	 * this key is the string "4001". These fields are set by a method call rather than being
	 * compile-time constants, so they must stay declared above contents; otherwise the table would
	 * be filled while they are still null.
	 */
	public static final String ALLOW_ONLY_RELATIVE_QUERY = String.valueOf(4001);
	public static final String BRACET_NOT_MATCH = String.valueOf(4002);
	public static final String COUNT_QUERY_PARA = String.valueOf(4003);
	/**
	 * Takes two arguments: the text that failed, then the offset. With "abc" and 0 it reads:
	 * Cannot convert 'abc' to a date: error at offset 0.
	 */
	public static final String DATE_ERROR_OFFSET = String.valueOf(4004);
	/**
	 * Its single argument is the result type, printed without quotes, unlike the quoted values of
	 * the conversion messages around it.
	 */
	public static final String DATE_INVALID_TYPE = String.valueOf(4005);
	/**
	 * Takes two arguments: the text in quotes, then the reason exactly as the caller passes it.
	 */
	public static final String DATE_INVALID_VALUE = String.valueOf(4006);
	/**
	 * The full element name is its one argument, shown in single quotes; for ELEMENT_INVALID_NAME
	 * the argument is only the namespace prefix.
	 */
	public static final String ELEMENT_INCORRECT_NAME = String.valueOf(4007);
	public static final String ELEMENT_INVALID_NAME = String.valueOf(4008);
	/**
	 * Takes no arguments, so the message cannot say which name was at fault.
	 */
	public static final String ELEMENT_INVALID_OR_MISSING_NAME = String.valueOf(4009);
	public static final String ELEMENT_QUOTED_STRING = String.valueOf(4010);
	/**
	 * Same one-argument form as the date and integer conversion messages: the result type,
	 * unquoted.
	 */
	public static final String FLOAT_INVALID_TYPE = String.valueOf(4011);
	/**
	 * The unrecognized function name is the one argument, in quotes; the method and name variants
	 * below work the same way.
	 */
	public static final String FUNCTION_NAME_NOT_RECOGNIZED = String.valueOf(4012);
	public static final String FUNC_ATTR_QUOTED_STRING = String.valueOf(4013);
	/**
	 * The argument is the place where the IData refers back to itself, shown in quotes.
	 */
	public static final String IDATA_HAS_RECURSION = String.valueOf(4014);
	public static final String IDATA_ILLEGAL_CAST = String.valueOf(4015);
	public static final String IDATA_REGION_UNSUPPORTED = String.valueOf(4016);
	public static final String IDATA_SOURCE_UNAVAILABLE = String.valueOf(4017);
	public static final String ID_QUOTED_STRING = String.valueOf(4018);
	/**
	 * Attribute counterpart of the element name message: the full attribute name, quoted.
	 */
	public static final String INCORRECT_ATTRIBUTE_NAME = String.valueOf(4019);
	public static final String INTEGER_INVALID_TYPE = String.valueOf(4020);
	public static final String INVALID_ATTRIBUTE_NAME = String.valueOf(4021);
	public static final String INVALID_OR_MISSING_ATTRI_NAME = String.valueOf(4022);
	public static final String INVOKE_MISSING_PARAMETER = String.valueOf(4023);
	public static final String INVOKE_PARATHE_MISSING = String.valueOf(4024);
	public static final String INVOKE_TRUNCATED_INVOKE = String.valueOf(4025);
	/**
	 * The one argument names what was invoked with the wrong count, so "f" gives: Wrong number of
	 * parameters for 'f'.
	 */
	public static final String INVOKE_WRONG_PARA_NUMBER = String.valueOf(4026);
	public static final String METHOD_APPLY_TO_NODE_ATTR = String.valueOf(4027);
	public static final String METHOD_NAME_NOT_RECOGNIZED = String.valueOf(4028);
	public static final String METHOD_REGEX_QUOTED_STRING = String.valueOf(4029);
	public static final String MISSING_COMPARE_OPERATOR = String.valueOf(4030);
	public static final String MSG_EMPTY_EXPRESSION = String.valueOf(4031);
	public static final String MSG_FLOAT_DOT_ERROR = String.valueOf(4032);
	public static final String MSG_MISSING_RVALUE = String.valueOf(4033);
	public static final String MSG_PATH_MISSING = String.valueOf(4034);
	public static final String MSG_TOO_MANY_RVALUES = String.valueOf(4035);
	public static final String MSG_TREE_UNSUPPORTED = String.valueOf(4036);
	public static final String MSG_TYPE_UNAVAILABLE = String.valueOf(4037);
	public static final String NAME_EXPECTED = String.valueOf(4038);
	public static final String NAME_NON_EMPTY_STRING = String.valueOf(4039);
	public static final String NAME_NOT_RECOGNIZED = String.valueOf(4040);
	public static final String NAME_QUOTED_STRING = String.valueOf(4041);
	public static final String NODE_PARA_NULL = String.valueOf(4042);
	public static final String NODE_RELATIVE_TO_NODE = String.valueOf(4043);
	/**
	 * The argument is the unsupported object type, in quotes.
	 */
	public static final String OBJ_TYPE_UNSUPPORTED = String.valueOf(4044);
	public static final String ONLY_NODE_HAS_ATTRIBUTE = String.valueOf(4045);
	public static final String ONLY_NODE_HAS_CHILD = String.valueOf(4046);
	/**
	 * The argument is the token reached before a closing parenthesis was found;
	 * PARATHE_NOT_MATCH_TOKEN_END covers an expression that ends first and takes no argument.
	 */
	public static final String PARATHE_NOT_MATCH_TOKEN = String.valueOf(4047);
	public static final String PARATHE_NOT_MATCH_TOKEN_END = String.valueOf(4048);
	public static final String PARATHE_TERMINATE_LIST = String.valueOf(4049);
	public static final String PQ_CONTAIN_EX_TERMS = String.valueOf(4050);
	/**
	 * The argument is the rejected query type, in quotes.
	 */
	public static final String PQ_INVALID_TYPE = String.valueOf(4051);
	public static final String RCPATH_NODE_ATTRI = String.valueOf(4052);
	public static final String RCPATH_ONLY_RELATIVE = String.valueOf(4053);
	public static final String RDPATH_NODE = String.valueOf(4054);
	public static final String REGEXINSENSITIVEMATCH_QUOTED_STRING = String.valueOf(4055);
	public static final String REGEXINSENSITIVE_QUOTED_STRING = String.valueOf(4056);
	public static final String REGEXMATCH_QUOTED_STRING = String.valueOf(4057);
	/**
	 * Takes two unquoted arguments, the relation then the type, so "<" and "boolean" give:
	 * Relation < is not defined for type boolean.
	 */
	public static final String RSPEC_RELATION_NOT_DEFINED = String.valueOf(4058);
	/**
	 * Takes the two types that failed to compare, both unquoted, in the order given.
	 */
	public static final String RSPEC_TYPE_NOT_COMPARABLE = String.valueOf(4059);
	public static final String SELECT_NODE_OR_ATTRIBUTE = String.valueOf(4060);
	public static final String STRINGMATCH_QUOTED_STRING = String.valueOf(4061);
	public static final String SUBSCRIPT_INVALID_ARGUMENT = String.valueOf(4062);
	/**
	 * The argument is the number text as it was read, in quotes.
	 */
	public static final String TB_INVALID_NUMBER = String.valueOf(4063);
	/**
	 * Takes two unquoted arguments: the quote character that was expected, then the text it was
	 * missing from.
	 */
	public static final String TB_MISSING_TERMINAL_QUOTE = String.valueOf(4064);
	/**
	 * The argument is the unrecognized operator text, in quotes.
	 */
	public static final String TB_UNRECOGNIZED_OPERATOR = String.valueOf(4065);
	public static final String TERM_MISSING_OR_INVALID = String.valueOf(4066);
	/**
	 * The argument is the offending term, quoted; the term message just above takes none.
	 */
	public static final String TERM_MISSPLACE_OR_INVALID = String.valueOf(4067);
	public static final String TEXTNODE_RELATIVE_TO_NODE = String.valueOf(4068);
	public static final String TE_NULL_NODE_PARA = String.valueOf(4069);
	public static final String TE_NULL_STRING_PARA = String.valueOf(4070);
	public static final String TE_UNKNOWN_TYPE = String.valueOf(4071);
	/**
	 * The argument is the expression type that was not recognized, quoted; TE_UNKNOWN_TYPE above
	 * gives no type.
	 */
	public static final String TE_UNRECOGNIZED_TYPE = String.valueOf(4072);
	/**
	 * The argument is the query type that is not supported, in quotes.
	 */
	public static final String TE_UNSUPPORTED_TYPE = String.valueOf(4073);
	public static final String UNION_SAME_TYPE = String.valueOf(4074);
	/**
	 * Every XQ_ message with a placeholder takes the query text as {0}, shown in quotes.
	 */
	public static final String XQ_IDATAARRAY_NO_NODE = String.valueOf(4075);
	public static final String XQ_IDATA_NO_NODE = String.valueOf(4076);
	/**
	 * This key shares its text with XQ_NODEARRAY_NO_NODE; the single-node and string pairs below
	 * do the same, so only the code tells which one was raised.
	 */
	public static final String XQ_NODEARRAY_IDEN_NO_NODE = String.valueOf(4077);
	public static final String XQ_NODEARRAY_NO_NODE = String.valueOf(4078);
	public static final String XQ_NODE_IDEN_NO_NODE = String.valueOf(4079);
	public static final String XQ_NODE_NO_NODE = String.valueOf(4080);
	public static final String XQ_NODE_TREE = String.valueOf(4081);
	public static final String XQ_NO_IDATA_INSTANCE = String.valueOf(4082);
	public static final String XQ_ONLY_IDATA = String.valueOf(4083);
	/**
	 * Takes two arguments, the query in quotes and then its result type unquoted;
	 * XQ_STRING_NO_STRING takes the same pair.
	 */
	public static final String XQ_STRING_IDEN_NO_STRING = String.valueOf(4084);
	public static final String XQ_STRING_NO_STRING = String.valueOf(4085);
	/**
	 * Takes no arguments, unlike the other result-type messages, which name the type.
	 */
	public static final String XQ_UNKOWN_TYPE = String.valueOf(4086);

	/**
	 * Returns the same number for every instance and every key; it does not change with the
	 * message code.
	 */
	public int getFacility()
	{
		return 48;
	}

	/**
	 * Each call returns the one static table itself, so every instance and caller sees the same
	 * rows.
	 */
	public Object[][] getContents()
	{
		return contents;
	}

	/**
	 * Each row is a two-element array of key and pattern. Every key appears once, so a lookup by
	 * key finds a single pattern. A doubled quote prints one literal quote, so ''{0}'' with the
	 * argument "x" shows 'x'.
	 */
	static final Object[][] contents = {
		{ALLOW_ONLY_RELATIVE_QUERY, "Only relative queries are allowed here"},
		{BRACET_NOT_MATCH, "Missing closing bracket ']'"},
		{COUNT_QUERY_PARA, "count() takes a single query parameter"},
		{DATE_ERROR_OFFSET, "Cannot convert ''{0}'' to a date: error at offset {1}"},
		{DATE_INVALID_TYPE, "date() cannot convert a value of result type {0}"},
		{DATE_INVALID_VALUE, "Cannot convert ''{0}'' to a date: {1}"},
		{ELEMENT_INCORRECT_NAME, "Incorrect element name ''{0}''"},
		{ELEMENT_INVALID_NAME, "Invalid namespace prefix ''{0}'' in element name"},
		{ELEMENT_INVALID_OR_MISSING_NAME, "Invalid or missing element name"},
		{ELEMENT_QUOTED_STRING, "element() takes a quoted string"},
		{FLOAT_INVALID_TYPE, "float() cannot convert a value of result type {0}"},
		{FUNCTION_NAME_NOT_RECOGNIZED, "Function name ''{0}'' not recognized"},
		{FUNC_ATTR_QUOTED_STRING, "attribute() takes a quoted string"},
		{IDATA_HAS_RECURSION, "The IData contains itself at ''{0}''"},
		{IDATA_ILLEGAL_CAST, "Illegal cast of an IData value"},
		{IDATA_REGION_UNSUPPORTED, "Regions are not supported on IData"},
		{IDATA_SOURCE_UNAVAILABLE, "The source of an IData node is not available"},
		{ID_QUOTED_STRING, "id() takes a quoted string"},
		{INCORRECT_ATTRIBUTE_NAME, "Incorrect attribute name ''{0}''"},
		{INTEGER_INVALID_TYPE, "integer() cannot convert a value of result type {0}"},
		{INVALID_ATTRIBUTE_NAME, "Invalid namespace prefix ''{0}'' in attribute name"},
		{INVALID_OR_MISSING_ATTRI_NAME, "Invalid or missing attribute name"},
		{INVOKE_MISSING_PARAMETER, "Missing parameter in invocation"},
		{INVOKE_PARATHE_MISSING, "Missing parenthesis in invocation"},
		{INVOKE_TRUNCATED_INVOKE, "Truncated invocation"},
		{INVOKE_WRONG_PARA_NUMBER, "Wrong number of parameters for ''{0}''"},
		{METHOD_APPLY_TO_NODE_ATTR, "Methods apply only to nodes and attributes"},
		{METHOD_NAME_NOT_RECOGNIZED, "Method name ''{0}'' not recognized"},
		{METHOD_REGEX_QUOTED_STRING, "regex() takes a quoted string"},
		{MISSING_COMPARE_OPERATOR, "Missing comparison operator"},
		{MSG_EMPTY_EXPRESSION, "Expression is empty"},
		{MSG_FLOAT_DOT_ERROR, "Floating point numbers must begin with a digit"},
		{MSG_MISSING_RVALUE, "Missing right-hand value of comparison"},
		{MSG_PATH_MISSING, "Path expression missing"},
		{MSG_TOO_MANY_RVALUES, "Too many right-hand values"},
		{MSG_TREE_UNSUPPORTED, "Tree type not supported"},
		{MSG_TYPE_UNAVAILABLE, "Requested type not available"},
		{NAME_EXPECTED, "Name expected"},
		{NAME_NON_EMPTY_STRING, "name() takes a non-empty string"},
		{NAME_NOT_RECOGNIZED, "Name ''{0}'' not recognized"},
		{NAME_QUOTED_STRING, "name() takes a quoted string"},
		{NODE_PARA_NULL, "Node parameter is null"},
		{NODE_RELATIVE_TO_NODE, "node() must be relative to a node"},
		{OBJ_TYPE_UNSUPPORTED, "Object type ''{0}'' not supported"},
		{ONLY_NODE_HAS_ATTRIBUTE, "Only nodes have attributes"},
		{ONLY_NODE_HAS_CHILD, "Only nodes have children"},
		{PARATHE_NOT_MATCH_TOKEN, "Missing closing parenthesis before ''{0}''"},
		{PARATHE_NOT_MATCH_TOKEN_END, "Missing closing parenthesis at end of expression"},
		{PARATHE_TERMINATE_LIST, "Missing parenthesis terminating the list"},
		{PQ_CONTAIN_EX_TERMS, "Query contains extra terms"},
		{PQ_INVALID_TYPE, "Invalid query type ''{0}''"},
		{RCPATH_NODE_ATTRI, "Path steps must select nodes or attributes"},
		{RCPATH_ONLY_RELATIVE, "Only relative paths may follow '/'"},
		{RDPATH_NODE, "Path steps before '//' must select nodes"},
		{REGEXINSENSITIVEMATCH_QUOTED_STRING, "regexInsensitiveMatch() takes a quoted string"},
		{REGEXINSENSITIVE_QUOTED_STRING, "regexInsensitive() takes a quoted string"},
		{REGEXMATCH_QUOTED_STRING, "regexMatch() takes a quoted string"},
		{RSPEC_RELATION_NOT_DEFINED, "Relation {0} is not defined for type {1}"},
		{RSPEC_TYPE_NOT_COMPARABLE, "Types {0} and {1} cannot be compared"},
		{SELECT_NODE_OR_ATTRIBUTE, "Expression must select nodes or attributes"},
		{STRINGMATCH_QUOTED_STRING, "stringMatch() takes a quoted string"},
		{SUBSCRIPT_INVALID_ARGUMENT, "Invalid subscript argument"},
		{TB_INVALID_NUMBER, "Invalid number ''{0}''"},
		{TB_MISSING_TERMINAL_QUOTE, "Missing terminal quote {0} in {1}"},
		{TB_UNRECOGNIZED_OPERATOR, "Unrecognized operator ''{0}''"},
		{TERM_MISSING_OR_INVALID, "Term missing or invalid"},
		{TERM_MISSPLACE_OR_INVALID, "Misplaced or invalid term ''{0}''"},
		{TEXTNODE_RELATIVE_TO_NODE, "textNode() must be relative to a node"},
		{TE_NULL_NODE_PARA, "Null node parameter"},
		{TE_NULL_STRING_PARA, "Null string parameter"},
		{TE_UNKNOWN_TYPE, "Unknown tree expression type"},
		{TE_UNRECOGNIZED_TYPE, "Unrecognized expression type ''{0}''"},
		{TE_UNSUPPORTED_TYPE, "Unsupported query type ''{0}''"},
		{UNION_SAME_TYPE, "All members of a union must have the same type"},
		{XQ_IDATAARRAY_NO_NODE, "Query ''{0}'' does not select IData values"},
		{XQ_IDATA_NO_NODE, "Query ''{0}'' does not select an IData value"},
		{XQ_NODEARRAY_IDEN_NO_NODE, "Query ''{0}'' does not select nodes"},
		{XQ_NODEARRAY_NO_NODE, "Query ''{0}'' does not select nodes"},
		{XQ_NODE_IDEN_NO_NODE, "Query ''{0}'' does not select a node"},
		{XQ_NODE_NO_NODE, "Query ''{0}'' does not select a node"},
		{XQ_NODE_TREE, "Cannot query the tree with ''{0}''"},
		{XQ_NO_IDATA_INSTANCE, "The tree is not an IData"},
		{XQ_ONLY_IDATA, "Query ''{0}'' can only be applied to an IData"},
		{XQ_STRING_IDEN_NO_STRING, "Query ''{0}'' of result type {1} does not give strings"},
		{XQ_STRING_NO_STRING, "Query ''{0}'' of result type {1} does not give strings"},
		{XQ_UNKOWN_TYPE, "Unknown result type"},
	};
}
