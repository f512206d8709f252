/*
 * Compiles a CSS descendant selector, written a b, into a Java declaration of a descendant
 * combinator and returns the declared variable's name. The ancestor and descendant are each
 * compiled through SelectorCompilers first, so their declarations come before the line that uses
 * them. A per-instance cache keyed by the two argument names makes a repeated pair return the
 * earlier name without writing again. Conditions are not handled: compileCondition throws and
 * isSupportedCondition is false.
 */
package telriro;

import com.steadystate.css.parser.selectors.DescendantSelectorImpl;

import java.io.StringWriter;
import java.util.Hashtable;
import java.util.Map;

import org.w3c.css.sac.Condition;
import org.w3c.css.sac.DescendantSelector;
import org.w3c.css.sac.Selector;

public final class DescendantCompiler implements SelectorCompiler
{
	private final Map cache = new Hashtable();

	@Override
	public final String compileCondition(final Condition condition, final StringWriter statement)
	{
		throw new RuntimeException();
	}

	@Override
	public final String compileSelector(final Selector selector, final StringWriter statement)
	{
		if (!(selector instanceof DescendantSelectorImpl))
		{
			throw new IllegalArgumentException("Given selector is not a DescendantSelector");
		}

		final DescendantSelector combinator = (DescendantSelector) selector;

		// getAncestorSelector is the left side of a b and getSimpleSelector is the right side;
		// they become the first and second constructor arguments.
		final Selector first = combinator.getAncestorSelector();
		final Selector second = combinator.getSimpleSelector();

		final String firstTerm = SelectorCompilers.compileSelector(first, statement);
		final String secondTerm = SelectorCompilers.compileSelector(second, statement);

		final StringBuilder keyBuilder = new StringBuilder(firstTerm).append(secondTerm);
		final String key = keyBuilder.toString();

		final String cached = (String) cache.get(key);
		if (cached != null)
		{
			return cached;
		}

		// Names nest with the selector: for a b c the parser gives an ancestor of a b, so with
		// parts named a, b and c the result is descendantCombi_descendantCombi_a_b_c.
		final StringBuilder name = new StringBuilder("descendantCombi_").append(firstTerm).append("_").append(secondTerm);
		statement.append(getSelectorClassName()).append(" ").append(name);
		statement.append(" = new ");
		statement.append(getSelectorClassName()).append('(');
		statement.append(firstTerm);
		statement.append(", ");
		statement.append(secondTerm);
		statement.append(");\n");

		cache.put(keyBuilder.toString(), name.toString());

		return name.toString();
	}

	@Override
	public final boolean isSupportedCondition(final Condition condition) 
	{
		return false;
	}

	@Override
	public final String getSelectorClassName()
	{
		return "ej.style.selector.combinator.DescendantCombinator";
	}

	@Override
	public final boolean isSupportedSelector(final Selector selector)
	{
		return selector instanceof DescendantSelectorImpl;
	}
}
