package telriro;

import com.steadystate.css.parser.CSSOMParser;
import com.steadystate.css.parser.SACParserCSS3;

import java.io.IOException;
import java.io.StringReader;

import org.w3c.css.sac.InputSource;
import org.w3c.css.sac.SelectorList;
import org.w3c.dom.css.CSSRule;

/**
 * This class holds the CSS parser used to parse stylesheets and selectors.
 */

public final class CssParsing
{
	/**
	 * The parser used to parse CSS stylesheets and selectors
	 */
	private static final CSSOMParser parser=new CSSOMParser(new SACParserCSS3());
	
	/**
	 * Returns the parser used to parse CSS stylesheets
	 * @return a CSSOM Parser
	 */
	public static CSSOMParser getParser() {
		// Every caller gets the same parser instance, configured for CSS3 once when the class
		// loads.
		return parser;
	}
	
	/**
	 * Parses a selector and returns the associated SelectorList
	 * @param selectors a CSS selector
	 * @return a SelectorList built from the given selectors string
	 * @throws IOException if the selectors cannot be read
	 */
	public static SelectorList parseSelectors(final String selectors) throws IOException {
		// The reader is closed whether parsing returns or throws. A null string fails in the
		// StringReader constructor before any parsing starts.
		try (final StringReader sr=new StringReader(selectors)) {
			return parser.parseSelectors(new InputSource(sr));
		}
	}
	
	/**
	 * Returns the given rule if it is a style rule.
	 * @param ruleItem rule list item
	 * @param i index of rule item in list
	 * @return the CSS style rule, or <code>null</code> if the rule is <code>null</code> or not a style rule
	 */
	public static CSSRule getStyleRule(final CSSRule ruleItem,final int i) {
		// Only the rule's own type decides the result.
		if ((ruleItem!=null)&&(ruleItem.getType()==CSSRule.STYLE_RULE))
			return ruleItem;
		return null;
	}
}
