package telriro;

import java.io.StringWriter;
import java.util.Hashtable;
import java.util.Map;

import org.w3c.css.sac.AttributeCondition;
import org.w3c.css.sac.Condition;
import org.w3c.css.sac.Selector;

/**
 * Partial implementation for the {@link SelectorCompiler} interface.
 * <p>
 * Implements a memory cache for {@link Condition}s whose declarations are written to the output.
 *
 */
public abstract class AttributeConditionBuilder implements SelectorCompiler
{
  /**
   * Objects serving as a cache between conditions -> variable names
   */
  private final Map cache = new Hashtable();

  /**
   * A simple implementation for an {@link AttributeCondition} (ie. a <code>[attribute="value"]</code> syntax). Found code serves as a cache.
   * Implementation ensure uniqueness of defined names.
   *
   * @param condition  the condition to process
   * @param writer  the stream where we can write produced output
   * @return  an expression that can be inserted in the output generation and returns the proper selector object
   */
  @Override
  public final String compileCondition(Condition condition, StringWriter writer) {
    // The subclass decides which conditions it accepts; checking before the cast turns a wrong
    // kind into an IllegalArgumentException instead of a ClassCastException.
    if (!isSupportedCondition(condition)) {
      throw new IllegalArgumentException("Given condition is not an AttributeCondition");
    }
    final AttributeCondition attributeCondition = (AttributeCondition) condition;
    // We assume it has no namespace...
    final String attribute = attributeCondition.getLocalName();
    final String value = attributeCondition.getValue();
    final String prefix = getPrefix();
    // Handle cache
    final StringBuilder source = new StringBuilder(prefix).append(attribute).append('=').append(value);
    // The key joins prefix, attribute and value. For example, prefix "attr", attribute "type" and
    // value "x" give "attrtype=x"; equal keys reuse one variable.
    final String cachedValue;
    // On a miss the variable name is built from the prefix and variableSuffix. cache.size() grows
    // by one per miss, so each new name gets a different count.
    if ((cachedValue = (String) cache.get(source.toString())) != null)
    {
      // A cache hit means the declaration has already been written
      return cachedValue;
    }
    // Code for this is not already in cache but will be cached now
    final StringBuilder buffer = new StringBuilder(prefix).append("_").append(SelectorCompilers.variableSuffix(attribute + "_" + value, cache.size()));

    // Generate code for initializing the object
    writer.append(getSelectorClassName()).append(" ").append(buffer);
    writer.append(" = new ");
    writer.append(getSelectorClassName()).append('(');
    writer.append("\"").append(attribute).append("\", ");
    // Attribute and value are written as Java string literals, giving for example new
    // <class>("type", "x").
    writer.append("\"").append(value).append("\"");
    // Finishes statement
    writer.append(");\n");
    // Write in cache
    cache.put(source.toString(), buffer.toString());

    // Callers get the variable name, not the declaration; the declaration is written to the writer
    // only on the first request for a key.
    return buffer.toString();
  }

  /**
   * Prefix the variable names with the specified string.
   * @return the prefix to use to generate variable names.
   */
  protected abstract String getPrefix();

  /**
   * Attribute conditions do not compile selectors; always throws a {@link RuntimeException}.
   */
  @Override
  public final /* NOT abstract */String compileSelector(Selector selector, StringWriter writer) {
    throw new RuntimeException();
  }

  /**
   * Returns false so this builder never claims selectors; compileSelector throws regardless.
   */
  @Override
  public final boolean isSupportedSelector(Selector s) {
    return false;
  }



}
