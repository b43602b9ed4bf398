/*
 * Starts the process in one of two modes chosen by the first command-line argument: "cdcAdmin"
 * hands the remaining arguments to the admin tool, and anything else runs the rule-engine server.
 * The server path logs a banner and reads the persisted configuration from the conf directory. It
 * then forces four flags on that configuration and passes it through init to the server manager
 * singleton, and only after that starts Spring Boot. Once Spring Boot's run returns, the SNMP
 * subagent loads its MIBs and runs. The same class is the Spring Boot application and servlet
 * initializer, contributing a JSP view resolver, a runner that initializes storage and a
 * placeholder configurer.
 */
package com.brivilio.cdc;

import com.brivilio.cdc.configuration.CdcConfiguration;
import com.brivilio.cdc.configuration.CdcConstants;
import com.brivilio.cdc.configuration.object.CdcConfigData;
import com.brivilio.cdc.server.CdcServerManager;
import com.brivilio.cdc.server.persistency.JsonPersistencyManager;
import com.brivilio.cdc.utils.admin.CdcAdmin;
import com.brivilio.cdc.utils.logging.LogUtils;
import com.brivilio.cdc.utils.snmp.SNMPUtils;
import com.brivilio.cdc.web.services.storage.StorageProperties;
import com.brivilio.cdc.web.services.storage.StorageService;
import com.brivilio.nms.infra.snmp.subagent.SnmpSubagent;
import com.google.gson.reflect.TypeToken;

import java.util.Arrays;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;
import org.springframework.core.env.Environment;
import org.springframework.web.servlet.ViewResolver;
import org.springframework.web.servlet.view.InternalResourceViewResolver;
import org.springframework.web.servlet.view.JstlView;

@SpringBootApplication
@EnableConfigurationProperties(StorageProperties.class)
public class CdcClientManager extends SpringBootServletInitializer {

    /**
     * Class token passed as the logging source to every LogUtils call in this class.
     */
    private static Class<? extends CdcClientManager> thisClass = CdcClientManager.class;

    @Autowired
    static Environment env;


    /**
     * SpringBootServletInitializer calls this when the application is deployed in a servlet
     * container; it registers this class as the source, so the same beans are found as when
     * started through main.
     */
    @Override
    protected SpringApplicationBuilder configure(SpringApplicationBuilder application) {
        return application.sources(CdcClientManager.class);
    }

    /**
     * Returns false without applying the configuration when the server manager's init fails;
     * otherwise it forwards the data through updateConfigration and returns true.
     */
    public boolean init(CdcConfigData cdcConfigData) {
        LogUtils.info(thisClass,"Global Bandwidth Mode is: " + cdcConfigData.isGlobalBwMode());
        if (!CdcServerManager.getInstance().init()) {
            return false;
        }

        updateConfigration(cdcConfigData);
        return true;
    }


    public static void main(String[] args) throws Exception {

        // The match ignores case, so "CDCADMIN" also selects the admin tool; for example
        // {"cdcAdmin","x","y"} passes {"x","y"} on, and a lone "cdcAdmin" passes an empty array.
        if (args.length >= 1 && args[0].equalsIgnoreCase("cdcAdmin")) {
            // running admin tool
            if (args.length  > 1)
                CdcAdmin.main(Arrays.copyOfRange(args,1,args.length));
            else
                CdcAdmin.main(new String[0]);

        } else {
            // running RE
            printLogo();

            // Created with new, outside Spring, and used here only for the init call below.
            CdcClientManager cdcClientManager = new CdcClientManager();

            // Reads rule_engine_configuration.conf under the conf directory of the home path,
            // deserialized through a Gson type token; the setters below dereference the result, so
            // the read must return an object.
            CdcConfigData cdcConfigData = (CdcConfigData) JsonPersistencyManager.getInstance().readCdcConfig(CdcConstants.getCdcConfPath() + "rule_engine_configuration.conf"
                    , new TypeToken<CdcConfigData>() {}.getType());
            // These four flags are overwritten on every start, whatever the file holds, before the
            // data reaches the server manager.
            cdcConfigData.setClearSeeServiceInfoFlag(true);
            cdcConfigData.setNeTargetInfoListFlag(true);
            cdcConfigData.setQoeNetunitConfigFileZippedFlag(false);
            cdcConfigData.setCongestionConfigFlag(true);

            // Runs before the Spring context starts, so the server manager is initialized and
            // configured first.
            cdcClientManager.init(cdcConfigData);
            SpringApplication app = new SpringApplication(thisClass);
            // SpringApplication.run returns once the context has started, so the SNMP subagent
            // below starts after the web application is up.
            app.run(args);

            // run SubAgent to get SNMP Traffic
                    LogUtils.info(thisClass,"*** Starting SNMP SubAgent ***");
                    SnmpSubagent snmpSubagent = SnmpSubagent.getInstance();
                    // MIB definitions must be loaded from the properties file named in SNMPUtils
                    // before the subagent runs.
                    snmpSubagent.loadMibsFromConfig(SNMPUtils.MIB_PROPERTIES_FILE);
                    snmpSubagent.run();
        }
    }

