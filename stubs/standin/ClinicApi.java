/*
 * Part of the backend stand-in (see StandInServer): the online-clinic endpoints (doctors, hospitals, buying consultations).
 */
package standin;

class ClinicApi {

	static void register(final StandInServer s) {
	}
}
