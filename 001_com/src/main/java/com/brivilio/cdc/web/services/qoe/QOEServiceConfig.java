package com.brivilio.cdc.web.services.qoe;

import com.brivilio.cdc.configuration.CdcConstants;

import java.io.File;
import java.io.FileNotFoundException;

import org.kie.api.KieServices;
import org.kie.api.builder.KieBuilder;
import org.kie.api.builder.KieFileSystem;
import org.kie.api.builder.KieModule;
import org.kie.api.runtime.KieContainer;
import org.kie.internal.io.ResourceFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@ComponentScan("com.brivilio.cdc.web.services.qoe")
public class QOEServiceConfig {
    /**
     * Both rule files are read from the configuration directory, with the file name added straight
     * onto the configured path.
     */
    private static final String dslFilePath = CdcConstants.getCdcConfPath() +"RuleEngineRules.dsl";
    private static final String dslrFilePath = CdcConstants.getCdcConfPath() +"RuleEngineRules.dslr";
    
    /**
     * A single container is built at startup, and every service session is created from it.
     */
    @Bean
    public KieContainer kieContainer() throws FileNotFoundException {
        KieServices kieServices = KieServices.Factory.get();
        KieFileSystem kieFileSystem = kieServices.newKieFileSystem();
        // The .dslr rules use the .dsl vocabulary, so both have to be in the same file system
        // before it is built.
        kieFileSystem.write(ResourceFactory.newFileResource(new File(dslrFilePath)));
        kieFileSystem.write(ResourceFactory.newFileResource(new File(dslFilePath)));
        KieBuilder kieBuilder = kieServices.newKieBuilder(kieFileSystem);
        // Build problems are not checked here; the container is made from whatever module the
        // build produced.
        kieBuilder.buildAll();
        
        /**The KieModule contains the classes and DRL resources compiled as well as a META-INF folder with all the additional information*/
        KieModule kieModule = kieBuilder.getKieModule();
        
        /** return the KieContainer for the Release id, it can be used to get the new session and also update it*/
        return kieServices.newKieContainer(kieModule.getReleaseId());
    }
}