    private static void printLogo() {
        // Values are concatenated as they are, so a missing system property shows up as "null" in
        // the banner.
        String osLine = CdcConfiguration.getSystemProperty("os.name") + "/" + CdcConfiguration.getSystemProperty("os.arch");
        String javaLine = CdcConfiguration.getSystemProperty("java.vm.vendor") + " " + CdcConfiguration.getSystemProperty("java.vm.name") + " " + CdcConfiguration.getSystemProperty("java.vm.version");

        // Each banner row is a separate info call, so every row gets its own log prefix.
        LogUtils.info(thisClass,"===============================================================================");
        LogUtils.info(thisClass," \tAllot Rule-Engine Server (" + osLine + ")");
        LogUtils.info(thisClass," ----------------------------------------------------------------------------- ");
        LogUtils.info(thisClass,"                            %%%%%  %%%%%                       %%%%%           ");
        LogUtils.info(thisClass,"                            %%%%%  %%%%%                       %%%%%           ");
        LogUtils.info(thisClass,"                            %%%%%  %%%%%                       %%%%%           ");
        LogUtils.info(thisClass,"            %%%%%%%%%       %%%%%  %%%%%       %%%%%%%%%     %%%%%%%%%%%       ");
        LogUtils.info(thisClass,"         %%%%%%%%%%%%%%%    %%%%%  %%%%%    %%%%%%%%%%%%%%%  %%%%%%%%%%%       ");
        LogUtils.info(thisClass,"        %%%%%%     %%%%%%%  %%%%%  %%%%%   %%%%%%     %%%%%%   %%%%%           ");
        LogUtils.info(thisClass,"       %%%%%         %%%%%  %%%%%  %%%%%  %%%%%         %%%%%  %%%%%           ");
        LogUtils.info(thisClass,"       %%%%%         %%%%%  %%%%%  %%%%%  %%%%%         %%%%%  %%%%%           ");
        LogUtils.info(thisClass,"       %%%%%         %%%%%  %%%%%  %%%%%  %%%%%         %%%%%  %%%%%           ");
        LogUtils.info(thisClass,"        %%%%%%     %%%%%%%  %%%%%  %%%%%   %%%%%%     %%%%%%   %%%%%           ");
        LogUtils.info(thisClass,"         %%%%%%%%%%%%%%%%%  %%%%%  %%%%%    %%%%%%%%%%%%%%%    %%%%%           ");
        LogUtils.info(thisClass,"            %%%%%%%  %%%%%  %%%%%  %%%%%       %%%%%%%%%       %%%%%           ");
        LogUtils.info(thisClass,"                                                                               ");
        LogUtils.info(thisClass,"\t" + javaLine);

        LogUtils.info(thisClass,"                                                                               ");
        LogUtils.info(thisClass,"===============================================================================");
    }

    public void shutdown() {

        // Only the server manager singleton is stopped here; the Spring context and SNMP subagent
        // are not touched.
        CdcServerManager.getInstance().shutdown();

    }

    /**
     * update configuration, passes the new configuration data to the server manager
     */
    public void updateConfigration(CdcConfigData cdcConfigData) {
        CdcServerManager.getInstance().updateConfigration(cdcConfigData);
    }

    @Bean
    public ViewResolver getViewResolver(){
        // Maps a view name such as "home" to /WEB-INF/view/home.jsp, rendered as a JSTL view.
        InternalResourceViewResolver resolver = new InternalResourceViewResolver();
         resolver.setPrefix("/WEB-INF/view/");
         resolver.setSuffix(".jsp");
         resolver.setViewClass(JstlView.class);
         return resolver;
    }

    @Bean
    CommandLineRunner init(StorageService storageService) {
        // Spring runs this CommandLineRunner after the context starts, so storage is initialized
        // once per start with the Spring-managed StorageService; it overloads the name init but is
        // separate from init(CdcConfigData).
        return (args) -> {
            storageService.init();
        };
    }

    static @Bean
    public PropertySourcesPlaceholderConfigurer propertyConfigInDev() {
        return new PropertySourcesPlaceholderConfigurer();
    }
}
