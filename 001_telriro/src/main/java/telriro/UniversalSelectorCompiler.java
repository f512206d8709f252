package telriro;

import com.steadystate.css.parser.selectors.ElementSelectorImpl;

import java.io.StringWriter;

import org.w3c.css.sac.Condition;
import org.w3c.css.sac.Selector;

/**
 * This compiler generates the variable corresponding to the universal selector used in the stylesheet, i.e.
 * an element selector without local name.
 * Note that this compiler uses:
 *		* {@link #variableName} which holds the single generated variable, so that the universal selector can be used
 *		multiple times without having to have it be re-instantiated.
 * @see SelectorCompilers
 */
public final class UniversalSelectorCompiler
	implements SelectorCompiler
{
	/**
	 * Generated variable representing all the universal selectors
	 */
	private String variableName;
	
	/**
	 * This compiler does not compile any condition
	 */
	@Override
	public final String compileCondition(final Condition condition,final StringWriter com_) {
		throw new RuntimeException();
	}
	
	@Override
	public final boolean isSupportedCondition(final Condition condition) {
		return false;
	}
	
	/**
	 * The selector class instantiated for this selector
	 */
	@Override
	public final String getSelectorClassName() {
		return "ej.style.selector.UniversalSelector";
	}
	
	/**
	 * Is the given selector supported by this compiler?
	 * @param selector_ the selector to check
	 * @return <code>true</code> if and only if the given selector is an element selector without local name
	 */
	@Override
	public final boolean isSupportedSelector(final Selector selector_) {
		if (!(selector_ instanceof ElementSelectorImpl))
			return false;
		final ElementSelectorImpl element=(ElementSelectorImpl)selector_;
		// TypeSelectorCompiler refuses null local names, so only this compiler accepts them.
		if (element.getLocalName()==null)
			/*
			 *Universal selector, which is represented by '*'
			 */
			return true;
		return false;
	}
	
	/**
     * Compiles the universal selector and returns the generated variable corresponding to the selector.
     * The variable is declared only once.
     * @param selector the selector to compile.
     * @param com_ the writer in use to compile the stylesheet
     * @return the generated variable corresponding to the given <code>selector</code>
     */
	@Override
    public final String compileSelector(final Selector selector,final StringWriter com_) {
    // The variable is declared only on first use per compiler instance, and later calls return the
    // same name without writing anything. A new instance created by initCompilers declares it
    // again.
    if (variableName==null) {
        /*
         * No previous occurrence of this selector ==> the variable is declared
         */
        variableName="universal";
        // This writes "ej.style.selector.UniversalSelector universal = new
        // ej.style.selector.UniversalSelector();".
        com_.append(getSelectorClassName()).append(" ").append(variableName).append(" = new ").append(getSelectorClassName()).append("();\n");
    }
    return variableName;
}
}
