/*
 * Handles uploads of a network-interface CSV and stores them as netUnits.zip in the storage root.
 * Each upload goes through handleFileUpload, then multipartToFile, then parseCSVFile. That path
 * validates every row but only logs warnings, puts a hash-derived numeric id in front of each row,
 * and gzips the rewritten text into the file. netUnits.zip is the only state the endpoints share:
 * an upload replaces it, and getFileZippedString reads it back as a hex string. The other
 * endpoints list the stored files as download links, serve one file as an attachment, or empty the
 * storage directory.
 */
package com.brivilio.cdc.web.controllers;

import com.brivilio.cdc.utils.Util;
import com.brivilio.cdc.utils.logging.LogUtils;
import com.brivilio.cdc.web.models.NetUnitMethodEnum;
import com.brivilio.cdc.web.services.storage.StorageFileNotFoundException;
import com.brivilio.cdc.web.services.storage.StorageService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.Resource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.mvc.method.annotation.MvcUriComponentsBuilder;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

import springfox.documentation.annotations.ApiIgnore;

@Controller
public class FileUploadController {

	private final StorageService storageService;
	/**
	 * Passed as the logging source to LogUtils. It is static because the parsing helpers are
	 * static and have no instance.
	 */
	private static final Class<? extends FileUploadController> thisClass = FileUploadController.class;

	/**
	 * Uses constructor injection, so storageService is set once and never reassigned.
	 */
	@Autowired
	public FileUploadController(StorageService storageService) {
		this.storageService = storageService;
	}

	/**
	 * Turns each stored path into a URL for serveFile, built from that method's own mapping, so
	 * the links follow the /files/{filename} route if it changes; renders the "uploadForm" view
	 * with them under "files".
	 */
	@GetMapping("/listUploadedFiles")
	@ApiIgnore
	public String listUploadedFiles(Model model) throws IOException {

		model.addAttribute("files", storageService.loadAll()
				.map(path -> MvcUriComponentsBuilder
						.fromMethodName(FileUploadController.class, "serveFile", path.getFileName().toString()).build()
						.toString())
				.collect(Collectors.toList()));

		return "uploadForm";
	}

	/**
	 * The {filename:.+} pattern makes the variable take the whole last path segment, dots
	 * included, so a name like netUnits.zip arrives intact.
	 */
	@GetMapping("/files/{filename:.+}")
	@ResponseBody
	@ApiIgnore
	public ResponseEntity<Resource> serveFile(@PathVariable String filename) {

		// If the storage service throws StorageFileNotFoundException here,
		// handleStorageFileNotFound below turns it into a 404.
		Resource file = storageService.loadAsResource(filename);
		return ResponseEntity.ok()
				.header(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"" + file.getFilename() + "\"")
				.body(file);
	}

	/**
	 * Converts and validates the upload, then gzips the result into netUnits.zip. An IOException
	 * anywhere in that chain is logged, the success flash message is not added, and the browser is
	 * still redirected to "/".
	 */
	@PostMapping("/fileUpload")
	@ApiIgnore
	public String handleFileUpload(@RequestParam("file") MultipartFile file, RedirectAttributes redirectAttributes) {
		FileOutputStream fos = null;
		GZIPOutputStream  zipOut = null;

		try {
			// Returns the rewritten CSV, with an id added to each row, rather than the raw upload
			// bytes.
			byte[] fileToZip = multipartToFile(file, file.getOriginalFilename());
			// Uses a fixed target name, and FileOutputStream truncates an existing file, so each
			// upload replaces the previous one completely.
			fos = new FileOutputStream(storageService.getRootLocation()+File.separator+ "netUnits.zip");
			// Output is a single gzip stream, not an archive with named entries, so readers must
			// gunzip it rather than unzip it.
			zipOut = new GZIPOutputStream(fos);

			// Writes the whole parsed buffer in one call, so the compressed file holds exactly the
			// bytes parseCSVFile returned.
			zipOut.write(fileToZip, 0, fileToZip.length);
			redirectAttributes.addFlashAttribute("message",
					"You successfully uploaded " + file.getOriginalFilename() + "!");
		} catch (IOException e) {
			LogUtils.error(thisClass, "Error ", e);
}finally {
			// Closing zipOut first writes the gzip trailer and also closes fos, which makes the
			// second close a no-op. Without the finally block the trailer would never be written
			// and the file could not be decompressed.
			try {
				if (zipOut != null)
					zipOut.close();
				if (fos != null)
					fos.close();
			} catch (IOException e) {
				LogUtils.error(thisClass, "Error ", e);
			}

		}

		// Redirects in both success and failure, so the outcome is visible only through the flash
		// message or the log.
		return "redirect:/";
	}

