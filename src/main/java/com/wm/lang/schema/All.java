/*
 * Models an XML Schema all group, whose children may appear in any order, each at most once.
 * computeLFGrammar turns the children's productions into a grammar whose alternatives cover every
 * ordering, with optional children folded in as nullable choices. With seven or more children,
 * validate instead checks the input as sets: it looks for names that are not allowed, names that
 * repeat and required names that are missing. getFlattenedModel and getFlattenedCompliantModel
 * reduce the group to a list of Flat entries, and getCompliantModel returns a model only when that
 * flattening succeeds.
 */
package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.lang.schema.resources.ValidationMessageBundle;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;
import com.wm.util.coder.ValuesCodable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
* Refer to <code>W3CKeys</code> for keys.
*/
public class All extends ComplexModel implements ValuesCodable, W3CKeys
{
	/**
	 * The group's own occurrence bounds go to the base class together with the all symbol and
	 * model kind; the owner may be null, as createAll(int, int) shows.
	 */
	All(int min, int max, ComplexType owner)
	{
		super(SYMBOL_ALL, min, max, MODEL_ALL, owner);
	}


	All(ComplexType owner)
	{
		// An all group with no explicit bounds is optional and occurs at most once.
		this(0, 1, owner);
	}


	public static final All createAll(IData values, ComplexType owner)
	{
		All all = new All(owner);

		all.setFromData(values);

		return all;
	}


	public static final All createAll(int min, int max)
	{
		return new All(min, max, null);	
	}




/* Validator methods ************************************************************************************/



	/**
	* <code>Model</code> cannot contribute to other models of the same type.
	*/
	void pushProduction(NodeWorkspace workspace)
	{
		return;
	}


	/**
	* <code>this</code> child cannot keep product assumptions to itself.
	*/
	boolean pushProduction(QName child, NonTerminal parent, NodeWorkspace workspace)
	{
		return true;
	}


	/**
	 * Returns the next unused suffix; every nonterminal created here is named "S" plus a suffix,
	 * so the suffix is advanced after each one to keep the names distinct.
	 */
	@Override
	protected int computeLFGrammar(Vector productions, Hashtable terminals, Vector wildCardTerminals, int suffix)
	{
		// Compute the CFG at the top level.
		suffix = super.computeLFGrammar(productions, terminals, wildCardTerminals, suffix);
		
		// This model creates a new production with a new NonTerminal symbol.
		Symbol temp =  Symbol.create("S" + suffix, false);
		suffix++;

		// Indexes the productions built so far by their nonterminal, so each optional child's
		// production can be found from its start symbol.
		Map<Symbol, Production> productionsMap = new HashMap<>();
		
		for(Object production:productions)
		{
			productionsMap.put(((Production)production).nonTerminal, (Production)production);
		}
		
		// An empty group derives only the empty string.
		if(_children == null || _children.isEmpty())
		{
			List<Symbol[]> alternative = new ArrayList<>();
			alternative.add(new Symbol[] {Symbol.NULL});
			addToProductions(temp, alternative.toArray(), productions);
		}
		else 
		{
			List<Symbol> childStartSymbols = new ArrayList<>(_children.size());
			List<Symbol> childrenWithMinOccursAsZero = new ArrayList<>(_children.size());
			for(Object child:_children)
			{
				Symbol childStartSymbol = ((Model)child).getStartSymbol();
				if(((Model)child).getMinOccurs() == 0)
				{
					// optional child: inline its non-null alternatives and drop its production
					Production childProduction = productionsMap.get(childStartSymbol);
					for(Object alternative:childProduction.alternatives)
					{
						Symbol[] alternatives = (Symbol[])alternative;
						if(alternatives.length == 1 && alternatives[0].equals(Symbol.NULL))
						{
							continue;
						}
						// Only the first symbol of each non-null alternative is kept; each becomes
						// a separate candidate child and is marked optional, so a permutation may
						// leave it out.
						childStartSymbols.add(alternatives[0]);
						childrenWithMinOccursAsZero.add(alternatives[0]);
					}
					productions.removeElement(childProduction);
				}
				else
				{
					// A required child is referenced by its start symbol, and its own production
					// stays in place.
					childStartSymbols.add(childStartSymbol);
				}
			}
			suffix = generateProductions(productions, childStartSymbols, childrenWithMinOccursAsZero, temp, suffix);
		}
		return createProductions(productions, suffix, temp);
	}


