/*
 * Lets BigDecimal arithmetic and comparison take nullable Double, Float, Long, Int, Short, Byte,
 * BigInteger or String operands directly, and turns those types into BigDecimal. Each operator
 * overload passes its argument through the private parse, then hands the result to the BigDecimal
 * member of the same name, with or without a MathContext. Member functions win over extensions, so
 * those inner calls reach the library methods and never recurse into these overloads. Nothing here
 * holds state: each function is a conversion plus one library call.
 */
package com.dalvanix.framework.extension

import java.math.BigDecimal
import java.math.BigInteger
import java.math.MathContext

// Null and unsupported types count as zero.
private fun BigDecimal.parse(value: Any?): BigDecimal = when (value) {
    // The receiver is never read; being an extension only lets the overloads below call parse
    // through their implicit this. Since null acts as zero, add and subtract leave the receiver's
    // value unchanged, multiply gives zero, and divide or divideAndRemainder throw
    // ArithmeticException for division by zero.
    null -> BigDecimal.ZERO
    is String -> BigDecimal(value)
    is Int -> BigDecimal(value)
    is Long -> BigDecimal(value)
    is Short -> BigDecimal(value.toInt())
    is Byte -> BigDecimal(value.toInt())
    is BigInteger -> BigDecimal(value)
    is Double -> BigDecimal(value)
    is Float -> BigDecimal(value.toDouble())
    is CharArray -> BigDecimal(value)
    else -> BigDecimal.ZERO
}

/**
 * Infix forms allow a add 5; the result's scale is the larger of the two operand scales, so 1.5
 * add 2 gives 3.5, and nothing is rounded.
 */
infix fun BigDecimal.add(value: Double?): BigDecimal = add(parse(value))
infix fun BigDecimal.add(value: Float?): BigDecimal = add(parse(value))
infix fun BigDecimal.add(value: Long?): BigDecimal = add(parse(value))
infix fun BigDecimal.add(value: Int?): BigDecimal = add(parse(value))
infix fun BigDecimal.add(value: Short?): BigDecimal = add(parse(value))
infix fun BigDecimal.add(value: Byte?): BigDecimal = add(parse(value))
infix fun BigDecimal.add(value: BigInteger?): BigDecimal = add(parse(value))
infix fun BigDecimal.add(value: String?): BigDecimal = add(parse(value))

/**
 * The MathContext rounds the sum to mc.precision digits, so 1.234 add 1 with MathContext(3) gives
 * 2.23; a precision of zero leaves it unrounded.
 */
fun BigDecimal.add(value: Double?, mc: MathContext): BigDecimal = add(parse(value), mc)
fun BigDecimal.add(value: Float?, mc: MathContext): BigDecimal = add(parse(value), mc)
fun BigDecimal.add(value: Long?, mc: MathContext): BigDecimal = add(parse(value), mc)
fun BigDecimal.add(value: Int?, mc: MathContext): BigDecimal = add(parse(value), mc)
fun BigDecimal.add(value: Short?, mc: MathContext): BigDecimal = add(parse(value), mc)
fun BigDecimal.add(value: Byte?, mc: MathContext): BigDecimal = add(parse(value), mc)
fun BigDecimal.add(value: BigInteger?, mc: MathContext): BigDecimal = add(parse(value), mc)
fun BigDecimal.add(value: String?, mc: MathContext): BigDecimal = add(parse(value), mc)

/**
 * With a receiver of 0.1, subtract "0.1" is exactly 0.0, while subtract 0.1 as a Double leaves the
 * binary error, about -5.55E-18.
 */
infix fun BigDecimal.subtract(value: Double?): BigDecimal = subtract(parse(value))
infix fun BigDecimal.subtract(value: Float?): BigDecimal = subtract(parse(value))
infix fun BigDecimal.subtract(value: Long?): BigDecimal = subtract(parse(value))
infix fun BigDecimal.subtract(value: Int?): BigDecimal = subtract(parse(value))
infix fun BigDecimal.subtract(value: Short?): BigDecimal = subtract(parse(value))
infix fun BigDecimal.subtract(value: Byte?): BigDecimal = subtract(parse(value))
infix fun BigDecimal.subtract(value: BigInteger?): BigDecimal = subtract(parse(value))
infix fun BigDecimal.subtract(value: String?): BigDecimal = subtract(parse(value))