	/**
	 * Saves the upload into the JVM temp directory under the client-supplied name, then hands that
	 * file to parseCSVFile.
	 */
	public static byte[] multipartToFile(MultipartFile multipart, String fileName)
			throws IllegalStateException, IOException {
		File tmpDir = new File(System.getProperty("java.io.tmpdir"));
		File convFile = new File(System.getProperty("java.io.tmpdir") + "/" + fileName);
		// Compares canonical paths, so a name such as "../x.csv" resolves outside the temp
		// directory, fails startsWith and raises an IOException before anything is written.
		if (!convFile.getCanonicalFile().toPath().startsWith(tmpDir.getCanonicalFile().toPath())) {
			throw new IOException("Invalid file name: " + fileName);
		}
		// The multipart content is written to convFile here, and that file is what parseCSVFile
		// reads back.
		multipart.transferTo(convFile);

		return parseCSVFile(convFile);
	}

	/**
	 * Reads the whole file into memory and parses it into rows. Each of the 22 expected columns is
	 * checked and logged as a warning when wrong, but no row is ever rejected. Every row is then
	 * rewritten as "id,originalColumns..." plus "\n" into an in-memory buffer, which is returned.
	 */
	private static byte[] parseCSVFile(File convFile) throws IOException {
		LogUtils.info(thisClass, "QoE Upload Network Elements File Start");
		byte[] networkInterfaceFile = java.nio.file.Files.readAllBytes(convFile.toPath());
		ByteArrayInputStream csvNetworkInterfaceInputStream = new ByteArrayInputStream(networkInterfaceFile);
		List<String[]> csvParserResult = new ArrayList<>();
		Set<Integer> idSet = new HashSet<>();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(baos);
		String csvLine;
		int id;
		try {
			// Any parser exception is logged and rethrown as IOException, so handleFileUpload's
			// catch handles it like an I/O failure.
			csvParserResult = Util.parseToCollectionOfStringArr(csvNetworkInterfaceInputStream, null);
		} catch (Exception e) {
			LogUtils.error(thisClass, "Error While Reading Input Network Interface Data from Client", e);
			throw new IOException("CSV file could not be read", e);
		}

		// A file that parses to one row holding a single empty cell, such as an empty upload,
		// counts as having no rows, so the method returns an empty array.
		if (csvParserResult.size() == 1) {
			String[] result = csvParserResult.get(0);

			if (result.length == 1 && result[0].isEmpty()) {
				csvParserResult = new ArrayList<>();
			}
		}
		// Row counter that is incremented before any checks, so warnings use 1-based line numbers.
		int index = 0;
		// Holds names trimmed and lower-cased, so "Eth0 " and "eth0" count as the same name in the
		// uniqueness check.
		Set<String> networkInterfaceNameSet = new HashSet<>();
		// Fixed column layout, indices 0 to 21. The odd column names are the ones each check below
		// reads.
		int networkInterfaceNameColumn = 0;
		int inboundMaxBWColumn = 1;
		int outboundMaxBWColumn = 2;
		int inboundBWUpperLimitColumn = 3;
		int inboundBWLowerLimitColumn = 4;
		int outboundBWUpperLimitColumn = 5;
		int outboundBWLowerLimitColumn = 6;
		int internalRttBaslineColumn = 7;
		int inboundPacketDropBaselineColumn = 8;
		int outboundPacketDropBaselineColumn = 9;
		int internalRttCongestionThresholdValueColumn = 10;
		int internalRttCongestionThresholdMethodColumn = 11;
		int inboundPacketDropCongestionThresholdValueColumn = 12;
		int inboundPacketDropCongestionThresholdMethodColumn = 13;
		int outboundPacketDropCongestionThresholdValueColumn = 14;
		int outboundPacketDropCongestionThresholdMethodColumn = 15;
		int internalRttClearancecThresholdValueColumn = 16;
		int internalRttClearancecThresholdMethodColumn = 17;
		int inboundPacketDropClearancecThresholdValueColumn = 18;
		int inboundPacketDropClearancecThresholdMethodColumn = 19;
		int outboundPacketDropClearancecThresholdValueColumn = 20;
		int outboundPacketDropClearancecThresholdMethodColumn = 21;

		for (String[] result : csvParserResult) {
			index++;
			int length = result.length;

			// Only rows longer than 22 cells draw a warning. Shorter rows pass, and each optional
			// column check below is guarded by length so missing trailing cells are skipped.
			if (length > 22)
				LogUtils.warn(thisClass,
						"Error at Line " + index + ", " + "CSV Format Error, Line Must Have 22 Elements");

			// Column 0 is read with no length guard. StringUtils.isEmpty is true for both null and
			// "".
			if (StringUtils.isEmpty(result[networkInterfaceNameColumn]))
				LogUtils.warn(thisClass,
						"Error at Line " + index + ", " + "CSV Format Error, Network Interface Name Must Contain Value");

			// Compared only against earlier rows, because the current name is added at the end of
			// the loop. A duplicate is still written, and it gets a distinct id below.
			if (networkInterfaceNameSet.contains(result[networkInterfaceNameColumn].trim().toLowerCase()))
				LogUtils.warn(thisClass,
						"Error at Line " + index + ", " + "CSV Format Error, Network Interface Name Must be Unique");

			// Pattern shared by the integer checks: require the column to exist and be non-empty,
			// then isCreatable, then toInt with a default of -1. For example, "5000" passes.
			// "20000000" exceeds 10,000,000 and warns. "2.5" is creatable, but toInt gives -1, so
			// it fails the lower bound and warns.
			if (length > inboundMaxBWColumn && !StringUtils.isEmpty(result[inboundMaxBWColumn])) {
				if (!NumberUtils.isCreatable(result[inboundMaxBWColumn])
						|| NumberUtils.toInt(result[inboundMaxBWColumn], -1) < 0
						|| NumberUtils.toInt(result[inboundMaxBWColumn], -1) > 10000000) {
					LogUtils.warn(thisClass,
							"Error at Line " + index + ", " + "CSV Format Error, Inbound Max BW to Enforce ["
									+ result[inboundMaxBWColumn] + "] Should be number in range 0 - 10,000,000.");
				}
			}

			if (length > outboundMaxBWColumn && !StringUtils.isEmpty(result[outboundMaxBWColumn])) {
				if (!NumberUtils.isCreatable(result[outboundMaxBWColumn])
						|| NumberUtils.toInt(result[outboundMaxBWColumn], -1) < 0
						|| NumberUtils.toInt(result[outboundMaxBWColumn], -1) > 10000000) {
					LogUtils.warn(thisClass,
							"Error at Line " + index + ", " + "CSV Format Error, Outbound Max BW to Enforce ["
									+ result[outboundMaxBWColumn] + "] Should be number in range 0 - 10,000,000.");
				}

			}

			// The four bandwidth-limit columns use a lower bound of 1, so "0" warns here while it
			// passes for the max-BW columns.
			if (length > inboundBWUpperLimitColumn && !StringUtils.isEmpty(result[inboundBWUpperLimitColumn])) {
				if (!NumberUtils.isCreatable(result[inboundBWUpperLimitColumn])
						|| NumberUtils.toInt(result[inboundBWUpperLimitColumn], -1) < 1
						|| NumberUtils.toInt(result[inboundBWUpperLimitColumn], -1) > 10000000) {
					LogUtils.warn(thisClass,
							"Error at Line " + index + ", " + "CSV Format Error, Inbound BW upper limit ["
									+ result[inboundBWUpperLimitColumn] + "] Should be number in range 1 - 10,000,000.");
				}
			}

			if (length > inboundBWLowerLimitColumn && !StringUtils.isEmpty(result[inboundBWLowerLimitColumn])) {
				if (!NumberUtils.isCreatable(result[inboundBWLowerLimitColumn])
						|| NumberUtils.toInt(result[inboundBWLowerLimitColumn], -1) < 1
						|| NumberUtils.toInt(result[inboundBWLowerLimitColumn], -1) > 10000000) {
					LogUtils.warn(thisClass,
							"Error at Line " + index + ", " + "CSV Format Error, Inbound BW lower limit ["
									+ result[inboundBWLowerLimitColumn] + "] Should be number in range 1 - 10,000,000.");
				}

			}

			if (length > outboundBWUpperLimitColumn && !StringUtils.isEmpty(result[outboundBWUpperLimitColumn])) {
				if (!NumberUtils.isCreatable(result[outboundBWUpperLimitColumn])
						|| NumberUtils.toInt(result[outboundBWUpperLimitColumn], -1) < 1
						|| NumberUtils.toInt(result[outboundBWUpperLimitColumn], -1) > 10000000) {
					LogUtils.warn(thisClass,
							"Error at Line " + index + ", " + "CSV Format Error, Outbound BW upper limit ["
									+ result[outboundBWUpperLimitColumn] + "] Should be number in range 1 - 10,000,000.");
				}

			}

			if (length > outboundBWLowerLimitColumn && !StringUtils.isEmpty(result[outboundBWLowerLimitColumn])) {
				if (!NumberUtils.isCreatable(result[outboundBWLowerLimitColumn])
						|| NumberUtils.toInt(result[outboundBWLowerLimitColumn], -1) < 1
						|| NumberUtils.toInt(result[outboundBWLowerLimitColumn], -1) > 10000000) {
					LogUtils.warn(thisClass,
							"Error at Line " + index + ", " + "CSV Format Error, Outbound BW lower limit ["
									+ result[outboundBWLowerLimitColumn] + "] Should be number in range 1 - 10,000,000.");
				}
			}

			// Checking length against the lower-limit index also covers the upper-limit column,
			// which comes before it. toInt returns 0 for text it cannot parse. Upper "100" with
			// lower "200" gives 100 < 200 and warns.
			if (length > inboundBWLowerLimitColumn && !StringUtils.isEmpty(result[inboundBWUpperLimitColumn])
					&& !StringUtils.isEmpty(result[inboundBWLowerLimitColumn])) {
				if (NumberUtils.toInt(result[inboundBWUpperLimitColumn]) < NumberUtils
						.toInt(result[inboundBWLowerLimitColumn])) {
					LogUtils.warn(thisClass, "Error at Line " + index + ", "
							+ "CSV Format Error, Intbound upper BW limit should be higher than intbound lower BW limit");
				}

			}

			// Same upper-versus-lower comparison, for outbound columns 5 and 6.
			if (length > outboundBWLowerLimitColumn && !StringUtils.isEmpty(result[outboundBWUpperLimitColumn])
					&& !StringUtils.isEmpty(result[outboundBWLowerLimitColumn])) {
				if (NumberUtils.toInt(result[outboundBWUpperLimitColumn]) < NumberUtils
						.toInt(result[outboundBWLowerLimitColumn])) {
					LogUtils.warn(thisClass, "Error at Line " + index + ", "
							+ "CSV Format Error, Intbound upper BW limit should be higher than intbound lower BW limit");
				}

			}

			// The RTT baseline is an integer from 0 to 10,000. A value like "10001" warns.
			if (length > internalRttBaslineColumn && !StringUtils.isEmpty(result[internalRttBaslineColumn])) {
				if (!NumberUtils.isCreatable(result[internalRttBaslineColumn])
						|| NumberUtils.toInt(result[internalRttBaslineColumn], -1) < 0
						|| NumberUtils.toInt(result[internalRttBaslineColumn], -1) > 10000) {
					LogUtils.warn(thisClass,
							"Error at Line " + index + ", " + "CSV Format Error, Internal RTT Basline ["
									+ result[internalRttBaslineColumn] + "] should be number in range 0 - 10,000.");
				}
			}

			// Packet-drop values go through Float.valueOf, so decimals like "12.5" are accepted.
			// Short-circuit order means the float is parsed only after isCreatable succeeds.
			// "99.5" is above 99.0 and warns.
			if (length > inboundPacketDropBaselineColumn && !StringUtils.isEmpty(result[inboundPacketDropBaselineColumn])) {
				if (!NumberUtils.isCreatable(result[inboundPacketDropBaselineColumn])
						|| Float.valueOf(result[inboundPacketDropBaselineColumn]) < 0
						|| Float.valueOf(result[inboundPacketDropBaselineColumn]) > 99.0f) {
					LogUtils.warn(thisClass,
							"Error at Line " + index + ", " + "CSV Format Error, Inbound Packet drop baseline ["
									+ result[inboundPacketDropBaselineColumn] + "] should be number in range 0 - 99.");
				}
			}

			if (length > outboundPacketDropBaselineColumn && !StringUtils.isEmpty(result[outboundPacketDropBaselineColumn])) {
				if (!NumberUtils.isCreatable(result[outboundPacketDropBaselineColumn])
						|| Float.valueOf(result[outboundPacketDropBaselineColumn]) < 0
						|| Float.valueOf(result[outboundPacketDropBaselineColumn]) > 99.0f) {
					LogUtils.warn(thisClass,
							"Error at Line " + index + ", " + "CSV Format Error, Outbound Packet drop baseline ["
									+ result[outboundPacketDropBaselineColumn] + "] should be number in range 0 - 99.");
				}
			}

			// The congestion RTT threshold is an integer from 1 to 10,000, so "0" warns even
			// though the baseline accepts it.
			if (length > internalRttCongestionThresholdValueColumn
					&& !StringUtils.isEmpty(result[internalRttCongestionThresholdValueColumn])) {
				if (!NumberUtils.isCreatable(result[internalRttCongestionThresholdValueColumn])
						|| NumberUtils.toInt(result[internalRttCongestionThresholdValueColumn], -1) < 1
						|| NumberUtils.toInt(result[internalRttCongestionThresholdValueColumn], -1) > 10000) {
					LogUtils.warn(thisClass,
							"Error at Line " + index + ", " + "CSV Format Error, Internal RTT congestion threshold ["
									+ result[internalRttCongestionThresholdValueColumn]
									+ "] should be number in range 1 - 10,000.");
				}
			}

			// Enum.valueOf needs an exact, case-sensitive match with a NetUnitMethodEnum constant
			// name. Any exception it throws is caught and logged as a warning, and the row goes on
			// unchanged.
			if (length > internalRttCongestionThresholdMethodColumn
					&& !StringUtils.isEmpty(result[internalRttCongestionThresholdMethodColumn])) {
				try {
					NetUnitMethodEnum.valueOf(result[internalRttCongestionThresholdMethodColumn]);
				} catch (Exception e) {
					LogUtils.warn(thisClass,
							"Error at Line " + index + ", " + "CSV Format Error, Internal RTT congestion threshold method ["
									+ result[internalRttCongestionThresholdMethodColumn]
									+ "] should be 'ABSOLUTE' or 'RELATIVE'.");
				}
			}

			// Float range of 0 to 99, the same rule as the packet-drop baselines.
			if (length > inboundPacketDropCongestionThresholdValueColumn
					&& !StringUtils.isEmpty(result[inboundPacketDropCongestionThresholdValueColumn])) {
				if (!NumberUtils.isCreatable(result[inboundPacketDropCongestionThresholdValueColumn])
						|| Float.valueOf(result[inboundPacketDropCongestionThresholdValueColumn]) < 0
						|| Float.valueOf(result[inboundPacketDropCongestionThresholdValueColumn]) > 99.0f) {
					LogUtils.warn(thisClass,
							"Error at Line " + index + ", " + "CSV Format Error, Inbound Packet drop congestion threshold ["
									+ result[inboundPacketDropCongestionThresholdValueColumn]
									+ "] should be number in range 0 - 99.0");
				}
			}

			if (length > inboundPacketDropCongestionThresholdMethodColumn
					&& !StringUtils.isEmpty(result[inboundPacketDropCongestionThresholdMethodColumn])) {
				try {
					NetUnitMethodEnum.valueOf(result[inboundPacketDropCongestionThresholdMethodColumn]);
				} catch (Exception e) {
					LogUtils.warn(thisClass,
							"Error at Line " + index + ", " + "CSV Format Error, Inbound Packet drop congestion threshold method ["
									+ result[inboundPacketDropCongestionThresholdMethodColumn]
									+ "] should be 'ABSOLUTE' or 'RELATIVE'.");
				}
			}

			if (length > outboundPacketDropCongestionThresholdValueColumn
					&& !StringUtils.isEmpty(result[outboundPacketDropCongestionThresholdValueColumn])) {
				if (!NumberUtils.isCreatable(result[outboundPacketDropCongestionThresholdValueColumn])
						|| Float.valueOf(result[outboundPacketDropCongestionThresholdValueColumn]) < 0
						|| Float.valueOf(result[outboundPacketDropCongestionThresholdValueColumn]) > 99.0f) {
					LogUtils.warn(thisClass,
							"Error at Line " + index + ", " + "CSV Format Error, Outbound Packet drop congestion threshold ["
									+ result[outboundPacketDropCongestionThresholdValueColumn]
									+ "] should be number in range 0 - 99.");
				}
			}

			if (length > outboundPacketDropCongestionThresholdMethodColumn
					&& !StringUtils.isEmpty(result[outboundPacketDropCongestionThresholdMethodColumn])) {
				try {
					NetUnitMethodEnum.valueOf(result[outboundPacketDropCongestionThresholdMethodColumn]);
				} catch (Exception e) {
					LogUtils.warn(thisClass,
							"Error at Line " + index + ", " + "CSV Format Error, Outbound Packet drop congestion threshold method ["
									+ result[outboundPacketDropCongestionThresholdMethodColumn]
									+ "] should be 'ABSOLUTE' or 'RELATIVE'.");
				}
			}

			// The clearance columns (16 to 21) repeat the congestion rules: RTT as an integer from
			// 1 to 10,000, packet drop as a float from 0 to 99, and method as an enum name.
			if (length > internalRttClearancecThresholdValueColumn
					&& !StringUtils.isEmpty(result[internalRttClearancecThresholdValueColumn])) {
				if (!NumberUtils.isCreatable(result[internalRttClearancecThresholdValueColumn])
						|| NumberUtils.toInt(result[internalRttClearancecThresholdValueColumn], -1) < 1
						|| NumberUtils.toInt(result[internalRttClearancecThresholdValueColumn], -1) > 10000) {
					LogUtils.warn(thisClass,
							"Error at Line " + index + ", " + "CSV Format Error, Internal RTT Clearance threshold ["
									+ result[internalRttClearancecThresholdValueColumn]
									+ "] should be number in range 1 - 10,000.");
				}
			}

			if (length > internalRttClearancecThresholdMethodColumn
					&& !StringUtils.isEmpty(result[internalRttClearancecThresholdMethodColumn])) {
				try {
					NetUnitMethodEnum.valueOf(result[internalRttClearancecThresholdMethodColumn]);
				} catch (Exception e) {
					LogUtils.warn(thisClass,
							"Error at Line " + index + ", " + "CSV Format Error, Internal RTT Clearance threshold method ["
									+ result[internalRttClearancecThresholdMethodColumn]
									+ "] should be 'ABSOLUTE' or 'RELATIVE'.");
				}
			}

			if (length > inboundPacketDropClearancecThresholdValueColumn
					&& !StringUtils.isEmpty(result[inboundPacketDropClearancecThresholdValueColumn])) {
				if (!NumberUtils.isCreatable(result[inboundPacketDropClearancecThresholdValueColumn])
						|| Float.valueOf(result[inboundPacketDropClearancecThresholdValueColumn]) < 0
						|| Float.valueOf(result[inboundPacketDropClearancecThresholdValueColumn]) > 99.0f) {
					LogUtils.warn(thisClass,
							"Error at Line " + index + ", " + "CSV Format Error, Inbound Packet drop Clearance threshold ["
									+ result[inboundPacketDropClearancecThresholdValueColumn]
									+ "] should be number in range 0 - 99.0");
				}
			}

			if (length > inboundPacketDropClearancecThresholdMethodColumn
					&& !StringUtils.isEmpty(result[inboundPacketDropClearancecThresholdMethodColumn])) {
				try {
					NetUnitMethodEnum.valueOf(result[inboundPacketDropClearancecThresholdMethodColumn]);
				} catch (Exception e) {
					LogUtils.warn(thisClass,
							"Error at Line " + index + ", " + "CSV Format Error, Inbound Packet Drop Clearance "
									+ "Threshold Method [" + result[inboundPacketDropClearancecThresholdMethodColumn]
									+ "] Should be 'ABSOLUTE' or 'RELATIVE'.");
				}
			}

			if (length > outboundPacketDropClearancecThresholdValueColumn
					&& !StringUtils.isEmpty(result[outboundPacketDropClearancecThresholdValueColumn])) {
				if (!NumberUtils.isCreatable(result[outboundPacketDropClearancecThresholdValueColumn])
						|| Float.valueOf(result[outboundPacketDropClearancecThresholdValueColumn]) < 0
						|| Float.valueOf(result[outboundPacketDropClearancecThresholdValueColumn]) > 99.0f) {
					LogUtils.warn(thisClass,
							"Error at Line " + index + ", " + "CSV Format Error, Outbound Packet Drop Clearance "
									+ "Threshold Method [" + result[outboundPacketDropClearancecThresholdValueColumn]
									+ "] Should be Number in Range 0 - 99.0");
				}
			}

			if (length > outboundPacketDropClearancecThresholdMethodColumn
					&& !StringUtils.isEmpty(result[outboundPacketDropClearancecThresholdMethodColumn])) {
				try {
					NetUnitMethodEnum.valueOf(result[outboundPacketDropClearancecThresholdMethodColumn]);
				} catch (Exception e) {
					LogUtils.warn(thisClass,
							"Error at Line " + index + ", " + "CSV Format Error, Outbound Packet Drop Clearance "
									+ "Threshold Method [" + result[outboundPacketDropClearancecThresholdMethodColumn]
									+ "] Should be 'ABSOLUTE' or 'RELATIVE'.");
				}
			}

			// Recorded only after all checks, so rows later in the file are compared against this
			// one and it is never compared against itself.
			networkInterfaceNameSet.add(result[networkInterfaceNameColumn].trim().toLowerCase());
			// Derive a unique id from the name's hash, probing upwards on collisions
			id = result[networkInterfaceNameColumn].hashCode();
			// The hash comes from the raw name, untrimmed and with its case, so "Eth0" and "eth0"
			// usually get different ids. Two rows named "eth0" with hash h get h and then h+1.
			while (idSet.contains(id)) {
				if(LogUtils.isDebugEnabled(thisClass))
				LogUtils.debug(thisClass,
						"Duplicate Net Unit: [" + result[networkInterfaceNameColumn] + "] Used Last Index: [" + id + "]");
				id++;
			}

			idSet.add(id);
			// Adds the id in front of the name inside column 0, so joining gives one more output
			// field than input cells. "eth0,100" becomes "<id>,eth0,100".
			result[networkInterfaceNameColumn] = id + "," + result[networkInterfaceNameColumn];
			csvLine = String.join(",", result);
			try {
				// DataOutputStream.writeBytes keeps only the low eight bits of each char, so the
				// buffer holds one byte per character. A write failure is logged, and the loop
				// goes on to the next row.
				out.writeBytes(csvLine + "\n");
			} catch (IOException e) {
				LogUtils.error(thisClass, "Error Writing to DataOutputStream", e);

			}
		}
        if(LogUtils.isDebugEnabled(thisClass))
		LogUtils.debug(thisClass, "Network Interface Upload File Finished.");

		// Contains every row in input order, each ending in "\n". It is empty when no rows were
		// parsed.
		return baos.toByteArray();
	}

