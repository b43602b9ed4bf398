package com.brivilio.cdc.web.droolsRuleParser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.brivilio.cdc.web.droolsRuleParser.model.DSLRCondition;
import com.brivilio.cdc.web.droolsRuleParser.model.DSLRRule;
import com.brivilio.cdc.web.droolsRuleParser.model.actionRules.DSLRAction;
import com.brivilio.cdc.web.droolsRuleParser.model.enums.OperandType;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * The rules text parser: conditions, actions and their parameters, writing back, and the texts it
 * refuses.
 */
class DSLRulesParserTest {

    static final String RULES = "import com.brivilio.cdc.server.data.objects.DroolsData;\n\n"
            + "rule \"Busy\"\n\twhen\n\t\tInbound drop is less than 5\n\t\tState is equal to CLEARED\n\tthen\n"
            + "\t\tActivate QoE Rule \"Video\" by timer 30s\n\t\tLog \"busy\"\nend\n";

    static DSLRulesParser parse(String text) {
        DSLRulesParser parser = new DSLRulesParser();
        parser.readFromFile(new ByteArrayInputStream(text.getBytes()));
        return parser;
    }

    @Test
    void conditionsAndActionsAreReadWithTheirParametersAndWrittenBack() throws Exception {
        DSLRulesParser parser = parse(RULES);
        assertEquals("[com.brivilio.cdc.server.data.objects.DroolsData]", parser.getImports().toString());
        DSLRRule rule = parser.getRules().get(0);
        assertEquals("Busy", rule.getName());
        DSLRCondition less = rule.getDslrConditionList().get(0);
        assertEquals("Inbound drop", less.getObject());
        assertEquals(OperandType.LESS_THAN, less.getOperand());
        assertEquals("5", less.getValue());
        assertEquals(OperandType.EQUALS, rule.getDslrConditionList().get(1).getOperand());
        assertEquals("CLEARED", rule.getDslrConditionList().get(1).getValue());
        DSLRAction activate = rule.getDslrActionList().get(0);
        assertEquals("QoERule", activate.getActionType());
        assertEquals("Video", activate.getParamsMap().get("QoERuleName"));
        assertEquals("30s", activate.getParamsMap().get("timer"));
        assertEquals("busy", rule.getDslrActionList().get(1).getParamsMap().get("message"));

        File written = File.createTempFile("rules", ".dslr");
        try (FileWriter writer = new FileWriter(written)) {
            parser.writeToFile(writer);
        }
        assertEquals(RULES, new String(Files.readAllBytes(written.toPath())));
    }

    @Test
    void aConditionWithoutAComparisonIsRefused() {
        assertThrows(StringIndexOutOfBoundsException.class, () -> parse(RULES.replace("Inbound drop is less than 5", "Inbound drop above 5")));
        assertThrows(StringIndexOutOfBoundsException.class, () -> parse(RULES.replace("State is equal to CLEARED", "State is CLEARED")));
    }
}
