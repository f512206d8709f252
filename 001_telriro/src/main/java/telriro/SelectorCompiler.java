package telriro;

import java.io.StringWriter;

import org.w3c.css.sac.Condition;
import org.w3c.css.sac.Selector;

/**
 * This interface represents all methods that the compiler classes (registered in {@link SelectorCompilers})
 * must implement to be able to test and compile (if possible) the passed conditions and selectors.
 * @see SelectorCompilers
 */
public interface SelectorCompiler
{
    /**
     * Returns the name of the selector class instantiated by the generated code.
     * @return the selector class name of the compiled selectors.
     */
    String getSelectorClassName();
	
	/**
	 * Compiles the given condition and returns the generated variable corresponding to the condition.
	 * This method can return already generated variables to avoid creating new variables representing the same
	 * condition(s).
	 * @param condition the condition to compile.
	 * @param com_ the writer in use to compile the stylesheet
	 * @return the generated variable corresponding to the given condition.
	 * @throws IllegalArgumentException if the condition is not supported.
	 */
	String compileCondition(final Condition condition,final StringWriter com_);
	
	/**
	 * Compiles the given selector and returns the generated variable corresponding to the selector.
	 * This method can return already generated variables to avoid creating new variables representing the same
	 * selector(s).
	 * @param selector the selector to compile.
	 * @param com_ the writer in use to compile the stylesheet
	 * @return the generated variable corresponding to the given selector.
	 * @throws IllegalArgumentException if the selector is not supported.
	 * @throws RuntimeException if this compiler does not compile selectors
	 */
	String compileSelector(final Selector selector,final StringWriter com_);
	
	/**
	 * Returns whether a given condition is supported by this compiler.
	 * It is necessary to call this method before any call to {@link #compileCondition}.
	 * @param condition the condition to check
	 * @return <code>true</code> if and only if the condition is supported by this compiler, else
	 *		<code>false</code>.
	 * @see #compileCondition
	 */
	boolean isSupportedCondition(final Condition condition);
	
	/**
	 * Returns whether the given selector is supported by this compiler.
	 * It is necessary to call this method before any call to {@link #compileSelector}
	 * @param selector the selector to check
	 * @return <code>true</code> if and only if the selector is supported by this compiler, else <code>false</code>
	 */
	boolean isSupportedSelector(final Selector selector);
}
