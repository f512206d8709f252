/*
 * Recognises the parser's substring attribute condition, written [attr*=value] in CSS, and hands
 * the AttributeValueContainSelector class name and the attrValueContain prefix to its base class
 * AttributeConditionBuilder.
 */
package telriro;

import com.steadystate.css.parser.selectors.SubstringAttributeConditionImpl;

import org.w3c.css.sac.Condition;

public final class SubstringConditionCompiler extends AttributeConditionBuilder
{
	public SubstringConditionCompiler()
	{
	}

	//--------------------------------------------------------------
	// VERIFIER INTERFACE
	//--------------------------------------------------------------

	@Override
	public final boolean isSupportedCondition(final Condition condition)
	{
		// Matched by type alone, with no test of whether a value is present.
		return condition instanceof SubstringAttributeConditionImpl;
	}

	//--------------------------------------------------------------
	// MAKER INTERFACE
	//--------------------------------------------------------------

	@Override
	public final String getSelectorClassName()
	{
		return "ej.style.selector.AttributeValueContainSelector";
	}

	@Override
	protected final String getPrefix()
	{
		return "attrValueContain";
	}

}
