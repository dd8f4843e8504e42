/*
 * An amount and currency; a paid event of 250000 micros gives 0.25 USD.
 */
package io.weldero.mobile.report

data class Earning(val value: Double, val currency: String)
