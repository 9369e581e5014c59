/*
 * Adds an infix ~== that treats doubles as equal within a fixed absolute tolerance.
 */
package checkmate

object ApproxEquality {
  val Epsilon = 0.000001

  implicit class RichDouble(x: Double) {
    /**
     * Uses a strict less-than, so a difference of exactly Epsilon is unequal, and NaN never
     * matches.
     */
    def ~==(other: Double) = math.abs(x - other) < Epsilon
  }
}
