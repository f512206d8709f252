package telriro;

import com.steadystate.css.parser.selectors.DirectAdjacentSelectorImpl;

import java.io.StringWriter;
import java.util.Hashtable;
import java.util.Map;

import org.w3c.css.sac.Condition;
import org.w3c.css.sac.Selector;
import org.w3c.css.sac.SiblingSelector;

/**
 * The CombinatorBuilder class allows an user to create a compound selector: one with several selectors separated by a secondary operator (ie. space or combo symbols).
 * <p>
 * Its current implementation supports only the DIRECT SIBLING combination (eg. <code>A+B</code>)
 */
public final class CombinatorBuilder implements SelectorCompiler
{
  /**
   * Objects serving as a cache between selectors -> variable names
   */
  private final Map cache = new Hashtable();
  /**
   * Combinators do not handle conditions; always throws a {@link RuntimeException}.
   */
  @Override
  public final String compileCondition(Condition condition, StringWriter writer) {
    // Only selectors are handled here; isSupportedCondition always returns false.
    throw new RuntimeException();
  }

  /**
   * Only direct adjacent {@link SiblingSelector}s are supported. Other kinds cause an {@link IllegalArgumentException}.
   */
  @Override
  public final String compileSelector(Selector selector, StringWriter writer) {
    // Checks the parser's concrete class rather than the SAC SiblingSelector interface, so other
    // sibling selector implementations are rejected.
    if (!(selector instanceof DirectAdjacentSelectorImpl)) {
      throw new IllegalArgumentException("Given selector is not a SiblingSelector");
    }
    final SiblingSelector siblingSelector = (SiblingSelector) selector;
    // Both parts are compiled first, because their declarations must precede the combinator
    // declaration that refers to them by name.
    final String precedingSelector = SelectorCompilers.compileSelector(siblingSelector.getSelector(), writer);
    final String followingSelector = SelectorCompilers.compileSelector(siblingSelector.getSiblingSelector(), writer);
    // Unique combination
    final StringBuilder source = new StringBuilder(precedingSelector).append(followingSelector);
    // Check existing combination
    final String cachedValue;
    // The key is the two returned variable names, so the same pair of parts maps to one combinator
    // variable.
    if ((cachedValue = (String) cache.get(source.toString())) != null)
    {
      // A cache hit means the declaration has already been written
      return cachedValue;
    }
    // Code for this is not already in cache but will be cached now
    final StringBuilder buffer = new StringBuilder("adjacentSibling_").append(precedingSelector).append("_").append(followingSelector);

    // Generate the code for instantiating such a combined selector
    writer.append(getSelectorClassName()).append(" ").append(buffer);
    writer.append(" = new ");
    writer.append(getSelectorClassName()).append('(');
    // Arguments are the variable names of the parts, for example adjacentSibling_a_b = new
    // <class>(a, b).
    writer.append(precedingSelector);
    writer.append(", ");
    writer.append(followingSelector);
    // Finishes statement
    writer.append(");\n");
    // Write in cache
    cache.put(source.toString(), buffer.toString());

    // Nested combinators yield names that embed the inner names, for example
    // adjacentSibling_adjacentSibling_a_b_c.
    return buffer.toString();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final boolean isSupportedCondition(Condition c) {
    return false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final String getSelectorClassName() {
    return "ej.style.selector.combinator.AdjacentSiblingCombinator";
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final boolean isSupportedSelector(Selector s) {
    return (s instanceof DirectAdjacentSelectorImpl);
  }

}
