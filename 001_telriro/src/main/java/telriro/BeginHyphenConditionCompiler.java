/*
 * Recognises the parser's begin-hyphen attribute condition, written [attr|=value] in CSS, and
 * hands the AttributeValuePrefixSelector class name and the attrValuePrefix variable prefix to its
 * base class AttributeConditionBuilder.
 */
package telriro;

import com.steadystate.css.parser.selectors.BeginHyphenAttributeConditionImpl;

import org.w3c.css.sac.Condition;

public final class BeginHyphenConditionCompiler extends AttributeConditionBuilder
{
	public BeginHyphenConditionCompiler()
	{
	}

	//--------------------------------------------------------------
	// VERIFIER INTERFACE
	//--------------------------------------------------------------

	@Override
	public final boolean isSupportedCondition(final Condition condition)
	{
		// Matched by type alone; whether a value is present is not tested, unlike in the attribute
		// set and value compilers.
		return condition instanceof BeginHyphenAttributeConditionImpl;
	}

	//--------------------------------------------------------------
	// MAKER INTERFACE
	//--------------------------------------------------------------

	@Override
	public final String getSelectorClassName()
	{
		return "ej.style.selector.AttributeValuePrefixSelector";
	}

	@Override
	protected final String getPrefix()
	{
		return "attrValuePrefix";
	}

}