fun BigDecimal.subtract(value: Double?, mc: MathContext): BigDecimal = subtract(parse(value), mc)
fun BigDecimal.subtract(value: Float?, mc: MathContext): BigDecimal = subtract(parse(value), mc)
fun BigDecimal.subtract(value: Long?, mc: MathContext): BigDecimal = subtract(parse(value), mc)
fun BigDecimal.subtract(value: Int?, mc: MathContext): BigDecimal = subtract(parse(value), mc)
fun BigDecimal.subtract(value: Short?, mc: MathContext): BigDecimal = subtract(parse(value), mc)
fun BigDecimal.subtract(value: Byte?, mc: MathContext): BigDecimal = subtract(parse(value), mc)
fun BigDecimal.subtract(value: BigInteger?, mc: MathContext): BigDecimal = subtract(parse(value), mc)
fun BigDecimal.subtract(value: String?, mc: MathContext): BigDecimal = subtract(parse(value), mc)

/**
 * The product's scale is the sum of the operand scales, so 1.5 multiply "2.0" gives 3.00.
 */
infix fun BigDecimal.multiply(value: Double?): BigDecimal = multiply(parse(value))
infix fun BigDecimal.multiply(value: Float?): BigDecimal = multiply(parse(value))
infix fun BigDecimal.multiply(value: Long?): BigDecimal = multiply(parse(value))
infix fun BigDecimal.multiply(value: Int?): BigDecimal = multiply(parse(value))
infix fun BigDecimal.multiply(value: Short?): BigDecimal = multiply(parse(value))
infix fun BigDecimal.multiply(value: Byte?): BigDecimal = multiply(parse(value))
infix fun BigDecimal.multiply(value: BigInteger?): BigDecimal = multiply(parse(value))
infix fun BigDecimal.multiply(value: String?): BigDecimal = multiply(parse(value))

/**
 * Rounds the product to mc, so 1.23 multiply "4.56" with MathContext(3) gives 5.61 instead of
 * 5.6088.
 */
fun BigDecimal.multiply(value: Double?, mc: MathContext): BigDecimal = multiply(parse(value), mc)
fun BigDecimal.multiply(value: Float?, mc: MathContext): BigDecimal = multiply(parse(value), mc)
fun BigDecimal.multiply(value: Long?, mc: MathContext): BigDecimal = multiply(parse(value), mc)
fun BigDecimal.multiply(value: Int?, mc: MathContext): BigDecimal = multiply(parse(value), mc)
fun BigDecimal.multiply(value: Short?, mc: MathContext): BigDecimal = multiply(parse(value), mc)
fun BigDecimal.multiply(value: Byte?, mc: MathContext): BigDecimal = multiply(parse(value), mc)
fun BigDecimal.multiply(value: BigInteger?, mc: MathContext): BigDecimal = multiply(parse(value), mc)
fun BigDecimal.multiply(value: String?, mc: MathContext): BigDecimal = multiply(parse(value), mc)

/**
 * Without a MathContext the quotient must terminate: 1 divide 4 gives 0.25, but 1 divide 3 throws
 * ArithmeticException, as does a zero or null divisor.
 */
infix fun BigDecimal.divide(value: Double?): BigDecimal = divide(parse(value))
infix fun BigDecimal.divide(value: Float?): BigDecimal = divide(parse(value))
infix fun BigDecimal.divide(value: Long?): BigDecimal = divide(parse(value))
infix fun BigDecimal.divide(value: Int?): BigDecimal = divide(parse(value))
infix fun BigDecimal.divide(value: Short?): BigDecimal = divide(parse(value))
infix fun BigDecimal.divide(value: Byte?): BigDecimal = divide(parse(value))
infix fun BigDecimal.divide(value: BigInteger?): BigDecimal = divide(parse(value))
infix fun BigDecimal.divide(value: String?): BigDecimal = divide(parse(value))