	/**
	 * Reads the netUnits.zip written by handleFileUpload and returns its gzip bytes as lowercase
	 * hex, two characters per byte. A gzip stream's header bytes 0x1f 0x8b make the string start
	 * with "1f8b".
	 */
	@GetMapping("/getFileZippedString")
	@ApiIgnore
	public ResponseEntity<String> getFileZippedString() {
		String response = null;

		Resource file = storageService.loadAsResource("netUnits.zip");
		byte[] fileContent = null;

		try {
			// Resource.getFile only works when the resource is backed by a file on disk; otherwise
			// an IOException is thrown and caught below.
			fileContent = Files.readAllBytes(file.getFile().toPath());
		} catch (IOException e) {
			e.printStackTrace();
		}

		// fileContent stays null only when reading failed, and that case returns 404 with no body.
		if (fileContent != null) {
			response = Hex.encodeHexString(fileContent);
			return new ResponseEntity<String>(response, HttpStatus.OK);
		} else
			return new ResponseEntity<String>(HttpStatus.NOT_FOUND);

	}

	/**
	 * Delegates clearing to the storage service, then redirects to "/".
	 */
	@PostMapping("/removeAllFiles")
	@ApiIgnore
	public String removeAllFiles() {
		storageService.cleanDir();
		return "redirect:/";
	}

	/**
	 * Applies to every handler in this controller: a StorageFileNotFoundException becomes a 404
	 * with an empty body instead of an error page.
	 */
	@ExceptionHandler(StorageFileNotFoundException.class)
	public ResponseEntity<?> handleStorageFileNotFound(StorageFileNotFoundException exc) {
		return ResponseEntity.notFound().build();
	}

}
