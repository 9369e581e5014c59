/*
 * Checks the ranges and spread of the built-in generators, that Property.toProperty finds
 * generators for tuples without one being passed, and that map, choose and chooseWeighted combine
 * generators as expected.
 */
package checkmate

import org.junit.Assert._
import org.junit.{Before, Test}

class GenTest {
  /**
   * Seeding scala.util.Random before each test makes any draws from it repeat on every run.
   */
  @Before def seed(): Unit = scala.util.Random.setSeed(42)

  @Test def builtInGenerators(): Unit = {
    assertTrue(Gen.naturalNumbers.take(1000).forall(_ >= 0))
    val ints = Gen.logUniformInts.take(1000)
    assertTrue(ints.exists(_ < 0) && ints.exists(_ > 0) && ints.forall(_.abs < 1000000000))
    assertTrue(Set(0, 1, -1).subsetOf(Gen.defaultInts.take(2000).toSet))
    val doubles = Gen.logUniformDouble.take(500)
    assertTrue(doubles.exists(_ < 0) && doubles.exists(_ > 0) && doubles.exists(_.abs > 1e12))
  }

  @Test def tuplesNeedNoGeneratorNamed(): Unit = {
    assertTrue(Property.toProperty((p: (Int, Double)) => !p._2.isNaN).check().isSuccess)
    assertTrue(Property.toProperty((t: (Int, Int, Int)) => t._1 == t._2 && t._2 == t._3).check().isFailure)
  }

  @Test def composedGenerators(): Unit = {
    assertEquals(Seq(4, 4, 4), ConstGen(2).map(_ * 2).take(3))
    assertEquals(Set(1, 2), Gen.choose(ConstGen(1), ConstGen(2)).take(200).toSet)
    // With weights 9:1:0, "c" never appears and "a" is expected about 9000 times in 10000, within
    // 300.
    val picks = Gen.chooseWeighted((ConstGen("a"), 9), (ConstGen("b"), 1), (ConstGen("c"), 0)).take(10000)
    assertFalse(picks.contains("c"))
    assertEquals(9000.0, picks.count(_ == "a"), 300.0)
    // Both choosers reject an empty argument list with IllegalArgumentException.
    assertThrows(classOf[IllegalArgumentException], () => Gen.choose[Int]())
    assertThrows(classOf[IllegalArgumentException], () => Gen.chooseWeighted[Int]())
  }
}
