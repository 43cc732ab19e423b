/*
 * Part of the backend stand-in (see StandInServer): the home page endpoints (free clinic, free and paid questions, my doctors and hospitals).
 */
package standin;

class HomeApi {

	static void register(final StandInServer s) {
	}
}