	/**
	 * Writes productions that derive every ordering of children under nonTerminal. Example:
	 * required A and B give nonTerminal -> A B | B A, and a single optional A gives nonTerminal ->
	 * A | NULL.
	 */
	private int generateProductions(Vector productions, List<Symbol> children, List<Symbol> childrenWithMinOccursAsZero, Symbol nonTerminal, int suffix)
	{
		switch(children.size())
		{
			case 1:
				if(!childrenWithMinOccursAsZero.contains(children.get(0)))
				{
					addToProductions(nonTerminal, new Object[] {new Symbol[] {children.get(0)}}, productions);
				}
				else
				{
					addToProductions(nonTerminal, new Object[] {new Symbol[] {children.get(0)}, new Symbol[] {Symbol.NULL}}, productions);
				}
				break;
			case 2:
				// The two-item shortcut applies only when both children are required. Otherwise,
				// say with A required and B optional, the general recursion gives S -> A S1 | B S2
				// with S1 -> B | NULL and S2 -> A.
				if(!childrenWithMinOccursAsZero.contains(children.get(0)) && !childrenWithMinOccursAsZero.contains(children.get(1)))
				{
					addToProductions(nonTerminal, new Object[] {new Symbol[] {children.get(0), children.get(1)}, new Symbol[] {children.get(1), children.get(0)}}, productions);
				}
				else
				{
					suffix = generateProductionsForMoreThanOneChild(productions, children, childrenWithMinOccursAsZero, nonTerminal, suffix);
				}
				break;
			default:
				suffix = generateProductionsForMoreThanOneChild(productions, children, childrenWithMinOccursAsZero, nonTerminal, suffix);
				break;
		}
		return suffix;
	}


	/**
	 * Each child in turn is placed first and followed by a fresh nonterminal, which derives the
	 * orderings of the remaining children by recursing through generateProductions. Example:
	 * required A, B and C give S -> A S1 | B S2 | C S3 with S1 -> B C | C B, and so on. With all
	 * children required, this creates 3 new nonterminals for three children and 3619 for seven.
	 */
	private int generateProductionsForMoreThanOneChild(Vector productions, List<Symbol> children, List<Symbol> childrenWithMinOccursAsZero, Symbol nonTerminal, int suffix)
	{
		List<Symbol[]> alternatives = new ArrayList<>();
		boolean nullProductionRequired = true;
		for(Symbol child:children)
		{
			Symbol[] alternative = new Symbol[2];
			alternative[0] = child;
			
			Symbol newNonTerminal = Symbol.create("S" + suffix, false);
			suffix++;
			alternative[1] = newNonTerminal;
			
			alternatives.add(alternative);
			
			List<Symbol> childrenSansCurrent = new ArrayList<>(children);
			// remove(Object) drops only the first equal entry, so a duplicated symbol still
			// appears once in the remaining list.
			childrenSansCurrent.remove(child);
			
			suffix = generateProductions(productions, childrenSansCurrent, childrenWithMinOccursAsZero, newNonTerminal, suffix);
			
			if(!childrenWithMinOccursAsZero.contains(child))
			{
				nullProductionRequired = false;
			}
		}
		// The whole sequence may be empty only when every child is optional; a single required
		// child clears the flag.
		if(nullProductionRequired)
		{
			alternatives.add(new Symbol[] {Symbol.NULL});
		}
	
		addToProductions(nonTerminal, alternatives.toArray(), productions);
		return suffix;
	}
	

