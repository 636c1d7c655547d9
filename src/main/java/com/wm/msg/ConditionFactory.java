package com.wm.msg;

import com.wm.data.IData;

import java.util.Hashtable;

/**
 * Builds trigger conditions from their stored data. Each condition type
 * (ICondition.getType(): "simple", "join") has a factory, found with getInstance.
 */
public abstract class ConditionFactory {

	/**
	 * Keyed by condition type. Filled by the static block below, and register is private, so the
	 * two types there are the only entries.
	 */
	private static Hashtable factories = new Hashtable();

	static {
		register("simple", new ConditionFactory() {
			public ICondition create(IData data) {
				SimpleCondition c = new SimpleCondition();
				c.setFromData(data);
				return c;
			}
		});
		register("join", new ConditionFactory() {
			public ICondition create(IData data) {
				JoinCondition c = new JoinCondition();
				c.setFromData(data);
				return c;
			}
		});
	}

	/**
	 * @return the factory for the condition type, or null when the type is unknown
	 */
	public static ConditionFactory getInstance(String type) {
		// A Hashtable rejects a null key with an exception, so a null type is answered with null
		// here.
		return type == null ? null : (ConditionFactory) factories.get(type);
	}

	/** Makes a factory known for a condition type, replacing any earlier one. */
	private static void register(String type, ConditionFactory factory) {
		factories.put(type, factory);
	}

	/** Creates a condition from the data its getAsData wrote. */
	public abstract ICondition create(IData data);
}
