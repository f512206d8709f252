/*
 * Turns a CSS class condition such as .name into a Java declaration of a class selector built from
 * the class name, and returns the declared variable's name. Each distinct class name is declared
 * once per instance; later requests for the same string return the cached name. Selectors are not
 * handled.
 */
package telriro;

import com.steadystate.css.parser.selectors.ClassConditionImpl;

import java.io.StringWriter;
import java.util.Hashtable;
import java.util.Map;

import org.w3c.css.sac.AttributeCondition;
import org.w3c.css.sac.Condition;
import org.w3c.css.sac.Selector;

public final class ClassConditionCompiler implements SelectorCompiler
{
	private final Map cache = new Hashtable();

	@Override
	public final String compileCondition(final Condition condition, final StringWriter statement)
	{
		if (!(condition instanceof ClassConditionImpl))
		{
			throw new IllegalArgumentException("Given condition is not an AttributeCondition");
		}

		final AttributeCondition cond = (AttributeCondition) condition;
		final String value = cond.getValue();

		// The key is the class name exactly as written, so .Foo and .foo get separate variables,
		// unlike IdConditionCompiler, which folds case.
		final String cached = (String) cache.get(value);
		if (cached != null)
		{
			return cached;
		}

		// cache.size() is the number of classes this instance has declared so far, 0 for the first
		// one, and is passed to variableSuffix together with the name.
		final StringBuilder name = new StringBuilder("class_").append(SelectorCompilers.variableSuffix(value, cache.size()));
		statement.append(getSelectorClassName()).append(" ").append(name);
		statement.append(" = new ");
		statement.append(getSelectorClassName()).append("(\"");
		// The class name becomes the quoted string-literal argument of the generated constructor
		// call.
		statement.append(value);
		statement.append("\");\n");

		cache.put(value, name.toString());

		return name.toString();
	}

	@Override
	public final boolean isSupportedCondition(final Condition condition) 
	{
		return condition instanceof ClassConditionImpl;
	}

	@Override
	public final String getSelectorClassName()
	{
		return "ej.style.selector.ClassSelector";
	}

	@Override
	public final String compileSelector(final Selector selector, final StringWriter statement)
	{
		throw new RuntimeException();
	}

	@Override
	public final boolean isSupportedSelector(final Selector selector)
	{
		return false;
	}
}
