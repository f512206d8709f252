/*
 * Recognises the parser's prefix attribute condition, written [attr^=value] in CSS, and hands the
 * AttributeValueStartSelector class name and the attrValueStart prefix to its base class
 * AttributeConditionBuilder.
 */
package telriro;

import com.steadystate.css.parser.selectors.PrefixAttributeConditionImpl;

import org.w3c.css.sac.Condition;

public final class PrefixConditionCompiler extends AttributeConditionBuilder
{
	public PrefixConditionCompiler()
	{
	}

	//--------------------------------------------------------------
	// VERIFIER INTERFACE
	//--------------------------------------------------------------

	@Override
	public final boolean isSupportedCondition(final Condition condition)
	{
		// Matched by type alone, with no test of whether a value is present.
		return condition instanceof PrefixAttributeConditionImpl;
	}

	//--------------------------------------------------------------
	// MAKER INTERFACE
	//--------------------------------------------------------------

	@Override
	public final String getSelectorClassName()
	{
		return "ej.style.selector.AttributeValueStartSelector";
	}

	@Override
	protected final String getPrefix()
	{
		return "attrValueStart";
	}

}
