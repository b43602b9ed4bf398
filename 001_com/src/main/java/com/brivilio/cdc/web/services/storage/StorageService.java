/*
 * Contract for file storage with a root location. It covers setup, storing plain, zip or uploaded
 * files, listing, loading paths or resources, and clearing stored content.
 */
package com.brivilio.cdc.web.services.storage;

import java.io.File;
import java.nio.file.Path;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import org.springframework.core.io.Resource;
import org.springframework.web.multipart.MultipartFile;

public interface StorageService {

	void init() ;

	void store(File file) ;
    
        void store(ZipFile file) ;

	void store(MultipartFile file);
        
    Stream<Path> loadAll();

    Path load(String filename);

    Resource loadAsResource(String filename);

    void deleteAll();
    
    void cleanDir();

    Path getRootLocation();
}
