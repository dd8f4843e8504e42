/*
 * A reward's label and amount, as AdShowedListener.onAdHide receives it.
 */
package io.weldero.mobile.core.models

data class RewardModel(val label: String, val amount: Int)
