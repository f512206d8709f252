/*
 * Compiles a SAC negative condition by first compiling its inner condition through
 * SelectorCompilers and then declaring a NotSelector that wraps the inner variable. The
 * declarations are appended to the statement writer, and the new variable name is returned.
 * Results are cached per inner variable name, so a repeated negation reuses its variable instead
 * of being declared again.
 */
package telriro;

import java.io.StringWriter;
import java.util.Hashtable;
import java.util.Map;

import org.w3c.css.sac.Condition;
import org.w3c.css.sac.NegativeCondition;
import org.w3c.css.sac.Selector;

/**
 * Compiles a negative condition: the selector matches when its condition does not.
 */
public final class NegativeConditionCompiler implements SelectorCompiler
{
	/**
	 * Maps an inner term's variable name to the NotSelector variable built on it.
	 */
	private final Map cache = new Hashtable();

	@Override
	public final String compileCondition(final Condition condition, final StringWriter statement)
	{
		if (!isSupportedCondition(condition))
		{
			throw new IllegalArgumentException("Given condition is not a NegativeCondition");
		}

		// The inner condition is compiled first, so its declaration is written before the
		// NotSelector that references it. For :not(.c), the term is class_c.
		final String term = SelectorCompilers.compileCondition(((NegativeCondition) condition).getCondition(), statement);

		// On a cache hit nothing is appended, because the variable is already declared in the same
		// generated code.
		final String cached = (String) cache.get(term);
		if (cached != null)
		{
			return cached;
		}

		// For the term class_c this gives negative_class_c, declared as new NotSelector(class_c).
		final StringBuilder name = new StringBuilder("negative_").append(term);
		statement.append(getSelectorClassName()).append(" ").append(name);
		statement.append(" = new ");
		statement.append(getSelectorClassName()).append('(');
		statement.append(term);
		statement.append(");\n");

		cache.put(term, name.toString());

		return name.toString();
	}

	@Override
	public final boolean isSupportedCondition(final Condition condition)
	{
		return condition.getConditionType() == Condition.SAC_NEGATIVE_CONDITION && condition instanceof NegativeCondition;
	}

	@Override
	public final String getSelectorClassName()
	{
		return "ej.style.selector.NotSelector";
	}

	@Override
	public final String compileSelector(final Selector selector, final StringWriter statement)
	{
		// This compiler only handles conditions; isSupportedSelector always returns false.
		throw new RuntimeException();
	}

	@Override
	public final boolean isSupportedSelector(final Selector selector)
	{
		return false;
	}
}
