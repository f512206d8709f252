package telriro;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.css.sac.Condition;
import org.w3c.css.sac.Selector;

/**
 * This class aims to test and compile CSS selectors and conditions.
 * It contains four lists of compilers:
 *		* {@link #conditionCompilers}: used for conditions and conditional selectors
 *		* {@link #combinatorCompilers}: used for any node and direct adjacent selectors
 *		* {@link #pseudoElementCompilers}: used for descendant and child selectors
 *		* {@link #elementCompilers}: used for element selectors
 * @see SelectorCompiler
 */
public class SelectorCompilers
{
	private static final Logger logger=Logger.getLogger(SelectorCompilers.class.getSimpleName());
	
	/**
	 * Lists containing all the compilers
	 */
	private static final List conditionCompilers,combinatorCompilers,pseudoElementCompilers,elementCompilers;
	
	/**
	 * Global initialization
	 */
	static {
		conditionCompilers=new ArrayList();
		combinatorCompilers=new ArrayList();
		pseudoElementCompilers=new ArrayList();
		elementCompilers=new ArrayList();
		// The lists must exist before initCompilers runs, because it clears and fills them.
		initCompilers();
	}
	
	/**
	 * Clears and fills all the compiler lists
	 */
	static void initCompilers() {
		// Clearing first lets a repeated call replace every compiler, and with them their caches
		// of generated variable names.
		conditionCompilers.clear();
		combinatorCompilers.clear();
		pseudoElementCompilers.clear();
		elementCompilers.clear();
		
		/*
		 * Creates all the condition compilers
		 */
		conditionCompilers.add(new AndConditionCompiler());
		conditionCompilers.add(new AttributeSetConditionCompiler());
		conditionCompilers.add(new AttributeValueConditionCompiler());
		conditionCompilers.add(new BeginHyphenConditionCompiler());
		conditionCompilers.add(new PrefixConditionCompiler());
		conditionCompilers.add(new SuffixConditionCompiler());
		conditionCompilers.add(new SubstringConditionCompiler());
		conditionCompilers.add(new ClassConditionCompiler());
		conditionCompilers.add(new IdConditionCompiler());
		conditionCompilers.add(new LangConditionCompiler());
		conditionCompilers.add(new OneOfConditionCompiler());
		conditionCompilers.add(new OrConditionCompiler());
		conditionCompilers.add(new NegativeConditionCompiler());
		// There is one compiler per supported pseudo class key. Their order does not matter,
		// because compileCondition rejects a condition that several compilers accept.
		final Set pseudoClassNames=PseudoClassCompiler.getPseudoClassNames();
		final Iterator it=pseudoClassNames.iterator();
		while (it.hasNext()) {
			final String sel=(String)it.next();
			conditionCompilers.add(new PseudoClassCompiler(sel));
		}
		
		/*
		 * Creates all the selector compilers
		 */
		// Any node and direct adjacent selectors
		combinatorCompilers.add(new CombinatorBuilder());
		combinatorCompilers.add(new GeneralSiblingCompiler());
		
		// Descendant and child selectors
		pseudoElementCompilers.add(new ChildCompiler());
		pseudoElementCompilers.add(new DescendantCompiler());
		
		// Type of selection
		elementCompilers.add(new TypeSelectorCompiler());
		elementCompilers.add(new UniversalSelectorCompiler());
	}
	
	private SelectorCompilers() {
	}
	
	/**
	 * Compiles the given selector with the compilers registered for its type. If this method can compile the given selector, the
	 * corresponding generated variable will be returned.
	 * @param selector the selector to compile
	 * @param com_ the writer in use to compile the stylesheet
	 * @return the generated variable corresponding to the given selector
	 * @throws RuntimeException when the given selector type is not handled
	 * @throws IllegalArgumentException when no compiler supports the given selector
	 */
	public static final String compileSelector(final Selector selector,final StringWriter com_) {
		// Any-node and direct-adjacent selectors both go to the combinator compilers.
		switch (selector.getSelectorType()) {
			case Selector.SAC_CONDITIONAL_SELECTOR:
				/*
				 * Conditional selectors
				 */
				return compileSelectorWith(selector,com_,conditionCompilers);
			case Selector.SAC_ANY_NODE_SELECTOR:
				return compileSelectorWith(selector,com_,combinatorCompilers);
			case Selector.SAC_ELEMENT_NODE_SELECTOR:
				/*
				 * Type selection
				 */
				return compileSelectorWith(selector,com_,elementCompilers);
			case Selector.SAC_DESCENDANT_SELECTOR:
			case Selector.SAC_CHILD_SELECTOR:
				/*
				 * Descendant and child selectors
				 */
				return compileSelectorWith(selector,com_,pseudoElementCompilers);
			case Selector.SAC_DIRECT_ADJACENT_SELECTOR:
				return compileSelectorWith(selector,com_,combinatorCompilers);
			default:
				/*
				 * None of the others ==> exception
				 */
				throw new RuntimeException("Not handled: "+selector+" > "+selector.getClass().getSimpleName());
		}
	}
	
