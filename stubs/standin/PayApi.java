/*
 * Part of the backend stand-in (see StandInServer): the personal centre and payments (balance pay, recharge, orders, refunds, cards, withdraw).
 */
package standin;

class PayApi {

	static void register(final StandInServer s) {
	}
}
