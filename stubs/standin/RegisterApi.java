/*
 * Part of the backend stand-in (see StandInServer): the registration (booking, remoteUrl) and plus-number endpoints.
 */
package standin;

class RegisterApi {

	static void register(final StandInServer s) {
	}
}