/**
 * The MathContext bounds the digits, so 1 divide 3 with MathContext(7) gives 0.3333333; a zero or
 * null divisor still throws.
 */
fun BigDecimal.divide(value: Double?, mc: MathContext): BigDecimal = divide(parse(value), mc)
fun BigDecimal.divide(value: Float?, mc: MathContext): BigDecimal = divide(parse(value), mc)
fun BigDecimal.divide(value: Long?, mc: MathContext): BigDecimal = divide(parse(value), mc)
fun BigDecimal.divide(value: Int?, mc: MathContext): BigDecimal = divide(parse(value), mc)
fun BigDecimal.divide(value: Short?, mc: MathContext): BigDecimal = divide(parse(value), mc)
fun BigDecimal.divide(value: Byte?, mc: MathContext): BigDecimal = divide(parse(value), mc)
fun BigDecimal.divide(value: BigInteger?, mc: MathContext): BigDecimal = divide(parse(value), mc)
fun BigDecimal.divide(value: String?, mc: MathContext): BigDecimal = divide(parse(value), mc)

/**
 * Returns a two-element array of integer quotient and remainder, and the remainder takes the
 * receiver's sign: 7 divideAndRemainder 2 gives [3, 1], and -7 with 2 gives [-3, -1].
 */
infix fun BigDecimal.divideAndRemainder(value: Double?): Array<BigDecimal> = divideAndRemainder(parse(value))
infix fun BigDecimal.divideAndRemainder(value: Float?): Array<BigDecimal> = divideAndRemainder(parse(value))
infix fun BigDecimal.divideAndRemainder(value: Long?): Array<BigDecimal> = divideAndRemainder(parse(value))
infix fun BigDecimal.divideAndRemainder(value: Int?): Array<BigDecimal> = divideAndRemainder(parse(value))
infix fun BigDecimal.divideAndRemainder(value: Short?): Array<BigDecimal> = divideAndRemainder(parse(value))
infix fun BigDecimal.divideAndRemainder(value: Byte?): Array<BigDecimal> = divideAndRemainder(parse(value))
infix fun BigDecimal.divideAndRemainder(value: BigInteger?): Array<BigDecimal> = divideAndRemainder(parse(value))
infix fun BigDecimal.divideAndRemainder(value: String?): Array<BigDecimal> = divideAndRemainder(parse(value))

/**
 * Throws ArithmeticException when the integer quotient needs more digits than a nonzero
 * mc.precision, as 1000 divided by 1 does with MathContext(2).
 */
fun BigDecimal.divideAndRemainder(value: Double?, mc: MathContext): Array<BigDecimal> = divideAndRemainder(parse(value), mc)
fun BigDecimal.divideAndRemainder(value: Float?, mc: MathContext): Array<BigDecimal> = divideAndRemainder(parse(value), mc)
fun BigDecimal.divideAndRemainder(value: Long?, mc: MathContext): Array<BigDecimal> = divideAndRemainder(parse(value), mc)
fun BigDecimal.divideAndRemainder(value: Int?, mc: MathContext): Array<BigDecimal> = divideAndRemainder(parse(value), mc)
fun BigDecimal.divideAndRemainder(value: Short?, mc: MathContext): Array<BigDecimal> = divideAndRemainder(parse(value), mc)
fun BigDecimal.divideAndRemainder(value: Byte?, mc: MathContext): Array<BigDecimal> = divideAndRemainder(parse(value), mc)
fun BigDecimal.divideAndRemainder(value: BigInteger?, mc: MathContext): Array<BigDecimal> = divideAndRemainder(parse(value), mc)
fun BigDecimal.divideAndRemainder(value: String?, mc: MathContext): Array<BigDecimal> = divideAndRemainder(parse(value), mc)

