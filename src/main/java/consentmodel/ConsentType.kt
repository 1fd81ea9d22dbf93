/*
 * The four consent outcomes; ConsentRecord treats only PERSONALIZED as granted.
 */
package consentmodel

enum class ConsentType { PERSONALIZED, NON_PERSONALIZED, LIMITED_ADS, NONE }
