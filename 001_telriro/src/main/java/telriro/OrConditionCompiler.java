/*
 * Compiles a SAC OR condition into a generated OrCombinator declaration over its two
 * sub-conditions. Each sub-condition is first compiled through SelectorCompilers, which appends
 * its own declaration if needed. The combinator is then declared on the two returned variable
 * names. The resulting name is cached per pair of terms, so an identical OR condition is declared
 * only once per compiler instance.
 */
package telriro;

import java.io.StringWriter;
import java.util.Hashtable;
import java.util.Map;

import org.w3c.css.sac.CombinatorCondition;
import org.w3c.css.sac.Condition;
import org.w3c.css.sac.Selector;

/**
 * Compiles an OR condition: the selector matches when one of its two conditions matches.
 */
public final class OrConditionCompiler implements SelectorCompiler
{
	/**
	 * Maps the concatenated term names to the combinator's variable name.
	 */
	private final Map cache = new Hashtable();

	@Override
	public final String compileCondition(final Condition condition, final StringWriter statement)
	{
		if (!isSupportedCondition(condition))
		{
			throw new IllegalArgumentException("Given condition is not an OR condition");
		}

		final CombinatorCondition combinator = (CombinatorCondition) condition;

		// The first and second terms are compiled in this order and before the cache lookup, so
		// their declarations always precede the combinator that uses them.
		final String firstTerm = SelectorCompilers.compileCondition(combinator.getFirstCondition(), statement);
		final String secondTerm = SelectorCompilers.compileCondition(combinator.getSecondCondition(), statement);

		// The key is the two names joined with nothing between them; for class_c and id_i it is
		// class_cid_i.
		final String key = new StringBuilder(firstTerm).append(secondTerm).toString();

		final String cached = (String) cache.get(key);
		if (cached != null)
		{
			return cached;
		}

		// For class_c and id_i this gives orCombinator_class_c_id_i, declared as new
		// OrCombinator(class_c, id_i).
		final StringBuilder name = new StringBuilder("orCombinator_").append(firstTerm).append("_").append(secondTerm);
		statement.append(getSelectorClassName()).append(" ").append(name);
		statement.append(" = new ");
		statement.append(getSelectorClassName()).append('(');
		statement.append(firstTerm);
		statement.append(", ");
		statement.append(secondTerm);
		statement.append(");\n");

		cache.put(key, name.toString());

		return name.toString();
	}

	@Override
	public final boolean isSupportedCondition(final Condition condition)
	{
		return condition.getConditionType() == Condition.SAC_OR_CONDITION && condition instanceof CombinatorCondition;
	}

	@Override
	public final String getSelectorClassName()
	{
		return "ej.style.selector.combinator.OrCombinator";
	}

	@Override
	public final String compileSelector(final Selector selector, final StringWriter statement)
	{
		// Only conditions are handled here; callers must check isSupportedSelector, which is
		// always false.
		throw new RuntimeException();
	}

	@Override
	public final boolean isSupportedSelector(final Selector selector)
	{
		return false;
	}
}
