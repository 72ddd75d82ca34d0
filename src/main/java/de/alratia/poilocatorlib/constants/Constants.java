package de.alratia.poilocatorlib.constants;

/**
 * Konstantensammlung fuer die PLL App
 */
public class Constants {
	/** Maximale POI Entfernung zum aktuellen Standort in Kilometern */
	public static final double MAX_POI_KM_DIFF = 50d;
	/** 
	 * Initiale maximale Anzahl POIs welche auf der Karte angezeigt werden
	 **/
	public static final int INITIAL_NUM_POIS_ON_MAP = 5;
	/** 
	 * Request Code fuer die Spracherkennung
	 */
	public static final int VOICE_RECOGNITION_REQUEST_CODE = 742378214;
	/** Spracherkennungsrueckgabe: erlaube maximal N Spracherkennungsergebnisse */
	public static final int VOICE_RECOGNITION_MAX_RESULTS = 5;
	/** 
	 * Schwellwert fuer Azimutaenderungen
	 **/
	public static final float AZIMUT_THRESHOLD = 0.1f;
	/** Millisekunden einer Sekunde */
	public static final int ONE_SECOND_MS = 1000;
	/** Millisekunden einer Minute */
	public static final int ONE_MINUTE_MS = 60000; 
	/** Entfernungsschwelle ab der ein POI als weit entfernt gilt */
	public static final int DISTANCE_FAR_AWAY_THRESHOLD = 5000;
	/** 
	 * Entfernungsschwelle bis zu der ein POI als nahe gilt
	 */
	public static final int DISTANCE_NEAR_BY_THRESHOLD = 100;
	/** 
	 * Schwellwert fuer die Standortgenauigkeit
	 */
	public static final int ACCURACY_THRESHOLD = 20;
	/** 
	 * Groesse des Kartenpfeils in dp
	 **/
	public static final int MAP_ARROW_SIZE_DP = 32;
	/** 
	 * Groesse einer kompakten Kompass Ikone in dp
	 **/
	public static final int COMPASS_VIEW_SIZE_DP = 28;	
	/** 
	 * Kontakt E-Mail Adresse
	 **/
	public static final String CONTACT_EMAIL_ADDRESS = "kontakt@mail.example";

	
}
