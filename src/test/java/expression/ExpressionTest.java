/*
 * Parses expression text with ExpressionParser and evaluates it with a null argument. The tests
 * cover numeric comparison of numeric literals, string comparison otherwise, the boolean operators
 * with non-boolean operands, the ternary form, and syntax errors that parse rejects with
 * IllegalArgumentException.
 */
package expression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The rules of the model's expressions: literals are strings, compared as numbers when they are.
 */
public class ExpressionTest {
  private static Object eval(String text) {
    return new ExpressionParser().parse(text).evaluate(null);
  }

  @Test
  public void comparesStringLiteralsWithNumbersByValue() {
    assertEquals(Boolean.TRUE, eval("10 gt 9"));
    assertEquals(Boolean.TRUE, eval("1.0 == 1"));
    // These are not numbers, so they are compared as text and differ.
    assertEquals(Boolean.FALSE, eval("DPT5 == DPT50"));
    assertEquals(Boolean.TRUE, eval("2 le 2 and 3 ge 2.5"));
    // "abc" is not numeric, so lt gives false rather than an error.
    assertEquals(Boolean.FALSE, eval("abc lt 5"));
  }

  @Test
  public void combinesConditions() {
    // !0 gives true, so the literal 0 counts as false when negated.
    assertEquals(Boolean.TRUE, eval("false or !0"));
    assertEquals(Boolean.FALSE, eval("1 and !true"));
    // The literal null counts as false, so the whole conjunction is false.
    assertEquals(Boolean.FALSE, eval("!(a != a) and null"));
    assertEquals("yes", eval("1bit == 1bit ? yes : no"));
    assertEquals("no", eval("false ? yes : no"));
  }

  @Test
  public void refusesSyntaxErrors() {
    // Each text must fail in parse itself, before evaluate is ever reached.
    for (String text : new String[] {"(a == b", "a == b)", "@foo:x", "$"}) {
      try {
        new ExpressionParser().parse(text);
        fail(text);
      } catch (IllegalArgumentException e) {
        // expected
      }
    }
  }
}
