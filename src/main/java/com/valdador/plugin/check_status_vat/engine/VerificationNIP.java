/*
 * Classifies a tax-number string by country, and checks a Polish number against its checksum.
 * getCountry looks at the first two characters. A code that CountryCode.hasCode accepts is
 * returned directly. Otherwise the string is PL when those two characters parse as a number and
 * exactly ten digits remain after stripping non-digits, and SPOZA_UE in every other case.
 * verifyPL(String) strips non-digits and passes a ten-digit result to verifyPL(Long), which does
 * the weighted checksum.
 */
package com.valdador.plugin.check_status_vat.engine;

import org.apache.log4j.Logger;

public class VerificationNIP
{
	public static Logger log = Logger.getLogger(VerificationNIP.class);

	public static final String NIEPOPRAWNY_NR_NIP = "Niepoprawny nr NIP";
	public static final String NIP_POZA_UE = "NIP spoza PL i UE – nie podlega weryfikacji";
	public static final String NIP_UE = "NIP z UE - weryfikacja nie dostępna w tej wersji wtyczki";

	/**
	 * 
	 * @param nip - nr. do weryfikacji
	 * @return kraj pochodzenia podanego numeru NIP
	 */
	public static CountryCode getCountry( String nip )
	{
		log.debug( "Analiza nr nip	" + nip );

		// A string shorter than two characters cannot carry a prefix, so it goes straight to
		// SPOZA_UE; a null nip throws on length().
		if( nip.length() < 2 )
			return CountryCode.SPOZA_UE;

		String code = nip.substring( 0, 2 ).toUpperCase();

		log.debug( "Wykrywanie kraju pochodzenia" );
		if( CountryCode.hasCode( code ) )
		{
			log.debug( "Wykryto kraj: " + CountryCode.getCountryCode( code ).getName() );
			return CountryCode.getCountryCode( code );
		}
		else
		{
			try
			{
				log.debug( "Sprawdzanie czy kraj to POLSKA" );
				// The parsed value is discarded; the call only tests whether the prefix is
				// numeric, and any non-numeric prefix falls into the catch and yields SPOZA_UE.
				Long.parseLong( code );
			}
			catch( Exception e )
			{
				log.debug( "Błąd sprawdzania czy ktaj to PL czy Poza UE" );
				log.error( e.getMessage(), e );
				log.debug( "Ustawiam ze poza UE" );
				return CountryCode.SPOZA_UE;
			}
			// Separators are ignored when counting, e.g. "123-456-32-18" becomes "1234563218",
			// which has ten digits and gives PL.
			String nipTemp = nip.replaceAll( "\\D", "" );
			if( nipTemp.length() == 10 )
			{
				log.debug( "Kraj pochodzenia to PL" );
				return CountryCode.PL;
			}
			else
			{
				log.debug( "Kraj pochodzenia to Poza Ue" );
				return CountryCode.SPOZA_UE;
			}
		}
	}

	public static Boolean verifyPL( String nip )
	{
		log.debug( "Weryfikacja NIP" );
		log.debug( "Tekst	" + nip );
		nip = nip.replaceAll( "\\D", "" );
		log.debug( "Tekst	" + nip );

		Boolean valid;
		if( nip.length() == 10 )
		{
			// Ten digits always fit in a long, so parseLong cannot overflow here.
			valid = verifyPL( Long.parseLong( nip ) );
		}
		else
		{
			log.debug( "Nieprawidlowa długość liczb" );
			valid = false;
		}

		return valid;
	}

	public static Boolean verifyPL( Long nip )
	{
		log.debug( "Liczba	" + nip );

		String number = String.valueOf( nip );

		char[] nipSplit = number.toCharArray();

		log.debug( "Osobno cyfry	" + String.valueOf( nipSplit ) );
		if( nipSplit.length == 10 )
		{
			// suma kontrolna: wagi 6,5,7,2,3,4,5,6,7, reszta z dzielenia przez 11 = ostatnia cyfra
			Long sum = 0L;
			log.debug( "Przeliczanie posczególnych wag" );
			sum = sum + 6 * Character.getNumericValue( nipSplit[0] );
			sum = sum + 5 * Character.getNumericValue( nipSplit[1] );
			sum = sum + 7 * Character.getNumericValue( nipSplit[2] );
			sum = sum + 2 * Character.getNumericValue( nipSplit[3] );
			sum = sum + 3 * Character.getNumericValue( nipSplit[4] );
			sum = sum + 4 * Character.getNumericValue( nipSplit[5] );
			sum = sum + 5 * Character.getNumericValue( nipSplit[6] );
			sum = sum + 6 * Character.getNumericValue( nipSplit[7] );
			sum = sum + 7 * Character.getNumericValue( nipSplit[8] );

			log.debug( "Sprawdzanie sumy kontrolnej" );
			// Example: for 1234563218 the sum is 6+10+21+8+15+24+15+12+7 = 118, and 118 % 11 = 8
			// matches the last digit 8. A remainder of 10 can never match a digit, so such numbers
			// are rejected.
			if( sum % 11 == Character.getNumericValue( nipSplit[9] ) )
			{
				log.debug( "Prawidlowa suma kontrolna" );
				return true;
			}
			else
			{
				log.debug( "Nieprawidłowa suma kontrolna" );
			}
		}
		else
		{
			log.debug( "ilość cyfr NIPu rozna od 10" );
		}

		return false;
	}

}
