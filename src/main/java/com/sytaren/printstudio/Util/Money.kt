/*
 * Immutable amount of money held as whole cents. The private constructor makes the companion
 * factories the only way to create one. Each arithmetic operator returns a new instance, and
 * toSaveData stores the cents under a "Money" tag.
 */
package com.sytaren.printstudio.Util

import com.sytaren.printstudio.Classes.BaseSaveData
import com.sytaren.printstudio.Classes.Savable
import com.sytaren.printstudio.Classes.SaveData

class Money private constructor(private val cents: Int) : Savable {
    override fun toSaveData(): SaveData {
        return BaseSaveData("Money").put("cents",cents)
    }

    /**
     * Splits the amount into whole dollars and remaining cents, padding a single cent digit, so
     * 1205 becomes $12.05 and 1200 becomes $12.00.
     */
    override fun toString(): String {
        val dollars = (cents/100).toString()
        val centsRemaining = cents % 100
        if (centsRemaining == 0) {
            return "$$dollars.00"
        }else{
            val centsRemainingStr = if (centsRemaining < 10) "0$centsRemaining" else centsRemaining.toString()
            return "$$dollars.$centsRemainingStr"
        }

    }

    fun negativeToZero():Money{
        if (cents < 0) return Money(0)
        return this
    }
    operator fun minus(other: Money): Money {
        return Money(this.cents - other.cents)
    }
    operator fun times(other: Int): Money {
        return Money(this.cents * other)
    }
    /**
     * toInt truncates toward zero, so 199 cents times 0.5 gives 99 cents.
     */
    operator fun times(other: Double): Money {
        return Money((this.cents * other).toInt())
    }
    operator fun plus(other: Money): Money {
        return Money(this.cents + other.cents)
    }
    /**
     * Integer division drops the remainder, so 7 cents divided by 2 gives 3.
     */
    operator fun div(num: Int): Money {

        return Money(this.cents / num)
    }
    fun toCents():Int{
        return cents
    }
    fun toDollars():Double{
        return cents / 100.00
    }

    /**
     * Equality depends on the cent count alone.
     */
    override fun equals(other: Any?): Boolean {
        if (other is Money){
            return cents == other.cents
        }
        return false
    }

    companion object {
        /**
         * When both amounts are equal, right is returned, and max does the same.
         */
        fun min(left: Money, right: Money): Money {
            if (left.cents < right.cents) return left
            else return right
        }

        fun max(left: Money, right: Money): Money {
            if (left.cents > right.cents) return left
            else return right
        }
        fun fromCents(cents: Int): Money {
            return Money(cents)
        }
        fun fromDollars(dollars: Int): Money {
            return Money(dollars * 100)
        }
        fun zero(): Money {
            return Money(0)
        }

    }
    fun isPositive():Boolean{
        return cents > 0
    }
}
