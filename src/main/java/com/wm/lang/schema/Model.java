/*
 * Represents one content model of a complex type: a single element symbol or a sequence, choice,
 * mixed, all, any or empty group, with its occurrence bounds. It also checks a list of child
 * element names against that model. Bounds and flags round-trip through Values and IData maps, and
 * the static create methods pick the concrete subclass from the model type. For validation,
 * computeLFGrammar (implemented by subclasses) fills a left-factored grammar, and
 * createProductions expands a symbol's occurrence bounds into productions. createParsingTable then
 * derives FIRST and FOLLOW sets and an LL(1) table, built once on first use. validate runs a
 * table-driven predictive parse over the names using the workspace stack, and leaves errors and
 * the stop position in the workspace.
 */
package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;
import com.wm.lang.schema.resources.ValidationMessageBundle;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.schema.util.Iterator;
import com.wm.util.IntEnum;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * Model of a schema.
 */
public abstract class Model implements ValuesCodable, W3CKeys,
        WmFormattable, IDataPortable {
    /**
     * Default lower bound used by the three-argument constructor, and the fallback passed to
     * getInt when minOccurs is loaded.
     */
    static final int DEFAULT_MIN_OCCURS = 0;

    /**
     * Default upper bound; also used when a stored maxOccurs text is not "*" and fails to parse,
     * e.g. "many" loads as 1.
     */
    static final int DEFAULT_MAX_OCCURS = 1;

    /**
     * Marks an unbounded maxOccurs; written as "*" by getValues, getAsData and getView and read
     * back from "*". isValid accepts it with any non-negative minOccurs.
     */
    public static final int ASTERISK = -1;

    static final QName SYMBOL_SEQUENCE = QName.create(null, "$$SEQUENCE");

    static final QName SYMBOL_CHOICE = QName.create(null, "$$CHOICE");

    static final QName SYMBOL_ALL = QName.create(null, "$$ALL");

    static final QName SYMBOL_ANY = QName.create(null, "$$ANY");

    static final QName SYMBOL_MIXED = QName.create(null, "$$MIXED");

    static final QName SYMBOL_EMPTY = QName.create(null, "$$EMPTY");

    protected static final QName SYMBOL_DUMMY = QName.create(null, "$$DUMMY");

    /**
     * Map keys shared by getValues, getAsData, setValues and setFromData; minOccurs and maxOccurs
     * use literal keys instead.
     */
    public static final String KEY_M_SYMBOL = "symbol";

    public static final String KEY_M_MODEL_TYPE = "modelType";

    public static final String KEY_IS_GLOBAL = "isGlobal";

    public static final String KEY_DT_IS_EXPANDED = "isExpanded";

    /**
     * Model type codes held in _modelType; modelEnum maps all of them except MODEL_DUMMY to the
     * names stored under KEY_M_MODEL_TYPE.
     */
    public static final int MODEL_SIMPLE = 1;

    public static final int MODEL_SEQUENCE = 2;

    public static final int MODEL_CHOICE = 3;

    public static final int MODEL_MIXED = 4;

    public static final int MODEL_ALL = 5;

    public static final int MODEL_UNKNOWN = 20;

    public static final int MODEL_ANY = 6;

    public static final int MODEL_EMPTY = 7;

    public static final int MODEL_DUMMY = 10;

    /**
     * Two-way table between type codes and their stored names; each call site supplies its own
     * fallback, MODEL_UNKNOWN or "unknown", for a missed lookup.
     */
    static final IntEnum modelEnum = new IntEnum(0);

    static {
        modelEnum.addInt("simple", MODEL_SIMPLE);
        modelEnum.addInt("sequence", MODEL_SEQUENCE);
        modelEnum.addInt("choice", MODEL_CHOICE);
        modelEnum.addInt("mixed", MODEL_MIXED);
        modelEnum.addInt("all", MODEL_ALL);
        modelEnum.addInt("any", MODEL_ANY);
        modelEnum.addInt("empty", MODEL_EMPTY);
        // MODEL_DUMMY gets no name, so it is written as "unknown" and loads back as MODEL_UNKNOWN.
        modelEnum.addInt("unknown", MODEL_UNKNOWN);
    }

    /**
     * Element or group name; for a global simple model getSymbol may add the schema's target
     * namespace to it.
     */
    QName _symbol;

    /**
     * Lower bound, never negative when set through the constructor or setOccurrence.
     */
    int _minOccurs;

    /**
     * Upper bound, ASTERISK when unbounded; getPrivateMaxOccurs may also report it as unbounded
     * when it exceeds the configured threshold.
     */
    int _maxOccurs;

    /**
     * One of the MODEL_* codes; create dispatches on it and setGlobal acts only for MODEL_SIMPLE.
     */
    int _modelType;

    /**
     * Changed only by setGlobal on simple models or by loading from Values or IData.
     */
    boolean _isGlobal;

    /**
     * Complex type holding this model; its schema supplies the target namespace used by getSymbol.
     */
    ComplexType _owner;

    boolean isMixedContent;

    /**
     * Carried through the Values and IData forms and the accessors; nothing else in this class
     * reads it.
     */
    boolean _isExpanded; // for use in documentType

    /**
     * Create a Model with given values.
     * 
     * @param symbol
     * @param minOccurs
     * @param maxOccurs
     * @param modelType
     * @param owner
     */
    Model(final QName symbol, final int minOccurs, final int maxOccurs,
            final int modelType, final ComplexType owner) {
        // Bounds are stored only if they pass the same test as isValid; otherwise both stay at the
        // field default 0, e.g. (2, 1) leaves 0 and 0.
        _symbol = symbol;
        if (minOccurs >= 0
                && ((maxOccurs > -1 && maxOccurs >= minOccurs) || maxOccurs == ASTERISK)) {
            _minOccurs = minOccurs;
            _maxOccurs = maxOccurs;
        }
        _modelType = modelType;
        _owner = owner;
    }

    /**
     * Create a Model with default occurrence values.
     * 
     * @param symbol
     * @param modelType
     * @param owner
     */
    Model(final QName symbol, final int modelType, final ComplexType owner) {
        this(symbol, DEFAULT_MIN_OCCURS, DEFAULT_MAX_OCCURS, modelType, owner);
    }

    /**
     * Create a Model from an IData object.
     * 
     * @param values
     *            Values for the object.
     */
    Model(IData values, ComplexType owner) {
        // setFromData does not touch the owner, so it is assigned here; every persisted field then
        // comes from the map.
        _owner = owner;
        setFromData(values);
    }

    /**
     * Return a model type.
     * 
     * @return model type.
     */
    public int getType() {
        return _modelType;
    }

    /**
     * Return a Complex Type.
     * 
     * @return Complex Type.
     */
    public ComplexType getOwner() {
        return _owner;
    }

    /**
     * Return minOccurs value.
     * 
     * @return minOccurs value.
     */
    public int getMinOccurs() {
        return _minOccurs;
    }

    /**
     * Return maxOccurs value.
     * 
     * @return maxOccurs value.
     */
    public int getMaxOccurs() {
        return _maxOccurs;
    }

    /**
     * Return a symbol of this model.
     * 
     * @return symbol.
     */
    public QName getSymbol() {
        // The namespace is added only for a global model whose symbol has none and whose owner's
        // schema has a target namespace; e.g. global "order" in a schema targeting N comes back as
        // {N}order. Local symbols are returned as stored, and each qualifying call creates a new
        // QName.
        if (_isGlobal && (_symbol.getNamespace() == null) && (_owner != null)) {
            final Schema schema = _owner.getOwner();
            if (schema != null) {
                String ns = schema.getTargetNamespace();
                if (ns != null) {
                    return QName.create(ns, _symbol.getNCName());
                }
            }
        }
        return _symbol;
    }

    void setOwner(ComplexType owner) {
        _owner = owner;
    }

    /**
     * Set a isGlobal flag.
     * 
     * @param isGlobal
     *            isGlobal of this element.
     */
    public void setGlobal(final boolean isGlobal) {
        // Other model kinds ignore the call, so their flag keeps whatever value was loaded.
        if (_modelType == MODEL_SIMPLE) {
            _isGlobal = isGlobal;
        }
    }

    /**
     * Set minOccurs/maxOccurs value.
     * 
     * @param minOccurs
     *            1st value.
     * @param maxOccurs
     *            2nd value. If the pair is not valid, nothing is changed.
     */
    public void setOccurrence(final int minOccurs, final int maxOccurs) {
        // An invalid pair such as (3, 2) or (-1, 1) is ignored and the previous bounds remain.
        if (isValid(minOccurs, maxOccurs)) {
            _minOccurs = minOccurs;
            _maxOccurs = maxOccurs;
        }
    }

    /**
     * Is this occurrence data valid or not?
     * 
     * @param minOccurs
     * @param maxOccurs
     * @return true if valid, otherwise false.
     */
    public static final boolean isValid(final int minOccurs, final int maxOccurs) {
        // maxOccurs must be ASTERISK or a number no smaller than minOccurs; e.g. (0, -1) and (2,
        // 2) pass, while (2, 1) and (0, -2) fail.
        return minOccurs >= 0
                && ((maxOccurs > -1 && maxOccurs >= minOccurs) || maxOccurs == ASTERISK);
    }

    // ----------------------------------------------------------------
    // implementation for Values Codable
    // ----------------------------------------------------------------
    /**
     * Initialize Model with Values object passed.
     * 
     * @param values
     *            Values object.
     */
    public void setValues(Values values) {
        // Unlike the constructor, loading does not run the occurrence pair through isValid.
        _symbol = QName.create(values.getValues(KEY_M_SYMBOL));
        _minOccurs = values.getInt("minOccurs",
                Model.DEFAULT_MIN_OCCURS);
        String in = values.getString("maxOccurs");
        // "*" means unbounded; any other text that Integer.parseInt rejects falls back to 1.
        if (in.equals("*")) {
            _maxOccurs = Model.ASTERISK;
        } else {
            try {
                _maxOccurs = Integer.parseInt(in);
            }
            catch (Exception e) {
                _maxOccurs = Model.DEFAULT_MAX_OCCURS;
            }
        }

        // A type name missing from modelEnum loads as MODEL_UNKNOWN, for which create(IData, ...)
        // returns null.
        _modelType = modelEnum.getInt(values.getString(KEY_M_MODEL_TYPE),
                MODEL_UNKNOWN);
        _isGlobal = values.getBoolean(KEY_IS_GLOBAL);
        _isExpanded = values.getBoolean(KEY_DT_IS_EXPANDED);
    }

    /**
     * Get the initialization Values for the object.
     * 
     * @return Values Object.
     */
    public Values getValues() {
        // Flags that are false are written as null rather than false, and the symbol is null when
        // absent. Both bounds are strings, with "*" for unbounded, which is the form setValues
        // parses.
        final Object o[][] = { { KEY_M_SYMBOL, _symbol != null ? _symbol.getValues() : null },
                        { "minOccurs", Integer.toString(_minOccurs) },
                        { "maxOccurs",
                                _maxOccurs == Model.ASTERISK ? "*"
                                        : Integer.toString(_maxOccurs) },
                        { KEY_M_MODEL_TYPE, modelEnum.getString(_modelType, "unknown") },
                        { KEY_IS_GLOBAL, _isGlobal ? new Boolean(true) : null },
                        { KEY_DT_IS_EXPANDED, _isExpanded ? "true" : null}
                 };
        return new Values(o);
    }

    /* (non-Javadoc)
     * @see com.wm.data.IDataPortable#setFromData(com.wm.data.IData)
     */
    public void setFromData(IData values) {
        // Mirrors setValues over an IData cursor, with the same defaults and "*" handling.
        IDataCursor ic = values.getCursor();

        _symbol = QName.create((IData) IDataUtil.get(ic, KEY_M_SYMBOL));
        _minOccurs = IDataUtil.getInt(ic, "minOccurs",
                Model.DEFAULT_MIN_OCCURS);
        String in = IDataUtil.getString(ic, "maxOccurs");
        if (in.equals("*")) {
            _maxOccurs = Model.ASTERISK;
        } else {
            try {
                _maxOccurs = Integer.parseInt(in);
            }
            catch (Exception e) {
                _maxOccurs = Model.DEFAULT_MAX_OCCURS;
            }
        }

        _modelType = modelEnum.getInt(IDataUtil.getString(ic,
                KEY_M_MODEL_TYPE), MODEL_UNKNOWN);

        // isGlobal is read only when its key is present; otherwise the flag is reset to false,
        // matching getAsData, which writes null for false.
        if (ic.first(KEY_IS_GLOBAL)) {
            _isGlobal = IDataUtil.getBoolean(ic);
        } else {
            _isGlobal = false;
        }
        // dt_isExpanded
        String isExpanded = IDataUtil.getString(ic, KEY_DT_IS_EXPANDED);
        // Only the text "true", in any letter case, sets the flag; a missing or different value
        // clears it.
        _isExpanded = (isExpanded != null) && isExpanded.equalsIgnoreCase("true");

        // The cursor is released after the last read.
        ic.destroy();

    }

    /* (non-Javadoc)
     * @see com.wm.data.IDataPortable#getAsData()
     */
    public IData getAsData() {
        // Same layout as getValues, but the symbol is stored as IData so that setFromData and
        // create(IData, ...) can read it back.
        final Object o[][] = { { KEY_M_SYMBOL, _symbol != null ? _symbol.getAsData() : null },
                        { "minOccurs", Integer.toString(_minOccurs) },
                        { "maxOccurs",
                                _maxOccurs == Model.ASTERISK ? "*"
                                        : Integer.toString(_maxOccurs) },
                        { KEY_M_MODEL_TYPE, modelEnum.getString(_modelType, "unknown") },
                        { KEY_IS_GLOBAL, _isGlobal ? new Boolean(true) : null },
                        { KEY_DT_IS_EXPANDED, _isExpanded ? "true" : null}
                 };
        return IDataFactory.create(o);
    }

    /**
     * Create Model by the information in the IData object passed.
     * 
     * @param values
     *            IData object.
     * @return created Model.
     */
    public static final Model create(IData values, ComplexType owner) {
        // Only the type name is read here; the cursor is released before the subclass factory
        // reads the same IData on its own.
        IDataCursor ic = values.getCursor();
        final int modelType = modelEnum
                .getInt(IDataUtil.getString(ic, KEY_M_MODEL_TYPE),
                        MODEL_UNKNOWN);
        ic.destroy();
        ic = null;

        // e.g. a stored type "choice" sends the whole map to Choice.createChoice together with the
        // owner.
        switch (modelType) {
        case MODEL_SIMPLE:
            return SimpleModel.createSimpleModel(values, owner);
        case MODEL_SEQUENCE:
            return Sequence.createSequence(values, owner);
        case MODEL_CHOICE:
            return Choice.createChoice(values, owner);
        case MODEL_MIXED:
            return Mixed.createMixed(values, owner);
        case MODEL_ALL:
            return All.createAll(values, owner);
        case MODEL_ANY:
            return Any.createAny(values, owner);
        case MODEL_EMPTY:
            return Empty.createEmpty(values, owner);
        }
        // MODEL_UNKNOWN, MODEL_DUMMY and any other code give null.
        return null;
    }

    /**
     * Create Model occurring exactly once.
     * 
     * @param modelType
     *            Model type.
     * @return created Model.
     */
    public static final Model create(final int modelType) {
        // Same dispatch as the three-argument form, so MODEL_SIMPLE yields null here too.
        return create(1, 1, modelType);
    }

    /**
     * Create Model with Occurrence data.
     * 
     * @param minOccurs
     *            1st Occurrence data.
     * @param maxOccurs
     *            2nd Occurrence data.
     * @param modelType
     *            Model type.
     * @return created Model.
     */
    public static final Model create(final int minOccurs,
            final int maxOccurs, final int modelType) {
        // MODEL_SIMPLE has no case and returns null; simple models are built by the overloads that
        // take a symbol.
        switch (modelType) {
        case MODEL_SEQUENCE:
            return Sequence.createSequence(minOccurs, maxOccurs);
        case MODEL_CHOICE:
            return Choice.createChoice(minOccurs, maxOccurs);
        case MODEL_MIXED:
            return Mixed.createMixed(minOccurs, maxOccurs);
        case MODEL_ALL:
            return All.createAll(minOccurs, maxOccurs);
        case MODEL_ANY:
            return Any.createAny(minOccurs, maxOccurs);
        case MODEL_EMPTY:
            // The empty model is created without the bounds.
            return Empty.createEmpty();
        }
        return null;
    }

    /**
     * Create SimpleModel with occurrence and Symbol values.
     * 
     * @param symbol
     *            symbol String parsed into QName.
     * @param minOccurs
     *            1st Occurrence value.
     * @param maxOccurs
     *            2nd Occurrence value.
     * @return created SimpleModel.
     */
    public static final Model create(final String symbol, final int minOccurs,
            final int maxOccurs) {
        return SimpleModel.createSimpleModel(symbol, minOccurs, maxOccurs);
    }

    /**
     * Create SimpleModel with occurrence and Symbol values.
     * 
     * @param symbol
     *            given symbol.
     * @param minOccurs
     *            1st Occurrence value.
     * @param maxOccurs
     *            2nd Occurrence value.
     * @return created SimpleModel.
     */
    public static final Model create(final QName symbol, final int minOccurs,
            final int maxOccurs) {
        return SimpleModel.createSimpleModel(symbol, minOccurs, maxOccurs);
    }

    /**
     * Create SimpleModel with only Symbol value. The model occurs exactly
     * once.
     * 
     * @param symbol
     *            given symbol.
     * @return created SimpleModel.
     */
    public static final Model create(final QName symbol) {
        return create(symbol, 1, 1);
    }

    // ----------------------------------------------------------------
    // override Object method
    // ----------------------------------------------------------------
    /**
     * Get String representation of this Model.
     * 
     * @return formatted String of this Model.
     */
    public String toString() {
        // e.g. "minOccurs = 0; maxOccurs = -1; symbol = [...]; modelType = sequence"; an unbounded
        // maxOccurs prints as -1, not "*".
        final StringBuffer sb = new StringBuffer();
        sb.append("minOccurs = " + _minOccurs + ';');
        sb.append(" maxOccurs = " + _maxOccurs + ';');
        sb.append(" symbol = [" + _symbol + "];");
        sb.append(" modelType = " + modelEnum.getString(_modelType, "unknown"));

        return sb.toString();
    }

    // ----------------------------------------------------------------
    // implementation for WmFormattable
    // ----------------------------------------------------------------
    /**
     * Get the formatted string of Model.
     * 
     * @return strings describe Model.
     */
    public String toFormattedString() {
        return toFormattedString(0);
    }

    /**
     * Get the formatted string of Model in the given offset.
     * 
     * @param offset
     *            offset for formatting strings.
     * @return strings describe Model in the given offset.
     */
    public String toFormattedString(final int offset) {
        // The indent is offset * WmTag.formatWidth spaces cut from a fixed literal; substring
        // throws StringIndexOutOfBoundsException if that count exceeds the literal's length.
        return "                                                                                      "
                .substring(0, offset * WmTag.formatWidth)
                + "" + toString() + '\n';

    }

    /**
     * Get a Values view object of this Model.
     * 
     * @return Values view object.
     */
    public Values getView() {
        // Like getValues but without the isGlobal and isExpanded entries.
        final Object o[][] = { { KEY_M_SYMBOL, _symbol != null ? _symbol.getView() : null },
                        { "minOccurs", Integer.toString(_minOccurs) },
                        { "maxOccurs",
                                _maxOccurs == Model.ASTERISK ? "*"
                                        : Integer.toString(_maxOccurs) },
                        { KEY_M_MODEL_TYPE, modelEnum.getString(_modelType, "unknown") } };
        return new Values(o);
    }

    /**
     * System property holding an integer threshold for maxOccurs; getPrivateMaxOccurs reads it
     * afresh on every call.
     */
    public static final String SYS_PROP_MAX_OCCURS = "watt.core.schema.maxOccursThresholdValue";

    // maxOccurs above the configured threshold is treated as unbounded
    private int getPrivateMaxOccurs() {
        // With the property unset or not an integer, parseInt throws NumberFormatException and the
        // stored bound is used unchanged. With threshold 100 and maxOccurs 5000, ASTERISK is
        // returned, so createProductions builds the compact unbounded form instead of one
        // non-terminal per occurrence.
        try {
            int temp = Integer.parseInt(System.getProperty(SYS_PROP_MAX_OCCURS));
            if (_maxOccurs > temp) {
                return ASTERISK;
            } else {
                return _maxOccurs;
            }
        } catch (NumberFormatException ne) {
            // no update - default behaviour
        }
        return _maxOccurs;
    }

    /**
     * Entry of the grammar: a generated "S" non-terminal, or the symbol itself when it must occur
     * exactly once.
     */
    Symbol _startSymbol;

    /**
     * Terminal "$" that ends every input; validate pushes it beneath the start symbol.
     */
    Symbol _endSymbol;

    /**
     * Rows are indexed by a non-terminal's grammarIndex and columns by a terminal's
     * parsingTableIndex. Each cell holds the Symbol[] alternative to expand, or null for an error.
     */
    Object[][] _parsingTable;

    /**
     * Plain terminals, the end symbol included, keyed by getID; validate looks input names up here
     * first.
     */
    Hashtable _terminals;

    /**
     * Wildcard terminals, whose columns come after the plain terminals; null when the grammar has
     * none.
     */
    Vector _wildCardTerminals;

    /**
     * Get a start Symbol.
     * 
     * @return start Symbol.
     */
    Symbol getStartSymbol() {
        return _startSymbol;
    }

    /**
     * Set a start Symbol.
     * 
     * @param symbol
     *            Start symbol.
     */
    protected void setStartSymbol(Symbol symbol) {
        _startSymbol = symbol;
    }

    /**
     * Synchronized so that concurrent first callers build the table only once; later calls return
     * the cached table even if the bounds change afterwards.
     */
    synchronized Object[][] getParsingTable(final NodeWorkspace workspace) {
        if (_parsingTable == null) {
            createParsingTable(workspace);
        }

        return _parsingTable;
    }

    // -------------------------------------------------------------------------------------
    // A Context Free Grammar (CFG) consists of Terminal Symbols, Non Terminal
    // Symbols, a Starting Non Terminal Symbol, and Production Rules for Non
    // Terminal Symbols.
    // The model is converted into a left factored CFG; if that grammar is
    // LL(1), its validation rules are summarized into a Parsing Table used to
    // validate input symbol sequences.
    // Child models that are Simple become Terminal Symbols, the others become
    // Non Terminal Symbols. Non Terminal Symbol names follow the pattern "S#".
    private void createParsingTable(final NodeWorkspace workspace) {
        // The steps depend on one another in this order: FIRST needs the finished productions,
        // FOLLOW needs FIRST, and the table needs both. _startSymbol is expected to be set while
        // computeLFGrammar runs.
        final Vector productions = new Vector();

        // The terminal and wildcard collections are rebuilt on each build and kept in fields for
        // validate.
        _terminals = new Hashtable();
        _wildCardTerminals = new Vector();
        // The "$" end marker is registered as an ordinary terminal, so it gets its own table
        // column and can appear in FOLLOW of the start symbol.
        _endSymbol = Symbol.create(QName.create(null, "$"), true);
        _terminals.put(_endSymbol.getID(), _endSymbol);

        Hashtable terminalsMatchedByWildCard = null;

        // (1) compute Left Factored Productions by recursively calling specific
        // method

        computeLFGrammar(productions, _terminals, _wildCardTerminals, 0);
        // An empty wildcard list becomes null, because later steps test for null rather than for
        // size.
        if (_wildCardTerminals.size() == 0) {
            _wildCardTerminals = null;
        }

        // (1.bis) resolve the terminals matched by the wildcard symbols
        if (_wildCardTerminals != null) {
            // Maps each wildcard to the plain terminals it matches, so FIRST sets of productions
            // whose first terminal is a wildcard also list those terminals.
            terminalsMatchedByWildCard = pitch(_terminals, _wildCardTerminals);
        }

        // (2) compute $FIRST and $FOLLOW

        final Object[] first = computeFirst(productions,
                terminalsMatchedByWildCard, workspace);

        final HashSet[] follow = computeFollow(productions, first,
                _startSymbol, _endSymbol);

        // (3) Compute Parsing Tables

        _parsingTable = computeParsingTable(productions, _terminals,
                _wildCardTerminals, first, follow);

        // (4) Dump the outputs into the workspace buffer for debugging.
        if (workspace.verbose) {
            // Verbose mode only; the dump is appended to workspace.sb.
            dumpOutputs(productions, first, follow, _terminals,
                    _wildCardTerminals, _parsingTable, workspace);
        }
    }

    /**
     * Returns, for each wildcard that equals at least one plain terminal under Symbol.equals, the
     * array of those terminals, or null when no wildcard matches any. Every wildcard is compared
     * with every terminal.
     */
    private static final Hashtable pitch(final Hashtable terminals,
            final Vector wildCardTerminals) {
        Hashtable result = null;
        Enumeration enumvar;
        final Symbol[] terms = new Symbol[terminals.size()];
        final Symbol[] wcts = new Symbol[wildCardTerminals.size()];
        toArray(terminals, terms);
        wildCardTerminals.copyInto(wcts);
        HashSet set = null;
        // The first pass gathers matches into sets, so a terminal is recorded once per wildcard.
        for (int i = 0; i < wcts.length; i++) {
            for (int j = 0; j < terms.length; j++) {
                if (wcts[i].equals(terms[j])) {
                    if (result == null) {
                        result = new Hashtable();
                    }
                    set = (HashSet) result.get(wcts[i]);
                    if (set == null) {
                        set = new HashSet();
                    }
                    set.add(terms[j]);
                    result.put(wcts[i], set);
                }
            }
        }

        if (result == null)
            return null;

        // The second pass replaces each set with a Symbol[], the type computeFirst casts to; only
        // values of existing keys change.
        enumvar = result.keys();
        while (enumvar.hasMoreElements()) {
            final Object key = enumvar.nextElement();
            set = (HashSet) result.get(key);
            final Symbol[] symbolArray = new Symbol[set.size()];
            set.toArray(symbolArray);
            result.put(key, symbolArray);
        }
        return result;
    }

    /**
     * Gives the non-terminal its row number, equal to its position in productions; FIRST, FOLLOW
     * and the parsing table all index by this grammarIndex.
     */
    protected static final void addToProductions(
            final Symbol nonTerminal, final Object[] alternatives,
            final Vector productions) {
        final Production production = new Production();
        nonTerminal.grammarIndex = productions.size();
        production.nonTerminal = nonTerminal;
        production.alternatives = alternatives;
        productions.addElement(production);
    }

    /**
     * Popping means the production pushed last is added first and gets the lowest grammarIndex.
     * createProductions pushes outer non-terminals before the ones they mention, so each mentioned
     * non-terminal lands earlier in the list, which the single forward pass of computeFirst
     * depends on.
     */
    private static final void addToProductions(final Stack stack,
            final Vector productions) {
        Production production;
        while (!stack.empty()) {
            production = (Production) stack.pop();
            production.nonTerminal.grammarIndex = productions.size();
            productions.addElement(production);
        }
    }

    /**
     * Holds a production without an index until addToProductions(Stack, ...) fixes its position.
     */
    private static final void pushProductionToStack(
            final Symbol nonTerminal, final Object[] alternatives, final Stack stack) {
        final Production production = new Production();
        production.nonTerminal = nonTerminal;
        production.alternatives = alternatives;
        stack.push(production);
    }

    /**
     * Expands minOccurs to maxOccurs repetitions of symbol into productions for non-terminals
     * named "S" plus a running suffix. It sets _startSymbol to the entry point and returns the
     * next unused suffix. The upper bound comes from getPrivateMaxOccurs, so a bound above the
     * threshold property counts as unbounded.
     */
    protected final int createProductions(final Vector productions, int suffix,
            final Symbol symbol) {
        Object[] alternatives;
        Symbol[] alternative;
        Symbol S, S0, previous = null;
        final Stack stack = new Stack();

        int localSuffix = suffix;
        int sMAxOccurs = getPrivateMaxOccurs();
        // Fixed count: exactly once needs no production, and n times becomes one production with n
        // copies of the symbol.
        if (_minOccurs == sMAxOccurs) {
            switch (_minOccurs) {
            case 1:
                // just switch the start symbol to be the required symbol
                _startSymbol = symbol;
                // No production was added, so no suffix is consumed.
                return suffix;

            default:
                // e.g. min = max = 3 with suffix 4 gives S4 -> a a a and returns 5.
                _startSymbol = Symbol.create("S" + localSuffix, false);
                alternatives = new Object[1];

                alternative = new Symbol[_minOccurs];
                for (int i = 0; i < alternative.length; i++) {
                    alternative[i] = symbol;
                }

                alternatives[0] = alternative;
                addToProductions(_startSymbol, alternatives, productions);

                return localSuffix + 1;
            }
        }

        if (sMAxOccurs == ASTERISK) // unbounded
        {
            switch (_minOccurs) {
            // Zero or more: S -> symbol S | epsilon, e.g. suffix 0 gives S0 -> a S0 | epsilon and
            // returns 1. The recursive S comes after the symbol, so when the symbol is a terminal,
            // computeFirst stops before reaching the self-reference it rejects.
            case 0:
                _startSymbol = Symbol.create("S" + localSuffix, false);

                // Start Expansions!
                alternatives = new Object[2];

                alternative = new Symbol[2];
                alternative[0] = symbol;
                alternative[1] = _startSymbol;
                alternatives[0] = alternative;

                alternative = new Symbol[1];

                // The epsilon alternative, which lets the non-terminal end the repetition when the
                // next input is in its FOLLOW set.
                alternative[0] = Symbol.create(null, true);
                alternatives[1] = alternative;

                addToProductions(_startSymbol, alternatives, productions);
                return localSuffix + 1;

            // At least minOccurs, no upper bound: e.g. min 2 with suffix 0 gives S0 -> a a S1 and
            // S1 -> a S1 | epsilon, returning 2. Both are stacked, so S1 is added before S0.
            default:
                _startSymbol = Symbol.create("S" + localSuffix, false);

                alternatives = new Object[1];

                // minOccurs copies of the symbol, with the loop non-terminal in the last slot.
                alternative = new Symbol[_minOccurs + 1];

                int i;
                for (i = 0; i < (alternative.length - 1); i++) {
                    alternative[i] = symbol;
                }

                localSuffix++;
                S0 = Symbol.create("S" + localSuffix, false);
                alternative[i] = S0;

                alternatives[0] = alternative;
                pushProductionToStack(_startSymbol, alternatives, stack);

                alternatives = new Object[2];

                alternative = new Symbol[2];
                alternative[0] = symbol; // Terminal
                alternative[1] = S0; // Non Terminal
                alternatives[0] = alternative;

                alternative = new Symbol[1];
                alternative[0] = Symbol.create(null, true);
                alternatives[1] = alternative;

                pushProductionToStack(S0, alternatives, stack);

                addToProductions(stack, productions);

                return localSuffix + 1;
            }
        }

        // Bounded with no minimum.
        if (_minOccurs == 0) {
            // This case is solved by the EPSILON construct, as we can switch
            // the starting symbol with an epsilon production and we're done

            if (sMAxOccurs == DEFAULT_MAX_OCCURS)
            {
                // Optional single occurrence: S -> symbol | epsilon.
                _startSymbol = Symbol.create("S" + localSuffix, false);

                // Start Expansions!
                alternatives = new Object[2];

                alternative = new Symbol[1];
                alternative[0] = symbol;
                alternatives[0] = alternative;

                alternative = new Symbol[1];
                alternative[0] = Symbol.create(null, true);
                alternatives[1] = alternative;

                addToProductions(_startSymbol, alternatives, productions);
                return localSuffix + 1;
            }

            // Start Expansions Again
            _startSymbol = Symbol.create("S" + localSuffix, false);
            // e.g. min 0, max 3, suffix 0: S0 -> a S1 | epsilon, S1 -> a S2 | epsilon, S2 -> a |
            // epsilon. The loop chains maxOccurs - 1 productions, and the fill-in below closes the
            // chain.
            previous = _startSymbol;
            for (int i = 1; i < sMAxOccurs; i++) {
                localSuffix++;
                S = Symbol.create("S" + localSuffix, false);
                alternatives = new Object[2];
                alternative = new Symbol[2];
                alternative[0] = symbol;
                alternative[1] = S;
                alternatives[0] = alternative;
                alternative = new Symbol[1];
                alternative[0] = Symbol.create(null, true);
                alternatives[1] = alternative;
                pushProductionToStack(previous, alternatives, stack);
                previous = S;
            }

            // The suffix is advanced and a symbol created, but no production uses it; in the
            // example above suffix 3 is skipped and 4 is returned.
            localSuffix++;
            S = Symbol.create("S" + localSuffix, false);
            // Fill-in
            {
                alternatives = new Object[2];
                alternative = new Symbol[1];
                alternative[0] = symbol;
                alternatives[0] = alternative;
                alternative = new Symbol[1];
                alternative[0] = Symbol.create(null, true);
                alternatives[1] = alternative;
                pushProductionToStack(previous, alternatives, stack);
            }

            addToProductions(stack, productions);
            return localSuffix + 1;
        }

        // Bounded with a minimum, e.g. min 1, max 3, suffix 0: S0 -> a S1, S1 -> a S2 | epsilon,
        // S2 -> a | epsilon, which accepts one to three symbols.
        _startSymbol = Symbol.create("S" + localSuffix, false);

        alternatives = new Object[1];

        alternative = new Symbol[_minOccurs + 1];

        int i;
        for (i = 0; i < (alternative.length - 1); i++) {
            alternative[i] = symbol;
        }

        localSuffix++;
        S0 = Symbol.create("S" + localSuffix, false);
        alternative[i] = S0;
        alternatives[0] = alternative;
        pushProductionToStack(_startSymbol, alternatives, stack);
        // expand _startSymbol
        previous = S0;

        // Adds maxOccurs - minOccurs - 1 optional links; with min 2 and max 3 it adds none, and
        // the fill-in S1 -> a | epsilon alone covers the one optional occurrence.
        for (int j = 2, size = sMAxOccurs - _minOccurs + 1; j < size; j++) {
            localSuffix++;
            S = Symbol.create("S" + localSuffix, false);
            alternatives = new Object[2];
            alternative = new Symbol[2];
            alternative[0] = symbol;
            alternative[1] = S;
            alternatives[0] = alternative;
            alternative = new Symbol[1];
            alternative[0] = Symbol.create(null, true);
            alternatives[1] = alternative;
            pushProductionToStack(previous, alternatives, stack);
            previous = S;
        }

        // As in the minimum-zero branch, this suffix gets no production; the min 1, max 3 example
        // returns 4.
        localSuffix++;
        // code fill-in
        {
            S = Symbol.create("S" + localSuffix, false);
            alternatives = new Object[2];
            alternative = new Symbol[1];
            alternative[0] = symbol;
            alternatives[0] = alternative;
            alternative = new Symbol[1];
            alternative[0] = Symbol.create(null, true);
            alternatives[1] = alternative;
            pushProductionToStack(previous, alternatives, stack);
        }

        addToProductions(stack, productions);
        return localSuffix + 1;
    }

    /**
     * Fills FIRST for each production in index order. A production reads first[] of the
     * non-terminals it mentions, so those must have a lower grammarIndex, or their entry is still
     * null when read.
     */
    private static final Object[] computeFirst(final Vector productions,
            final Hashtable matchingTerminals, final NodeWorkspace workspace) {
        final int size = productions.size();
        final Object[] first = new Object[size];

        for (int i = 0; i < size; i++) {
            final Production production = (Production) productions.elementAt(i);
            first[i] = computeFirst(production, productions, matchingTerminals,
                    first, workspace);
        }
        return first;
    }

    /**
     * FIRST of one production is the union over its alternatives, with NULL when an alternative
     * can derive nothing. A non-terminal that meets itself before a non-nullable symbol ends the
     * scan is rejected with a RuntimeException.
     */
    private static final Symbol[] computeFirst(final Production production,
            final Vector productions, final Hashtable matchingTerminals,
            final Object[] first, final NodeWorkspace workspace) {
        final HashSet set = new HashSet();
        boolean nullFound = false;
        for (int i = 0; i < production.alternatives.length; i++) {
            final Symbol[] alternative = (Symbol[]) production.alternatives[i];
            for (int j = 0; j < alternative.length; j++) {
                final Symbol currentSymbol = alternative[j];
                // An epsilon alternative contributes NULL directly.
                if (currentSymbol == Symbol.NULL) {
                    set.add(currentSymbol);
                } else if (currentSymbol == production.nonTerminal) {
                    // In verbose mode the whole grammar is written out before the exception,
                    // showing which productions were rejected.
                    if (workspace.verbose) {
                        final StringBuffer sb = workspace.sb;
                        sb.append("Left factored grammar is \n");

                        final int size = productions.size();
                        for (int z = 0; z < size; z++) {
                            sb.append(productions.elementAt(z).toString());
                            sb.append('\n');
                        }

                        sb.append("Throwing Runtime Exception\n\n");
                    }
                    throw new RuntimeException(
                            "Ambiguous content model in schema - not LL(1)");
                } else if (currentSymbol.isTerminal()) {
                    set.add(currentSymbol);
                    // A wildcard also brings in each plain terminal that pitch found for it, so
                    // names it accepts appear in FIRST.
                    if (currentSymbol.isWildCard()
                            && (matchingTerminals != null)) {
                        final Symbol[] terminalsMatchingWildCard = (Symbol[]) matchingTerminals
                                .get(currentSymbol);
                        if (terminalsMatchingWildCard != null) {
                            for (int l = 0; l < terminalsMatchingWildCard.length; l++) {
                                set.add(terminalsMatchingWildCard[l]);
                            }
                        }
                    }
                    // A terminal cannot derive empty, so the rest of the alternative does not
                    // change FIRST.
                    break;
                } else {
                    // Reads the FIRST already computed for a lower-index non-terminal, per the
                    // ordering rule above.
                    final Symbol[] firstOfNonTerminal = (Symbol[]) first[currentSymbol.grammarIndex];
                    // Alternatives beginning with epsilon add NULL directly; an alternative whose
                    // symbols can all be empty gets NULL once its last non-terminal is found
                    // nullable.
                    nullFound = false;
                    for (int k = 0; k < firstOfNonTerminal.length; k++) {
                        if (firstOfNonTerminal[k] == Symbol.NULL) {
                            nullFound = true;
                        } else {
                            set.add(firstOfNonTerminal[k]);
                        }
                    }
                    // A non-nullable non-terminal ends the scan; e.g. for S0 -> S1 S2 with S1 not
                    // nullable, FIRST(S0) gets only FIRST(S1).
                    if (nullFound == false) {
                        break;
                    }
                    // Reached only when every symbol so far was nullable; e.g. S0 -> S1 S2 with
                    // both nullable collects FIRST(S1), FIRST(S2) and NULL.
                    if (j == (alternative.length - 1)) {
                        set.add(Symbol.NULL);
                    }
                }
            }

        }
        final Symbol[] f = new Symbol[set.size()];

        return (Symbol[]) set.toArray(f);
    }

    /**
     * FOLLOW for each production's non-terminal, as HashSets indexed by grammarIndex; an entry may
     * stay null. Returns null for a grammar with no productions.
     */
    private static final HashSet[] computeFollow(final Vector productions,
            final Object[] first, final Symbol startSymbol, final Symbol endSymbol) {
        final int size = productions.size();
        final HashSet[] follow = new HashSet[size];
        if ((size - 1) >= 0) {
            // FOLLOW of the start symbol is seeded with "$" only when its production is the last
            // in the list, the position the stacking order gives it.
            final Symbol symbol = ((Production) productions.elementAt(size - 1)).nonTerminal;
            if (symbol == startSymbol) {
                final HashSet set = new HashSet();
                set.add(endSymbol);
                follow[symbol.grammarIndex] = set;
            }
        } else {
            return null;
        }

        // One pass from the last production back to the first. Outer non-terminals sit later in
        // the list, so their FOLLOW is complete before it is copied into the non-terminals they
        // mention. There is no repeat-until-stable loop, so the result depends on that order.
        for (int i = size - 1; i >= 0; i--) {
            final Production production = (Production) productions.elementAt(i);
            for (int j = 0; j < production.alternatives.length; j++) {
                final Symbol[] alternative = (Symbol[]) production.alternatives[j];
                for (int k = 0; k < alternative.length; k++) {
                    final Symbol symbol = alternative[k];
                    if (!symbol.isTerminal()) {
                        // The last symbol of an alternative inherits FOLLOW of the left side (rule
                        // 3); any other position takes FIRST of what follows it (rule 2).
                        if (k == (alternative.length - 1)) {
                            applyRule3(production.nonTerminal, symbol, follow);
                        } else {
                            applyRule2(production.nonTerminal, symbol, k,
                                    alternative, first, follow);
                        }
                    }
                }
            }
        }
        return follow;

    }

    // Rule 3: for $A -> x$B: $Follow($B) += $Follow($A)

    private static final void applyRule3(final Symbol A, final Symbol B,
            final HashSet[] follow) {
        // If FOLLOW(A) is not set yet, nothing is copied, and B gains nothing from A in this pass.
        final HashSet followA = follow[A.grammarIndex];
        HashSet followB = follow[B.grammarIndex];

        if (followA == null) {
            return;
        }
        if (followB == null) {
            followB = new HashSet();
        }

        // e.g. S0 -> a S1 with FOLLOW(S0) = {$} adds $ to FOLLOW(S1).
        for (final Iterator it = followA.iterator(); it.hasNext();) {
            followB.add(it.next());
        }
        follow[B.grammarIndex] = followB;
    }

    /**
     * Rule 2 for A -> x B beta: FOLLOW(B) gains FIRST(beta) without NULL, and if beta can derive
     * empty, also FOLLOW(A) through rule 3.
     */
    private static final void applyRule2(final Symbol A, final Symbol B,
            final int positionOfB, final Symbol[] production, final Object[] first,
            final HashSet[] follow) {
        final HashSet firstOfBeta = computeFirst(positionOfB + 1, production,
                first);
        // Null only when the scan of beta hits a non-nullable non-terminal whose FIRST is empty;
        // FOLLOW(B) is then left as it was.
        if (firstOfBeta == null) {
            return;
        }

        HashSet followB = follow[B.grammarIndex];
        boolean nullFound = false;

        if (followB == null) {
            followB = new HashSet();
        }

        for (final Iterator it = firstOfBeta.iterator(); it.hasNext();) {
            final Object symbol = it.next();
            if (symbol == Symbol.NULL) {
                nullFound = true;
            } else {
                followB.add(symbol);
            }
        }

        follow[B.grammarIndex] = followB;

        // e.g. S0 -> S1 S2 with S2 nullable: FOLLOW(S1) gets FIRST(S2) and FOLLOW(S0).
        if (nullFound) {
            applyRule3(A, B, follow);
        }
    }

    // $First() of the production tail starting at startIndex; contains NULL
    // when every symbol of the tail can derive the empty string.
    private static final HashSet computeFirst(final int startIndex,
            final Symbol[] production, final Object[] first) {
        // Starts true, so an empty tail, with startIndex equal to the length, yields just {NULL}.
        boolean nullInAllXi = true;
        final HashSet set = new HashSet();
        final int end = production.length;

        Symbol[] firstXi;
        // A wildcard here adds only itself; its matched terminals reach the set only through
        // first[] of a non-terminal.
        for (int i = startIndex; i < end; i++) {
            if (production[i].isTerminal()) {
                set.add(production[i]);
                nullInAllXi = false;
                break;
            } else {
                firstXi = (Symbol[]) first[production[i].grammarIndex];
                boolean nullFound = false;
                for (int j = 0; j < firstXi.length; j++) {
                    if (firstXi[j] == Symbol.NULL) {
                        nullFound = true;
                    } else {
                        set.add(firstXi[j]);
                    }
                }
                nullInAllXi = nullInAllXi && nullFound;

                if (nullFound == false) {
                    break;
                }
            }
        }

        // NULL is added only if no terminal was met and every non-terminal scanned was nullable.
        if (nullInAllXi) {
            set.add(Symbol.NULL);
        }

        // An empty result is returned as null, which applyRule2 checks for.
        return (set.size() > 0) ? set : null;
    }

    /**
     * Builds M[A][t]: each alternative of A is placed in the columns of its FIRST terminals and,
     * when it can derive empty, in the columns of FOLLOW(A). Cells left null mean the input name
     * is rejected at that point.
     */
    private static final Object[][] computeParsingTable(
            final Vector productions, final Hashtable terminals,
            final Vector wildCardTerminals, final Object[] first,
            final HashSet[] follow) {
        final int productionSize = productions.size();
        // One row per production, and one column per plain terminal, "$" included, plus one per
        // wildcard.
        final Object[][] parsingTable = new Object[productionSize][terminals
                .size()
                + (wildCardTerminals != null ? wildCardTerminals.size() : 0)];

        // Columns are numbered in the Hashtable's enumeration order, then by wildcard position;
        // the numbers are stored on the Symbol objects, and dumpOutputs lists columns in the same
        // order.
        int index = 0;
        for (Enumeration enumvar = terminals.elements(); enumvar
                .hasMoreElements(); index++) {
            ((Symbol) enumvar.nextElement()).parsingTableIndex = index;
        }

        if (wildCardTerminals != null) {
            for (Enumeration enumvar = wildCardTerminals.elements(); enumvar
                    .hasMoreElements(); index++) {
                ((Symbol) enumvar.nextElement()).parsingTableIndex = index;
            }
        }

        for (int i = 0; i < productionSize; i++) {
            final Production production = (Production) productions
                    .elementAt(i);
            // The row number equals grammarIndex, so first[], follow[] and table rows line up.
            production.nonTerminal.parsingTableIndex = production.nonTerminal.grammarIndex;
            for (int j = 0; j < production.alternatives.length; j++) {
                final HashSet currentFirst = computeFirst(0,
                        (Symbol[]) production.alternatives[j], first);
                for (final Iterator itFirst = currentFirst.iterator(); itFirst
                        .hasNext();) {
                    final Symbol terminalFirst = (Symbol) itFirst.next();
                    // e.g. S1 -> a S1 | epsilon with FOLLOW(S1) = {$} sets M[S1][a] to a S1 and
                    // M[S1][$] to epsilon, so at the end marker the loop non-terminal is simply
                    // removed.
                    if (terminalFirst == Symbol.NULL) {
                        final HashSet currentFollow = follow[production.nonTerminal.grammarIndex];
                        for (final Iterator itFollow = currentFollow.iterator(); itFollow
                                .hasNext();) {
                            final Symbol terminalFollow = (Symbol) itFollow
                                    .next();
                            // When two alternatives reach the same cell, the one written last
                            // stays.
                            parsingTable[production.nonTerminal.parsingTableIndex][terminalFollow.parsingTableIndex] = production.alternatives[j];
                        }
                    } else {
                        parsingTable[production.nonTerminal.parsingTableIndex][terminalFirst.parsingTableIndex] = production.alternatives[j];
                    }

                }
            }
        }
        return parsingTable;
    }

    // -----------------------------------------------------------------------
    // LL(1) against input
    void validate(final QName[] input, final NodeWorkspace workspace,
            final String baseLocationPath) {
        validate(input, workspace, baseLocationPath, true);
    }

    /**
     * Predictive LL(1) parse over the child names. The input is expected to end with the "$"
     * marker, since a clean run stops with ip equal to the input length after "$" matches the end
     * symbol. Results go to the workspace: errors through addError and the stop position in
     * workspace.ip.
     */
    void validate(final QName[] input, final NodeWorkspace workspace,
            final String baseLocationPath, final boolean reportErrors) {
        // validate against input with respect to the workspace.

        final Stack stack = workspace.stack;

        // Builds the grammar and table on first use.
        final Object[][] parsingTable = getParsingTable(workspace);

        QName[] inputBuffer = input;

        // A null input is treated as a lone "$", meaning no children; it passes only if the start
        // symbol can derive empty.
        if (inputBuffer == null) {
            final QName[] dummyBuffer = { QName.create(null, "$") };
            inputBuffer = dummyBuffer;
        }

        // "$" goes beneath the start symbol, so the stack empties exactly when the end marker is
        // matched.
        stack.push(_endSymbol);
        stack.push(_startSymbol);

        Symbol stackSymbol = _startSymbol;
        int ip = 0; // input pointer

        // The loop stops when the input is used up, when the stack empties, or on one of the
        // breaks below.
        while ((ip < inputBuffer.length) && (stackSymbol != null)) {
            final QName inputSymbol = inputBuffer[ip];
            if (workspace.verbose) {
                workspace.sb.append("ip=" + ip + " input symbol="
                        + inputSymbol + ", stack symbol=" + stackSymbol + '\n');
            }

            if (stackSymbol.isTerminal()) {
                // A terminal on top must equal the current name; on a match the name is handed to
                // the symbol through contribute, the terminal is popped, and the pointer advances.
                if (stackSymbol.equals(inputSymbol)) {
                    stackSymbol.contribute(inputSymbol);
                    stack.pop();
                    ++ip;
                } else {
                    // On a mismatch, ip stays on the offending name.
                    break;
                }
            } else {
                // find out the column index of the input symbol: an exact
                // match or a match among the wildcard terminals.
                Symbol terminal = (Symbol) _terminals.get(inputSymbol);
                // A name that is not a plain terminal is tried against the wildcards, and the
                // position Vector.indexOf reports supplies the column.
                if ((terminal == null) && (_wildCardTerminals != null)) {
                    final int indexOf = _wildCardTerminals
                            .indexOf(inputSymbol);
                    if (indexOf > -1) {
                        terminal = (Symbol) _wildCardTerminals
                                .elementAt(indexOf);
                    }
                }

                // A name with no column stops the parse.
                if (terminal == null) {
                    break;
                }

                // A null cell means this non-terminal has no alternative that fits this name.
                final Symbol[] production = (Symbol[]) parsingTable[stackSymbol.parsingTableIndex][terminal.parsingTableIndex];
                if (production == null) {
                    break;
                }

                // The non-terminal is replaced by its alternative, pushed right to left so the
                // leftmost symbol ends on top; epsilon is not pushed, so an empty alternative only
                // pops. e.g. top S0, input a and M[S0][a] = a S0 leave a above S0.
                stack.pop();
                for (int i = production.length - 1; i >= 0; i--) {
                    if (production[i] != Symbol.NULL) {
                        stack.push(production[i]);
                    }
                }
            }

            // An empty stack ends the loop through a null stackSymbol.
            if (stack.size() > 0) {
                stackSymbol = (Symbol) stack.peek();
            } else {
                stackSymbol = null;
            }
        }

        if (reportErrors) {
            // Success means every name, "$" included, was consumed and the stack emptied; any
            // other outcome is checked for errors below.
            if ((ip != inputBuffer.length) || (stackSymbol != null)) {
                // error at ip
                if (ip < (inputBuffer.length - 1)) {
                    // Stopped before the final "$": the name at ip is reported as unexpected at
                    // position ip. e.g. with terminal a as start symbol and input [c, $], a does
                    // not match c at ip 0, so c is reported at 0.
                    reportError(baseLocationPath, ip, inputBuffer[ip],
                            workspace);
                }

                // Stopped on "$" with symbols still expected, so the content ended too early. e.g.
                // grammar S0 -> a a with input [a, $] matches one a, then meets "$" at ip 1 with a
                // still on top.
                if ((ip == (inputBuffer.length - 1)) && (stackSymbol != null)) {
                    workspace
                            .addError(
                                    baseLocationPath,
                                    "", //$NON-NLS-1$
                                    "NV-009", //$NON-NLS-1$
                                    new LocalizedMessage(
                                            ValidationMessageBundle.class,
                                            ValidationMessageBundle.MESSAGE_INVALID_CONTENTMODEL2,
                                            null));
                }
            }
        }

        if (workspace.verbose) {
            workspace.sb
                    .append("Exit-on Stack Symbol is " + stackSymbol
                            + " & ");
            workspace.sb.append("Exit-on input buffer pointer is " + ip
                    + '\n');
        }
        // Stop position for callers; it equals the input length after a full match.
        workspace.ip = ip;

        // The stack belongs to the workspace and is emptied on every exit, so the next validation
        // starts clean.
        stack.removeAllElements();
        return;
    }

    /**
     * This method should be package only
     * @param input
     * @return the input pointer where validation stopped
     */
    public int validate(final QName[] input) {
        return validate(input, true);
    }
    
    /**
     * This method should be package only
     * @param input
     * @return the input pointer where validation stopped
     */
    public int validate(final QName[] input, boolean reportErrors) {
    	
        // A new workspace per call, so errors recorded during this run stay in a workspace the
        // caller never sees. Only the stop position is returned, and the base path passed is the
        // text "null".
        final NodeWorkspace wkspace = new NodeWorkspace();

        // validate against input with respect to a fresh workspace.
        validate(input, wkspace, "null", reportErrors);

        return wkspace.ip;

    }

    /**
     * Adds an NV-009 error whose substitutions are the name formatted as "local {namespace}" and
     * its input position; e.g. "item {}" at 2 for a name with no namespace.
     */
    protected static final void reportError(
            final String baseLocationPath, final int ip, final QName symbol,
            final NodeWorkspace workspace) {
        String ns = symbol.getNamespace();
        if (ns == null) {
            ns = ""; //$NON-NLS-1$
        }
        final String sName = symbol.getNCName() + " {" + ns + "}"; //$NON-NLS-1$ //$NON-NLS-2$
        Object subs[] = { sName, new Integer(ip) };
        workspace
                .addError(
                        baseLocationPath,
                        "", //$NON-NLS-1$
                        "NV-009", //$NON-NLS-1$
                        new LocalizedMessage(
                                ValidationMessageBundle.class,
                                ValidationMessageBundle.MESSAGE_INVALID_CONTENTMODEL,
                                null, subs));
    }

    /**
     * Writes the grammar, then FIRST and FOLLOW of each non-terminal, then every table cell as
     * "M[A, t]" followed by its alternative or "$ERROR", all into workspace.sb.
     */
    private static final void dumpOutputs(final Vector productions,
            final Object[] first, final HashSet[] follow, final Hashtable terms,
            final Vector wildCardTerminals, final Object[][] parsingTable,
            final NodeWorkspace workspace) {
        HashSet set;
        Symbol prod[];
        final StringBuffer sb = workspace.sb;
        sb.append("Left factored grammar is \n");

        int size = productions.size();
        for (int i = 0; i < size; i++) {
            sb.append(productions.elementAt(i).toString());
            sb.append('\n');
        }

        sb.append('\n');

        Symbol[] set1;
        for (int i = 0; i < first.length; i++) {
            set1 = (Symbol[]) first[i];
            sb.append("First (");
            sb.append(((Production) productions.elementAt(i)).nonTerminal);
            sb.append(") -> ");

            for (int j = 0; j < set1.length; j++) {
                sb.append(set1[j]);
                if ((j + 1) < set1.length) {
                    sb.append(" | ");
                }
            }
            sb.append('\n');
        }

        sb.append('\n');

        Object obj;
        Iterator it;
        for (int i = 0; i < follow.length; i++) {
            set = follow[i];
            sb.append("Follow (");
            sb.append(((Production) productions.elementAt(i)).nonTerminal);
            sb.append(") -> ");
            if (set != null) {
                for (it = set.iterator(); it.hasNext();) {
                    obj = it.next();
                    sb.append(obj);
                    if (it.hasNext()) {
                        sb.append(" | ");
                    }
                }
            }
            sb.append('\n');
        }
        sb.append('\n');

        // Combine terminals and wildCardTerminals
        final Symbol[] terminals;
        // Plain terminals first and wildcards after, matching the column numbering in
        // computeParsingTable.
        if (wildCardTerminals != null) {
            terminals = new Symbol[terms.size() + wildCardTerminals.size()];
            final Symbol[] temp1 = new Symbol[terms.size()];
            final Symbol[] temp2 = new Symbol[wildCardTerminals.size()];

            toArray(terms, temp1);
            wildCardTerminals.copyInto(temp2);
            merge(temp1, temp2, terminals);
        } else {
            terminals = new Symbol[terms.size()];
            toArray(terms, terminals);
        }

        for (int i = 0; i < parsingTable.length; i++) {
            for (int j = 0; j < parsingTable[i].length; j++) {
                sb.append('M');
                sb.append('[');
                sb.append(((Production) productions.elementAt(i)).nonTerminal);
                sb.append(',');
                sb.append(' ');
                sb.append(terminals[j]);
                sb.append(']');
                sb.append('\t');

                prod = (Symbol[]) parsingTable[i][j];
                if (prod != null) {
                    for (int k = 0; k < prod.length; k++) {
                        sb.append(prod[k]);
                        sb.append(' ');
                    }
                } else {
                    sb.append("$ERROR");
                }
                sb.append('\n');
            }
        }
        sb.append('\n');

    }

    /**
     * Copies through getAsData and create(IData, ...); the copy shares this model's owner, holds
     * only what getAsData writes, and is null when the stored type has no factory.
     */
    public Object deepClone() {
        IData values = getAsData();
        return create(values, this.getOwner());
    }

    /**
     * Copies the Hashtable's values in enumeration order, stopping when either the values or the
     * array run out.
     */
    private static final void toArray(final Hashtable ht, final Object[] oArray) {
        Enumeration enumvar = ht.elements();
        for (int i = 0; enumvar.hasMoreElements() && (i < oArray.length); i++) {
            oArray[i] = enumvar.nextElement();
        }
    }

    /**
     * Puts a1 and then a2 into result; does nothing if an argument is null or if result's length
     * is not the sum of the other two.
     */
    private static final void merge(final Object[] a1, final Object[] a2,
            final Object[] result) {
        if ((a1 == null) || (a2 == null) || (result == null)) {
            return;
        }

        if (result.length != (a1.length + a2.length)) {
            return;
        }

        System.arraycopy(a1, 0, result, 0, a1.length);
        System.arraycopy(a2, 0, result, a1.length, a2.length);
    }

    abstract Flat[] getFlattenedModel();

    abstract Flat[] getFlattenedCompliantModel(CompliantModel compliantModel);
    
    abstract CompliantModel getCompliantModel();

    /**
     * Adds this model's productions to the grammar, starting at the given
     * "S" suffix, and returns the next free suffix.
     */
    protected abstract int computeLFGrammar(Vector productions, Hashtable terminals, Vector wildCardTerminals, int suffix);

    /**
     * @param isExpanded
     *            The isExpanded to set.
     */
    public void setExpanded(boolean isExpanded) {
        this._isExpanded = isExpanded;
    }
    /**
     * @return Returns the isExpanded.
     */
    public boolean isExpanded() {
        return _isExpanded;
    }
    

    
    /********************************************/
    // TEST
    /********************************************/
    public static void main(String[] args) {
        
        // Manual check: flattens a sequence that occurs exactly once and prints the element count
        // and each Flat.
        Model model = Model.create(1, 1, MODEL_SEQUENCE);
        Flat[] flatArray = model.getFlattenedModel();
        
        System.out.println(flatArray.length); 
        
        for (int i = 0; i < flatArray.length; i++) {
            Flat flat = flatArray[i];
            System.out.println(flat.toString());
            
        }
        
    }
    
}