	/**
	 * Compiles the given condition and returns the generated variable corresponding to the condition.
	 * This method can return already generated variables to avoid creating new variables representing the
	 * same condition(s).
	 * @param condition the condition to compile.
	 * @param com_ the writer in use to compile the stylesheet
	 * @return the generated variable corresponding to the given condition.
	 * @throws IllegalArgumentException if the condition is not supported.
	 */
	public static final String compileCondition(final Condition condition,final StringWriter com_) {
		String res=null;
		SelectorCompiler foundCompiler=null;
		final Iterator it=conditionCompilers.iterator();
		while (it.hasNext()) {
			final SelectorCompiler comp=(SelectorCompiler)it.next();
			// Every compiler is tried, not only up to the first match, so overlapping definitions
			// are detected.
			if (comp.isSupportedCondition(condition)) {
				// By this point the first compiler has already written its code to com_.
				if (res!=null)
					throw new RuntimeException(String.format("Condition '%s' matches multiple condition definitions "
						+"(first: %s, second: %s)",condition,foundCompiler.getClass().getSimpleName(),
						comp.getClass().getSimpleName()));
				res=comp.compileCondition(condition,com_);
				// This is checked only when assertions are enabled.
				assert res!=null;
				foundCompiler=comp;
			}
		}
		// No compiler accepted the condition.
		if (res==null) {
			final String message=String.format("Unsupported condition (found %s)",condition);
			logger.log(Level.SEVERE,message);
			throw new IllegalArgumentException(message);
		}
		return res;
	}
	
	/**
	 * Compiles a selector with a list of compilers and returns the generated variable corresponding to the selector.
	 * @param selector the selector to compile
	 * @param com_ the writer in use to compile the stylesheet
	 * @param compilers list of compilers to test and compile the selector
	 * @return the generated variable corresponding to the given selector
	 * @throws IllegalArgumentException if no compiler of the list supports the selector
	 */
	private static final String compileSelectorWith(final Selector selector,final StringWriter com_,final List compilers) {
		String returnedValue=null;
		SelectorCompiler foundCompiler=null;
		final Iterator it=compilers.iterator();
		while (it.hasNext()) {
			final SelectorCompiler comp=(SelectorCompiler)it.next();
			if (comp.isSupportedSelector(selector)) {
				// By this point the first compiler has already written its code to com_.
				if (returnedValue!=null)
					throw new RuntimeException(String.format("Selector '%s' matches multiple selector definitions (first: %s, second: %s)",
						selector,foundCompiler.getClass().getSimpleName(),comp.getClass().getSimpleName()));
				returnedValue=comp.compileSelector(selector,com_);
				assert returnedValue!=null;
				foundCompiler=comp;
			}
		}
		// No compiler of the given list accepted the selector.
		if (returnedValue==null) {
			final String message=String.format("Unsupported selector (found %s)",selector);
			logger.log(Level.SEVERE,message);
			throw new IllegalArgumentException(message);
		}
		return returnedValue;
	}
	
	/**
	 * Returns the given text if it can end a generated variable name, else the given number.
	 * @param text the name or value that the variable stands for
	 * @param number a number that no other variable of the calling compiler ends with
	 * @return the end of a valid Java variable name
	 */
	static String variableSuffix(final String text,final int number) {
		// "hover" is returned unchanged. "read-only" fails on '-' and yields the number instead,
		// e.g. "7".
		return text.chars().allMatch(Character::isJavaIdentifierPart)?text:String.valueOf(number);
	}
}
