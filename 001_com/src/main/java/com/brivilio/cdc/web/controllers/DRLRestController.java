/*
 * Lets a client read and replace the rule engine's DSLR rule file as JSON. GET parses the file
 * into a DSLRulesParser that Spring serialises, and POST takes such an object and writes it back
 * as DSLR text. Both use the same path, built once per controller instance from the configuration
 * directory.
 */
package com.brivilio.cdc.web.controllers;

import com.brivilio.cdc.configuration.CdcConstants;
import com.brivilio.cdc.web.droolsRuleParser.DSLRulesParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

import springfox.documentation.annotations.ApiIgnore;

@RestController
public class DRLRestController {

    /**
     * The file name is appended directly, so getCdcConfPath must end with a path separator.
     */
    private final String dslrFilePath = CdcConstants.getCdcConfPath() + "RuleEngineRules.dslr";

    @GetMapping("/getDRL")
    @ApiIgnore
    public DSLRulesParser parseDSLRToJSON() {
        DSLRulesParser parser = new DSLRulesParser();
        try {
            // A missing file is only printed, so the reply is a parser with empty imports and
            // rules rather than an error.
            parser.readFromFile(new FileInputStream(new File(dslrFilePath)));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return parser;
    }

    @PostMapping("/setDRL")
    @ApiIgnore
    public ResponseEntity<DSLRulesParser> parseJSONToDSLR(@RequestBody DSLRulesParser parser) {
        try {
            // FileWriter without append truncates the file, so the posted rules replace all
            // previous content.
            FileWriter fw = new FileWriter(new File(dslrFilePath).getAbsoluteFile());
            parser.writeToFile(fw);
            fw.close();
        } catch (IOException e1) {
            e1.printStackTrace();
            // On a write failure the posted object is echoed back with status 500; otherwise it is
            // echoed with 200.
            return new ResponseEntity<>(parser, HttpStatus.INTERNAL_SERVER_ERROR);
        }
        return new ResponseEntity<>(parser, HttpStatus.OK);
    }
}