/**
 * These lack the operator modifier, so < and > don't reach them; write a compareTo 0.1. Scale is
 * ignored, so a receiver of 2.0 compareTo "2.00" gives 0, while a receiver of 0.1 compareTo 0.1 as
 * a Double gives -1, because the Double is slightly larger.
 */
infix fun BigDecimal.compareTo(value: Double?): Int = compareTo(parse(value))
infix fun BigDecimal.compareTo(value: Float?): Int = compareTo(parse(value))
infix fun BigDecimal.compareTo(value: Long?): Int = compareTo(parse(value))
infix fun BigDecimal.compareTo(value: Int?): Int = compareTo(parse(value))
infix fun BigDecimal.compareTo(value: Short?): Int = compareTo(parse(value))
infix fun BigDecimal.compareTo(value: Byte?): Int = compareTo(parse(value))
infix fun BigDecimal.compareTo(value: BigInteger?): Int = compareTo(parse(value))
/**
 * Null compares as zero, so BigDecimal.ONE compareTo a null String gives 1.
 */
infix fun BigDecimal.compareTo(value: String?): Int = compareTo(parse(value))

/**
 * Returns the compareTo result rather than a Boolean, so zero means numerically equal. Scale is
 * ignored here, unlike BigDecimal.equals. Kotlin always picks that member equals over these, so
 * they are reached from Java, as BigDecimalKt.equals(receiver, value).
 */
infix fun BigDecimal.equals(value: Double?): Int = compareTo(parse(value))
infix fun BigDecimal.equals(value: Float?): Int = compareTo(parse(value))
infix fun BigDecimal.equals(value: Long?): Int = compareTo(parse(value))
infix fun BigDecimal.equals(value: Int?): Int = compareTo(parse(value))
infix fun BigDecimal.equals(value: Short?): Int = compareTo(parse(value))
infix fun BigDecimal.equals(value: Byte?): Int = compareTo(parse(value))
infix fun BigDecimal.equals(value: BigInteger?): Int = compareTo(parse(value))
infix fun BigDecimal.equals(value: String?): Int = compareTo(parse(value))

fun Float.toBigDecimal(): BigDecimal = BigDecimal(toDouble())

/**
 * Rounds the float's exact binary value, not its printed form: 0.125f is exact and gives 0.13, but
 * a float stored just below a half rounds down.
 */
fun Float.toBigDecimalHalfUp(scale: Int = 2): BigDecimal = BigDecimal(toDouble()).setScale(scale, BigDecimal.ROUND_HALF_UP)

/**
 * Scale is 0, so 5 matches 5.00 only through compareTo and not through the member equals.
 */
fun Int.toBigDecimal(): BigDecimal = BigDecimal(this)

fun Double.toBigDecimal(): BigDecimal = BigDecimal(this)

/**
 * The double is stored as 2.67499999999999982236431605997495353221893310546875 when written 2.675,
 * so this gives 2.67; the String "2.675" overload gives 2.68.
 */
fun Double.toBigDecimalHalfUp(scale: Int = 2): BigDecimal = BigDecimal(this).setScale(scale, BigDecimal.ROUND_HALF_UP)

fun Long.toBigDecimal(): BigDecimal = BigDecimal(this)

/**
 * BigDecimal has no Short or Byte constructor, so both are widened to Int first and keep scale 0.
 */
fun Short.toBigDecimal(): BigDecimal = BigDecimal(this.toInt())

fun Byte.toBigDecimal(): BigDecimal = BigDecimal(this.toInt())

/**
 * Exact in decimal, unlike the Double path; "1.50" keeps scale 2, so the member equals against
 * BigDecimal("1.5") is false.
 */
fun String.toBigDecimal(): BigDecimal = BigDecimal(this)

/**
 * Rounds the decimal text exactly, so "2.675" gives 2.68 and "-2.675" gives -2.68, since HALF_UP
 * sends ties away from zero; a larger scale pads with zeros, turning "1.5" into 1.50.
 */
fun String.toBigDecimalHalfUp(scale: Int = 2): BigDecimal = BigDecimal(this).setScale(scale, BigDecimal.ROUND_HALF_UP)
