/*
 * Turns a CSS AND condition, or a conditional selector, into a Java declaration of a combinator
 * object, appends it to the statement writer, and returns the declared variable's name. Each of
 * the two parts is compiled first through SelectorCompilers, and the names it returns become the
 * constructor arguments. Compiling the parts first puts their declarations ahead of the line that
 * uses them. Both methods share one cache keyed by the two part names, so a repeated pair returns
 * the earlier variable name and writes nothing more.
 */
package telriro;

import com.steadystate.css.parser.selectors.AndConditionImpl;
import com.steadystate.css.parser.selectors.ConditionalSelectorImpl;

import java.io.StringWriter;
import java.util.Hashtable;
import java.util.Map;

import org.w3c.css.sac.CombinatorCondition;
import org.w3c.css.sac.Condition;
import org.w3c.css.sac.ConditionalSelector;
import org.w3c.css.sac.Selector;
import org.w3c.css.sac.SimpleSelector;

public final class AndConditionCompiler implements SelectorCompiler
{
	/**
	 * Static, so every instance shares it; only its isSupportedSelector test is used, to decide
	 * whether the element part of a conditional selector can be dropped.
	 */
	private static final UniversalSelectorCompiler simpleSelectorChecker = new UniversalSelectorCompiler();
	/**
	 * Maps the two part names, joined with no separator, to the variable already declared for
	 * them; compileCondition and compileSelector both read and fill it.
	 */
	private final Map combinatorCache = new Hashtable();

	@Override
	public final String compileCondition(final Condition condition, final StringWriter statement) 
	{
		if (!(condition instanceof AndConditionImpl))
		{
			throw new IllegalArgumentException("Given condition is not an AndConditionImpl");
		}

		final CombinatorCondition combinator = (CombinatorCondition) condition;

		final Condition first = combinator.getFirstCondition();
		final Condition second = combinator.getSecondCondition();

		// Both parts are compiled before the cache lookup, so any declarations they need are
		// already in the statement even when this pair is a cache hit.
		final String firstTerm = SelectorCompilers.compileCondition(first, statement);
		final String secondTerm = SelectorCompilers.compileCondition(second, statement);

		final StringBuilder keyBuilder = new StringBuilder(firstTerm).append(secondTerm);
		final String key = keyBuilder.toString();

		final String cached = (String) combinatorCache.get(key);
		if (cached != null)
		{
			return cached;
		}

		// For parts named a and b this writes one line declaring andCombinatorSelector_a_b as a
		// new AndCombinator built from a and b, ending in a newline.
		final StringBuilder name = new StringBuilder("andCombinatorSelector_").append(firstTerm).append("_").append(secondTerm);
		statement.append(getSelectorClassName()).append(" ").append(name);
		statement.append(" = new ");
		statement.append(getSelectorClassName()).append('(');
		statement.append(firstTerm);
		statement.append(", ");
		statement.append(secondTerm);
		statement.append(");\n");

		combinatorCache.put(keyBuilder.toString(), name.toString());

		return name.toString();
	}

	@Override
	public final boolean isSupportedCondition(final Condition condition)
	{
		return condition instanceof AndConditionImpl;
	}

	@Override
	public final String getSelectorClassName()
	{
		return "ej.style.selector.combinator.AndCombinator";
	}

	@Override
	public final String compileSelector(final Selector selector, final StringWriter statement)
	{
		if (!(selector instanceof ConditionalSelectorImpl))
		{
			throw new IllegalArgumentException("Given selector is not a ConditionalSelector");
		}

		final ConditionalSelector conditionalSelector = (ConditionalSelector) selector;

		final SimpleSelector simpleSelector = conditionalSelector.getSimpleSelector();
		// When the checker accepts the element part, only the condition is compiled, and its name
		// is returned with no AND declaration around it.
		if (simpleSelectorChecker.isSupportedSelector(simpleSelector))
		{
			return SelectorCompilers.compileCondition(conditionalSelector.getCondition(), statement);
		}

		final Selector first = conditionalSelector.getSimpleSelector();
		final Condition second = conditionalSelector.getCondition();

		final String firstTerm = SelectorCompilers.compileSelector(first, statement);
		final String secondTerm = SelectorCompilers.compileCondition(second, statement);

		final StringBuilder keyBuilder = new StringBuilder(firstTerm).append(secondTerm);
		final String key = keyBuilder.toString();

		final String cached = (String) combinatorCache.get(key);
		if (cached != null)
		{
			return cached;
		}

		// Same emission as compileCondition but with the andCombi_ prefix, so parts a and b give
		// the variable andCombi_a_b.
		final StringBuilder name = new StringBuilder("andCombi_").append(firstTerm).append("_").append(secondTerm);
		statement.append(getSelectorClassName()).append(" ").append(name);
		statement.append(" = new ");
		statement.append(getSelectorClassName()).append('(');
		statement.append(firstTerm);
		statement.append(", ");
		statement.append(secondTerm);
		statement.append(");\n");

		combinatorCache.put(keyBuilder.toString(), name.toString());

		return name.toString();
	}

	@Override
	public final boolean isSupportedSelector(final Selector selector)
	{
		return selector instanceof ConditionalSelectorImpl;
	}
}
