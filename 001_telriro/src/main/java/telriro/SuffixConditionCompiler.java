/*
 * Recognises the parser's suffix attribute condition, written [attr$=value] in CSS, and hands the
 * AttributeValueEndSelector class name and the attrValueEnd prefix to its base class
 * AttributeConditionBuilder.
 */
package telriro;

import com.steadystate.css.parser.selectors.SuffixAttributeConditionImpl;

import org.w3c.css.sac.Condition;

public final class SuffixConditionCompiler extends AttributeConditionBuilder
{
	public SuffixConditionCompiler()
	{
	}

	//--------------------------------------------------------------
	// VERIFIER INTERFACE
	//--------------------------------------------------------------

	@Override
	public final boolean isSupportedCondition(final Condition condition)
	{
		// Matched by type alone, with no test of whether a value is present.
		return condition instanceof SuffixAttributeConditionImpl;
	}

	//--------------------------------------------------------------
	// MAKER INTERFACE
	//--------------------------------------------------------------

	@Override
	public final String getSelectorClassName()
	{
		return "ej.style.selector.AttributeValueEndSelector";
	}

	@Override
	protected final String getPrefix()
	{
		return "attrValueEnd";
	}

}
