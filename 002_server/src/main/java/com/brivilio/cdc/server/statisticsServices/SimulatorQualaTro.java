/*
 * Returns the text of one of two CSV files named at construction. Each getter rereads its own file
 * through an update method, stores the text in data or data2, and returns that field. A later call
 * therefore sees any change made to the file.
 */
package com.brivilio.cdc.server.statisticsServices;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.stream.Stream;

public class SimulatorQualaTro
{
	private String data;
	private String data2;

	private String globalCsvFile;
	private String distributedCsvFile;

	public SimulatorQualaTro(String globalCsvFile, String distributedCsvFile)
	{
		this.globalCsvFile = globalCsvFile;
		this.distributedCsvFile = distributedCsvFile;
	}

	public String getServerRtData(int timestamp)
			throws InterruptedException
	{
		updateData();
		return data;
	}

	public String getServerRtData2(int timestamp, int allSGsOrList, String[] aosId
			, int allNetunitsOrList, int[] netUnitListPerGroup)
			throws InterruptedException
	{
		updateData2();
		return data2;
	}

	private void updateData()
	{
		StringBuilder contentBuilder = new StringBuilder();

		// Each line is appended with a trailing \n, so a two-line file yields "a\nb\n". On
		// IOException the stack trace is printed and data keeps whatever was appended, which is
		// empty if the file could not be opened.
		try (Stream<String> stream = Files.lines(Paths.get(globalCsvFile), StandardCharsets.UTF_8))
		{
			stream.forEach(s -> contentBuilder.append(s).append("\n"));
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		data = contentBuilder.toString();
	}
	private void updateData2()
	{
		StringBuilder contentBuilder = new StringBuilder();

		try (Stream<String> stream = Files.lines(Paths.get(distributedCsvFile), StandardCharsets.UTF_8))
		{
			stream.forEach(s -> contentBuilder.append(s).append("\n"));
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		data2 = contentBuilder.toString();
	}
}
