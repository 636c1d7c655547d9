/*
 * Represents a content-model leaf for one named element, carrying a QName symbol and
 * minOccurs/maxOccurs bounds through the Model base class, with the owning ComplexType passed up
 * unchanged. Instances come from the factories: either built from IData (an empty-named model that
 * setFromData then fills) or from a symbol and bounds with no owner. During grammar building,
 * computeLFGrammar turns the symbol into a terminal shared through the caller's terminals table.
 * getFlattenedModel reports the leaf as a single flat entry whose required and repeatable flags
 * come from the bounds. The production-pushing hooks do nothing, and the compliant-model hooks
 * return null.
 */
package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.lang.schema.util.HashSet;
import com.wm.util.QName;
import com.wm.util.coder.ValuesCodable;

import java.util.Hashtable;
import java.util.Vector;

public
class SimpleModel
	extends Model
	implements ValuesCodable, W3CKeys
{

	/**
	 * A String symbol gets no XML namespace: it is wrapped as QName.create(null, symbol).
	 */
	SimpleModel( String symbol, int minOccurs, int maxOccurs,
								ComplexType owner )
	{
		super(QName.create(null, symbol), minOccurs, maxOccurs, MODEL_SIMPLE, owner);
	}

    SimpleModel( QName symbol, int minOccurs, int maxOccurs,
                    ComplexType owner )
    {
        super(symbol, minOccurs, maxOccurs, MODEL_SIMPLE, owner);
    }

	/**
	 * Defaults to an optional, single occurrence: minOccurs 0 and maxOccurs 1.
	 */
	SimpleModel( String symbol, ComplexType owner )
	{
		this(QName.create(null, symbol), 0, 1, owner);
	}

    SimpleModel( QName symbol, ComplexType owner )
    {
        this(symbol, 0, 1, owner);
    }

	/**
	 * Uses an empty symbol; createSimpleModel(IData, ...) relies on this before setFromData
	 * populates the model.
	 */
	SimpleModel( ComplexType owner )
	{
		this("", owner);
	}

    /**
     * Creates an empty model owned by owner, then lets setFromData populate it from values.
     */
    public static final SimpleModel createSimpleModel ( IData values, ComplexType owner )
    {
        SimpleModel simplemodel = new SimpleModel( owner );
        simplemodel.setFromData( values );
        return simplemodel;
    }

    /**
     * The resulting model has no owner (null).
     */
    public static final SimpleModel createSimpleModel(String symbol, int minOccurs, int maxOccurs)
    {
            return new SimpleModel(symbol, minOccurs, maxOccurs, null);
    }

    public static final SimpleModel createSimpleModel(QName symbol, int minOccurs, int maxOccurs)
    {
        return new SimpleModel(symbol, minOccurs, maxOccurs, null);
    }

    /**
     * A simple leaf pushes nothing onto the workspace, and the three-argument form always reports
     * success.
     */
    void pushProduction( NodeWorkspace workspace ) { }

    boolean pushProduction( QName prefix, NonTerminal symbol, NodeWorkspace workspace )
    {
        return true;
    }

    /**
     * Looks up the terminal for this model's QName in terminals, creating and registering one on
     * first sight so that all simple models with the same QName share one Symbol. It then
     * delegates to createProductions with the given suffix and returns its result.
     */
    protected int computeLFGrammar(Vector productions, Hashtable terminals, Vector wildCardTerminals, int suffix)
    {
        QName id = getSymbol();
        Symbol terminal = (Symbol )terminals.get(id);

        if ( terminal == null)
        {
            terminal = Symbol.create(id, true);
            terminals.put(id, terminal);
        }
        return createProductions(productions, suffix, terminal);
    }

    Flat[] getFlattenedModel()
    {
        FlatImpl flat = new FlatImpl();
        flat.setSymbol( getSymbol() );
        int minO = getMinOccurs();
        int maxO = getMaxOccurs();
        flat.setMin(minO);
        flat.setMax(maxO);
        // minOccurs 0 gives optional and anything above 0 gives required; a negative minOccurs
        // leaves the FlatImpl default untouched.
        if(minO==0)
        {
            flat.setRequired(false);
        }
        else if(minO>0)
        {
            flat.setRequired(true);
        }
        // Repeatable unless maxOccurs is at most 1, and ASTERISK always counts as repeatable. For
        // example, 0..1 gives optional and not repeatable, while 1..ASTERISK gives required and
        // repeatable.
        if(maxO<=1 && maxO!=Model.ASTERISK)
        {
            flat.setRepeatable(false);
        }
        else
        {
            flat.setRepeatable(true);
        }
        Flat[] flatarray = new Flat[1];
        flatarray[0] = flat;
        return flatarray;
    }

    Flat[] getFlattenedCompliantModel(CompliantModel c)
    {
        return null;
    }

    CompliantModel getCompliantModel()
    {
        return null;
    }

    /**
     * Manual harness: builds a 1..3 sequence of element a, the same any-model (qualifier 2, URI
     * set {uria}) added twice, and element {uria}b, with both elements' bounds taken from args[0]
     * and args[1]. It then builds the parsing table, validates a token array and prints the
     * workspace trace.
     */
    public static void main( String[] args )
    {
        Sequence c = (Sequence ) Model.create( 1, 3, MODEL_SEQUENCE );
        SimpleModel s = null;
        Model a = null;

        try
        {
            System.out.println("enter");
            s = (SimpleModel) Model.create( QName.create(null, "a"), Integer.parseInt(args[0]), Integer.parseInt(args[1]) );
            c.addModel( s );
            a = Model.create( 1, 1, MODEL_ANY );
            Any ay = (Any) a;
            ay.setQualifier(2);
            HashSet set = new HashSet();
            set.add("uria");
            ay.setURIs(set);
            c.addModel(a);
            c.addModel(a);
            s = (SimpleModel) Model.create( QName.create("uria", "b"), Integer.parseInt(args[0]), Integer.parseInt(args[1]) );
            c.addModel( s );
        }
        catch( Exception e )
        {
            System.exit(1);
            System.out.println("1");
        }

        Vector nodes    = new Vector();
        NodeWorkspace ws = new NodeWorkspace();
        ws.verbose = true;

        c.getParsingTable( ws );

        // Tokens are a, a, {uria}c, then {uria}b three times (the last two are the same packet
        // object), and finally a "$" token.
        QName[] q = new QName[7];

        q[0] = QNamePacket.createPacket( QName.create(null, "a"), null);
        q[1] = q[0];
        q[2] = QNamePacket.createPacket( QName.create("uria", "c"), null);
        q[3] = QNamePacket.createPacket( QName.create("uria", "b"), null);
        q[4] = QNamePacket.createPacket( QName.create("uria", "b"), null);
        q[5] = q[4];
        q[6] = QName.create(null, "$");

        c.validate( q, ws, "" );
        System.out.println(ws.sb);
        System.out.println("Done");
    }
}
