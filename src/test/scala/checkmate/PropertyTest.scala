/*
 * Checks that a Property stops at the first failing input and reports it in a fixed message, that
 * a thrown exception becomes the cause, that labels replace the ': False' suffix, that when skips
 * inputs, and that CheckConfig.times sets the number of draws.
 */
package checkmate

import org.junit.Assert._
import org.junit.Test
import scala.util.Success

class PropertyTest {
  /**
   * Runs p against a generator that always yields input and returns the failure message; .get
   * throws if the check passed.
   */
  private def message[T](p: Property[T], input: T) = p.check()(ConstGen(input), CheckConfig()).failed.get.getMessage

  @Test def checkReportsFirstCounterExample(): Unit = {
    assertEquals(Success(()), Property.toProperty((n: Int) => n >= 0).check()(Gen.naturalNumbers, CheckConfig()))
    var calls = 0
    val p = Property.toProperty { (n: Int) => calls += 1; n >= 0 }
    assertEquals("Check failed. input='-3': False", message(p, -3))
    // A single call shows that checking stopped at the first counter-example.
    assertEquals(1, calls)
  }

  @Test def exceptionBecomesFailureWithCause(): Unit = {
    val boom = new IllegalStateException("boom")
    val failure = Property.toProperty((n: Int) => throw boom).check()(ConstGen(7), CheckConfig()).failed.get
    // A predicate that threw gets no ': ...' suffix, and the exception itself is kept as the
    // cause.
    assertEquals("Check failed. input='7'", failure.getMessage)
    assertSame(boom, failure.getCause)
  }

  @Test def throwCheckThrowsTheFailure(): Unit = {
    val p = Property.toProperty((n: Int) => n >= 0)
    p.throwCheck()(ConstGen(1), CheckConfig())
    val e = assertThrows(classOf[RuntimeException], () => p.throwCheck()(ConstGen(-3), CheckConfig()))
    assertEquals(message(p, -3), e.getMessage)
  }

  @Test def labelIsTheMessage(): Unit = {
    assertEquals("Check failed. input='5': 5 is not negative",
      message(Property.labeled((n: Int) => n < 0)((n: Int) => s"$n is not negative"), 5))
    assertEquals("Check failed. input='5': not negative", message(Property.labeled((n: Int) => n < 0)("not negative"), 5))
    assertEquals("Check failed. input='(2,1)': 2 >= 1",
      message(Property.labeled((a: Int, b: Int) => a < b)((a: Int, b: Int) => s"$a >= $b"), (2, 1)))
  }

  @Test def whenChecksOnlyInputsInsideTheCondition(): Unit = {
    val even = Property.toProperty((n: Int) => n % 2 == 0).when(_ > 0)
    // -1 fails the condition and is skipped, so the check succeeds even though -1 is odd.
    assertEquals(Success(()), even.check()(ConstGen(-1), CheckConfig()))
    assertTrue(even.check()(ConstGen(3), CheckConfig()).isFailure)
  }

  @Test def configSetsTheNumberOfDraws(): Unit = {
    var draws = 0
    implicit val gen: Gen[Int] = ConstGen(0).map { n => draws += 1; n }
    val holds = Property.toProperty((n: Int) => true)
    // Without an explicit config, 100 values are drawn from the implicit gen.
    holds.check()
    assertEquals(100, draws)
    holds.check()(gen, CheckConfig(times = 7))
    assertEquals(107, draws)
    // With zero draws, even an always-false property succeeds and the generator is never drawn
    // from.
    assertEquals(Success(()), Property.toProperty((n: Int) => false).check()(gen, CheckConfig(times = 0)))
    assertEquals(107, draws)
  }
}
