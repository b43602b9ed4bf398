/*
 * Stores files by copying them into one root folder fixed at construction, and reads them back as
 * paths, bare names or Spring resources. Each store replaces a file of the same name, and IO
 * failures come out as UncheckedIOException. Copies need the folder to exist, so init must run
 * first, and again after deleteAll.
 */
package com.brivilio.cdc.web.services.storage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.Resource;
import org.springframework.core.io.UrlResource;
import org.springframework.stereotype.Service;
import org.springframework.util.FileSystemUtils;
import org.springframework.web.multipart.MultipartFile;

/**
 * Keeps the files in the folder that StorageProperties names. deleteAll removes the folder itself,
 * cleanDir only what it holds.
 */
@Service
public class FileSystemStorageService implements StorageService {

	private final Path rootLocation;

	@Autowired
	public FileSystemStorageService(StorageProperties properties) {
		// Paths.get leaves a relative location relative to the working folder, so the default
		// upload-dir ends up beside where the program was started.
		this.rootLocation = Paths.get(properties.getLocation());
	}

	@Override
	public void init() {
		try {
			Files.createDirectories(rootLocation);
		} catch (IOException e) {
			throw new UncheckedIOException("Could not create the storage folder " + rootLocation, e);
		}
	}

	@Override
	public void store(File file) {
		copy(file.toPath(), file.getName());
	}

	@Override
	public void store(ZipFile file) {
		// ZipFile.getName is the path the zip was opened from, so the file on disk is copied by
		// that path, not the entries read through the ZipFile.
		File zip = new File(file.getName());
		copy(zip.toPath(), zip.getName());
	}

	@Override
	public void store(MultipartFile file) {
		try (InputStream inputStream = file.getInputStream()) {
			Files.copy(inputStream, target(file.getOriginalFilename()), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new UncheckedIOException("Failed to store " + file.getOriginalFilename(), e);
		}
	}

	private void copy(Path source, String filename) {
		try {
			Files.copy(source, target(filename), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new UncheckedIOException("Failed to store " + filename, e);
		}
	}

	/**
	 * The place in the folder of a stored file of that name; only the last part of the name counts.
	 */
	private Path target(String filename) {
		// Example: "a/b/report.xml" and "../report.xml" both resolve to root/report.xml.
		return rootLocation.resolve(Paths.get(filename).getFileName());
	}

	@Override
	public Stream<Path> loadAll() {
		try {
			// A depth of 1 lists the root and its direct entries. The root itself is dropped and
			// the rest made relative, so callers get bare names. The stream keeps the folder open
			// until it is closed.
			return Files.walk(rootLocation, 1).filter(path -> !path.equals(rootLocation)).map(rootLocation::relativize);
		} catch (IOException e) {
			throw new UncheckedIOException("Failed to read stored files", e);
		}
	}

	@Override
	public Path load(String filename) {
		// Unlike target, the whole name is resolved, folders included.
		return rootLocation.resolve(filename);
	}

	@Override
	public Resource loadAsResource(String filename) {
		try {
			Resource resource = new UrlResource(load(filename).toUri());
			if (resource.exists() && resource.isReadable()) {
				return resource;
			}
			throw new StorageFileNotFoundException("Could not read file: " + filename);
		} catch (MalformedURLException e) {
			throw new StorageFileNotFoundException("Could not read file: " + filename);
		}
	}

	@Override
	public void deleteAll() {
		FileSystemUtils.deleteRecursively(rootLocation.toFile());
	}

	@Override
	public void cleanDir() {
		try {
			FileUtils.cleanDirectory(rootLocation.toFile());
		} catch (IOException e) {
			throw new UncheckedIOException("Failed to clean " + rootLocation, e);
		}
	}

	@Override
	public Path getRootLocation() {
		return rootLocation;
	}
}
