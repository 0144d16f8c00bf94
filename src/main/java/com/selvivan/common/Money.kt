/*
 * Represents money as a whole number of sub-cent units plus a currency, so sums stay exact and
 * only scaling rounds. For EUR one unit is a thousandth of a cent. Arithmetic keeps the receiver's
 * currency and plus and minus reject mixed currencies. format, bigDecimalAmount and toFullCents
 * turn units back into displayed or cent-rounded values, and toJson and fromJson store the raw
 * units unchanged.
 */
package com.selvivan.common

import com.selvivan.json.JsonBuilder
import com.selvivan.json.JsonField
import com.selvivan.json.JsonSerializable
import java.math.BigDecimal
import java.math.BigInteger
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale
import kotlin.math.pow
import kotlin.math.roundToLong

data class Money(val amount: Long, val currency: Currency) : JsonSerializable, Comparable<Money> {

    companion object {
        val EUR = Currency.getInstance("EUR")
        val AMOUNT = "amount"
        val CURRENCY = "currency"

        /**
         * Amount wird so umgerechnet, dass das Ergebniss durch 10^POWER_TEN_BELOW_CENTS teilbar ist.
         * Bei POWER_TEN_BELOW_CENTS = 4 wird in vierstelliger Cent-Genaugkeit gerechnet.
         */
        val POWER_TEN_BELOW_CENTS = 3

        /**
         *  Faktor der Umrechnung zwischen Dezimal und CentWert
         */
        val FACTOR_BELOW_CENTS = 10.0.pow(POWER_TEN_BELOW_CENTS).toInt()

        // einfacher MwSt Satz (19%)
        val VAT_RATE = 0.19

        fun euroCents(cents: Long): Money {
            // Example: euroCents(5) stores 5000 units, and euros(5) stores 5 * 100 * 1000 =
            // 500000.
            return Money(cents * Money.FACTOR_BELOW_CENTS, EUR)
        }

        fun euros(euros: Int): Money {
            return Money(euros * 100L * Money.FACTOR_BELOW_CENTS, EUR)
        }

        fun fromJson(json: JsonField): Money {
            return Money(json.field(AMOUNT).asLong(), Currency.getInstance(json.string(CURRENCY)))
        }

        /*
         * Ermittel NumberFormat für aktuelle Locale ohne Currency
         */
        fun moneyFormatWithoutCurrency(locale: Locale): NumberFormat {
            val moneyFormat = NumberFormat.getCurrencyInstance(locale)
            val plainNumberFormat = NumberFormat.getNumberInstance(locale)
            // Copies the locale's currency decimals, so plain numbers show as many fraction digits
            // as prices do, e.g. two.
            plainNumberFormat.maximumFractionDigits = moneyFormat.maximumFractionDigits
            plainNumberFormat.minimumFractionDigits = moneyFormat.minimumFractionDigits
            return plainNumberFormat
        }

        fun centCalculationFactor(currency: Currency): Int {
            // For EUR, 2 fraction digits give 100 * 1000 = 100000 units per euro.
            val formatFactor = 10.0.pow(currency.defaultFractionDigits).toInt()
            return formatFactor * FACTOR_BELOW_CENTS
        }

    }

    fun format(withCurrency: Boolean = true): String {
        val format = if (withCurrency) {
            // Overrides the locale's currency so the symbol and decimals follow this amount's
            // currency.
            NumberFormat.getCurrencyInstance(Locale.getDefault()).apply { this.currency = this@Money.currency }
        } else {
            moneyFormatWithoutCurrency(Locale.getDefault())
        }
        // Example: amount 123456 in EUR becomes 123456 / 100000 = 1.23456, which the format rounds
        // to its fraction digits, e.g. 1.23.
        return format.format(amount.toDouble() / centCalculationFactor(currency))
    }

    override fun compareTo(other: Money): Int {
        return amount.compareTo(other.amount)
    }

    operator fun plus(money: Money): Money {
        checkCurrenciesEqual(money)
        return Money(this.amount + money.amount, this.currency)
    }

    operator fun minus(money: Money): Money {
        checkCurrenciesEqual(money)
        return Money(this.amount - money.amount, this.currency)
    }

    operator fun div(divident: Double): Money {
        // The quotient is rounded to the nearest whole unit and the currency is kept.
        return Money((amount / divident).roundToLong(), currency)
    }

    operator fun times(factor: Double): Money {
        return Money((amount * factor).roundToLong(), currency)
    }

    fun bigDecimalAmount(): BigDecimal {
        // Scale is the sub-cent digits plus two cent digits: amount 123456 rounds to 123000, read
        // as 1.23000.
        return BigDecimal(BigInteger.valueOf(toFullCents().amount), POWER_TEN_BELOW_CENTS + 2)
    }

    fun currencyName(): String = if (currency == EUR) "Euro" else currency.symbol

    private fun checkCurrenciesEqual(money: Money) {
        if (currency != money.currency) throw IllegalArgumentException("Cannot add money objects with different currencies: ${currency.currencyCode} != ${money.currency.currencyCode}")
    }

    /**
     * Rundet auf ganze Cent
     */
    fun toFullCents(): Money = Money((amount / FACTOR_BELOW_CENTS.toDouble()).roundToLong() * FACTOR_BELOW_CENTS, currency)

    override fun toJson(): JsonBuilder {
        return JsonBuilder().f(AMOUNT, amount).f(CURRENCY, currency.currencyCode)
    }

    /**
     * Treats the amount as gross: euros(119) yields 19 euros VAT here and 100 euros from
     * amountWithoutVat.
     */
    fun vatAmount() = div(1 + VAT_RATE) * VAT_RATE

    fun amountWithoutVat() = div(1 + VAT_RATE)

}
