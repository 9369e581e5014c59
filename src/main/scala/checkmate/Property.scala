/*
 * A small property-based testing kit: a Property decides whether one input is a counter-example,
 * and check draws inputs from an implicit Gen as many times as the implicit CheckConfig asks,
 * stopping at the first failure. Boolean functions become properties by implicit conversion, and
 * labeled or conditional wrappers change the failure message or skip inputs. Gen values are
 * random, built from log-uniform numbers, constants, weighted choice, map and tuples.
 */
package checkmate

import scala.language.implicitConversions
import scala.util.{Try, Success, Failure}

/**
 * Typeclass which defines a property to test.
 */
trait Property[T] {
  /** Determines if a given input is a counter-example.
    *
    * @return Some if the input is a counter-example to the property
    *         None if the property holds for the given value
    */
  def apply(value: T): Option[String]

  /** Check the property. Returns a Try which will be a Failure if the property did not hold
    * for any of the generated values
    */
  def check()(implicit gen: Gen[T], config: CheckConfig): Try[Unit] = {
    // With times zero or negative the range is empty and the result is Success; each iteration
    // draws a fresh value from gen.
    1.to(config.times).foreach { _ =>
      val v = gen.value
      def failMsg(input: T) = s"Check failed. input='${input}'"
      // A thrown exception counts as a counter-example, and the Failure keeps it as the cause with
      // the input in the message.
      val opt = try {
        apply(v)
      } catch {
        case e: Exception =>
          return Failure(new RuntimeException(failMsg(v), e))
      }
      // The return inside these closures exits check itself, so the first counter-example ends the
      // loop.
      opt.foreach(label =>
        return Failure(new RuntimeException(s"${failMsg(v)}: $label")))
    }
    Success(())
  }

  /**
   * Rethrows the Failure's exception via Try.get, so a test fails by throwing.
   */
  def throwCheck()(implicit gen: Gen[T], config: CheckConfig): Unit = check().get

  /**
   * Inputs failing condition pass, and they still use up iterations of check.
   */
  def when(condition: T => Boolean) = ConditionalProperty(this, condition)
}

// Implicit conversions for Property
object Property {
  implicit def toProperty[T](f: T => Boolean): Property[T] = BooleanProperty(f)

  def labeled[T](f: T => Boolean)(label: T => String): LabeledProperty[T] = LabeledProperty(f, label)
  def labeled[T](f: T => Boolean)(label: String): LabeledProperty[T] = LabeledProperty(f, _ => label)
  def labeled[T, U](f: (T, U) => Boolean)(label: (T, U) => String): LabeledProperty[(T, U)] =
    LabeledProperty(f.tupled, label.tupled)
}

// Various Property implementations
case class BooleanProperty[T](f: T => Boolean) extends Property[T] {
  def apply(value: T) = {
    // Any false result gets the fixed label "False".
    if (f(value)) None
    else Some("False")
  }
}

case class LabeledProperty[T](f: T => Boolean, label: T => String) extends Property[T] {
  def apply(value: T) = {
    if (f(value)) None else Some(label(value))
  }
}

case class ConditionalProperty[T](p: Property[T], condition: T => Boolean) extends Property[T] {
  def apply(value: T) = if (condition(value)) p(value) else None
}

/**
 * Configuration for check execution.
 *
 * @param times number of iterations to test the property against. Default 100.
 */
case class CheckConfig(
  times: Int = 100
)

object CheckConfig {
  implicit val defaults:CheckConfig = CheckConfig()
}

trait Gen[T] { self =>
  def value: T
  def map[U](f: T => U): Gen[U] = new Gen[U] { def value = f(self.value) }
  def take(n: Int): Seq[T] = 0.until(n).map { _ => self.value }
}

object Gen {
  private def pow(n: Int, exp: Int) = scala.math.pow(n, exp).toInt
  /**
   * abs keeps the log-uniform spread but folds negatives onto the positive side, so zero is still
   * possible.
   */
  lazy val naturalNumbers: Gen[Int] = logUniformInts.map(scala.math.abs(_))

  lazy val logUniformInts = new Gen[Int] {
    def value = {
      val mantissa: Double = scala.util.Random.nextDouble()
      // Exponent is 1 to 9 and the mantissa is below 1, so magnitudes stay under a billion and fit
      // in Int; mantissa 0.25, exponent 3, sign -1 gives -250.
      val exponent = scala.util.Random.nextInt(9) + 1
      val sign = if (scala.util.Random.nextBoolean()) 1 else -1
      (sign * mantissa * pow(10, exponent)).toInt
    }
  }

  /**
   * Weights sum to 100, so 0 and 1 each come up about 2% of the time.
   */
  implicit val defaultInts: Gen[Int] = chooseWeighted(
    (logUniformInts, 95),
    (ConstGen(0), 2),
    (ConstGen(1), 2),
    (ConstGen(-1), 1)
  )

  implicit val logUniformDouble: Gen[Double] = new Gen[Double] {
    def value = {
      val mantissa: Double = scala.util.Random.nextDouble()
      // Exponent 0 to 19 gives magnitudes below 10^19.
      val exponent = scala.util.Random.nextInt(20)
      val sign = if (scala.util.Random.nextBoolean()) 1 else -1
      sign * mantissa * scala.math.pow(10, exponent)
    }
  }

  def choose[T](gens: Gen[T]*) = {
    require(gens.nonEmpty)
    // Each generator gets weight 1, so all are equally likely.
    chooseWeighted(gens.zip(Stream.continually(1)):_*)
  }

  def chooseWeighted[T](genAndWeight: (Gen[T], Int)*) = {
    new Gen[T] {
      // Runs when the generator is built, and sum is computed once then.
      require(genAndWeight.nonEmpty)
      val sum = genAndWeight.map(_._2).sum
      def value = {
        // r falls in [0, sum); with weights 95,2,2,1 and r=96, the running total is 95 and then
        // 97, so the third generator (ConstGen(1)) is selected.
        val r = scala.util.Random.nextInt(sum)
        val selected = genAndWeight.foldLeft[Either[Int, Gen[T]]](Left(0)) { (acc, pair) =>
          if (acc.isRight) acc
          else {
            val (gen, weight) = pair
            val cumulative = acc.left.get + weight
            if (r < cumulative) Right(gen)
            else Left(cumulative)
          }
        }
        selected.right.get.value
      }
    }
  }

  implicit def tuple2[T: Gen, U: Gen]: Gen[(T, U)] = new Gen[(T, U)] {
    // Components are drawn independently from their own implicit generators.
    def value = (implicitly[Gen[T]].value, implicitly[Gen[U]].value)
  }

  implicit def tuple3[T: Gen, U: Gen, V: Gen]: Gen[(T, U, V)] = new Gen[(T, U, V)] {
    def value = (implicitly[Gen[T]].value, implicitly[Gen[U]].value, implicitly[Gen[V]].value)
  }
}

case class ConstGen[T](value: T) extends Gen[T]
