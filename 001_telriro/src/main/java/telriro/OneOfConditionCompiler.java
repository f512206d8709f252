/*
 * Recognises the parser's one-of attribute condition, written [attr~=value] in CSS, and hands the
 * AttributeValueListSelector class name and the attrValueList prefix to its base class
 * AttributeConditionBuilder.
 */
package telriro;

import com.steadystate.css.parser.selectors.OneOfAttributeConditionImpl;

import org.w3c.css.sac.Condition;

public final class OneOfConditionCompiler extends AttributeConditionBuilder
{
	public OneOfConditionCompiler()
	{
	}

	//--------------------------------------------------------------
	// VERIFIER INTERFACE
	//--------------------------------------------------------------

	@Override
	public final boolean isSupportedCondition(final Condition condition)
	{
		// Matched by type alone, with no test of whether a value is present.
		return condition instanceof OneOfAttributeConditionImpl;
	}

	//--------------------------------------------------------------
	// MAKER INTERFACE
	//--------------------------------------------------------------

	@Override
	public final String getSelectorClassName()
	{
		return "ej.style.selector.AttributeValueListSelector";
	}

	@Override
	protected final String getPrefix()
	{
		return "attrValueList";
	}

}
