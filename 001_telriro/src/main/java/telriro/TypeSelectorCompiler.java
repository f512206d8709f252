package telriro;

import com.fenreren.giml.description.Description;
import com.fenreren.giml.description.DescriptionFactory;
import com.steadystate.css.parser.selectors.ElementSelectorImpl;

import java.io.StringWriter;
import java.util.Hashtable;
import java.util.Map;

import org.w3c.css.sac.Condition;
import org.w3c.css.sac.ElementSelector;
import org.w3c.css.sac.Selector;

/**
 * This compiler generates the variable corresponding to a type selector used in the stylesheet.
 * Note that this compiler uses:
 *		* {@link #variableNames} which maps element classes to generated variable names. A Map is used to allow a same type selector to be used multiple times
 *		without having to have it be re-instantiated.
 * @see SelectorCompilers
 */
public final class TypeSelectorCompiler
	implements SelectorCompiler
{
	/**
	 * Map that matches element classes to generated variable names
	 */
	private final Map variableNames=new Hashtable();
	
	/**
	 * This compiler does not compile any condition
	 */
	@Override
	public final String compileCondition(final Condition condition_,final StringWriter com_) {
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
		return "ej.style.selector.TypeOrSubtypeSelector";
	}
	
	@Override
	public final boolean isSupportedSelector(final Selector selector_) {
		if (!(selector_ instanceof ElementSelectorImpl))
			return false;
		final ElementSelectorImpl element=(ElementSelectorImpl)selector_;
		// A null local name is left to the universal compiler. The literal "*" is accepted by
		// neither compiler.
		if ((element.getLocalName()!=null)&&(!"*".equalsIgnoreCase(element.getLocalName())))
			/*
			 * Type selection
			 */
			return true;
		return false;
	}
	
	/**
	 * Compiles the given type selector and returns the generated variable corresponding to the selector.
	 * This method can return already generated variables to avoid creating new variables representing the same
	 * selector(s).
	 * @param selector_ the selector to compile.
	 * @param com_ the writer in use to compile the stylesheet
	 * @return the generated variable corresponding to the given selector.
	 * @throws IllegalArgumentException if the selector is not supported, or its element is unknown or has no class.
	 */
	@Override
	public final String compileSelector(final Selector selector_,final StringWriter com_) {
		if (!isSupportedSelector(selector_))
			throw new IllegalArgumentException("Given selector is not an ElementSelector");
		final ElementSelector element=(ElementSelector)selector_;
		
		/*
		 * We find the element class to cast in the current selector
		 */
		final String elementName=element.getLocalName();
		// Elements without a description, or without a class, cannot be compiled.
		final Description desc=DescriptionFactory.getDescription(elementName);
		if (desc==null) {
			throw new IllegalArgumentException(String.format("Unknown element %s",elementName));
		}
		if (desc.getClassName()==null) {
			throw new IllegalArgumentException(String.format("Element %s has no class",elementName));
		}
		final String className=desc.getClassName();
		// Variables are cached by class name, so two element names sharing a class share one
		// variable.
		if (variableNames.containsKey(className))
			/*
			 * If we have already compiled that selector, we return the already generated variable.
			 */
			return (String)variableNames.get(className);
		
		/*
		 * If it is not the case, then we create the necessary variable in the generated code
		 */
		final StringBuilder sb=new StringBuilder("type_").append(variableNames.size());
		com_.append(getSelectorClassName()).append(" ").append(sb).append(" = ");
		com_.append("new ").append(getSelectorClassName()).append("(");
		com_.append(className);
		// This writes "ej.style.selector.TypeOrSubtypeSelector type_0 = new
		// ej.style.selector.TypeOrSubtypeSelector(<className>.class);".
		com_.append(".class);\n");
		variableNames.put(className,sb.toString());
		return sb.toString();
	}
}
