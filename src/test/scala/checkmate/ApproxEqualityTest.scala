/*
 * Tests that ~== accepts a 1e-7 difference but rejects 1e-5, a gap of 1 at 1e9, and NaN.
 */
package checkmate

import checkmate.ApproxEquality._
import org.junit.Assert._
import org.junit.Test

class ApproxEqualityTest {
  @Test def absoluteToleranceOfEpsilon(): Unit = {
    assertTrue(1.0 ~== 1.0 + 1e-7)
    assertFalse(1.0 ~== 1.0 + 1e-5)
    assertFalse(1e9 ~== 1e9 + 1)
    assertFalse(Double.NaN ~== Double.NaN)
  }
}
