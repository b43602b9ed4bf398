package com.brivilio.cdc.utils;

import java.util.Scanner;

/**
 * This class is used to handle interactions with a console.
 * This is for use in standalone applications.
 */
public class Console
{
	/**
	 * A single shared scanner on standard input is used for every prompt.
	 */
	static Scanner scw = new Scanner(System.in);
	
	/**
	 * Sends an input request.
	 * 
	 * @return true if the user entered 'y'
	 */
	public static boolean askYesorNo(String prompt)
	{
		// The prompt repeats until a token equal to y or n is entered, ignoring case. If input
		// ends, next() throws instead of returning.
		for (;;)
		{
			System.out.print("\n"+prompt+" (y\\n) ");
			
			String answers = scw.next();
			
			if (answers.equalsIgnoreCase("y"))
				return true;

			if (answers.equalsIgnoreCase("n"))
				return false;
		}
	}


}
