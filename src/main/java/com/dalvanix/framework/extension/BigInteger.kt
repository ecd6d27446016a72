/*
 * Adds infix arithmetic and comparison on BigInteger for String, Int, Long, Byte and Short
 * operands, plus toBigInteger conversions. Each operator hands its operand to the private parse
 * helper and then calls the matching BigInteger member. The member is chosen because it takes a
 * BigInteger rather than the nullable operand type. Since parse maps null and blank strings to
 * zero, a missing operand leaves add and subtract unchanged, makes multiply zero and makes divide
 * throw ArithmeticException.
 */
package com.dalvanix.framework.extension

import java.math.BigInteger

infix fun BigInteger.add(value: String?) = add(parse(this, value))
infix fun BigInteger.subtract(value: String?) = subtract(parse(this, value))
infix fun BigInteger.multiply(value: String?) = multiply(parse(this, value))
infix fun BigInteger.divide(value: String?) = divide(parse(this, value))
/**
 * Returns the two-element array from BigInteger, quotient at index 0 and remainder at index 1, so
 * 7 divideAndRemainder "2" gives [3, 1].
 */
infix fun BigInteger.divideAndRemainder(value: String?) = divideAndRemainder(parse(this, value))
infix fun BigInteger.compareTo(value: String?) = compareTo(parse(this, value))
/**
 * Returns the compareTo result, not a Boolean: 0 when the values are numerically equal, -1 or 1
 * otherwise, so callers must test for 0. Kotlin always picks BigInteger's member equals over the
 * equals extensions here, so they are reached from Java, as BigIntegerKt.equals(receiver, value).
 */
infix fun BigInteger.equals(value: String?) = compareTo(parse(this, value))

/**
 * Same operators for Int, for example BigInteger.TEN add 5 gives 15 and BigInteger.TEN compareTo
 * 12 gives -1.
 */
infix fun BigInteger.add(value: Int?) = add(parse(this, value))
infix fun BigInteger.subtract(value: Int?) = subtract(parse(this, value))
infix fun BigInteger.multiply(value: Int?) = multiply(parse(this, value))
infix fun BigInteger.divide(value: Int?) = divide(parse(this, value))
infix fun BigInteger.divideAndRemainder(value: Int?) = divideAndRemainder(parse(this, value))
infix fun BigInteger.compareTo(value: Int?) = compareTo(parse(this, value))
infix fun BigInteger.equals(value: Int?) = compareTo(parse(this, value))

infix fun BigInteger.add(value: Long?) = add(parse(this, value))
infix fun BigInteger.subtract(value: Long?) = subtract(parse(this, value))
infix fun BigInteger.multiply(value: Long?) = multiply(parse(this, value))
infix fun BigInteger.divide(value: Long?) = divide(parse(this, value))
infix fun BigInteger.divideAndRemainder(value: Long?) = divideAndRemainder(parse(this, value))
infix fun BigInteger.compareTo(value: Long?) = compareTo(parse(this, value))
infix fun BigInteger.equals(value: Long?) = compareTo(parse(this, value))

infix fun BigInteger.add(value: Byte?) = add(parse(this, value))
infix fun BigInteger.subtract(value: Byte?) = subtract(parse(this, value))
infix fun BigInteger.multiply(value: Byte?) = multiply(parse(this, value))
infix fun BigInteger.divide(value: Byte?) = divide(parse(this, value))
infix fun BigInteger.divideAndRemainder(value: Byte?) = divideAndRemainder(parse(this, value))
infix fun BigInteger.compareTo(value: Byte?) = compareTo(parse(this, value))
infix fun BigInteger.equals(value: Byte?) = compareTo(parse(this, value))

infix fun BigInteger.add(value: Short?) = add(parse(this, value))
infix fun BigInteger.subtract(value: Short?) = subtract(parse(this, value))
infix fun BigInteger.multiply(value: Short?) = multiply(parse(this, value))
infix fun BigInteger.divide(value: Short?) = divide(parse(this, value))
infix fun BigInteger.divideAndRemainder(value: Short?) = divideAndRemainder(parse(this, value))
/**
 * Takes the remainder from divideAndRemainder, which keeps the dividend's sign: -7 mod 3 gives -1,
 * whereas BigInteger.mod would give 2.
 */
infix fun BigInteger.mod(value: Short?) = divideAndRemainder(parse(this, value))[1]
infix fun BigInteger.compareTo(value: Short?) = compareTo(parse(this, value))
infix fun BigInteger.equals(value: Short?) = compareTo(parse(this, value))

/**
 * Each integer goes through its decimal string, so (-3).toShort() gives -3. String.toBigInteger
 * calls the constructor directly, so a blank string throws NumberFormatException instead of
 * becoming zero.
 */
fun Int.toBigInteger(): BigInteger = BigInteger(this.toString())
fun Long.toBigInteger(): BigInteger = BigInteger(this.toString())
fun Short.toBigInteger(): BigInteger = BigInteger(this.toString())
fun Byte.toBigInteger(): BigInteger = BigInteger(this.toString())
fun String.toBigInteger(): BigInteger = BigInteger(this)

/**
 * Integer types go through their decimal string. A String is only trimmed for the blank check and
 * is then passed whole to the constructor, so " 5" throws NumberFormatException while "   " gives
 * zero.
 */
private fun parse(receiver: BigInteger, value: Any?): BigInteger = when (value) {
    is Int -> BigInteger(value.toString())
    is Long -> BigInteger(value.toString())
    is Short -> BigInteger(value.toString())
    is Byte -> BigInteger(value.toString())
    is String -> if (value.trim().isEmpty()) BigInteger.ZERO else BigInteger(value)
    is ByteArray -> BigInteger(value)
    // Null and any unmatched type both give zero, so 7 add null gives 7, 7 multiply null gives 0
    // and 7 divide null throws ArithmeticException.
    null -> BigInteger.ZERO
    else -> BigInteger.ZERO
}
