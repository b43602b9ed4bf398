/*
 * Prompts on standard output and reads tokens until one is y or n, ignoring case; any other token
 * repeats the prompt.
 */
package com.brivilio.cdc.server.utils;

import java.util.Scanner;

public class Console {
	
	static Scanner scw = new Scanner(System.in);
	
	public static boolean askYesorNo(String prompt) {
	
		while (true) {
			System.out.print("\n" + prompt + " (y\\n) ");
			String answers = scw.next();
			if (answers.equalsIgnoreCase("y")) {
				return true;
			}
			else if (answers.equalsIgnoreCase("n")) {
				return false;
			}
		}
	}
}
