/*
 * Part of the backend stand-in (see StandInServer): my consultations (online, phone, visit lists, call-back, rating, gifts, reward orders).
 */
package standin;

class ConsultApi {

	static void register(final StandInServer s) {
	}
}
