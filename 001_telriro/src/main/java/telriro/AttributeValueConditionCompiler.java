/*
 * Supplies the selector class name and variable prefix for attribute conditions that compare the
 * attribute against a value to the base class AttributeConditionBuilder.
 */
package telriro;

import com.steadystate.css.parser.selectors.AttributeConditionImpl;

import org.w3c.css.sac.Condition;

public final class AttributeValueConditionCompiler extends AttributeConditionBuilder
{
	public AttributeValueConditionCompiler()
	{
	}

	//--------------------------------------------------------------
	// VERIFIER INTERFACE
	//--------------------------------------------------------------

	@Override
	public final boolean isSupportedCondition(final Condition condition)
	{
		if (!(condition instanceof AttributeConditionImpl))
		{
			return false;
		}

		final AttributeConditionImpl impl = (AttributeConditionImpl) condition;
		// The null-value case belongs to AttributeSetConditionCompiler, so the two checks split
		// AttributeConditionImpl between them with no overlap.
		if (impl.getValue() == null)
		{
			return false;
		}

		return true;
	}

	//--------------------------------------------------------------
	// MAKER INTERFACE
	//--------------------------------------------------------------

	@Override
	public final String getSelectorClassName()
	{
		return "ej.style.selector.AttributeValueSelector";
	}

	@Override
	protected final String getPrefix()
	{
		return "attrValue";
	}

}
