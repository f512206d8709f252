package telriro;

import com.steadystate.css.parser.selectors.PseudoClassConditionImpl;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import org.w3c.css.sac.AttributeCondition;
import org.w3c.css.sac.Condition;
import org.w3c.css.sac.Selector;
import org.w3c.css.sac.SelectorList;

/**
 * This compiler generates the variable corresponding to a pseudo class condition used in the stylesheet.
 * Note that this compiler uses two maps:
 * * {@link #compiledNames} which maps pseudo class conditions to generated variable names. A Map is used to allow
 *   a same condition to be used multiple times without having to be recreated.
 * * {@link #SELECTOR_CLASSES} which maps pseudo class patterns to the appropriate selector class.
 *   For instance, we can find a mapping for :nth-child(even) condition.
 */
public final class PseudoClassCompiler
	implements SelectorCompiler
{
	/**
	 * Map that matches supported pseudo class name to the selector class.
	 */
	private static final Map SELECTOR_CLASSES;
	
	/**
	 * Global initialization
	 */
	static {
		// Keys serve as regular expressions once their parentheses are escaped, so "[0-9]+" and
		// ".*" keep their regex meaning.
		final Map sl=new HashMap();
		
		sl.put("nth-child(even)","ej.style.selector.EvenChildSelector");
		sl.put("first-child","ej.style.selector.FirstChildSelector");
		sl.put("last-child","ej.style.selector.LastChildSelector");
		// This pattern matches values such as "nth-child(3)" but not "nth-child(2n+1)".
		sl.put("nth-child([0-9]+)","ej.style.selector.NthChildSelector");
		sl.put("nth-child(odd)","ej.style.selector.OddChildSelector");
		sl.put("not(.*)","ej.style.selector.NotSelector");
		// Every key mapped to StateSelector is compiled by the state branch of compileCondition.
		sl.put("active","ej.style.selector.StateSelector");
		sl.put("checked","ej.style.selector.StateSelector");
		sl.put("disabled","ej.style.selector.StateSelector");
		sl.put("empty","ej.style.selector.StateSelector");
		sl.put("enabled","ej.style.selector.StateSelector");
		sl.put("focus","ej.style.selector.StateSelector");
		sl.put("hover","ej.style.selector.StateSelector");
		sl.put("in-range","ej.style.selector.StateSelector");
		sl.put("invalid","ej.style.selector.StateSelector");
		sl.put("link","ej.style.selector.StateSelector");
		sl.put("optional","ej.style.selector.StateSelector");
		sl.put("out-of-range","ej.style.selector.StateSelector");
		sl.put("read-only","ej.style.selector.StateSelector");
		sl.put("read-write","ej.style.selector.StateSelector");
		sl.put("required","ej.style.selector.StateSelector");
		sl.put("root","ej.style.selector.StateSelector");
		sl.put("target","ej.style.selector.StateSelector");
		sl.put("valid","ej.style.selector.StateSelector");
		sl.put("visited","ej.style.selector.StateSelector");
		
		SELECTOR_CLASSES=sl;
	}
	
	/**
	 * Map that matches pseudo class conditions to generated variable names
	 */
	private final Map compiledNames=new Hashtable();
	
	/**
	 * The name of the pseudo class to support
	 */
	private final String pseudoClassName;
	
	/**
	 * Is supported condition a [pseudo-]state selector?
	 */
	private final boolean isStateSelector;
	
	/**
	 * Constructor of this compiler for a specified pseudo class.
	 * @param pseudoClassName_ the pseudo class name as listed in {@link #SELECTOR_CLASSES}, which this compiler
	 *		can compile. It is used as a case-sensitive pattern.
	 * @see #getPseudoClassNames
	 */
	public PseudoClassCompiler(final String pseudoClassName_) {
		pseudoClassName=pseudoClassName_;
		// A name missing from the map gives false here and a null selector class name.
		isStateSelector="ej.style.selector.StateSelector".equals(SELECTOR_CLASSES.get(pseudoClassName_));
	}
	
	/**
	 * Compiles a pseudo class condition and returns the associated generated variable.
	 * @param condition the pseudo class condition to compile. This condition must previously be the object of the call to
	 *			{@link #isSupportedCondition}, which returned <code>true</code>.
	 * @param com_ the writer in use to compile the CSS stylesheet
	 * @return the generated variable representing the pseudo class condition
	 * @throws IllegalArgumentException if the given <code>condition</code> is not supported.
	 */
	@Override
	public final String compileCondition(final Condition condition,final StringWriter com_) {
		if (!isSupportedCondition(condition))
			throw new IllegalArgumentException("Given condition is not an AttributeCondition");
		final AttributeCondition cc=(AttributeCondition)condition;
		
		if (isStateSelector) {
			// Each compiler handles a single state name, so that name alone serves as the cache
			// key.
			String s=(String)compiledNames.get(pseudoClassName);
			if (s!=null)
				/*
				 * If we have already compiled that condition, we return the already generated variable.
				 */
				return s;
			final String value=pseudoClassName;
			
			/*
			 * Else we construct the selector and we return it
			 */
			final StringBuilder sb=new StringBuilder("state");
			/*
			 * Builds the camel case name of the State constant
			 */
			String constName=value.substring(0,1).toUpperCase()+value.substring(1);
			// This turns "read-only" into "ReadOnly": the first letter is capitalized, then each
			// hyphen is removed and the letter after it capitalized.
			while (constName.contains("-")) {
				int i=constName.indexOf('-');
				constName=constName.substring(0,i)+constName.substring(i+1,i+2).toUpperCase()+constName.substring(i+2);
			}
			sb.append(constName);
			
			// For "read-only" this writes "ej.style.selector.StateSelector stateReadOnly = new
			// ej.style.selector.StateSelector(ej.style.State.ReadOnly);".
			com_.append(getSelectorClassName()).append(" ");
			com_.append(sb);
			com_.append(" = new ").append(getSelectorClassName()).append("(");
			com_.append("ej.style.State").append('.');
			com_.append(constName);
			com_.append(");\n");
			compiledNames.put(pseudoClassName,sb.toString());
			return sb.toString();
		}
		else if (cc.getValue().matches("not(.*)".replace("(","\\(").replace(")","\\)"))) {
			final String selector;
			try {
				/*
				 * Parsing of the inside selector
				 */
				final String s1=cc.getValue();
				// This drops the 4 characters of "not(" and then the closing parenthesis, so
				// "not(.foo)" leaves ".foo".
				final String s2=(s1.substring(4,s1.length()));
				selector=s2.substring(0,s2.length()-1);
				final SelectorList sl=CssParsing.parseSelectors(selector);
				// A list such as "a, b" parses to two selectors and is refused.
				if (sl.getLength()!=1)
					/*
					 * The definition contains multiple selectors
					 */
					throw new IllegalArgumentException(String.format("Cannot have multiple selectors in :not() (found %s)",selector));
				final StringBuilder sb=new StringBuilder(pseudoClassName);
				
				/*
				 * Searches for a variable corresponding to the item
				 */
				final String sourceVariableName=SelectorCompilers.compileSelector(sl.item(0),com_);
				sb.append(sourceVariableName);
				final String randomString=(String)compiledNames.get(sb.toString());
				if (randomString!=null)
					/*
					 * If we have already compiled that condition, we return the already generated variable.
					 */
					return randomString;
				
				/*
				 * Creates a new variable
				 */
				final StringBuilder varName=new StringBuilder("not_").append(sourceVariableName);
				com_.append(getSelectorClassName());
				com_.append(" ").append(varName).append(" = new ").append(getSelectorClassName()).append("(").append(sourceVariableName).
					append(");\n");
				compiledNames.put(sb.toString(),varName.toString());
				return varName.toString();
			}
			catch (IOException ex) {
				// The exception is wrapped because the interface method declares no checked
				// exception.
				throw new IllegalArgumentException(ex);
			}
		}
		else if (cc.getValue().matches("nth-child([0-9]+)".replace("(","\\(").replace(")","\\)"))) {
			// One compiler serves every number, so the whole value, such as "nth-child(3)", is the
			// cache key.
			final String value=cc.getValue();
			final String s=(String)compiledNames.get(value);
			if (s!=null)
				/*
				 * If we have already compiled that condition, we return the already generated variable.
				 */
				return s;
			/*
			 * We get the number appearing in the value
			 */
			final String number=(value.substring(10,value.length())).substring(0,(value.substring(10,value.length())).length()-1);
			final StringBuilder sb=new StringBuilder("nthChild_").append(number);
			com_.append(getSelectorClassName());
			com_.append(" ").append(sb).append(" = new ").append(getSelectorClassName()).append("(").append(number).append(");\n");
			compiledNames.put(value,sb.toString());
			return sb.toString();
		}
		else {
			/*
			 * Else we construct the selector and we return it
			 */
			final String originalRule=(String)compiledNames.get(pseudoClassName);
			if (originalRule!=null)
				/*
				 * If we have already compiled that condition, we return the already generated variable.
				 */
				return originalRule;
			final StringBuilder sb=new StringBuilder();
			if (cc.getValue().matches("nth-child(even)".replace("(","\\(").replace(")","\\)")))
				sb.append("nthChild_even");
			else if (cc.getValue().matches("first-child".replace("(","\\(").replace(")","\\)")))
				sb.append("firstChild");
			else if (cc.getValue().matches("last-child".replace("(","\\(").replace(")","\\)")))
				sb.append("lastChild");
			else
				sb.append("nthChild_odd");
			com_.append(getSelectorClassName());
			com_.append(" ").append(sb).append(" = new ").append(getSelectorClassName()).append("();\n");
			compiledNames.put(pseudoClassName,sb.toString());
			return sb.toString();
		}
	}
	
	/**
	 * Is the given condition supported by this compiler?
	 * @param condition the condition to check
	 * @return <code>true</code> if and only if the condition is supported
	 * @see #compileCondition
	 */
	@Override
	public final boolean isSupportedCondition(final Condition condition) {
		if (!(condition instanceof PseudoClassConditionImpl))
			return false;
		final PseudoClassConditionImpl pcc=(PseudoClassConditionImpl)condition;
		// matches() needs the whole value to fit the pattern, so "hover" matches only "hover", not
		// "hovered".
		return pcc.getValue().matches(pseudoClassName.replace("(","\\(").replace(")","\\)"));
	}
	
	/**
	 * Returns the name of selector class associated with this compiler.
	 * @return the name of the selector class.
	 */
	@Override
	public final String getSelectorClassName() {
		return (String)SELECTOR_CLASSES.get(pseudoClassName);
	}
	
	/**
	 * Always throws a runtime exception as this compiler does not compile any selector
	 */
	@Override
	public final String compileSelector(final Selector selector_,final StringWriter com_) {
		throw new RuntimeException();
	}
	
	/**
	 * Always returns <code>false</code>, as this compiler does not accept any selector.
	 */
	@Override
	public final boolean isSupportedSelector(final Selector selector_) {
		return false;
	}
	
	/**
	 * Returns all the supported pseudo class names, which are represented by the key set of the {@link #SELECTOR_CLASSES} map.
	 * @return the set of all the supported pseudo class names
	 * @see #SELECTOR_CLASSES
	 */
	public static Set getPseudoClassNames() {
		// Callers get a read-only view of the keys.
		return Collections.unmodifiableSet(SELECTOR_CLASSES.keySet());
	}
}
