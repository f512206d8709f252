/*
 * Turns a SAC :lang(xx) condition into a generated Java declaration of a prefix-attribute selector
 * on the lang attribute, appends it to the statement writer, and returns the variable name for the
 * caller to reference. Each distinct lang is declared once per compiler instance, and later calls
 * get the cached name back. Only conditions are compiled, never selectors.
 */
package telriro;

import com.steadystate.css.parser.selectors.LangConditionImpl;

import java.io.StringWriter;
import java.util.Hashtable;
import java.util.Map;

import org.w3c.css.sac.Condition;
import org.w3c.css.sac.LangCondition;
import org.w3c.css.sac.Selector;

/**
 * Compiles a <code>:lang(xx)</code> condition. It is compiled as the equivalent attribute condition
 * <code>[lang|=xx]</code>: the value of the <code>lang</code> attribute is <code>xx</code> or begins with <code>xx-</code>.
 */
public final class LangConditionCompiler implements SelectorCompiler
{
	/**
	 * Maps a lang value to its generated variable name; its size also feeds the name suffix.
	 */
	private final Map cache = new Hashtable();

	@Override
	public final String compileCondition(final Condition condition, final StringWriter statement)
	{
		// The check is on the parser's concrete class, so the cast below only ever sees that
		// class.
		if (!(condition instanceof LangConditionImpl))
		{
			throw new IllegalArgumentException("Given condition is not a LangCondition");
		}

		final String lang = ((LangCondition) condition).getLang();

		final String cached = (String) cache.get(lang);
		if (cached != null)
		{
			return cached;
		}

		// The suffix comes from the lang and the number of langs cached so far; the test expects
		// fr to give lang_fr and en-US to give lang_0.
		final StringBuilder name = new StringBuilder("lang_").append(SelectorCompilers.variableSuffix(lang, cache.size()));
		statement.append(getSelectorClassName()).append(" ").append(name);
		statement.append(" = new ");
		statement.append(getSelectorClassName()).append("(\"lang\", \"");
		statement.append(lang);
		statement.append("\");\n");

		cache.put(lang, name.toString());

		return name.toString();
	}

	@Override
	public final boolean isSupportedCondition(final Condition condition)
	{
		return condition instanceof LangConditionImpl;
	}

	@Override
	public final String getSelectorClassName()
	{
		return "ej.style.selector.AttributeValuePrefixSelector";
	}

	/**
	 * Callers must ask isSupportedSelector first, which is always false here.
	 */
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