	/**
	* Checks if only the required children are present and if no optional children are present.  Necessary ordering of the
	* required children must be handled in subclasses.  This method performs value-checking as well.
	*/
	@Override
	void validate(QName[] input, NodeWorkspace workspace, String currentLocation, boolean reportErrors)
	{
		// Groups of fewer than seven children use the inherited check. Larger groups use the set
		// comparison below, which does not build or walk the permutation grammar.
		if(_children.size() < 7)
		{
			super.validate(input, workspace, currentLocation, reportErrors);
			return;
		}
		
		// An input of exactly one entry for an optional group skips all checks and is accepted.
		if(!(input.length == 1 && _minOccurs == 0))
		{
			HashSet<QName> required = new HashSet<>();
			HashSet<QName> allowed = new HashSet<>();
			HashSet<QName> present = new HashSet<>();
			
			// collect required and allowed symbols
			for (Object m:_children)
			{
				if (m == null)
					continue;
			
				// Every non-null child is cast to SimpleModel; any other model type here fails
				// with ClassCastException.
				SimpleModel sm = (SimpleModel) m;
				QName qn = sm._symbol;
				allowed.add(qn);
				if (sm._minOccurs > 0)
					required.add(qn);
			}

			// Walk through input and make sure all types there are allowed and
			// none are present more than once
			int loc = -1;
			for (QName o:input)
			{
				loc++;
				// Entries that are not a QNamePacket are skipped but still advance loc, so
				// reported positions match input indices.
				if (o instanceof QNamePacket)
				{
					QNamePacket qnp = (QNamePacket) o;
					QName q = qnp._name;
			
					if ((!allowed.contains(q) || present.contains(q)) && reportErrors)
					{
						// symbol not allowed in ALL OR symbol is already present
						reportError(currentLocation, loc, qnp, workspace);
					}
					// Presence is recorded after the check, so the second occurrence of a name is
					// the one reported as a duplicate.
					present.add(q);
					required.remove(q);
				}
			}
			// All missing required children together produce one NV-009 error, not one per child.
			if (required.size() > 0 && reportErrors)
			{
				workspace.addError(currentLocation,"", "NV-009",
				new LocalizedMessage(ValidationMessageBundle.class,
				ValidationMessageBundle.MESSAGE_INVALID_CONTENTMODEL2,
				null));
			}
		}
	}


	@Override
	protected Flat[] getFlattenedModel()
	{
		Vector temp = new Vector();
		
		int minO = getMinOccurs();
		int maxO = getMaxOccurs();

		// Each child's flat entries are merged by name into temp; upgradeAllChild then applies the
		// group's own bounds to them.
		for (int i = 0; i < _children.size(); i++)
		{
			Model model = (Model) _children.get(i);
			Flat[] tempArray = model.getFlattenedModel();
			
			mergeAllName(temp, tempArray);
		}

		Flat[] flatArray = convertToFlatArray(temp);

  	temp.removeAllElements();

		// Updating the minOccurs/maxOccurs for the "All" children
		return upgradeAllChild(flatArray, minO, maxO);	
	}
	
	
	/**
	 * Responsible for returning CompliantModel object.
	 *
	 */
	@Override
	CompliantModel getCompliantModel()
	{	

		CompliantModel c;

		c = getTopNontrivialModel();

		// The top nontrivial model is asked to flatten itself; if the result is null, no compliant
		// model is returned.
		Flat[] f = c.getModel().getFlattenedCompliantModel(c);

		if (f != null) {
	  		c.setFlattenedModel(f);
		}else
			c=null;

		return c;

	}

	@Override
	Flat[] getFlattenedCompliantModel(CompliantModel c)
	{
		boolean addedFirstBody;

		Model model = this;

		// A repeatable group cannot be flattened, so null is returned.
		if ((model.getMaxOccurs() > 1) || (model.getMaxOccurs() == Model.ASTERISK))
			return null;

		Vector temp = new Vector();

		addedFirstBody = false;

		for (int i = 0; i < _children.size(); i++)
		{
			model = (Model) _children.get(i);

			// Only simple children can be flattened, and any other child makes the whole result
			// null. addFlat carries the addedFirstBody flag from child to child, together with the
			// mixed setting of c.
			if (model instanceof SimpleModel) {
		  		addedFirstBody = addFlat(temp, model.getFlattenedModel()[0], c.isMixed(), addedFirstBody);
			}else
			  return null;
		}

		return convertToFlatArray(temp);

	}


}
