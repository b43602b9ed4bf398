/*
 * Serves the server-rendered UI when the uiFlag property is set. Each page handler fills the
 * request model with a title, a version string, the bandwidth update mode and its own userClick
 * flag. It then renders the one shared "page" view. Login and error go to their own views.
 */
package com.brivilio.cdc.web.controllers;

import com.brivilio.cdc.configuration.CdcConfiguration;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.web.servlet.error.ErrorController;
import org.springframework.security.access.annotation.Secured;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

import springfox.documentation.annotations.ApiIgnore;

/**
 * ConditionalOnProperty registers this controller only when uiFlag is present and not set to
 * false; otherwise none of these mappings, including /error, exist.
 */
@Controller
@ApiIgnore
@ConditionalOnProperty(value = "uiFlag")
@RequestMapping("")
public class CDCPageController implements ErrorController {

    /**
     * The optional error and logout query parameters are bound by name; if either is present, its
     * message is added, and both can appear together.
     */
    @RequestMapping(value = "/login", method = RequestMethod.GET)
    public ModelAndView login(Model model, String error, String logout) {
        if (error != null)
            model.addAttribute("errorMsg", "Your username and password are invalid.");

        if (logout != null)
            model.addAttribute("msg", "You have been logged out successfully.");
        return new ModelAndView("login");
    }

    @RequestMapping(value = {"/", "/home", "/index"}, method = RequestMethod.GET)
	@ResponseBody
    @Secured("ROLE_ADMIN")
    public ModelAndView index(Map<String, Object> model) {

        model.put("page", "Status");
        model.put("version", "15.3.10");
		// The mode text is read from the current configuration on every request: isGlobalBwMode
		// true gives "Global" and false gives "Distributed". The same branch is repeated in each
		// page handler below.
		String dynamicBandwidthUpdateMode = null;
		if(CdcConfiguration.getCdcConfigData().isGlobalBwMode())
			dynamicBandwidthUpdateMode = "Global";
		else
			dynamicBandwidthUpdateMode = "Distributed";

        model.put("dynamicBandwidthUpdateMode", dynamicBandwidthUpdateMode);
        // Each handler sets a different userClick key on the same "page" view, so besides the
        // title this key is what tells the sections apart.
        model.put("userClickHome", true);
		
		return new ModelAndView("page");
	}


    @RequestMapping(value = "/networkElements", method = RequestMethod.GET)
	@ResponseBody
    @Secured("ROLE_ADMIN")
    public ModelAndView networkElements(Map<String, Object> model) {

        model.put("page", "Network Elements");
		model.put("version", "15.3.10");

        String dynamicBandwidthUpdateMode = null;
		if(CdcConfiguration.getCdcConfigData().isGlobalBwMode())
			dynamicBandwidthUpdateMode = "Global";
		else
			dynamicBandwidthUpdateMode = "Distributed";

        model.put("dynamicBandwidthUpdateMode", dynamicBandwidthUpdateMode);
        model.put("userClickNetworkElements", true);
		return new ModelAndView("page");
	}


	@RequestMapping(value = "/memory", method = RequestMethod.GET)
	@ResponseBody
    @Secured("ROLE_ADMIN")
    public ModelAndView system(Map<String, Object> model) {
		
		model.put("page", "Memory Utilization");
        model.put("version", "15.3.10");
        String dynamicBandwidthUpdateMode = null;
		if(CdcConfiguration.getCdcConfigData().isGlobalBwMode())
			dynamicBandwidthUpdateMode = "Global";
		else
			dynamicBandwidthUpdateMode = "Distributed";

        model.put("dynamicBandwidthUpdateMode", dynamicBandwidthUpdateMode);
        model.put("userClickMemory", true);
		return new ModelAndView("page");
	}


	@RequestMapping(value = "/cpu", method = RequestMethod.GET)
	@ResponseBody
    @Secured("ROLE_ADMIN")
    public ModelAndView systemCPU(Map<String, Object> model) {
		
		model.put("page", "CPU Utilization");
        model.put("version", "15.3.10");
        String dynamicBandwidthUpdateMode = null;
		if(CdcConfiguration.getCdcConfigData().isGlobalBwMode())
			dynamicBandwidthUpdateMode = "Global";
		else
			dynamicBandwidthUpdateMode = "Distributed";

        model.put("dynamicBandwidthUpdateMode", dynamicBandwidthUpdateMode);
        model.put("userClickCPU", true);
		return new ModelAndView("page");
	}

	/**
	 * No HTTP method is given, so an error forward from a request of any method lands here.
	 */
	@RequestMapping(value = "/error")
	@ResponseBody
    public ModelAndView handleError(HttpServletRequest request, Map<String, Object> model) {
        // retrieve some useful information from the request
        Integer statusCode = (Integer) request.getAttribute("javax.servlet.error.status_code");

        // retrieve the exception-related information
        Exception exception = (Exception) request.getAttribute("javax.servlet.error.exception");
        model.put("exception", exception);

        model.put("statusCode", statusCode);

		return new ModelAndView("error");
	}

    /**
     * Points Spring Boot's error handling at the /error mapping above.
     */
    @Override
    public String getErrorPath() {
        return "/error";
    }

    @GetMapping("/api")
	@Secured("ROLE_ADMIN")
    public ModelAndView api(Map<String, Object> model) {
        model.put("page", "API");
        model.put("userClickAPI", true);
        return new ModelAndView("page");
    }

    @GetMapping("/generalConfiguration")
	@Secured("ROLE_ADMIN")
    public ModelAndView generalConfig(Map<String, Object> model) {
        model.put("page", "General Configuration");
        model.put("version", "15.3.10");
		String dynamicBandwidthUpdateMode = null;
		if(CdcConfiguration.getCdcConfigData().isGlobalBwMode())
			dynamicBandwidthUpdateMode = "Global";
		else
			dynamicBandwidthUpdateMode = "Distributed";

        model.put("dynamicBandwidthUpdateMode", dynamicBandwidthUpdateMode);
        model.put("userClickGeneralConfig", true);
        return new ModelAndView("page");
    }

    @GetMapping("/rulesConfiguration")
	@Secured("ROLE_ADMIN")
    public ModelAndView rulesConfig(Map<String, Object> model) {
        model.put("page", "QoE Rules");
        model.put("version", "15.3.10");
        String dynamicBandwidthUpdateMode = null;
		if(CdcConfiguration.getCdcConfigData().isGlobalBwMode())
			dynamicBandwidthUpdateMode = "Global";
		else
			dynamicBandwidthUpdateMode = "Distributed";

        model.put("dynamicBandwidthUpdateMode", dynamicBandwidthUpdateMode);
        model.put("userClickRulesConfig", true);
        return new ModelAndView("page");
    }
}
